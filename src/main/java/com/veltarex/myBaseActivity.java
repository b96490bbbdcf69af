/*
 * Sets up every activity of the app: onCreate loads the default preferences into the static sp,
 * then applies the stored orientation, interface language and theme, so a subclass must call it
 * before using sp or the preference helpers. Most settings live in static fields that all
 * activities in the process read and write, including the DHashMap parameter stores. The class
 * also supplies the options menu and its handlers, a scrolling alert dialog, conversions between
 * list positions and LG_CODES, and a zip extractor. Small holder types keep account and audio
 * data.
 */
package com.veltarex;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class myBaseActivity extends FragmentActivity
{

    /**
     * Single-character delimiter constants, shared as statics by all activities.
     */
    public final static String dlm_x = "\u03A8";
    public final static String dlm_r = "\u03A9";
    public final static String dlm_c = "\u0394";
    public final static String script_name_reg_user = "c_register.php";
    public final static String script_name_login = "c_login.php";
    public final static String script_name_get_user = "c_get-user.php";
    public final static String script_name_get_phrase = "c_get-phrase.php";
    public final static String script_name_moderate_phrases = "c_moderate-phrases.php";
    public final static String script_name_statistics = "c_statistics.php";
    public final static String script_name_get_history = "c_get-history.php";
    public final static String script_name_edit_phrase = "c_edit-phrase.php";
    public final static String script_name_include = "c-include.php";
    public final static String script_name_upload_file = "c_upload-file.php";
    public final static String script_name_rate_phrase = "c_rate-phrase.php";
    public final static String script_name_get_audio = "c_get-audio.php";
    public final static String script_name_rate_audio = "c_rate-audio.php";
    public final static String script_name_get_customs = "c_get-customs.php";
    public final static String script_name_userphrases = "c_get-userphrases.php";
    public final static String script_name_messaging = "c_messaging.php";
    static final int BANNED_ITEM_RATE = -50;
    static final int REPLACED_ITEM_RATE = -30;
    public final static String url_base = "http://dictionary.example/app/";
    public final static String url_appendix = "API/v55/";
    public final static String url_db_appendix = "misc/DB/";
    /**
     * Menu item ids passed to menu.add and matched in onOptionsItemSelected, so they must stay
     * distinct; IDM_CLOSE, IDM_MODERATION, IDM_PROFILE and IDM_GRAMMAR are handled there but not
     * added by onCreateOptionsMenu here.
     */
    public final static int IDM_SITE = 100;
    public final static int IDM_SETTINGS = 101;
    public final static int IDM_ABOUT = 102;
    public final static int IDM_CLOSE = 104;
    public final static int IDM_ALPHABET = 105;
    public final static int IDM_MODERATION = 106;
    public final static int IDM_PROFILE = 107;
    public final static int IDM_GRAMMAR = 108;
    public final static int IDM_FULL_VERSION = 109;
    @SuppressWarnings ({"SuspiciousNameCombination", "unused"})
    public static String TRANSLIT_OPTION, TODO_AFTER, UI_LANG, rate_action, sr_line, db_file_temp_name, db_version_file_temp_name, db_version_file_name;
    public static String DB_DIR;
    public static String DB_FILENAME;
    public static int activities_opened_count;
    public final int SQL_MODE_EDIT = 0;
    public final int SQL_MODE_ADD = 1;
    public static int today;
    public static int current_db_version, package_db_version;
    /**
     * Assigned in onCreate; saveToPref and loadFromPref dereference it, so calling them before any
     * activity has run onCreate throws NullPointerException.
     */
    public static SharedPreferences sp;
    /**
     * sql_mode holds SQL_MODE_ADD or SQL_MODE_EDIT, chosen by startActivityForResult from the
     * request code.
     */
    public static int sql_mode, switch_trigger, sql_limit;
    /**
     * Cutoff used by xPhrase.getTranslationByLg, which keeps only translations rated strictly
     * above it.
     */
    public static int RATE_FOR_INVISIBLE = -3;
    public static int precision_level = 0;
    /**
     * Initial value only; onCreate replaces it with the conn_timeout preference, whose own default
     * there is 5000.
     */
    public static int CONNECTION_TIMEOUT = 4000;
    public static long lastAdLoaded = 0;
    /**
     * DHashMap is an inner class, so building any of these stores needs a myBaseActivity instance;
     * until some code does so, these static fields are null.
     */
    @SuppressWarnings ("deprecation")
    static DHashMap<String, Integer> ps_int_params;
    @SuppressWarnings ("deprecation")
    static DHashMap<String, String> ps_string_params;
    @SuppressWarnings ("deprecation")
    static DHashMap<String, ArrayList<Integer>> ps_int_arrlist_params;
    @SuppressWarnings ("deprecation")
    static DHashMap<String, ArrayList<String>> ps_string_arr_params;
    static DHashMap<String, String> ps_permanent_string_params;
    public static String filesDirPath = "";
    static boolean IS_FREE_VERSION = false;
    public static String search_sort_options;
    static cDataFra cDataFraObject;       // instance for data fragment object access
    static int stored_orientation, current_orientation;
    static Boolean isConnected = false;
    /**
     * Request codes that startActivityForResult recognises when setting sql_mode.
     */
    final int REQCODE_PHRASE_ADD = 123;
    final int REQCODE_PHRASE_EDIT = 124;
    /**
     * Ad container found by showAds; its children are removed at the start of the next showAds
     * call.
     */
    public FrameLayout v;
    RealmConfiguration realmConfig;
    Realm realm;

    /**
     * Order matters: sp must be assigned before loadFromPref and saveToPref run, and setTheme
     * comes last, after the locale update. A subclass that calls super.onCreate before inflating
     * its layout therefore gets the chosen theme and language.
     */
    @SuppressWarnings ("deprecation")
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // preload AsyncTask class; a failure is ignored
        try
        {
            Class.forName("android.os.AsyncTask");
        }
        catch (Throwable ignore)
        {
        }

        // read params file object
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // the free version always uses the dark theme
        if (IS_FREE_VERSION)
        {
            // loadFromPref returns an empty string for a missing key, so a fresh install is also
            // switched to dark.
            if (!loadFromPref("selected_theme").equals("dark"))
                saveToPref("selected_theme", "dark");
        }
        // determine current and stored orientation
        current_orientation = getResources().getConfiguration().orientation;
        // Stored as a string; the default "1" equals ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, and
        // a non-numeric value throws NumberFormatException.
        stored_orientation = Integer.parseInt(sp.getString("orient", "1"));

        // apply stored orientation
        if (stored_orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Writing the value back makes the key exist after the first launch; any stored value
        // other than portrait requests landscape.
        saveToPref("orient", String.valueOf(stored_orientation));

        UI_LANG = sp.getString("DefaultLanguage", "ru");
        TRANSLIT_OPTION = sp.getString("TranslitOptions", "off");
        TODO_AFTER = sp.getString("ToDoAfter", "goto_phrase");
        // Parsed like orient, so the preference must hold digits, for example "5000" when it is
        // unset.
        CONNECTION_TIMEOUT = Integer.parseInt(sp.getString("conn_timeout", "5000"));

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Replaces the locale of this activity's resources so later getString calls return text in
        // UI_LANG, which is "ru" when the preference is unset; it uses the deprecated
        // Configuration.locale field.
        conf.locale = new Locale(UI_LANG);
        res.updateConfiguration(conf, dm);

        if (loadFromPref("selected_theme").equals("dark"))
            setTheme(R.style.DarkTheme);
        else
            setTheme(R.style.LightTheme);

    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        menu.add(0, IDM_SITE, 0, getString(R.string.mnu_our_site));
        menu.add(0, IDM_ALPHABET, 0, getString(R.string.alphabet));
        if (!IS_FREE_VERSION && IS_FREE_VERSION)
        {
            menu.add(0, IDM_FULL_VERSION, 0, getString(R.string.purchase));
        }
        menu.add(0, IDM_SETTINGS, 0, getString(R.string.mnu_settings));
        menu.add(0, IDM_ABOUT, 0, getString(R.string.about));
        return true;
    }

    /**
     * Возвращает описание источника фразы на языке интерфейса; если источник не из перечня,
     * описание строится по номеру пользователя-владельца фразы.
     *
     * @param phrase Входная фраза из набора фраз.
     * @return Готовая к отображению на экране строка, содержащая источник фразы
     */
    public String getSourceDesc (xPhrase phrase)
    {
        // Known source codes are checked first, so a phrase carrying one of them is labelled by
        // its source whatever its uid. Only then is uid compared with three fixed values. Anything
        // else gets the user label plus "#: " and the uid, so uid 57 gives that label followed by
        // "#: 57". A null source throws NullPointerException at the first equals.
        return phrase.realmGet$source().equals("MALAEV") ? getString(R.string.malaev) : phrase.realmGet$source().equals("MACIEV") ? getString(R.string.maciev) : phrase.realmGet$source().equals("ANATSLOVAR") ? getString(R.string.anatslovar) : phrase.realmGet$source().equals("MATSLOVAR") ? getString(R.string.matslovar) : phrase.realmGet$source().equals("YURSLOVAR") ? getString(R.string.yurslovar) : phrase.realmGet$source().equals("KARASAEV") ? getString(R.string.karasaev) : phrase.realmGet$source().equals("GEO") ? getString(R.string.geo) : phrase.realmGet$uid() == 133133 ? getString(R.string.old_phrases) : phrase.realmGet$uid() == 1 ? getString(R.string.movsar) : phrase.realmGet$uid() == 2 ? getString(R.string.islam) : getString(R.string.user) + "#: " + phrase.realmGet$uid();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        Intent intent;
        // The method always returns true, so ids not listed here are consumed as well instead of
        // reaching other handlers.
        switch (item.getItemId())
        {
            case IDM_CLOSE:
                finish();
                // System.exit ends the whole process after finishing this activity, so other
                // activities on the stack are not resumed.
                System.exit(0);
                break;
            case IDM_SITE:
                // Wrapped in a chooser so the user picks the browser each time.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://dictionary.example"));
                startActivity(Intent.createChooser(intent, getString(R.string.hint_choose_browser)));
                break;
            case IDM_SETTINGS:
                // FLAG_ACTIVITY_SINGLE_TOP reuses the target when it is already on top of the
                // stack instead of stacking a second copy.
                startActivity(new Intent(this, PrefActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            case IDM_MODERATION:
                alert(getString(R.string.access_from_main));
                break;
            case IDM_PROFILE:
                startActivity(new Intent(this, ProfileActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            case IDM_ALPHABET:
                startActivity(new Intent(this, AlphaActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            case IDM_GRAMMAR:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://dictionary.example/app/misc/grammar"));
                startActivity(Intent.createChooser(intent, getString(R.string.hint_choose_browser)));
                break;
            case IDM_ABOUT:
                startActivity(new Intent(this, WebActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            case IDM_FULL_VERSION:
                try
                {
                    // The store app's link is tried first; if no app handles it, the catch opens
                    // the same listing through a web address.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.dictionary.full")));
                }
                catch (ActivityNotFoundException e)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.dictionary.full")));
                }
                break;
        }
        return true;
    }

    /**
     * Shows message in a dialog titled with the app name. The TextView sits inside a ScrollView,
     * so long messages scroll instead of being cut off. OK only dismisses the dialog, and the
     * method returns at once without waiting for it.
     */
    public void alert (String message)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.app_name));
        ScrollView sview = new ScrollView(this);
        TextView input = new TextView(this);
        sview.addView(input);
        input.setText(message);
        alert.setView(sview);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick (DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * apply() writes to disk asynchronously, but reads through sp see the new value at once; the
     * returned string is always "ok".
     */
    public String saveToPref (String tag, String s)
    {
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(tag, s);
        ed.apply();
        return "ok";
    }

    /**
     * Returns "" both for a missing key and, through the caught ClassCastException, for a key
     * stored with a non-string type.
     */
    public String loadFromPref (String tag)
    {
        String s = "";
        try
        {
            s = sp.getString(tag, "");
        }
        catch (ClassCastException ignore)
        {
        }
        return s;
    }

    /**
     * defaultValue is returned only when the key is absent; if the stored value is not a string,
     * the caught exception leaves s as "".
     */
    public String loadFromPref (String tag, String defaultValue)
    {
        String s = "";
        try
        {
            s = sp.getString(tag, defaultValue);
        }
        catch (ClassCastException ignore)
        {
        }
        return s;
    }

    /**
     * Reads attr_id from the style that the manifest declares for this activity. When type is
     * "clr" the colour value is returned, any other type returns the resource id, and both return
     * 0 when the lookup fails or the attribute is absent.
     */
    @SuppressWarnings ("SameParameterValue")
    protected int getAttrResourceID (int attr_id, String type)
    {
        TypedArray a = null;
        try
        {
            a = getTheme().obtainStyledAttributes(getPackageManager().getActivityInfo(getComponentName(), 0).theme, new int[]{attr_id});
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        if (type.equals("clr"))
        {
            return a != null ? a.getColor(0, 0) : 0;
        }
        return a != null ? a.getResourceId(0, 0) : 0;
    }

    /**
     * provides matching LG_CODES code for the position
     *
     * @param position integer value coming, for example, from Spinner
     * @return Item of LG_CODES that matches the position
     */
    public LG_CODES codeAtPosition (int position)
    {
        // position must be in 0..22, one per LG_CODES constant; anything else throws
        // ArrayIndexOutOfBoundsException. For example, 0 gives ENG and 15 gives RUS.
        return LG_CODES.values()[position];
    }

    /**
     * provides position of lg_code item in the LG_CODES enum
     *
     * @param lg_code is the LG_CODES item
     * @return ordinal position of the item
     */
    public int positionAtCode (LG_CODES lg_code)
    {
        // Goes through the constant's name, so the result equals lg_code.ordinal() and is the
        // inverse of codeAtPosition: RUS gives 15. A null argument becomes the string "null", and
        // valueOf then throws IllegalArgumentException.
        return LG_CODES.valueOf(String.valueOf(lg_code)).ordinal();
    }

    /**
     * Launches first, then sets sql_mode from the request code; any other code leaves sql_mode at
     * its previous value. The target activity is created later on the main thread, so it can read
     * the updated static.
     */
    @Override
    public void startActivityForResult (Intent intent, int requestCode)
    {
        super.startActivityForResult(intent, requestCode);
        if (requestCode == REQCODE_PHRASE_ADD)
        {
            sql_mode = SQL_MODE_ADD;
        }
        if (requestCode == REQCODE_PHRASE_EDIT)
        {
            sql_mode = SQL_MODE_EDIT;
        }
    }

    /**
     * Does nothing unless IS_FREE_VERSION is set. Otherwise it empties the container found earlier
     * and looks up adLayout in the current layout, leaving v null when that layout has no such
     * view.
     */
    public void showAds ()
    {
        if (!IS_FREE_VERSION) return; // nothing to display in paid versions

        if (v != null) v.removeAllViews();

        try
        {
            v = (FrameLayout) findViewById(R.id.adLayout);
        }
        catch (Exception error)
        {
        }
    }

    /**
     * Returns true when the stored and current orientations are equal; otherwise it requests the
     * stored orientation again and returns false.
     */
    public boolean checkOrientation ()
    {
        if (stored_orientation == current_orientation) return true;
        if (stored_orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return false;
    }

    /**
     * Extracts a zip stream into the given directory
     *
     * @param zipfile stream with zip data
     * @param path    target directory
     * @return true on success, false on I/O error
     */
    static boolean unpackZip (InputStream zipfile, String path)
    {
        try
        {
            String s = path + "/";
            // The trailing separator keeps a sibling directory from passing the prefix test:
            // "/d/out2/f" does not start with "/d/out/".
            String base = new File(path).getCanonicalPath() + File.separator;
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(zipfile));
            byte[] buffer = new byte[1024];
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null)
            {
                String filename = ze.getName();
                // Example: with path "/d/out", entry "../a" resolves to "/d/a", fails the prefix
                // check below and is skipped.
                File target = new File(s + filename);
                // skip entries that point outside the target directory
                if (!target.getCanonicalPath().startsWith(base)) continue;
                if (ze.isDirectory())
                {
                    // Any existing plain file with that name is deleted first so mkdirs can create
                    // the directory; delete does nothing to a non-empty directory, which mkdirs
                    // then leaves as it is.
                    target.delete();
                    target.mkdirs();
                    continue;
                }
                // The parent directory must already exist. If it does not, FileNotFoundException
                // reaches the catch and the method returns false, leaving the files already
                // written on disk.
                FileOutputStream fout = new FileOutputStream(target);
                int count;
                try
                {
                    while ((count = zis.read(buffer)) != -1) fout.write(buffer, 0, count);
                }
                finally
                {
                    fout.close();
                }
                zis.closeEntry();
            }
            zis.close();
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Declaration order matters: codeAtPosition and positionAtCode map list positions to ordinals,
     * so inserting or reordering constants changes which code a given position means.
     */
    enum LG_CODES
    {
        ENG, ARA, BEN, KAT, INH, SPA, XAL, ZHO, KOR, LEZ, DEU, NLD, NOR, FAS, POR, RUS, TAT, UZB, FRA, HIN, CHE, JPN, LAT
    }

    enum alpha
    {
        а, аь, б, в, г, гӀ, д, е, ё, ж, з, и, й, к, кх, къ, кӀ, л, м, н, о, оь, п, пӀ, р, с, т, тӀ, у, уь, ф, х, хь, хӀ, ц, цӀ, ч, чӀ, ш, щ, ъ, ы, ь, э, ю, юь, я, яь, Ӏ
    }

    /**
     * Параметры Аккаунта
     */
    @SuppressWarnings ("unused")
    public static class myAccount
    {
        // Static, so one account state exists per process and every activity shares it; gid and
        // uid start at -1 until they are assigned.
        protected static String name, password, device_id;
        protected static int gid = -1, uid = -1;

        // Maps gid to a number: 0 gives 10, 1 gives 5, 2 gives 3 and 3 gives -3; the initial -1
        // and any other value give 0.
        protected static int rate_level ()
        {
            switch (gid)
            {
                case 0:
                    return 10;
                case 1:
                    return 5;
                case 2:
                    return 3;
                case 3:
                    return -3;
                default:
                    return 0;
            }
        }
    }

    /**
     * Метаданные аудио, полученные из БД
     */
    public class xAudioInfo
    {
        /**
         * Non-static inner class, so each instance is created through a myBaseActivity instance.
         */
        private int id, pid, uid;
        private String date, path, name;

        public int getAID ()
        {
            return id;
        }

        public void setAID (int aid)
        {
            id = aid;
        }

        public int getPID ()
        {
            return pid;
        }

        public void setPID (int pid)
        {
            this.pid = pid;
        }

        public int getUID ()
        {
            return uid;
        }

        public void setUID (int uid)
        {
            this.uid = uid;
        }

        public String getDate ()
        {
            return date;
        }

        public void setDate (String date)
        {
            // Concatenating with "" turns a null argument into the text "null" instead of storing
            // null; setPath and setName do the same.
            this.date = "" + date;
        }

        public String getPath ()
        {
            return path;
        }

        public void setPath (String path)
        {
            this.path = "" + path;
        }

        public String getName ()
        {
            return name;
        }

        public void setName (String name)
        {
            this.name = "" + name;
        }
    }

    /**
     * DHashMap is a HashMap that returns the default value given in the constructor
     * for keys it does not contain. If it is disposable, a key is removed once it has been read.
     * @param <K> is the HashMap's Key
     * @param <V> is the HashMap's Value
     */
    @SuppressWarnings ("deprecation")
    public class DHashMap<K, V> extends HashMap<K, V>
    {
        // Returned by get for any key the map does not contain; fixed at construction.
        private V defaultValue;
        // When true, each successful get removes the key, so a second read of the same key returns
        // defaultValue.
        private boolean is_disposable;

        public DHashMap (V v, boolean is_it_disposable)
        {
            defaultValue = v;
            is_disposable = is_it_disposable;
        }

        // containsKey is checked first, so a key present with a null value returns null, not
        // defaultValue. Example: a disposable map with default 0 holding "a" mapped to 5 returns
        // 5, then 0 on the next get("a"). Only get is overridden; the other HashMap methods behave
        // as usual.
        @Override
        public V get (Object k)
        {
            V val;
            if (containsKey(k))
            {
                val = super.get(k);
                if (is_disposable) remove(k);
                return val;
            }
            return defaultValue;
        }
    }

}

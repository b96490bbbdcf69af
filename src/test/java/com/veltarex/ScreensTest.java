/*
 * Drives the app's screens under Robolectric and checks what each one starts, shows, stores or
 * plays. Every screen is built through open(), which runs Robolectric's full activity setup.
 * settings() stores list preferences through a real PrefActivity before the main screen starts, so
 * those tests check that stored settings shape the next screen started. Other tests read back the
 * intents a screen starts from its shadow, its views, its resolved theme or its media players, and
 * advance the main looper to let timed playback move on.
 */
package com.veltarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ScreensTest extends AppTestSupport {
    /** Opens the screen that intent names, as Android does. */
    static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views and menus exist by the time the caller gets it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Sets each key of the settings screen to its value through the screen's own preferences. */
    static void settings(String... keysAndValues) {
        // Arguments come in key, value pairs, so an odd count runs past the array on the last key.
        // A key that the screen lacks gives null from findPreference and fails on setValue.
        PrefActivity pref = open(PrefActivity.class, new Intent());
        // ListPreference.setValue persists the value to the default shared preferences, and the
        // screens started afterwards read it from there.
        for (int i = 0; i < keysAndValues.length; i += 2)
            ((ListPreference) pref.findPreference(keysAndValues[i])).setValue(keysAndValues[i + 1]);
    }

    @Test
    public void optionsMenuOpensSiteChooserAlphabetSettingsAndAbout() {
        MainActivity screen = startMain();
        // Draining this intent first keeps the queue in step, so each getNextStartedActivity in
        // the loop returns the intent of the item just selected.
        shadowOf(screen).getNextStartedActivity(); // the first-run walkthrough
        RoboMenu menu = new RoboMenu(screen);
        assertTrue(screen.onCreateOptionsMenu(menu));
        List<String> started = new ArrayList<>();
        // Each item must start one activity: an item that starts none gives a null intent, and the
        // loop fails on it.
        for (int i = 0; i < menu.size(); i++) {
            screen.onOptionsItemSelected(menu.getItem(i));
            Intent intent = shadowOf(screen).getNextStartedActivity();
            // Explicit intents record their short class name. The site item instead goes out
            // through a chooser that wraps a VIEW intent, so its address is recorded.
            if (intent.getComponent() != null) started.add(intent.getComponent().getShortClassName());
            else {
                assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
                Intent view = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                started.add(view.getDataString());
            }
        }
        // The expected list follows the menu's item order: the site address, then the alphabet,
        // settings and about screens.
        assertEquals(List.of("http://dictionary.example", ".AlphaActivity", ".PrefActivity", ".WebActivity"), started);
    }

    @Test
    @Config(qualifiers = "land")
    public void darkThemeLandscapeAndLanguageTakeEffectOnTheNextScreen() {
        settings("selected_theme", "dark", "orient", "2", "DefaultLanguage", "en");
        MainActivity main = startMain();
        TypedValue color = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.main_txt_color, color, true);
        // resolveAttribute with resolveRefs true follows any reference to the final value, so data
        // holds the ARGB colour that the dark theme gives the main text.
        assertEquals(0xFFEEEEEE, color.data);
        assertTrue(main.checkOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertNotNull(main.findViewById(R.id.expPhrases));
        assertEquals("en", main.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void translitToDoAfterAndTimeoutTakeEffectOnTheNextScreen() {
        settings("TranslitOptions", "che", "ToDoAfter", "nothing", "conn_timeout", "3000");
        MainActivity main = startMain();
        // Both settings are read back from static fields of myBaseActivity, which the main screen
        // filled from the stored preferences.
        assertEquals("nothing", myBaseActivity.TODO_AFTER);
        assertEquals(3000, myBaseActivity.CONNECTION_TIMEOUT);
        ExpandableListView list = main.findViewById(R.id.expPhrases);
        // Builds the menu info that a long press on the first group would carry: the packed
        // position of group 0, with id 0.
        ContextMenu.ContextMenuInfo info = new ExpandableListView.ExpandableListContextMenuInfo(list, ExpandableListView.getPackedPositionForGroup(0), 0);
        // The test relies on item id 300 being the copy action, since the clipboard must hold text
        // after it. Overriding getMenuInfo hands the handler the long-pressed position.
        MenuItem copy = new RoboMenuItem(300) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        assertTrue(main.onContextItemSelected(copy));
        String copied = main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        // А-я spans U+0410 to U+044F, and Ё and ё lie outside that range, so all three are
        // excluded. The copy must hold no Cyrillic letter and at least one Latin lowercase letter.
        // The copied text doubles as the failure message.
        assertTrue(copied, copied.matches("[^А-яЁё]*[a-z][^А-яЁё]*"));
    }

    @Test
    public void timeoutIsChosenOnlyFromTimeoutsThatTheScreensRead() {
        ListPreference timeout = (ListPreference) open(PrefActivity.class, new Intent()).findPreference("conn_timeout");
        // 5000 is what the preference shows when no timeout has been stored.
        assertEquals("5000", timeout.getValue());
        // Labels and values pair up one to one. Each value must parse as a positive int, since a
        // non-number throws NumberFormatException and fails the test.
        assertEquals(timeout.getEntries().length, timeout.getEntryValues().length);
        for (CharSequence value : timeout.getEntryValues()) assertTrue(Integer.parseInt(value.toString()) > 0);
    }

    @Test
    public void alphabetShowsTheLettersInTheirOrder() {
        AlphaActivity alphabet = open(AlphaActivity.class, new Intent());
        // The list is taken as the first child of the content frame, where the alphabet screen
        // places it.
        ListView list = (ListView) ((ViewGroup) alphabet.findViewById(android.R.id.content)).getChildAt(0);
        List<String> letters = new ArrayList<>();
        // getView with no recycled view builds each row afresh, and a row's text is the letter it
        // shows.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            letters.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        List<String> expected = new ArrayList<>();
        // values() returns the constants in declaration order, so the enum itself fixes the
        // expected order.
        for (myBaseActivity.alpha letter : myBaseActivity.alpha.values()) expected.add(letter.name());
        assertEquals(expected, letters);
        // Also pins the first letter, which catches a reordering that changes the enum and the
        // list alike.
        assertEquals("а", letters.get(0));
    }

    @Test
    public void aboutLoadsTheAboutPageFromAssets() throws Exception {
        WebActivity about = open(WebActivity.class, new Intent());
        WebView web = (WebView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        // The WebView shadow records the last URL given to loadUrl without rendering it, so the
        // page content is checked separately from the asset.
        assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream page = about.getAssets().open("about.html")) {
            // Reading the asset as UTF-8 confirms that the page ships with the app and holds the
            // expected text.
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("A Chechen dictionary"));
        }
    }

    @Test
    public void firstStartWalksTheSixPagesOnceThenGoesStraightToTheList() {
        MainActivity main = startMain();
        // The first start must launch the walkthrough, and its screen is opened from that same
        // intent, so it gets whatever extras the main screen put in.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FFActivity.class.getName(), started.getComponent().getClassName());
        FFActivity ff = open(FFActivity.class, started);
        Button next = ff.findViewById(R.id.btn_ff_next);
        ViewGroup page = ff.findViewById(R.id.ff_ll);
        // Each of the six clicks must leave exactly one page in the holder and the screen still
        // open.
        for (int i = 0; i < 6; i++) {
            next.performClick();
            assertEquals(1, page.getChildCount());
            assertFalse(ff.isFinishing());
        }
        // The seventh click ends the walkthrough: the screen finishes and ff_ft is stored as "no".
        // Since the read defaults to "", a missing key fails too.
        next.performClick();
        assertTrue(ff.isFinishing());
        assertEquals("no", PreferenceManager.getDefaultSharedPreferences(ff).getString("ff_ft", ""));
        // A later start of the main screen then starts nothing, so the walkthrough does not come
        // back.
        assertNull(shadowOf(startMain()).getNextStartedActivity());
    }

    @Test
    public void hitMePlaysTheLetterFilesInTurnForEachLetterTypedAndSkipsAMissingOne() throws Exception {
        // Creates empty .flac files for а, б and в in the alpha folder of external storage.
        // ShadowMediaPlayer is told that each lasts 500 ms with no prepare delay.
        File dir = new File(Environment.getExternalStorageDirectory(), "alpha");
        dir.mkdirs();
        for (String letter : new String[]{"а", "б", "в"}) {
            File file = new File(dir, letter + ".flac");
            file.createNewFile();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        PlayerActivity player = open(PlayerActivity.class, new Intent());
        ((EditText) player.findViewById(R.id.ActPla_txtInput)).setText("аб");
        player.findViewById(R.id.ActPla_btnHitMe).performClick();
        // б, а, в for each letter, one after the other
        for (android.media.MediaPlayer mp : new android.media.MediaPlayer[]{player.mpB, player.mpA, player.mpV, player.mpB}) {
            assertTrue(mp.isPlaying());
            int playing = 0;
            for (android.media.MediaPlayer any : new android.media.MediaPlayer[]{player.mpA, player.mpB, player.mpV}) if (any.isPlaying()) playing++;
            assertEquals(1, playing);
            // Advancing the main looper 550 ms, 50 ms past the 500 ms clip, lets the shadow player
            // complete, so the next expected player is the only one playing at the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550));
        }

        // The source for а.flac now throws IOException when it is set, so a screen built after
        // this has no player for а.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(dir, "а.flac").getPath()), new IOException("unreadable"));
        player = open(PlayerActivity.class, new Intent());
        // A fresh PlayerActivity is opened so that its players are built after the exception is
        // registered. Typing а must still play б and then в, skipping the missing player.
        assertNull(player.mpA);
        ((EditText) player.findViewById(R.id.ActPla_txtInput)).setText("а");
        player.findViewById(R.id.ActPla_btnHitMe).performClick();
        assertTrue(player.mpB.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550));
        assertTrue(player.mpV.isPlaying());
    }
}

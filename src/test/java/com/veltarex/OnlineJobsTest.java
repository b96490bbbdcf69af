/*
 * Runs the app's online jobs end to end under Robolectric against DictionaryServer, which is
 * started before and stopped after each test with the data from the app's data.zip. The tests
 * cover registration on first start, reading a saved account back, online search, show-out and
 * refresh, editing, rating, adding with and without moderation, profile statistics, attaching and
 * restoring an account by name, and falling back offline when the server stops. settle() runs the
 * queued HTTP tasks before results are read. promote sets the group on both sides, and
 * saveInEditor plays the EditActivity that main started.
 */
package com.veltarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioButton;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import dictionary.DictionaryServer;

/** The online jobs, driven through the app's controls against the dictionary server stand-in on 127.0.0.1:80. */
public class OnlineJobsTest extends AppTestSupport {
    private DictionaryServer server;

    @Before
    public void startServer() throws Exception {
        server = new DictionaryServer("src/main/res/raw/data.zip").start("127.0.0.1", 80);
    }

    @After
    public void stopServer() {
        // Stopping the server after each test frees the port for the next test's server.
        server.stop();
    }

    /** The server makes the account a moderator or admin; the app learns it as it would from its statistics. */
    private void promote(int group) {
        // The server's group and the app's gid are set together so that both sides agree on what
        // the account may do.
        server.setGroup(myBaseActivity.myAccount.uid, group);
        myBaseActivity.myAccount.gid = group;
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // settle() after every click runs the request the click queued and applies its result
        // before the caller checks anything.
        settle();
    }

    private View groupView(MainActivity main, int group) {
        ExpandableListView list = main.findViewById(R.id.expPhrases);
        // Each call builds a fresh group view from the adapter, so its buttons' visibility
        // reflects the current account and list.
        return list.getExpandableListAdapter().getGroupView(group, true, null, list);
    }

    /** Saves the EditActivity that the main screen started, with a new phrase text if one is given, and hands the result back; the request it makes waits for settle(). */
    private void saveInEditor(MainActivity main, String text, String translation) {
        // The intent comes with its request code, and the same intent goes back through
        // receiveResult so MainActivity sees the code it asked for.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, started.intent).setup().get();
        if (text != null) ((EditText) edit.findViewById(R.id.ActEdi_txtPhrase)).setText(text);
        if (translation != null) {
            // The add-translation button opens the language row, and the first click on
            // btnAddPhrase confirms the translation in the spinner's default language; the next
            // click saves the phrase.
            edit.findViewById(R.id.ActEdi_btnAddTranslation).performClick();
            ((EditText) edit.findViewById(R.id.ActEdi_txtTranslation)).setText(translation);
            edit.findViewById(R.id.ActEdi_btnAddPhrase).performClick();
        }
        edit.findViewById(R.id.ActEdi_btnAddPhrase).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void firstStartRegistersTheDeviceAndTheNextStartLoadsFromTheServer() {
        // A first start with no saved account registers the device, stores the new uid as u_id and
        // the group "3" the server gives, and shows the plain wifi icon.
        MainActivity main = startMain();
        assertTrue(myBaseActivity.isConnected);
        assertEquals(String.valueOf(myBaseActivity.myAccount.uid), main.loadFromPref("u_id"));
        assertTrue(myBaseActivity.myAccount.uid > 0);
        assertEquals("3", main.loadFromPref("u_group"));
        ImageButton network = main.findViewById(R.id.ibtnMainNetwork);
        assertEquals(R.drawable.ibtn_wifi, shadowOf(network.getDrawable()).getCreatedFromResId());

        MainActivity again = startMain(); // "isconnected" is kept: straight to c_get-customs.php
        assertTrue(myBaseActivity.isConnected);
        // The second start loads from the server and shows 40 phrases.
        assertEquals(40, shownPhrases(again).size());
    }

    @Test
    public void aNewProcessStartingOnlineReadsTheSavedAccountBack() {
        MainActivity first = startMain();
        int uid = myBaseActivity.myAccount.uid;
        server.setGroup(uid, 2);
        first.saveToPref("u_group", "2"); // a moderator now, as the profile screen saves it
        cleanProcess(); // the process ends; "isconnected" = "trued" stays in the preferences
        MainActivity main = startMain();
        // The uid comes back from the preferences, and the saved group 2 shows the edit and minus
        // buttons on the rows.
        assertEquals(uid, myBaseActivity.myAccount.uid);
        assertEquals(View.VISIBLE, groupView(main, 0).findViewById(R.id.pegBtnEdit).getVisibility());
        assertEquals(View.VISIBLE, groupView(main, 0).findViewById(R.id.pegBtnPhrasePMinus).getVisibility());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        settle();
        // The profile shows the role for group 2.
        assertEquals(main.getString(R.string.moderator), text(profile, R.id.tvProfileRole));
    }

    @Test
    public void onlineSearchReadsThePalochkaAndLowPrecisionAsOfflineDoes() {
        MainActivity main = startMain();
        // The server reads the typed 1 as the palochka, so ж1аьла finds жӏаьла.
        search(main, "ж1аьла");
        assertEquals(List.of("жӏаьла"), shownPhrases(main));
        search(main, "маьлхан");
        assertTrue(shownPhrases(main).isEmpty());
        // Low precision from the filter dialog makes the server cut the ending too, so маьлхан
        // then finds маьлх.
        click(main, R.id.ibtnFilers);
        Dialog filters = ShadowDialog.getLatestDialog();
        ((RadioButton) filters.findViewById(R.id.rdbFiltersSortPrecisionLow)).performClick();
        filters.findViewById(R.id.btnFiltersOk).performClick();
        settle();
        assertTrue(shownPhrases(main).contains("маьлх"));
    }

    @Test
    public void searchShowOutAndRefreshOnline() {
        MainActivity main = startMain();
        search(main, "луна"); // a translation
        assertTrue(shownPhrases(main).contains("бутт"));

        click(main, R.id.btnSearchOpt);
        Dialog showOut = ShadowDialog.getLatestDialog();
        ((RadioButton) showOut.findViewById(R.id.rdbLatestTranslations)).setChecked(true);
        EditText count = showOut.findViewById(R.id.txtCountToShow);
        count.setText("900");
        showOut.findViewById(R.id.btnSOptOk).performClick();
        settle();
        // The app caps the count at 500 and writes the capped value back into the field.
        assertEquals("500", count.getText().toString());
        // every visible phrase, latest first: more than the 40 of a start
        List<String> latest = shownPhrases(main);
        assertTrue(latest.size() > 40);
        // Dates compare as strings, newest first, including equal neighbours.
        for (int i = 1; i < main.myPhrases.size(); i++)
            assertTrue(main.myPhrases.get(i - 1).realmGet$date().compareTo(main.myPhrases.get(i).realmGet$date()) >= 0);

        // Refresh goes back to 40 random phrases from the server.
        click(main, R.id.btnRefresh);
        assertEquals(40, shownPhrases(main).size());
    }

    @Test
    public void editingAPhraseSavesItOnTheServer() {
        MainActivity main = startMain();
        // Group 0 gives the account the edit button on бутт.
        promote(0);
        search(main, "бутт");
        groupView(main, 0).findViewById(R.id.pegBtnEdit).performClick();
        saveInEditor(main, "бутт бетта", null);
        settle();
        // After the save, the toast confirms it and the list is reloaded from the server.
        assertEquals("The phrase is saved", ShadowToast.getTextOfLatestToast());
        assertEquals(40, shownPhrases(main).size()); // reloaded from the server

        search(main, "бетта");
        // The changed text is found, and the phrase keeps its first translation, луна.
        assertEquals(List.of("бутт бетта"), shownPhrases(main));
        assertEquals("луна", main.myPhrases.get(0).translations.get(0).realmGet$translation());
    }

    @Test
    public void ratingAPhraseDownLowersItsRate() {
        MainActivity main = startMain();
        search(main, "бутт");
        xPhrase phrase = main.myPhrases.get(0);
        // The minus button asks for confirmation; only the positive button sends the rating.
        groupView(main, 0).findViewById(R.id.pegBtnPhrasePMinus).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("OK", ShadowToast.getTextOfLatestToast());

        search(main, "бутт");
        // The same phrase comes back first, with its rate lowered by exactly one on the server.
        assertEquals(phrase.realmGet$id(), main.myPhrases.get(0).realmGet$id());
        assertEquals(phrase.realmGet$rate() - 1, main.myPhrases.get(0).realmGet$rate());
    }

    @Test
    public void aUsersNewPhraseAwaitsModeration() {
        MainActivity main = startMain();
        click(main, R.id.btnMainAddPhrase); // hidden, but its handler works
        // A plain user's new phrase is saved with one translation in the spinner's default
        // language.
        saveInEditor(main, "бутт къегина", "shining moon");
        settle();
        // the similar phrases first ("бутт "), then Next sends the phrase
        assertTrue(shownPhrases(main).contains("бутт"));
        // Next sends the phrase, and the server holds it for moderation, so a search does not find
        // it yet.
        click(main, R.id.btnMainNext);
        assertEquals("The phrase awaits moderation", ShadowToast.getTextOfLatestToast());
        search(main, "къегина");
        assertTrue(shownPhrases(main).isEmpty());

        promote(2);
        // As a moderator, the moderation button lists the waiting phrase.
        click(main, R.id.ibtn_main_moderation);
        assertTrue(shownPhrases(main).contains("бутт къегина"));

        // a moderator's new phrase is sent at once, each of its fields once
        click(main, R.id.btnMainAddPhrase);
        saveInEditor(main, "бутт хьаьжна", "full moon");
        // The pairs are counted before settle(), while they still wait for the request task to
        // take them.
        int texts = 0;
        for (NameValuePair sent : main.nameValuePairs) if (sent.getName().equals("p_text")) texts++;
        assertEquals(1, texts);
        settle();
        assertEquals("The phrase is added", ShadowToast.getTextOfLatestToast());
        // A moderator's phrase is searchable at once.
        search(main, "хьаьжна");
        assertEquals(List.of("бутт хьаьжна"), shownPhrases(main));
    }

    @Test
    public void myPhrasesAndTheProfileStatistics() {
        MainActivity main = startMain();
        promote(2);
        click(main, R.id.btnMainAddPhrase);
        saveInEditor(main, "лам", "mountain");
        settle();
        assertEquals("The phrase is added", ShadowToast.getTextOfLatestToast());
        // My phrases lists only the phrase this account added.
        click(main, R.id.btnMyPhrases);
        assertEquals(List.of("лам"), shownPhrases(main));

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        settle();
        assertEquals(main.getString(R.string.moderator), text(profile, R.id.tvProfileRole));
        // The profile counts one phrase, its one translation and no audios.
        assertEquals("1", text(profile, R.id.tvProfilePhrasesCount));
        assertEquals("1", text(profile, R.id.tvProfileTransCount));
        assertEquals("0", text(profile, R.id.tvProfileAudiosCount));
    }

    @Test
    public void attachANameThenRestoreTheAccountWithIt() {
        startMain();
        int uid = myBaseActivity.myAccount.uid;
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        settle();
        ((EditText) profile.findViewById(R.id.txtProfileUsername)).setText("zelimkhan");
        ((EditText) profile.findViewById(R.id.txtProfilePassword)).setText("secret");
        // Attaching stores the user name in the preferences and shows an alert, since the change
        // takes effect after a restart.
        click(profile, R.id.btnProfileAttach);
        assertEquals("zelimkhan", profile.loadFromPref("u_name"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // restart to take effect

        // Clearing the uid makes the restore act as on a device with no account.
        myBaseActivity.myAccount.uid = -1; // as on another device
        ((EditText) profile.findViewById(R.id.txtProfilePassword)).setText("wrong");
        click(profile, R.id.btnProfileRestore);
        // A wrong password shows an error toast starting with E-, and the uid stays cleared.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("E-"));
        ((EditText) profile.findViewById(R.id.txtProfilePassword)).setText("secret");
        click(profile, R.id.btnProfileRestore);
        // The right password brings back the original uid and saves it as u_id.
        assertEquals(uid, myBaseActivity.myAccount.uid);
        assertEquals(String.valueOf(uid), profile.loadFromPref("u_id"));
    }

    @Test
    public void aServerThatStopsAnsweringSendsTheSearchOffline() {
        MainActivity main = startMain();
        // Once the server is stopped, the next search fails online, the app saves isconnected as
        // falsed, answers the search from the local database and shows the red wifi icon.
        server.stop();
        search(main, "луна");
        assertFalse(myBaseActivity.isConnected);
        assertEquals("falsed", main.loadFromPref("isconnected"));
        assertTrue(shownPhrases(main).contains("бутт"));
        ImageButton network = main.findViewById(R.id.ibtnMainNetwork);
        assertEquals(R.drawable.ibtn_wifired, shadowOf(network.getDrawable()).getCreatedFromResId());
    }
}

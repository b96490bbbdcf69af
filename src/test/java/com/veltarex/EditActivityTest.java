/*
 * Drives EditActivity under Robolectric from an offline main screen. A phrase rated 5 is put at
 * the top of the main list, and its edit button or long-press menu starts the editor. The tests
 * check what the editor shows, how translations are added, edited and deleted within the account's
 * rate level, and what a save hands back to MainActivity. Each test starts from AppTestSupport's
 * clean account, and settle() runs the tasks the app queued.
 */
package com.veltarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditActivityTest extends AppTestSupport {
    static final myBaseActivity.LG_CODES RUS = myBaseActivity.LG_CODES.RUS, ENG = myBaseActivity.LG_CODES.ENG, DEU = myBaseActivity.LG_CODES.DEU;

    /** The main screen offline (should a server answer) listing the database, for this gid. */
    static MainActivity main(int gid) {
        // gid is set only after startMain has settled, so the start-up work runs with the clean
        // account and only later screens and menus see the group given.
        MainActivity main = startMain();
        myBaseActivity.myAccount.gid = gid;
        return main;
    }

    /** Lists a phrase rated 5 first, clicks its pegBtnEdit, starts the EditActivity asked for. */
    static EditActivity editFirst(MainActivity main, xTranslation... translations) {
        // The test below reads back id 70 as pid=70, ав as the phrase, ай as its forms, 3 as the
        // category spinner position, MACIEV as the source and заметка as the notes.
        xPhrase p = new xPhrase("70", "5", "ав", "ай", "word", "3", "", "MACIEV", "5", "заметка", "2026-01-02");
        Collections.addAll(p.translations, translations);
        main.myPhrases.add(0, p);
        // The adapter is told of the inserted phrase before a group view is built for position 0,
        // so that view shows the new row.
        ExpandableListView list = main.findViewById(R.id.expPhrases);
        ((BaseExpandableListAdapter) list.getExpandableListAdapter()).notifyDataSetChanged();
        // A freshly built group view is enough: the click handler on pegBtnEdit starts the editor
        // without the row being laid out on screen.
        list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.pegBtnEdit).performClick();
        return started(main);
    }

    static EditActivity started(MainActivity main) {
        // getNextStartedActivity takes the oldest unread intent off Robolectric's queue, so each
        // started(main) must follow exactly one start; building from that intent carries
        // MainActivity's extras into EditActivity as on a device.
        return Robolectric.buildActivity(EditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static int rows(Activity a) {
        // The adapter's count is what the editor shows, and it leaves out the translations rated
        // -30 and -50 in the tests below.
        return ((ListView) a.findViewById(R.id.lvEdTranslations)).getAdapter().getCount();
    }

    static String alertText() {
        // An alert built with setView can return a layout whose first child is the message
        // TextView, or the TextView itself; both shapes are read.
        View v = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        return ((TextView) (v instanceof ViewGroup ? ((ViewGroup) v).getChildAt(0) : v)).getText().toString();
    }

    static MenuItem item(int itemId, ContextMenu.ContextMenuInfo info) {
        // RoboMenuItem carries no menu info, so an anonymous subclass returns the given info,
        // which onContextItemSelected needs to find the row or group that was pressed.
        return new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    static void menu(EditActivity edit, int itemId, int row) {
        // In the editor's list, both the position and the id of the info are the row index; the
        // target view is left null.
        edit.onContextItemSelected(item(itemId, new AdapterView.AdapterContextMenuInfo(null, row, row)));
    }

    @Test
    public void editShowsThePhraseReadOnlyAboveTheRateLevelAndAddStartsEmpty() {
        MainActivity main = main(-1);
        // With gid -1 the rate level is 0, below the phrase's 5, so the editor opens read-only.
        EditActivity edit = editFirst(main, new xTranslation(RUS, "слово", "", 0));
        assertEquals("ав ай заметка " + edit.getString(R.string.maciev), text(edit, R.id.ActEdi_txtPhrase) + " "
                + text(edit, R.id.ActEdi_txtForms) + " " + text(edit, R.id.ActEdi_txtCheNotes) + " " + text(edit, R.id.ActEdi_tvSource));
        // Category "3" in the phrase becomes spinner position 3.
        assertEquals(3, ((Spinner) edit.findViewById(R.id.ActEdi_spnCategory)).getSelectedItemPosition());
        assertEquals(1, rows(edit));
        assertFalse(edit.findViewById(R.id.ActEdi_txtPhrase).isEnabled()); // rate level 0 < 5
        edit.onConfigurationChanged(edit.getResources().getConfiguration()); // as on a change the screen takes in place
        // After the configuration change the phrase and its one translation row must still be
        // there.
        assertEquals("ав", text(edit, R.id.ActEdi_txtPhrase));
        assertEquals(1, rows(edit));

        // the long-press Edit on a second phrase, by an account whose rate level (5) allows it
        myBaseActivity.myAccount.gid = 1;
        xPhrase second = main.myPhrases.get(1);
        // The second phrase is rated 5 so that gid 1, whose rate level is 5, may edit it.
        second.realmSet$rate(5);
        // The packed group position makes the info point at group 1, the phrase just rated.
        main.onContextItemSelected(item(301, // MENU_EDIT
                new ExpandableListView.ExpandableListContextMenuInfo(null, ExpandableListView.getPackedPositionForGroup(1), 1)));
        edit = started(main);
        assertEquals(second.realmGet$phrase(), text(edit, R.id.ActEdi_txtPhrase));
        // An enabled notes field shows that this account may change the phrase, unlike the gid -1
        // editor above.
        assertTrue(edit.findViewById(R.id.ActEdi_txtCheNotes).isEnabled());

        myBaseActivity.isConnected = true;
        // With isConnected set, the add button starts the editor in add mode with no phrase,
        // source or translations.
        click(main, R.id.btnMainAddPhrase);
        edit = started(main);
        // sql_mode is a static on myBaseActivity, so it is read from the class after the editor
        // has started.
        assertEquals(edit.SQL_MODE_ADD, myBaseActivity.sql_mode);
        assertEquals("", text(edit, R.id.ActEdi_txtPhrase));
        assertEquals("", text(edit, R.id.ActEdi_tvSource));
        assertEquals(0, rows(edit));
    }

    @Test
    public void addTranslationAddsOnePerLanguageWithTheRateLevel() {
        EditActivity edit = editFirst(main(1), new xTranslation(RUS, "слово", "", 0));
        Spinner lang = edit.findViewById(R.id.ActEdi_spnLang);
        // Add translation shows the language spinner and relabels the save button OK, so that
        // button now confirms a translation instead of saving the phrase.
        click(edit, R.id.ActEdi_btnAddTranslation);
        assertEquals(View.VISIBLE, lang.getVisibility());
        assertEquals("OK", text(edit, R.id.ActEdi_btnAddPhrase));
        // positionAtCode gives the spinner index of a language code, so the test does not depend
        // on the spinner's order.
        lang.setSelection(edit.positionAtCode(ENG));
        set(edit, R.id.ActEdi_txtTranslation, "word");
        set(edit, R.id.ActEdi_txtTranslationNotes, "noun");
        click(edit, R.id.ActEdi_btnAddPhrase);
        // The new translation is appended after the RUS one at index 1, and its rate is the
        // account's rate level, 5 for gid 1.
        xTranslation added = edit.wPhrase.translations.get(1);
        assertEquals(ENG + " word noun 5", added.lg_code + " " + added.realmGet$translation() + " " + added.realmGet$notes() + " "
                + added.realmGet$rate());
        assertEquals(2, rows(edit));

        click(edit, R.id.ActEdi_btnAddTranslation);
        lang.setSelection(edit.positionAtCode(RUS));
        set(edit, R.id.ActEdi_txtTranslation, "другое");
        // RUS already has a translation, so a second one is refused with the
        // there_is_an_translation alert and the list stays at two.
        click(edit, R.id.ActEdi_btnAddPhrase);
        assertEquals(edit.getString(R.string.there_is_an_translation), alertText());
        assertEquals(2, edit.wPhrase.translations.size());

        lang.setSelection(edit.positionAtCode(DEU));
        set(edit, R.id.ActEdi_txtTranslation, "");
        // An empty translation text adds nothing, yet it still closes the language row and hides
        // the spinner.
        click(edit, R.id.ActEdi_btnAddPhrase);
        assertEquals(2, edit.wPhrase.translations.size());
        assertEquals(View.GONE, lang.getVisibility());
    }

    @Test
    public void longPressEditsOrDeletesATranslationWithinTheRateLevel() {
        // Both rows start visible: RUS rated 0, which the level allows, and ENG rated 10, above
        // it.
        EditActivity edit = editFirst(main(2), // rate level 3
                new xTranslation(RUS, "слово", "", 0), new xTranslation(ENG, "word", "", 10));
        xTranslation rus = edit.wPhrase.translations.get(0);
        // Item 0 is Edit, and row 0 is the RUS translation; the dialog it opens has its language
        // spinner preset to RUS.
        menu(edit, 0, 0); // Edit
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(edit.positionAtCode(RUS), ((Spinner) dialog.findViewById(R.id.spnATLang)).getSelectedItemPosition());
        ((TextView) dialog.findViewById(R.id.txtATTranslation)).setText("речь");
        // Saving does not change the row in place: the old RUS is rated down to -30, and a new RUS
        // with the account's rate level 3 is appended at index 2.
        dialog.findViewById(R.id.btnATSave).performClick();
        assertEquals(-30, rus.realmGet$rate());
        xTranslation edited = edit.wPhrase.translations.get(2);
        assertEquals(RUS + " речь 3", edited.lg_code + " " + edited.realmGet$translation() + " " + edited.realmGet$rate());
        assertEquals(2, rows(edit)); // ENG, then the new RUS

        menu(edit, 1, 1); // Delete the new RUS row
        // Deleting rates the row -50, and the adapter then stops showing it.
        assertEquals(-50, edited.realmGet$rate());
        assertEquals(1, rows(edit));

        // ENG is rated 10, above rate level 3, so Edit only shows the access_denied toast.
        menu(edit, 0, 0); // Edit ENG, rated 10
        assertEquals(edit.getString(R.string.access_denied), ShadowToast.getTextOfLatestToast());
        // No dialog opens for ENG, so the latest dialog is still the one from the RUS edit.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void saveRefusesAShortPhraseAndSendsTheEditedOne() {
        // gid 0 lets this account edit the phrase; the three translations include DEU, already
        // rated -30.
        MainActivity main = main(0);
        EditActivity edit = editFirst(main, new xTranslation(RUS, "слово", "n1", 0), new xTranslation(ENG, "word", "", 0),
                new xTranslation(DEU, "Wort", "alt", -30));
        set(edit, R.id.ActEdi_txtPhrase, "а");
        // A one-letter phrase is refused with the not_enough_long alert, and the editor stays open
        // for another try.
        click(edit, R.id.ActEdi_btnAddPhrase);
        assertEquals(edit.getString(R.string.not_enough_long), alertText());
        assertFalse(edit.isFinishing());

        set(edit, R.id.ActEdi_txtPhrase, "1ав(й)");
        set(edit, R.id.ActEdi_txtForms, "к1ант");
        set(edit, R.id.ActEdi_txtCheNotes, "note");
        ((Spinner) edit.findViewById(R.id.ActEdi_spnCategory)).setSelection(5);
        // Category spinner position 5 is sent as p_cid=5.
        click(edit, R.id.ActEdi_btnAddPhrase);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // A valid save finishes with RESULT_OK and leaves the edited wPhrase in the static
        // cDataFraObject.current_phrase, where the main screen finds it.
        assertSame(edit.wPhrase, myBaseActivity.cDataFraObject.current_phrase);

        // Handing the result to main makes MainActivity turn that phrase into request pairs, which
        // wait in nameValuePairs until settle() runs the request task.
        shadowOf(main).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        List<String> sent = new ArrayList<>();
        for (NameValuePair p : main.nameValuePairs) sent.add(p.getName() + "=" + p.getValue());
        // The expected pairs show how the typed text is turned: 1 becomes the palochka (U+04CF),
        // the bracketed ending is dropped from p_text, and the added form ӏай follows the typed
        // forms after "; ". ENG, with empty notes, and DEU, rated -30, add nothing to p_notes, yet
        // all three translations are sent as code Δ text Δ rate.
        assertEquals(List.of("pid=70", "p_text=\u04cfав", "p_forms=к\u04cfант; \u04cfай", "p_cid=5",
                "p_notes=RUS:n1ΨCHE:noteΨ", "sql_mode=0", "p_translations[]=RUSΔсловоΔ0", "p_translations[]=ENGΔwordΔ0",
                "p_translations[]=DEUΔWortΔ-30", "trgr_tmode=true"), sent);
        settle();
        assertTrue(main.nameValuePairs.isEmpty()); // the request took them
    }
}

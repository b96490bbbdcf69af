/*
 * Checks the main screen offline, under Robolectric, against the database shipped with the app. It
 * covers search, the filter and show-out dialogs, refresh, the network button, how list rows
 * render and what a long-press offers. It also tests three helpers on their own: DHashMap, the
 * Cyrillic-Latin transliteration and unpackZip. Each test starts MainActivity through
 * AppTestSupport and drives its controls with clicks, and settle() runs the AsyncTasks those
 * controls queue before the list is read.
 */
package com.veltarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MainScreenTest extends AppTestSupport {

    @Test
    public void searchFindsPhrasesTranslationsAndPalochkaAndIgnoresAnEmptyLine() {
        MainActivity main = startMain();
        search(main, "маьлх");
        assertEquals(Arrays.asList("маьлх"), shownPhrases(main));
        // Солнце finds маьлх through its translation, so translations are searched as well as
        // phrases.
        search(main, "Солнце");
        assertEquals(Arrays.asList("маьлх"), shownPhrases(main));
        search(main, "moon");
        assertEquals(Arrays.asList("бутт"), shownPhrases(main));
        // The digit 1 typed for the palochka is read as U+04CF, and цӏен shows that a longer
        // phrase starting with the line also matches.
        search(main, "ц1е");
        assertEquals(Arrays.asList("цӏе", "цӏен"), shownPhrases(main));
        // A vertical bar typed in place of the palochka is read as U+04CF as well.
        search(main, "х|орд");
        assertEquals(Arrays.asList("хӏорд"), shownPhrases(main));
        search(main, "Wasser"); // the line is lowercased, and so are the stored translations
        assertEquals(Arrays.asList("хи"), shownPhrases(main));
        // Punctuation is dropped, so the comma and the exclamation mark do not stop нохчийн мотт
        // from matching.
        search(main, "нохчийн, мотт!");
        assertEquals(Arrays.asList("нохчийн мотт"), shownPhrases(main));
        // A line of blanks runs no search, so the previous result stays on screen.
        search(main, "  ");
        assertEquals(Arrays.asList("нохчийн мотт"), shownPhrases(main));
    }

    @Test
    public void filtersSaveSortAndPrecisionAndLowPrecisionCutsWordEndings() {
        MainActivity main = startMain();
        // At the default precision, a word with an ending added finds nothing.
        search(main, "маьлхан");
        assertTrue(shownPhrases(main).isEmpty());
        main.findViewById(R.id.ibtnFilers).performClick();
        Dialog filters = ShadowDialog.getLatestDialog();
        ((RadioButton) filters.findViewById(R.id.rdbFiltersSortDate)).performClick();
        ((RadioButton) filters.findViewById(R.id.rdbFiltersSortPrecisionLow)).performClick();
        // Pressing OK saves the choices to the shared preferences and reruns the last search: the
        // date sort is stored as chk_sort_date and low precision as 0.
        filters.findViewById(R.id.btnFiltersOk).performClick();
        settle();
        assertEquals("chk_sort_date", myBaseActivity.sp.getString("search_sort_options", ""));
        assertEquals("0", myBaseActivity.sp.getString("precision_level", ""));
        // Low precision cuts the word ending, so маьлхан now finds маьлх.
        assertEquals(Arrays.asList("маьлх"), shownPhrases(main));
    }

    /**
     * Opens the show-out dialog, picks one radio choice and a count, confirms, and settles so the
     * list is reloaded before the caller reads it.
     */
    private static void showOut(MainActivity main, int choice, String count) {
        main.findViewById(R.id.btnSearchOpt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(choice)).performClick();
        ((EditText) dialog.findViewById(R.id.txtCountToShow)).setText(count);
        dialog.findViewById(R.id.btnSOptOk).performClick();
        settle();
    }

    @Test
    public void showOutListsLatestOfficialUnofficialOrAnyAndAnEmptyCountDoesNothing() {
        MainActivity main = startMain();
        // Latest translations lists by date, newest first: the dates as shown must equal a copy
        // sorted in reverse string order, and ахча is the newest in the shipped database.
        showOut(main, R.id.rdbLatestTranslations, "5");
        List<String> dates = new ArrayList<>();
        for (xPhrase phrase : main.myPhrases) dates.add(phrase.realmGet$date());
        List<String> newestFirst = new ArrayList<>(dates);
        newestFirst.sort(java.util.Collections.reverseOrder());
        assertEquals(5, dates.size());
        assertEquals(newestFirst, dates);
        assertEquals("ахча", main.myPhrases.get(0).realmGet$phrase());
        // Official phrases all have a source, and unofficial ones have an empty source.
        showOut(main, R.id.rdbAnyOfficials, "20");
        assertEquals(20, main.myPhrases.size());
        for (xPhrase phrase : main.myPhrases) assertFalse(phrase.realmGet$source().isEmpty());
        showOut(main, R.id.rdbAnyUnofficials, "25");
        assertEquals(25, main.myPhrases.size());
        for (xPhrase phrase : main.myPhrases) assertEquals("", phrase.realmGet$source());
        // An empty count does nothing, so the 25 unofficial phrases from before stay listed.
        showOut(main, R.id.rdbAny, "");
        assertEquals(25, main.myPhrases.size());
        // 60 is checked on the rendered group rows too, not only in myPhrases.
        showOut(main, R.id.rdbAny, "60");
        assertEquals(60, shownPhrases(main).size());
    }

    @Test
    public void showOutACountUpToOrAboveWhatIsFoundShowsAllThatIsFound() {
        MainActivity main = startMain();
        showOut(main, R.id.rdbAnyOfficials, "30"); // the shipped database holds 30 official phrases
        assertEquals(30, shownPhrases(main).size());
        for (xPhrase phrase : main.myPhrases) assertFalse(phrase.realmGet$source().isEmpty());
        showOut(main, R.id.rdbLatestTranslations, "900"); // capped to 500, above the 64 visible
        // Every visible phrase is shown, and ахча is still first as the newest.
        assertEquals(64, shownPhrases(main).size());
        assertEquals("ахча", main.myPhrases.get(0).realmGet$phrase());
    }

    @Test
    public void refreshShowsFortyRandomVisiblePhrasesAgain() {
        MainActivity main = startMain();
        search(main, "маьлх");
        // Refresh drops the маьлх result for 40 random phrases, each rated above -3, so phrases
        // rated -3 or lower are the ones kept hidden.
        main.findViewById(R.id.btnRefresh).performClick();
        settle();
        assertEquals(40, shownPhrases(main).size());
        for (xPhrase phrase : main.myPhrases) assertTrue(phrase.realmGet$rate() > -3);
    }

    @Test
    public void networkButtonWithNoServerStaysOffline() {
        MainActivity main = startMain();
        ImageButton network = main.findViewById(R.id.ibtnMainNetwork);
        // With no server answering, the network check fails: isConnected stays false and the
        // button takes the red wifi drawable.
        network.performClick();
        settle();
        assertFalse(myBaseActivity.isConnected);
        assertEquals(R.drawable.ibtn_wifired, shadowOf(network.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void listShowsNotesTrustColoursAndOnlyVisibleTranslations() {
        MainActivity main = startMain();
        ExpandableListView list = main.findViewById(R.id.expPhrases);
        // бутт shows its phrase notes under the phrase, in bold, and its text colour follows its
        // trust level.
        search(main, "бутт");
        View group = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        TextView phrase = group.findViewById(R.id.tvPhrase);
        assertEquals("лам. бутт, бетташ", ((TextView) group.findViewById(R.id.tvPhraseNotes)).getText().toString());
        assertTrue((phrase.getTypeface().getStyle() & Typeface.BOLD) != 0);
        assertEquals(0xFF1B5E20, phrase.getCurrentTextColor());
        // A child row shows the language code, the translation and the translation notes in
        // separate views.
        View child = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("RUS", ((TextView) child.findViewById(R.id.tvExpChildLg)).getText().toString());
        assertEquals("луна", ((TextView) child.findViewById(R.id.tvTranslation)).getText().toString());
        assertEquals("также месяц", ((TextView) child.findViewById(R.id.tvTranslationNotes)).getText().toString());
        // вон gets a different colour from бутт, and its group counts only one visible
        // translation.
        search(main, "вон");
        phrase = list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.tvPhrase);
        assertEquals(0xFF8D6E63, phrase.getCurrentTextColor());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
    }

    /**
     * Long-presses a row by flat position, where groups and expanded children are counted alike;
     * settle() first lets the list lay out its rows so getChildAt finds them, and the context menu
     * appears as the latest AlertDialog.
     */
    private static AlertDialog longPress(MainActivity main, int flatPosition) {
        ExpandableListView list = main.findViewById(R.id.expPhrases);
        settle();
        list.getChildAt(flatPosition).performLongClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Reads the menu's item titles, in order, through its list adapter.
     */
    private static List<String> items(AlertDialog menu) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) items.add(menu.getListView().getAdapter().getItem(i).toString());
        return items;
    }

    @Test
    public void longPressCopiesSearchesAndOffersEditBelowTheAccountsRateLevel() {
        // Under the same gid 0 account, Edit is offered for вон but not for the higher-rated бутт.
        myBaseActivity.myAccount.gid = 0;
        MainActivity main = startMain();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        search(main, "вон");
        // Flat position 0 is the group, so Copy puts the phrase itself on the clipboard.
        AlertDialog menu = longPress(main, 0);
        assertEquals(Arrays.asList("Copy", "Edit", "Search"), items(menu));
        shadowOf(menu).clickOnItem(0);
        assertEquals("вон", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Flat position 1 is the translation under вон, which shows that search results are listed
        // with their groups expanded.
        shadowOf(longPress(main, 1)).clickOnItem(0);
        assertEquals("плохой", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        search(main, "бутт");
        shadowOf(longPress(main, 2)).clickOnItem(0); // the second translation
        assertEquals("moon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // бутт's menu has no Edit, so Search is item 1.
        menu = longPress(main, 0);
        assertEquals(Arrays.asList("Copy", "Search"), items(menu));
        ((EditText) main.findViewById(R.id.txtSearchPhrase)).setText("");
        // Search from the menu puts the phrase into the emptied search field and runs the search,
        // and the app stays offline.
        shadowOf(menu).clickOnItem(1);
        settle();
        assertEquals("бутт", ((EditText) main.findViewById(R.id.txtSearchPhrase)).getText().toString());
        assertEquals(Arrays.asList("бутт"), shownPhrases(main));
        assertFalse(myBaseActivity.isConnected);
    }

    @Test
    public void disposableMapForgetsAKeyOnceReadAndOthersKeepIt() {
        MainActivity main = startMain();
        // The second argument chooses whether a key is forgotten once it has been read; both maps
        // give -1 when a key is missing.
        myBaseActivity.DHashMap<String, Integer> once = main.new DHashMap<>(-1, true);
        myBaseActivity.DHashMap<String, Integer> kept = main.new DHashMap<>(-1, false);
        once.put("pid", 7);
        kept.put("pid", 7);
        assertEquals(Integer.valueOf(7), once.get("pid"));
        // The disposable map hands the value out once, then gives the default for the same key.
        assertEquals(Integer.valueOf(-1), once.get("pid"));
        assertEquals(Integer.valueOf(7), kept.get("pid"));
        assertEquals(Integer.valueOf(7), kept.get("pid"));
        assertEquals(Integer.valueOf(-1), kept.get("none"));
    }

    @Test
    public void transliterationJoinsDigraphsAndThePalochkaAndKeepsEveryLetter() {
        // Digraphs become single Latin letters, with к1, кI and кӏ all giving ḱ and the capital
        // kept; a doubled letter before a digraph doubles the Latin letter, as in ккха to qqa and
        // гг1а to ġġa; аь gives ä and ё gives yo.
        assertEquals("ḱant", cCyrToLat.cyrToLat("к1ант"));
        assertEquals("Ḱant ḱant", cCyrToLat.cyrToLat("КIант кIант"));
        assertEquals("qana", cCyrToLat.cyrToLat("кхана"));
        assertEquals("qqa", cCyrToLat.cyrToLat("ккха"));
        assertEquals("mälx", cCyrToLat.cyrToLat("маьлх"));
        assertEquals("ẋo ċe ċe", cCyrToLat.cyrToLat("хьо ц1е цӏе")); // typed and stored palochka
        assertEquals("xxan", cCyrToLat.cyrToLat("ххан"));
        assertEquals("Gga ġġa", cCyrToLat.cyrToLat("Гга гг1а"));
        assertEquals("yolka", cCyrToLat.cyrToLat("ёлка"));
        // latToCyr turns a transliterated word back into Cyrillic.
        assertEquals("маьлх", cCyrToLat.latToCyr("mälx"));
    }

    @Test
    public void unpackZipSkipsAnEntryThatPointsOutsideItsFolder() throws Exception {
        File root = Files.createTempDirectory("unpack").toFile();
        File target = new File(root, "out");
        assertTrue(target.mkdir());
        // The zip is built in memory with one entry named to climb out of the target folder and
        // one plain entry.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[] {"../evil.txt", "default.realm"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
                zip.closeEntry();
            }
        }
        // unpackZip still reports success, writes the plain entry, and leaves nothing in the
        // parent folder.
        assertTrue(myBaseActivity.unpackZip(new ByteArrayInputStream(bytes.toByteArray()), target.getPath()));
        assertTrue(new File(target, "default.realm").exists());
        assertFalse(new File(root, "evil.txt").exists());
    }
}

package com.veltarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** What the app's tests share: tasks run in order, a clean account, the main screen started. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /** The app's AsyncTasks, waiting as on a device's background thread until settle() runs them. */
    static final List<Runnable> background = new ArrayList<>();

    @Before
    public void cleanProcess() {
        background.clear();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // statics outlive an activity, as in one process: each test starts a fresh one
        myBaseActivity.myAccount.uid = -1;
        myBaseActivity.myAccount.gid = -1;
        myBaseActivity.myAccount.name = null;
        myBaseActivity.isConnected = false;
    }

    /** Runs the main thread's work, then each waiting task in turn with what the main thread does after it. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        while (!background.isEmpty()) {
            background.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Types the line into the search field and presses the search button. */
    static void search(MainActivity main, String line) {
        ((EditText) main.findViewById(R.id.txtSearchPhrase)).setText(line);
        main.findViewById(R.id.btnSearchPhrase).performClick();
        settle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The phrases that the list shows, as its group views render them. */
    static List<String> shownPhrases(MainActivity main) {
        ExpandableListView list = main.findViewById(R.id.expPhrases);
        List<String> phrases = new ArrayList<>();
        for (int g = 0; list.getExpandableListAdapter() != null && g < list.getExpandableListAdapter().getGroupCount(); g++)
            phrases.add(((TextView) list.getExpandableListAdapter().getGroupView(g, true, null, list).findViewById(R.id.tvPhrase)).getText().toString());
        return phrases;
    }
}

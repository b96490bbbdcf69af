package com.veltarex;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app the way Android does, under Robolectric, and prints what its main screen shows.
 * Not a test (mvn test leaves it out): run it with the README's start command.
 */
public class AppLauncher extends AppTestSupport {
    @Test
    public void start() {
        MainActivity main = startMain();
        System.out.println(main.getString(R.string.app_name) + ", " + (myBaseActivity.isConnected ? "online" : "offline"));
        ExpandableListView list = main.findViewById(R.id.expPhrases);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            View group = adapter.getGroupView(g, true, null, list);
            StringBuilder line = new StringBuilder(text(group, R.id.tvPhrase));
            if (!text(group, R.id.tvPhraseNotes).isEmpty()) line.append(" (").append(text(group, R.id.tvPhraseNotes)).append(")");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View child = adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list);
                line.append("\n    ").append(text(child, R.id.tvExpChildLg)).append(": ").append(text(child, R.id.tvTranslation));
            }
            System.out.println((g + 1) + ". " + line);
        }
    }

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }
}

/*
 * Shows a first-run walkthrough: a welcome page, then one page per Next click from a fixed
 * sequence of six layouts. After the last page it stores ff_ft as no and closes. currentView
 * indexes vNamesAndOrder and advances after each page is shown.
 */
package com.veltarex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;

public class FFActivity  extends myBaseActivity {
    /**
     * Maps step index 0 to 5 to the layout shown at that step.
     */
    HashMap<Integer, Integer> vNamesAndOrder;
    int currentView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ff_main);
        final Button btn_ff_next = (Button)findViewById(R.id.btn_ff_next);
        final LinearLayout ff_ll = (LinearLayout) findViewById(R.id.ff_ll);
        LayoutInflater inflater = getLayoutInflater();
        View page = inflater.inflate(R.layout.ff_welcome, null, false);
        // The same weighted layout params make every page fill the container.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight=1;
        ff_ll.addView(page, lp);
        vNamesAndOrder = new HashMap<Integer, Integer>();
        currentView=0;
        vNamesAndOrder.put(0, R.layout.ff_search);
        vNamesAndOrder.put(1, R.layout.ff_filter);
        vNamesAndOrder.put(2, R.layout.ff_ask);
        vNamesAndOrder.put(3, R.layout.ff_reply);
        vNamesAndOrder.put(4, R.layout.ff_listen);
        vNamesAndOrder.put(5, R.layout.ff_record);
        btn_ff_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ff_ll.removeAllViews();
                // currentView equals the map size only after all six pages have been shown, so the
                // seventh click ends the walkthrough. The container has already been cleared by
                // then and stays empty until finish takes effect.
                if (vNamesAndOrder.size() == currentView) {
                    saveToPref("ff_ft", "no");
                    finish();
                }
                else {
                    LayoutInflater inflater = getLayoutInflater();
                    View page = inflater.inflate(vNamesAndOrder.get(currentView), null, false);
                    ff_ll.addView(page, lp);
                    currentView++;
                }
            }});

    }
}

package com.veltarex;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The letters of the Chechen alphabet, in the order of myBaseActivity.alpha.
 */
public class AlphaActivity extends myBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView lvAlpha = new ListView(this);
        lvAlpha.setAdapter(new ArrayAdapter<alpha>(this, android.R.layout.simple_list_item_1, alpha.values()));
        setContentView(lvAlpha);
    }
}

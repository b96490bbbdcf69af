/*
 * Turns a list of history records into single-line rows, reusing the stock one-line list layout
 * and filling each row with the record's user name, translation and date.
 */
package com.veltarex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of a phrase's history: who gave which translation, and when.
 */
public class cHistoryAdapter extends ArrayAdapter<MainActivity._THistory_Structure> {

    public cHistoryAdapter(Context context, ArrayList<MainActivity._THistory_Structure> rows) {
        super(context, android.R.layout.simple_list_item_1, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or recycles the simple_list_item_1 TextView and sets the item's
        // toString text, which the next lines replace.
        TextView row = (TextView) super.getView(position, convertView, parent);
        MainActivity._THistory_Structure item = getItem(position);
        row.setText(item.getUsername() + ": " + item.getTranslation() + " (" + item.getDate() + ")");
        return row;
    }
}

/*
 * Edits one phrase and its translations, reading the phrase from the shared
 * cDataFraObject.current_phrase and writing it back there. onCreate and onConfigurationChanged
 * inflate the layout, then controlsInit binds the views and click handlers, and fillLV builds the
 * translation list. The list holds only language codes, and each row and each context-menu action
 * maps its position back to wPhrase.translations through getTransRealIndex. That means lv_lg_array
 * must be rebuilt by fillLV whenever translations change. Translations are never removed: deleting
 * or editing one changes its rate, and saving the phrase returns RESULT_OK so the caller can read
 * the updated phrase.
 */
package com.veltarex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class EditActivity extends myBaseActivity {

    /**
     * The phrase being edited is the same object as cDataFraObject.current_phrase, so changes to
     * its translations land on the shared phrase even before Save is pressed.
     */
    xPhrase wPhrase;
    EditText txtPhrase, txtForms, txtTranslation, txtPhraseNotes, txtTranslationNotes;
    Button btnAddTranslation, btnSave;
    Spinner spnCategory, spnLanguage;
    ArrayAdapter<CharSequence> spnCategoryAdapter;
    TextView tvSource;
    ListView lv;
    /**
     * Holds the language codes of the rows shown in lv, in row order; getTransRealIndex resolves a
     * list position through this array.
     */
    ArrayList<LG_CODES> lv_lg_array;
    /**
     * True while the translation inputs are shown; in that mode btnSave adds a translation instead
     * of saving the phrase.
     */
    boolean addTranslationMode = false;
    LG_CODES current_t_lang = LG_CODES.RUS;
    /**
     * Item ids for the translation list's context menu, matched in onContextItemSelected.
     */
    final int MENU_CONTEXT_EDIT_ID = 0;
    final int MENU_CONTEXT_DELETE_ID = 1;

    /**
     * Binds every view of the current layout and wires the handlers. It must run after each
     * setContentView, because references from an earlier layout point to views that are no longer
     * shown.
     */
    private void controlsInit() {
        txtPhrase = (EditText) findViewById(R.id.ActEdi_txtPhrase);
        txtForms = (EditText) findViewById(R.id.ActEdi_txtForms);
        txtTranslationNotes = (EditText) findViewById(R.id.ActEdi_txtTranslationNotes);
        txtTranslation = (EditText) findViewById(R.id.ActEdi_txtTranslation);
        txtPhraseNotes = (EditText) findViewById(R.id.ActEdi_txtCheNotes);
        btnAddTranslation = (Button) findViewById(R.id.ActEdi_btnAddTranslation);
        btnSave = (Button) findViewById(R.id.ActEdi_btnAddPhrase);
        spnCategory = (Spinner) findViewById(R.id.ActEdi_spnCategory);
        spnLanguage = (Spinner) findViewById(R.id.ActEdi_spnLang);
        lv = (ListView) findViewById(R.id.lvEdTranslations);
        tvSource = (TextView) findViewById(R.id.ActEdi_tvSource);
        // The selected category position is stored as the phrase's cid, and cid is restored with
        // setSelection, so the order of CatArray must match the stored category ids.
        spnCategoryAdapter = ArrayAdapter.createFromResource(this, R.array.CatArray, R.layout.spinner_item);
        spnCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCategory.setAdapter(spnCategoryAdapter);
        // Fields are filled from the phrase only when sql_mode is SQL_MODE_EDIT. If the account's
        // rate level is below the phrase's rate, the phrase fields are shown read-only.
        if(sql_mode==SQL_MODE_EDIT){
            txtPhrase.setText(wPhrase.realmGet$phrase());
            txtForms.setText(wPhrase.realmGet$forms());
            spnCategory.setSelection(wPhrase.realmGet$cid());
            tvSource.setText(getSourceDesc(wPhrase));
            txtPhraseNotes.setText(wPhrase.realmGet$notes());
            txtTranslationNotes.setText("");
            if(myAccount.rate_level()<wPhrase.realmGet$rate()){
                txtPhrase.setEnabled(false);
                txtForms.setEnabled(false);
                txtPhraseNotes.setEnabled(false);
                spnCategory.setEnabled(false);
            }
        }



        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addTranslationMode) {
                    // In add-translation mode the button acts as OK, and a translation already
                    // present for the selected language blocks the add.
                    if (wPhrase.getTranslationByLg(codeAtPosition(spnLanguage.getSelectedItemPosition()), true) != null) {
                        alert(getString(R.string.there_is_an_translation));
                    } else {
                        // Empty text adds nothing but still closes the mode. A new translation
                        // gets the account's rate level as its rate.
                        if (txtTranslation.getText().toString().length() > 0) {
                            wPhrase.translations.add(new xTranslation(codeAtPosition(spnLanguage.getSelectedItemPosition()), txtTranslation.getText().toString(), txtTranslationNotes.getText().toString(), myAccount.rate_level()));
                        }
                        fillLV();
                        // Hides the soft keyboard opened for the translation field before the
                        // inputs are hidden.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        addTranslationMode = false;
                        txtTranslationNotes.setVisibility(View.GONE);
                        txtTranslation.setVisibility(View.GONE);
                        spnLanguage.setVisibility(View.GONE);
                        btnAddTranslation.setText(getString(R.string.add_translation));
                        btnSave.setText(R.string.save);
                    }

                } else {
                    // A phrase needs at least two characters to be saved; shorter input shows a
                    // dialog and keeps the screen open.
                    if (txtPhrase.getText().length() > 1) {
                        String phrase = txtPhrase.getText().toString().replace('1', '\u04cf');

                        wPhrase.realmSet$forms(txtForms.getText().toString().replace('1', '\u04cf'));
                        // A phrase holding "в(й)" is split into two spellings. With phrase "Aв(й)"
                        // and forms "xy", forms becomes "xyAй" and the phrase becomes "Aв". Forms
                        // longer than two characters, such as "xyz", get a "; " separator first,
                        // giving "xyz; Aй".
                        if (phrase.contains("в(й)")) {

                            if (wPhrase.realmGet$forms().length() > 2) {
                                wPhrase.realmSet$forms(wPhrase.realmGet$forms() + "; ");
                            }
                            wPhrase.realmSet$forms(wPhrase.realmGet$forms() + phrase.replace("в(й)", "й"));
                            phrase = phrase.replace("в(й)", "в");

                        }
                        wPhrase.realmSet$phrase(phrase);
                        wPhrase.realmSet$cid((int) spnCategory.getSelectedItemId());
                        wPhrase.realmSet$uid(myAccount.uid);

                        // Notes are rebuilt from scratch. Each translation with a rate above -1
                        // and non-empty notes adds its code, a colon, its notes and Ψ, and the
                        // phrase's own notes end the string under CHE. For example, one note n1
                        // and phrase notes p give CODE:n1ΨCHE:pΨ, where CODE is that translation's
                        // language code.
                        wPhrase.realmSet$notes("");
                        for (xTranslation x : wPhrase.translations)
                            if (x.realmGet$rate() > -1 && x.realmGet$notes().length() > 0) {
                                wPhrase.realmSet$notes(wPhrase.realmGet$notes() + x.lg_code + ":" + x.realmGet$notes() + "Ψ");
                            }
                        wPhrase.realmSet$notes(wPhrase.realmGet$notes() + "CHE:" + txtPhraseNotes.getText().toString() + "Ψ");
                        // The edited phrase is published through the shared field before
                        // finishing, because the result intent carries no data.
                        cDataFraObject.current_phrase = wPhrase;

                        Intent i = new Intent();
                        setResult(RESULT_OK, i);
                        finish();
                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(EditActivity.this);
                        builder.setTitle(getString(R.string.app_name));
                        final TextView input = new TextView(EditActivity.this);
                        input.setText(getString(R.string.not_enough_long));
                        builder.setView(input);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();


                    }
                }
            }

        });


        // Toggles add-translation mode by showing or hiding the language spinner and translation
        // inputs and relabelling both buttons. Cancelling only hides the fields, so any typed text
        // stays in them.
        btnAddTranslation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addTranslationMode) {
                    addTranslationMode = false;
                    txtTranslationNotes.setVisibility(View.GONE);
                    txtTranslation.setVisibility(View.GONE);
                    spnLanguage.setVisibility(View.GONE);
                    btnAddTranslation.setText(getString(R.string.add_translation));
                    btnSave.setText(R.string.save);

                } else {
                    addTranslationMode = true;
                    txtTranslationNotes.setVisibility(View.VISIBLE);
                    txtTranslation.setVisibility(View.VISIBLE);
                    spnLanguage.setVisibility(View.VISIBLE);
                    btnAddTranslation.setText(getString(R.string.cancel));
                    btnSave.setText(R.string.ok);
                }
            }
        });

        // Every long-pressed row gets the same two items; access is checked only when an item is
        // chosen.
        lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                contextMenu.add(0, MENU_CONTEXT_EDIT_ID, 0, R.string.str_edit);
                contextMenu.add(0, MENU_CONTEXT_DELETE_ID, 0, R.string.str_delete);
            }
        });


    }

    /**
     * Scans translations in order and returns the first one whose language equals the code at that
     * list row and whose rate is above RATE_FOR_INVISIBLE, or -1 if none matches. If two visible
     * translations share a language, both of their rows map to the first one.
     */
    private int getTransRealIndex(int relative_position) {
        //отдает реальный, с системными, индекс перевода в списке
        int i;
        for (i = 0; i < wPhrase.translations.size(); i++) {
            if (wPhrase.translations.get(i).lg_code == lv_lg_array.get(relative_position) && wPhrase.translations.get(i).realmGet$rate() > RATE_FOR_INVISIBLE)
                return i;
        }
        return -1;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // An action is allowed only when the translation's rate is at most the account's rate
        // level; otherwise an access-denied toast is shown.
        if (wPhrase.translations.get(getTransRealIndex(info.position)).realmGet$rate() <= myAccount.rate_level())
            switch (item.getItemId()) {
                case MENU_CONTEXT_EDIT_ID:
                    showEditTranslationDialog(getTransRealIndex(info.position));
                    handled = true;
                    break;
                case MENU_CONTEXT_DELETE_ID:
                    // Delete keeps the translation in the list and only sets its rate to
                    // BANNED_ITEM_RATE; fillLV then rebuilds the rows from the current rates.
                    wPhrase.translations.get(getTransRealIndex(info.position)).realmSet$rate(BANNED_ITEM_RATE);
                    fillLV();
                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        else {
            Toast.makeText(this, getString(R.string.access_denied), Toast.LENGTH_SHORT).show();
            handled = super.onContextItemSelected(null);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the saved interface language, which may have changed while another screen was
        // in front.
        settingsRender();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The locale here comes from the inherited UI_LANG, not from preferences as in
        // settingsRender.
        conf.locale = new Locale(UI_LANG);
        res.updateConfiguration(conf, dm);
        // The layout is reloaded so that strings pick up the new locale. The controls must then be
        // found again and the list refilled because their views were replaced.
        setContentView(R.layout.activity_edit_phrase);
        controlsInit();
        fillLV();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs only when checkOrientation returns true; otherwise no views are bound and no
        // phrase is loaded.
        if (checkOrientation()) {
            wPhrase = cDataFraObject.current_phrase;
            setContentView(R.layout.activity_edit_phrase);
            controlsInit();
            settingsRender();
            fillLV();
        }

    }


    /**
     * Rows list only translations that have non-empty text and a rate above RATE_FOR_INVISIBLE. A
     * new adapter is set on each call, so every change to translations must be followed by a call
     * here.
     */
    private void fillLV() {
        lv_lg_array = new ArrayList<LG_CODES>();
        for (xTranslation x : wPhrase.translations) {
            if (!x.realmGet$translation().equals("") && x.realmGet$rate() > RATE_FOR_INVISIBLE)
                lv_lg_array.add(x.lg_code);
        }
        ListAdapter customAdapter = new ListAdapter(EditActivity.this, R.layout.translations_row, lv_lg_array);


        lv.setAdapter(customAdapter);
    }

    public class ListAdapter extends ArrayAdapter<LG_CODES> {

        public ListAdapter(Context context, int resource, ArrayList<LG_CODES> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            LayoutInflater vi;
            if (v == null) {
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.translations_row, null);
            }
            TextView tvTrLG = (TextView) v.findViewById(R.id.tvTrLG);
            TextView tvTrTranslation = (TextView) v.findViewById(R.id.tvTrTranslation);
            TextView tvTrNotes = (TextView) v.findViewById(R.id.tvTrNotes);
            tvTrLG.setText(wPhrase.translations.get(getTransRealIndex(position)).lg_code.toString());
            tvTrTranslation.setText(wPhrase.translations.get(getTransRealIndex(position)).realmGet$translation());
            if (wPhrase.translations.get(getTransRealIndex(position)).realmGet$notes().length() > 0) {
                tvTrNotes.setVisibility(View.VISIBLE);
                tvTrNotes.setText(wPhrase.translations.get(getTransRealIndex(position)).realmGet$notes());
            }
            else
                tvTrNotes.setVisibility(View.GONE);


            return v;
        }
    }


    /**
     * Reads DefaultLanguage, falling back to ru, and applies it as the resource locale. The local
     * UI_LANG hides the inherited field of that name, which is left unchanged.
     */
    private void settingsRender() { //рендерит все синтезируемые настройки
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String UI_LANG = sharedPref.getString("DefaultLanguage", "ru");
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(UI_LANG);
        res.updateConfiguration(conf, dm);

    }

    /**
     * Opens a dialog, prefilled from the translation at the given index of wPhrase.translations,
     * for editing that translation.
     */
    private void showEditTranslationDialog(final int indexOfTranslation) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.edit_translation);
        dialog.setTitle(getString(R.string.app_name));
        final Spinner spnATLang = (Spinner) dialog.findViewById(R.id.spnATLang);
        Button btnATSave = (Button) dialog.findViewById(R.id.btnATSave);
        Button btnATCancel = (Button) dialog.findViewById(R.id.btnATCancel);
        final EditText txtATTranslation = (EditText) dialog.findViewById(R.id.txtATTranslation);
        final EditText txtATNotes = (EditText) dialog.findViewById(R.id.txtATNotes);

        final xTranslation x_original_translation = wPhrase.translations.get(indexOfTranslation);
        final xTranslation x_new_translation = new xTranslation();
        txtATTranslation.setText(x_original_translation.realmGet$translation());
        txtATNotes.setText(x_original_translation.realmGet$notes());

        spnATLang.setSelection(positionAtCode(x_original_translation.lg_code));
        btnATCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnATSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The replacement takes its rate from the account only when the account's rate
                // level is positive; otherwise it keeps the rate a new xTranslation starts with.
                x_new_translation.lg_code = codeAtPosition(spnATLang.getSelectedItemPosition());
                x_new_translation.realmSet$translation(txtATTranslation.getText().toString());
                x_new_translation.realmSet$notes(txtATNotes.getText().toString());
                if (myAccount.rate_level() > 0) {
                    x_new_translation.realmSet$rate(myAccount.rate_level());
                }
                // The duplicate check applies only when the language was changed, so saving under
                // the same language always goes through.
                if (x_original_translation.lg_code != x_new_translation.lg_code && wPhrase.getTranslationByLg(x_new_translation.lg_code, true) != null) {
                    alert(getString(R.string.there_is_an_translation));
                } else {

                    if (x_original_translation != x_new_translation) {
                        // The old entry stays at its index but is marked REPLACED_ITEM_RATE, and
                        // the new entry is appended to the end of the list.
                        x_original_translation.realmSet$rate(REPLACED_ITEM_RATE);
                        wPhrase.translations.set(indexOfTranslation, x_original_translation);
                        wPhrase.translations.add(x_new_translation);
                    }
                    fillLV();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

}

/*
 * Main screen of a phrase dictionary: it shows phrases with their translations in an expandable
 * list and fills that list either from a remote HTTP service or, offline, from a local Realm
 * database. Online requests go through PostReq, which posts the shared nameValuePairs list to a
 * script name, records the request kind in super_action and sends the text reply to a handler.
 * Replies are records split by Ω, with fields split by Δ and translation subfields split by Ψ. The
 * offline paths build the same text format from Realm and feed it to after_get_phrases, so both
 * paths share one parser. myPhrases holds the parsed list, is read directly by ExpAdapter, and is
 * kept in a retained fragment so it survives rotation.
 */
package com.veltarex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class MainActivity extends myBaseActivity {
	/**
	 * Request kinds. PostReq maps the script name in its argument to one of these, and
	 * onPostExecute switches on it to pick a reply handler. GET_USER and REG_USER share a handler,
	 * as do the four list-producing kinds GET_PHRASE, GET_CUSTOMS, GET_USERPHRASES and
	 * MODERATE_PHRASES.
	 */
	public enum actions {GET_PHRASE, GET_CUSTOMS, GET_HISTORY, GET_USER, REG_USER, GET_USERPHRASES, MODERATE_PHRASES, EDIT_PHRASE, RATE_PHRASE};
	private ProgressDialog mProgressDialogDownload;
	/**
	 * History dialog, kept in a field so the OK button listener and onPause can dismiss it.
	 */
	private Dialog dialog;
    public int clr_text, clr_trusted, clr_untrusted;
	private ProgressDialog mProgressDialogPost;
	ExpandableListAdapter adapter;	
	/**
	 * Holds the kind of the most recently started PostReq; onPostExecute reads it to pick the
	 * reply handler.
	 */
	public actions super_action;
	public Boolean isCollapsed = true;
	public Calendar c = Calendar.getInstance();	
	/**
	 * Choice from the showOut dialog: 0 latest entries, 1 entries with a non-empty source, 2
	 * entries with an empty source, 3 any. offline_get_customs reads it this way, and online
	 * requests send it as switch_trigger.
	 */
	public int action = 0;
	/**
	 * Last text confirmed in the edit-translation dialog, after quote and Ω characters are
	 * stripped; cleared on cancel.
	 */
	public static String m_Text = "";
	/**
	 * True while an added phrase is being checked against existing entries. Only btnsRenderer sets
	 * and clears it, and after_get_phrases uses it to decide whether to submit the phrase or show
	 * possible duplicates.
	 */
	public boolean new_phrase_process = false;
	/**
	 * Parsed list shown by ExpAdapter, which indexes it directly by group position;
	 * after_get_phrases clears and refills it in place.
	 */
	ArrayList<xPhrase> myPhrases;
	public static SQLiteDatabase db;
	private static Handler handler;
	private static Map<String, MediaPlayer> mps;
	/**
	 * Phrase returned from EditActivity through cDataFraObject.current_phrase. addPhrase sends its
	 * fields, and a cancelled edit replaces it with an empty phrase.
	 */
	private static xPhrase wPhrase;
	
	String tbl_phrases = "phrases";
	String tbl_translations = "translations";
		
	/**
	 * Scratch buffers for the offline paths, which rebuild the server's Ω/Δ/Ψ text format from
	 * Realm objects before parsing it.
	 */
	String str_phrases = "";
	String str_translations = "";
	
	String p_clause ="";
	String t_clause = "";
	
	public SharedPreferences sp;
	/**
	 * Set by the moderation button before its request and reset at the end of after_get_phrases,
	 * so it changes the rate filter for one reply only.
	 */
	public boolean MODERATION_MODE = false;	
	
	/**
	 * Parameters queued for the next PostReq. Callers add request-specific pairs before execute;
	 * doInBackground appends the common pairs, encodes the list and then replaces it with an empty
	 * one, so each queued pair is sent once.
	 */
	List<NameValuePair> nameValuePairs;
	private AlertDialog.Builder builder;
	
	ImageButton btnSearchPhrase, btnSearchOpt, ibtnMainNetworking;
	ImageButton btnRefresh, ibtnShowFilters, btnModeration;
	Button btnAddPhrase, btnMyPhrase; 
	Button btnCancel, btnNext;
	EditText txtCount, txtSearchPhrase;	
	ExpandableListView expList;
	
	// for contextmenu
	private static final int MENU_COPY = 300;
	private static final int MENU_EDIT = 301;
	private static final int MENU_HISTORY = 302;
	private static final int MENU_AUDIOS = 303;
	private static final int MENU_SEARCH = 304;
	
	// this parameter for android version checking
	int sdk = android.os.Build.VERSION.SDK_INT; 
	
	/**
	 * Parses a user record of the form uid Δ name Δ group, taking only the first character of the
	 * group field. The values go to myAccount and to preferences so Login can restore the account
	 * later without a request. For "12ΔuserΔ3x", uid becomes 12, name becomes user and gid becomes
	 * 3.
	 */
	private void for_get_user(String result){
		// u_id,'Δ',u_name,'Δ',u_group,'Δ',u_state,'Ω
		myAccount.uid = Integer.parseInt(result.split("Δ")[0]);
		myAccount.name = result.split("Δ")[1];
		myAccount.gid = Integer.parseInt(result.split("Δ")[2].substring(0, 1));
		saveToPref("u_id", String.valueOf(myAccount.uid));
		saveToPref("u_name", String.valueOf(myAccount.name));
		saveToPref("u_group", String.valueOf(myAccount.gid));
		saveToPref("device_id", String.valueOf(myAccount.device_id));
	}
		
	private void for_edit_phrase(String result){
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		if (!TODO_AFTER.equals("nothing")){
			PostReq sReq = new PostReq();
			sReq.execute(script_name_get_customs);
		}
	}
	
	/**
	 * Handles the phrase history reply. A reply of at most 10 characters means nothing was found.
	 * Three fixed reply strings are shown as alerts using matching string resources. Any other
	 * reply is parsed into records and shown in a list dialog.
	 */
	private void for_get_history(String result){
		if (result == null || result.length() <= 10){
			Toast.makeText(this, getString(R.string.not_found), Toast.LENGTH_LONG).show();
			return;
		}
		if (result.equals("ruchemaciev") || result.equals("cherumaciev") || result.equals("prilozhenieruchemaciev"))
		{
			if (result.equals("ruchemaciev"))
				alert(getString(R.string.ruchemaciev));
			if (result.equals("cherumaciev"))
				alert(getString(R.string.cherumaciev));
			if (result.equals("prilozhenieruchemaciev"))
				alert(getString(R.string.ruchemacievappendix));			
			return;
		}
		ArrayList<_THistory_Structure> myHistoryObjects = new ArrayList<_THistory_Structure>();
		// Each Ω-separated record holds id Δ username Δ translation Δ date. Records of 7
		// characters or fewer, such as the empty tail after the last Ω, are skipped.
		for(String sub_result : result.split("Ω")){
			if (sub_result.length() > 7){
				_THistory_Structure THistoryObj = new _THistory_Structure();
				THistoryObj.setID(Integer.parseInt(sub_result.split("Δ")[0]));
				THistoryObj.setUsername(sub_result.split("Δ")[1]);					
				// Translations are transliterated with cCyrToLat unless TRANSLIT_OPTION is "off".
				if (!TRANSLIT_OPTION.equals("off"))
					THistoryObj.setTranslation(cCyrToLat.cyrToLat(sub_result.split("Δ")[2]));
				else
					THistoryObj.setTranslation((sub_result.split("Δ")[2]));
				THistoryObj.setDate(sub_result.split("Δ")[3]);
				THistoryObj.setDate(THistoryObj.getDate().replace("\n", ""));
				myHistoryObjects.add(THistoryObj);
			}				
		}					
		if (myHistoryObjects.size() > 0)
		{
			LayoutInflater inflater = getLayoutInflater();
			final View view = inflater.inflate(R.layout.history_view,(ViewGroup) findViewById(R.id.layHistoryViewRoot));
			ListView lstHistory = (ListView)view.findViewById(R.id.lstHistory);
			cHistoryAdapter lstHistoryAdapter = new cHistoryAdapter(this, myHistoryObjects);
			lstHistory.setAdapter(lstHistoryAdapter);
			// The field is cleared before the dialog is built; the OK listener reads the field
			// only when clicked, so it dismisses the dialog created below.
			dialog = null;
	        builder = new AlertDialog.Builder(this);	        
	        builder.setTitle(getString(R.string.history));
	        Button btnHistoryOk = (Button)view.findViewById(R.id.btnHistoryOk);
	        btnHistoryOk.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	                dialog.dismiss();
	            }
	        });
	        builder.setView(view);
	        dialog = builder.create();	        
	        dialog.show();					
		}	
	}
	
	private void for_edit_rate_phrase(){
		Toast.makeText(this, R.string.ok, Toast.LENGTH_LONG).show();
		sql_limit = 40;
		switch_trigger = 0;
		if (!TODO_AFTER.equals("nothing")){
			PostReq sReq = new PostReq();
			sReq.execute(script_name_get_customs);
		}
	}
	
	/**
	 * Returns the part of str after the num-th occurrence of dlm, counting occurrences found from
	 * index 1 on, or an empty string when there are fewer. The loop variable is 0 in the first
	 * round, so counter k matches the k-th delimiter found. With num 10 on a phrase record, the
	 * ten header fields are skipped and the result begins at the first translation, lang Ψ text Ψ
	 * rate Ψ date.
	 */
	private String trim_from(String str, String dlm, int num){
		String s = "";
		int counter = 0, index = -1;
		for (int i = 0; i >= 0; i = str.indexOf(dlm, i + 1)){
			if (counter == num){
				index = i + 1;
				s = (str.substring(index));
				return s;
			}
			counter++;
		}
		// When indexOf runs out first, index is still -1 and substring(-1) throws; the catch
		// leaves s empty.
		try{
		s = (str.substring(index));
		} catch (StringIndexOutOfBoundsException e){
			
		}
		return s;
	}

	/**
	 * Common parser for every list reply, online or offline. A reply containing rs_no_entries
	 * either submits a phrase being added, because no duplicates were found, or clears the list.
	 * Otherwise it splits off an optional legacy section, parses each Ω record into an xPhrase
	 * with its translations, appends legacy word entries, and rebinds the adapter with all groups
	 * expanded. When a phrase is being added and matches were found, the Next and Cancel buttons
	 * let the user decide.
	 */
	private void after_get_phrases(String res){
		if (res.contains("rs_no_entries")){
			if (new_phrase_process){
				alert(getString(R.string.prhase_added_to_moderation));
				btnsRenderer(false);		
				addPhrase();
			}
			else{
				adapter = null;
				expList.setAdapter(adapter);
				Toast.makeText(this, getString(R.string.rs_no_entries), Toast.LENGTH_LONG).show();
			}
		}
		else{
			// The marker is 6 characters long, hence lpsi + 6. The text before it holds regular
			// records and the text after it holds legacy word entries.
			int lpsi = res.indexOf("=!--!=");
			String legacy = "";
			if (lpsi != -1){
				legacy = res.substring(lpsi + 6);
				res = res.substring(0, lpsi);
			}

			// Cleared in place because the adapter reads this same list.
			myPhrases.clear();
			int phrases_count = 0;					
			for (String sub_result : res.split("Ω")){
				if (sub_result.length() > 7){
					xPhrase PhraseItem = new xPhrase();
					// A record whose first field is not a number is skipped entirely.
					try{
					PhraseItem.realmSet$id(Integer.parseInt(sub_result.split("Δ")[0]));
					} catch (NumberFormatException e){
						continue;
					}
					PhraseItem.realmSet$uid(Integer.parseInt(sub_result.split("Δ")[1]));					
					PhraseItem.realmSet$phrase(sub_result.split("Δ")[2]);
					PhraseItem.realmSet$forms(sub_result.split("Δ")[3]);
					PhraseItem.realmSet$type(sub_result.split("Δ")[4]);							
					// don't remove cid parameter, cause columns will shift if cid is ""
					String cid_stuff = sub_result.split("Δ")[5];
					// An empty cid is stored as 0.
					if (cid_stuff.length() > 0)
						PhraseItem.realmSet$cid(Integer.parseInt(cid_stuff));
					else
						PhraseItem.realmSet$cid(0);
					PhraseItem.realmSet$source(sub_result.split("Δ")[6]);
					PhraseItem.realmSet$rate(Integer.parseInt(sub_result.split("Δ")[7]));
					// Negative-rated phrases are filtered. Normally those at or below
					// RATE_FOR_INVISIBLE are dropped. In moderation mode every negative phrase is
					// dropped except one rated exactly RATE_FOR_INVISIBLE.
					if (PhraseItem.realmGet$rate() < 0 && (!MODERATION_MODE ? PhraseItem.realmGet$rate() <= RATE_FOR_INVISIBLE : PhraseItem.realmGet$rate() != RATE_FOR_INVISIBLE))
						continue;
					// Field 8 packs per-language notes as CODE:textΨ entries, looked up below by
					// language code.
					String allnotes = sub_result.split("Δ")[8];
					PhraseItem.realmSet$date(sub_result.split("Δ")[9]);
					// Everything after the tenth Δ is the translation list: entries of the form
					// lang Ψ text Ψ rate Ψ date, separated by Δ. A remainder of 2 characters or
					// fewer counts as no translations.
					final String translations = trim_from(sub_result, "Δ", 10);
					if (translations.length() > 2) {
						for (String piece : translations.split("Δ")) {
							String str_note = "";
							// The note text starts 4 characters after the match, which assumes a
							// three-letter code plus a colon, and runs to the next Ψ; for
							// "XYZ:helloΨ" the note is hello.
							final int startIndex = allnotes.indexOf(piece.split("Ψ")[0] + ":");
							if (startIndex != -1) {
								final int endIndex = allnotes.indexOf("Ψ", startIndex + 4);
								str_note = allnotes.substring(startIndex + 4, endIndex);
							}
							String str_lg_code = piece.split("Ψ")[0];
							String str_translation = piece.split("Ψ")[1];
							String str_rate = piece.split("Ψ")[2];
							// Translations at or below RATE_FOR_INVISIBLE are not added.
							if (Integer.parseInt(str_rate) <= RATE_FOR_INVISIBLE)
								continue;
							String str_date = piece.split("Ψ")[3];
							PhraseItem.translations.add(new xTranslation(LG_CODES.valueOf(str_lg_code), str_translation, str_note, Integer.parseInt(str_rate),str_date));
							// The phrase's own note is taken from the CHE: entry of the same notes
							// field, or set empty when there is none.
							int nt_si = allnotes.indexOf("CHE:");
							if (nt_si != -1){
								int nt_ei = allnotes.indexOf("Ψ", nt_si + 4);
								PhraseItem.realmSet$notes(allnotes.substring(nt_si + 4, nt_ei));
							}
							else
								PhraseItem.realmSet$notes("");
						}
					}
					myPhrases.add(PhraseItem);
					phrases_count++;
				}					
			}
			// Legacy entries are phrase Δ translation records. Each becomes a word entry with one
			// CHE translation of rate 100 and fixed source, cid and rate values.
			res = legacy;
			// With no legacy section, res is empty here; it splits into one empty string and adds
			// nothing.
			if (!res.equals("rs_no_entries")){
				xPhrase PhraseItem = new xPhrase();					
				for (String sub_result : res.split("Ω")){
					if (sub_result.length() > 4){
						PhraseItem.realmSet$phrase(sub_result.split("Δ")[0]);
						PhraseItem.translations.add(new xTranslation(LG_CODES.CHE, sub_result.split("Δ")[1], "", 100));							
						PhraseItem.realmSet$source("KARASAEV");
						PhraseItem.realmSet$cid(9);							
						PhraseItem.realmSet$forms("");
						PhraseItem.realmSet$type("word");
						PhraseItem.realmSet$rate(10);
						PhraseItem.realmSet$date("");
						PhraseItem.realmSet$notes("");
						myPhrases.add(PhraseItem);
						phrases_count++;
						// A fresh object is created after each add so list items do not share one
						// instance.
						PhraseItem = new xPhrase();
					}
				}
			}
			// Set up our adapter
			cDataFraObject.setData(myPhrases);
			adapter = new ExpAdapter(this);
			expList.setAdapter(adapter);
			// collapse(false) expands every group so translations show at once.
			collapse(false);
			
			// Matches were found for a phrase being added. The user is warned, and Next and Cancel
			// are shown to either submit it anyway or drop it.
			if (new_phrase_process){
				alert(getString(R.string.maybe_there_is_already_answered));
				btnsRenderer(true);
			}
		}
		MODERATION_MODE = false;
	}

	/**
	 * Dismisses any open progress or history dialog when the activity pauses, since a dialog still
	 * attached to a finishing activity leaks its window.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (null != mProgressDialogDownload) {
			mProgressDialogDownload.dismiss();
		}
		if (null != mProgressDialogPost) {
			mProgressDialogPost.dismiss();
		}
		if (dialog != null)
			dialog.dismiss();		
	}
		
	/**
	 * Restores or creates the user account and loads the start list. With no stored u_id, an
	 * online device registers with its device UUID, and the REG_USER reply goes to for_get_user;
	 * an offline one only loads a random local list. With a stored account, the fields come from
	 * preferences and a list is fetched online or read offline. The list is loaded only when fewer
	 * than 5 phrases are shown, so a second call, such as the one CheckConnection makes, keeps an
	 * existing list.
	 */
	private void Login(){
		sql_limit = 40;
		switch_trigger = 3;
		if (loadFromPref("u_id").equals("")){
		    if (isConnected){
				myAccount.device_id = String.valueOf(new cDeviceUuidFactory(this).getDeviceUuid());
				PostReq uReq = new PostReq();

				nameValuePairs.add(new BasicNameValuePair("device_id", myAccount.device_id));
				uReq.execute(script_name_reg_user);
		    }
		    else{
		    	if (myPhrases.size() < 5){
		    		offline_get_customs(3, sql_limit);
		    	}
		    }
		}
		else{
			myAccount.uid = Integer.parseInt(loadFromPref("u_id"));
			myAccount.name = loadFromPref("u_name");
			myAccount.password = loadFromPref("u_password");
			myAccount.gid = Integer.parseInt(loadFromPref("u_group"));
			myAccount.device_id = loadFromPref("device_id");
			if (myPhrases.size() < 5){
	            if(isConnected){            		
	            	PostReq uReq = new PostReq();
	            	uReq.execute(script_name_get_customs);
	            }
	            else{
	            	offline_get_customs(3, sql_limit);
	            }
			}	
		}
	}
	
	/**
	 * Builds an SQL condition matching phrase ids that have a translation satisfying t_clause. For
	 * example, rows 3 and 7 give "( `pid`='3' OR `pid`='7')" once substring(3) drops the leading "
	 * OR". With no rows it returns "(1=0)", which matches nothing.
	 */
	private String rSearch(){
		String qq, sql_appendix = "";
		qq = "SELECT DISTINCT `pid` FROM `"+tbl_translations+"` WHERE "+t_clause;
		Cursor res = db.rawQuery(qq, null);
		while(res.moveToNext()){
			sql_appendix += " OR `pid`='"+res.getInt(0)+"'";
		}
		return (sql_appendix.equals("") ? "(1=0)" : "("+sql_appendix.substring(3)+")");
	}	
	
	/**
	 * Offline counterpart of the custom-list request. It selects visible phrases, those rated
	 * above RATE_FOR_INVISIBLE, filtered by action, and takes up to limit of them. Each is
	 * serialized with its translations into the server record format, and the text is passed to
	 * after_get_phrases.
	 */
	private void offline_get_customs(final int action, final int limit){
        Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				str_phrases = "";
				str_translations = "";
				 final RealmQuery<xPhrase> query = realm.where(xPhrase.class).greaterThan("rate", RATE_FOR_INVISIBLE);
				
				// Action 1 keeps phrases with a source and 2 those without; 0 and 3 add no filter.
				switch (action){
					case 1: query.notEqualTo("source", ""); break;
					case 2: query.equalTo("source", ""); break;						
				}
				final RealmResults<xPhrase> dbPhrases = query.findAll();
				ArrayList<xPhrase> arr_phrases;
				// For actions other than 0, a random contiguous window is taken: start ranges over
				// 0 to size minus count, so 100 matches with limit 40 give a start anywhere from 0
				// to 60. With no matches, count is 0 and nextInt(1) returns 0, giving an empty
				// list.
				final int count = Math.min(limit, dbPhrases.size());
				if (action != 0){
					final Random rnd = new Random(System.currentTimeMillis());
					final int start = rnd.nextInt(dbPhrases.size() - count + 1);
					arr_phrases = new ArrayList<xPhrase>(dbPhrases.subList(start, start + count));
				}
				else{
					// Action 0 takes the newest entries by date.
					arr_phrases = new ArrayList<xPhrase>(dbPhrases.sort("date", Sort.DESCENDING).subList(0, count));
				}
				for(int i = 0; i < arr_phrases.size(); i++) {
					final RealmResults<xTranslation> dbTranslations = realm.where(xTranslation.class).equalTo("pid", arr_phrases.get(i).realmGet$id()).findAll();
					final ArrayList<xTranslation> arr_translations = new ArrayList<xTranslation>(dbTranslations);
					for(int j = 0; j < arr_translations.size(); j++){
						// Each translation becomes Δ lang Ψ text Ψ rate Ψ date, the layout
						// trim_from and after_get_phrases expect after the tenth Δ.
						str_translations += "Δ"+arr_translations.get(j).realmGet$lang()+"Ψ"+arr_translations.get(j).realmGet$translation()+"Ψ"+arr_translations.get(j).realmGet$rate()+"Ψ"+arr_translations.get(j).realmGet$date();
					}
					// Fields are written in the order after_get_phrases reads them: id, uid,
					// phrase, forms, type, cid, source, rate, notes, date, then the translations.
					if (arr_phrases.get(i).realmGet$rate() > RATE_FOR_INVISIBLE)
						str_phrases += arr_phrases.get(i).realmGet$id()+"Δ"+arr_phrases.get(i).realmGet$uid()+"Δ"+arr_phrases.get(i).realmGet$phrase()+"Δ"+arr_phrases.get(i).realmGet$forms()+"Δ"+arr_phrases.get(i).realmGet$type()+"Δ"+arr_phrases.get(i).realmGet$cid()+"Δ"+arr_phrases.get(i).realmGet$source()+"Δ"+arr_phrases.get(i).realmGet$rate()+"Δ"+arr_phrases.get(i).realmGet$notes()+"Δ"+arr_phrases.get(i).realmGet$date()+str_translations+"Ω";
					// Reset so the next phrase does not inherit these translations.
					str_translations="";
				}
				// Removes the literal four-character text backslash-r-backslash-n, not real line
				// breaks.
				str_phrases = str_phrases.replace("\\r\\n", "");
				after_get_phrases(str_phrases);
			}
		});
        t.run();
	}
	
	/**
	 * Offline search over Realm using the text in sr_line. The line is normalized, shortened for
	 * low precision, split into words, and matched against phrase text and, separately, against
	 * translation text. Phrases found through translations are added, and the combined list is
	 * sorted by phrase text and serialized into the server format for after_get_phrases.
	 */
	private void offline_search_phrase(){	
		str_phrases = ""; 
		RealmQuery<xPhrase> pQuery = realm.where(xPhrase.class).greaterThan("rate", RATE_FOR_INVISIBLE);
		if (sr_line.length() < 4)
			sql_limit = 50;
		// normalize the search line
		sr_line = sr_line.replace('1', 'ӏ');
		sr_line = sr_line.replace('|', 'ӏ');
		// Strips every + ! " ? ^ character.
		sr_line = sr_line.trim().replaceAll("[+!\"?^]*", "");
		// A trailing н or а before a space is cut from each inner word, so "Xа Y" becomes "X Y";
		// commas then become spaces and double spaces are collapsed.
		sr_line = sr_line.replace("н ", " ");
		sr_line = sr_line.replace("а ", " ");
		sr_line = sr_line.replace(',', ' ');  
		sr_line = sr_line.trim().replaceAll("  ", " ");

		// low precision: cut word endings
		if (precision_level == 0){
			// Lines longer than 11 characters lose their last 4 characters, and lines of 7 to 11
			// lose 2. A 12-character line keeps 8 and an 8-character line keeps 6; shorter lines
			// stay whole.
			if (sr_line.length() > 11)
				sr_line = sr_line.substring(0, sr_line.length() - 4);
			else if (sr_line.length() > 6)
				sr_line = sr_line.substring(0, sr_line.length() - 2);
		}
		
		sr_line = sr_line.replace("  ", " ").toLowerCase();
		String[] arr_search;
		if (sr_line.contains(" "))
			arr_search = sr_line.split(" ");
		else
			arr_search = new String[] {sr_line};
		
		// for phrases
		if (sr_line.length()>2){
			// For lines longer than 2 characters, each word must occur in the phrase, since Realm
			// joins these conditions with AND. Shorter lines need the phrase to equal the single
			// word.
			pQuery.contains("phrase", arr_search[0]);
			pQuery.beginGroup();
			for (final String sr : arr_search)
				pQuery.contains("phrase", sr);
			pQuery.endGroup();			
		}
		else{
			pQuery.equalTo("phrase", arr_search[0]);
		}
		
		final RealmResults<xPhrase> res = pQuery.findAllSorted("phrase", Sort.ASCENDING);
		// At most the first 100 phrase matches are kept.
		final ArrayList<xPhrase> arr_phrases = new ArrayList<xPhrase>(res.subList(0, res.size() < 100 ? res.size() : 100));

		final RealmQuery<xTranslation> tQuery = realm.where(xTranslation.class);
		
		// for translations
		final RealmQuery<xPhrase> rQuery = realm.where(xPhrase.class).greaterThan("rate", RATE_FOR_INVISIBLE);
		// Translations need more than 3 characters for substring matching with lowercased words;
		// otherwise they must equal the first word exactly.
		if (sr_line.length()>3){
			tQuery.contains("translation", arr_search[0].toLowerCase());
			tQuery.beginGroup();
			for (int i = 0; i < arr_search.length; i++)
				tQuery.contains("translation", arr_search[i].toLowerCase());
			tQuery.endGroup();
		}
		else{
			tQuery.equalTo("translation", arr_search[0]);
		}

		final RealmResults<xTranslation> reverseSearch = tQuery.findAllSorted("translation", Sort.ASCENDING);
		// The first 100 matching translations become one OR group of phrase id conditions, so each
		// phrase owning one of them is fetched; at most 100 of those are appended.
		if (reverseSearch.size() > 0){	
			rQuery.beginGroup();
			Log.d("Dosham", "enter the hell");
			for(int i = 0; i < (reverseSearch.size() > 100 ? 100 : reverseSearch.size()); i++) {
				final xTranslation x = reverseSearch.get(i);
				if (i > 0) rQuery.or();
				rQuery.equalTo("id", x.realmGet$pid());
				Log.d("Dosham", "itera=" + (i + 1));
			}
			Log.d("Dosham", "completed");
			rQuery.endGroup();
			final RealmResults<xPhrase> res1 = rQuery.findAllSorted("phrase", Sort.ASCENDING);
			Log.d("Dosham", "arr_phrases size before=" + arr_phrases.size());
			arr_phrases.addAll(res1.subList(0, res1.size() < 100 ? res1.size() : 100));
		}
		Log.d("Dosham", "arr_phrases size after=" + arr_phrases.size());
		// The merged list is sorted by phrase text so both match sources interleave
		// alphabetically.
		Collections.sort(arr_phrases, new Comparator<xPhrase>() {
            @Override
            public int compare(final xPhrase object1, final xPhrase object2) {
                return object1.realmGet$phrase().compareTo(object2.realmGet$phrase());
            }
        });
		Log.d("Dosham", "enter the arr_phrases for");
		// Serialized the same way as in offline_get_customs.
		for(final xPhrase xp : arr_phrases){
			final RealmResults<xTranslation> dbTranslations = realm.where(xTranslation.class).equalTo("pid", xp.realmGet$id()).findAll();
			final ArrayList<xTranslation> arr_translations = new ArrayList<xTranslation>(dbTranslations);
			for(int j = 0; j < arr_translations.size(); j++){
				str_translations += "Δ"+arr_translations.get(j).realmGet$lang()+"Ψ"+arr_translations.get(j).realmGet$translation()+"Ψ"+arr_translations.get(j).realmGet$rate()+"Ψ"+arr_translations.get(j).realmGet$date();
			}
			if (xp.realmGet$rate() > RATE_FOR_INVISIBLE)
				str_phrases += xp.realmGet$id()+"Δ"+xp.realmGet$uid()+"Δ"+xp.realmGet$phrase()+"Δ"+xp.realmGet$forms()+"Δ"+xp.realmGet$type()+"Δ"+xp.realmGet$cid()+"Δ"+xp.realmGet$source()+"Δ"+xp.realmGet$rate()+"Δ"+xp.realmGet$notes()+"Δ"+xp.realmGet$date()+str_translations+"Ω";
			str_translations="";
		}
		Log.d("Dosham", "out of the arr_phrases for");
		str_phrases = str_phrases.replace("\\r\\n", "");
		after_get_phrases(str_phrases);
	}
	
	/**
	 * Sets up storage, views and listeners. The bundled database archive is unpacked only when
	 * default.realm is missing, and the rest runs only when checkOrientation returns true. A
	 * retained fragment tagged "data" tells first creation from recreation. On first creation it
	 * initializes shared state, theme and connection state and logs in. On recreation it restores
	 * the phrase list from the fragment and rebuilds the adapter.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		this.sp = PreferenceManager.getDefaultSharedPreferences(this);
		super.onCreate(savedInstanceState);
		
		// creating Audiofiles folder
        final File audioFolderDir = new File(filesDirPath + "Audiofiles");
        audioFolderDir.mkdirs();

        final File path = new File(getFilesDir()+"/");

        // unpackZip extracts the raw data archive into the files directory, giving the initial
        // local database.
        if (!new File(path.getAbsolutePath()+"/default.realm").exists()){
            path.mkdir();
            unpackZip(getResources().openRawResource(R.raw.data), path.getAbsolutePath());
        }

        Realm.init(getApplicationContext());
		// deleteRealmIfMigrationNeeded discards the local database rather than migrating it when
		// the schema changes.
		final RealmConfiguration config =
                new RealmConfiguration.Builder()
				        .deleteRealmIfMigrationNeeded()
                        .build();
		Realm.setDefaultConfiguration(config);
		realm = Realm.getDefaultInstance();

		if (checkOrientation()){
			setContentView(R.layout.activity_main);	
			
			btnSearchPhrase = (ImageButton)findViewById(R.id.btnSearchPhrase);
			btnModeration = (ImageButton)findViewById(R.id.ibtn_main_moderation);
			btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
			btnSearchOpt = (ImageButton)findViewById(R.id.btnSearchOpt);
			ibtnMainNetworking = (ImageButton)findViewById(R.id.ibtnMainNetwork);
			ibtnShowFilters = (ImageButton)findViewById(R.id.ibtnFilers);
			btnAddPhrase = (Button)findViewById(R.id.btnMainAddPhrase);
			btnMyPhrase = (Button)findViewById(R.id.btnMyPhrases);
			btnCancel = (Button)findViewById(R.id.btnMainCancel);
			btnNext = (Button)findViewById(R.id.btnMainNext);			
			txtSearchPhrase = (EditText)findViewById(R.id.txtSearchPhrase);
	        // Get ExpandableListView object
			expList = (ExpandableListView)findViewById(R.id.expPhrases);  
			// Hide group indicator icons
			expList.setGroupIndicator(null);
						
			// Moderation needs a connection and a group id other than 3; it sets MODERATION_MODE
			// for the reply parser.
			btnModeration.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (isConnected)
					{						
						if (myAccount.gid != 3){
							MODERATION_MODE = true;
							PostReq pReq = new PostReq();
							pReq.execute(script_name_moderate_phrases);
						}
						else{
							alert(getString(R.string.access_denied));
						}
					}else
						alert(getString(R.string.not_connected));
				}
			});
			
			// Adding a phrase requires online mode. EditActivity edits a fresh xPhrase, and the
			// result arrives in onActivityResult with REQCODE_PHRASE_ADD.
			btnAddPhrase.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					interstitial_ticker();
					if (!isConnected)
						alert(getString(R.string.for_this_you_need_online_mode));
					else{
						cDataFraObject.current_phrase = new xPhrase();
						final Intent intent = new Intent(MainActivity.this, EditActivity.class);				    	
						startActivityForResult(intent, REQCODE_PHRASE_ADD);
				    }
				}
			});
			
			btnSearchPhrase.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					interstitial_ticker();
					goSearch();
				}
			});
			
			// Refresh loads a random list of 40 entries, using switch_trigger 3.
			btnRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					interstitial_ticker();
					switch_trigger = 3;
					sql_limit = 40;
					
					if (isConnected)
					{						 
						PostReq pReq = new PostReq();
						pReq.execute(script_name_get_customs);
					}
					else
					{
						offline_get_customs(switch_trigger, sql_limit);
					}
				}
			});
			
			btnSearchOpt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
                    interstitial_ticker();
					showOut();
				}
			});
			
			btnMyPhrase.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
                    interstitial_ticker();
					if (!isConnected)
						alert(getString(R.string.for_this_you_need_online_mode));
					else{
						PostReq sReq = new PostReq();
						sReq.execute(script_name_userphrases);
					}
				}
			});
	
			// A long press clears the search box; returning false lets the default long-press
			// handling run as well.
			txtSearchPhrase.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {
					txtSearchPhrase.setText("");
					return false;
				}
			});
			
			// Next submits the phrase being added despite similar matches.
			btnNext.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(final View v) {
					addPhrase();
					alert(getString(R.string.prhase_added_to_moderation));
				}
			});
			
			btnCancel.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(final View v) {
					btnsRenderer(false);
				}
			});

			ibtnShowFilters.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(final View v) {
                    interstitial_ticker();
					showFilters();
				}
			});
			
			// Toggles offline mode. Going offline is immediate and saved. Going online first runs
			// CheckConnection, which probes the server and then calls Login.
			ibtnMainNetworking.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(final View v) {
                    interstitial_ticker();
					if (isConnected){
						ibtnMainNetworking.setImageResource(getAttrResourceID(R.attr.ibtn_wifired_image, "res"));
						isConnected = false;
						saveToPref("isconnected", String.valueOf(isConnected));
					}
					else
					{
						final CheckConnection cc = new CheckConnection();
						cc.execute();
					}
					ibtnMainNetworking.setScaleType(ImageView.ScaleType.CENTER_CROP);
					expList.setAdapter(adapter);
					collapse(false);
				}
			});
			if (!IS_FREE_VERSION) {
				expList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {			
					@Override
					public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
						
						final ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;  
						// The packed position yields the row type and the group and child indexes;
						// for a group row the child index is -1.
						final int type = ExpandableListView.getPackedPositionType(info.packedPosition);
						final int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
						final int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
						// no options for a child whose translation is empty
						if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD && myPhrases.get(groupPos).translations.get(childPos).realmGet$translation().equals(""))
							return;
	
						menu.add(0, MENU_COPY, 0, getString(R.string.copy));
						// editing only for phrases below the user's rate level
						if (myPhrases.get(groupPos).realmGet$rate() < myAccount.rate_level())
							menu.add(0, MENU_EDIT, 1, getString(R.string.edit));
						menu.add(0, MENU_SEARCH, 2, getString(R.string.search));
					}
				});
			}
			
			if (nameValuePairs == null)
				nameValuePairs = new ArrayList<NameValuePair>();
	    	myPhrases = new ArrayList<xPhrase> (); 

			// reload every time when rotated screen
			// findFragmentByTag (cDataFraObject) is fragment , cDataFra is its class name 	
	
			final FragmentManager fm = getSupportFragmentManager();
			cDataFraObject = (cDataFra) fm.findFragmentByTag("data");
			// if fragment is null , model has been created , instantiate it
			if (cDataFraObject == null) {
				// A new retained fragment means first creation, so shared state is initialized
				// only here; after rotation the else branch restores from the existing fragment.
				cDataFraObject = new cDataFra();
				fm.beginTransaction().add(cDataFraObject, "data").commit();
				cDataFraObject.current_phrase = new xPhrase();						
				// FFActivity opens on start until the ff_ft preference is "no".
				if (!loadFromPref("ff_ft").equals("no")) startActivity(new Intent(this, FFActivity.class));
				today = c.get(Calendar.DAY_OF_MONTH);
	
				filesDirPath = getApplicationInfo().dataDir+"/";
			DB_DIR = filesDirPath+"databases/";
	
				ps_string_params = new DHashMap<String, String>("", true);
				ps_permanent_string_params = new DHashMap<String, String>("", false);
				ps_int_params = new DHashMap<String, Integer>(-1, true);
				ps_string_arr_params = new DHashMap<String, ArrayList<String>>(null, true);
				ps_int_arrlist_params = new DHashMap<String, ArrayList<Integer>>(null, true);

				wPhrase = new xPhrase();

				// loading user's search preferences
				search_sort_options = loadFromPref("search_sort_options").replace(":", "Ψ");
				// precision_level defaults to 1, normal, when never saved. 0 is low precision,
				// which makes offline_search_phrase trim word endings.
				String pl = loadFromPref("precision_level");
				if (!pl.equals("")){
					precision_level = Integer.parseInt(pl);
				}
				else{
					precision_level = 1;
				}
				if (loadFromPref("selected_theme").equals("dark"))
					setTheme(R.style.DarkTheme);
				else
					setTheme(R.style.LightTheme);
				isConnected = false;
				// Connection state is saved as "trued" or "falsed" by CheckConnection and PostReq.
				// Anything else triggers a fresh probe, which calls Login again when it ends.
				if (loadFromPref("isconnected").equals("trued")){
					isConnected = true;
					ibtnMainNetworking.setImageResource(getAttrResourceID(R.attr.ibtn_wifi_image, "res"));
					ibtnMainNetworking.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				else{
					final CheckConnection cc = new CheckConnection();
					cc.execute();
				}

                Login();
				if (IS_FREE_VERSION){
				}
			}
			else{
	            // On recreation the phrase list comes from the retained fragment; if that throws,
	            // the list stays empty.
	            try{
		            myPhrases = cDataFraObject.getData();					            		

					// Set up our adapter
					adapter = new ExpAdapter(this);
					expList.setAdapter(adapter);
					collapse(false);
	            }
				catch(Exception e){						
				}
			}
	        
			if (isConnected)
				ibtnMainNetworking.setImageResource(getAttrResourceID(R.attr.ibtn_wifi_image, "res"));
			else
				ibtnMainNetworking.setImageResource(getAttrResourceID(R.attr.ibtn_wifired_image, "res"));
	
			ibtnMainNetworking.setScaleType(ImageView.ScaleType.CENTER_CROP);
	
			// These buttons stay hidden until btnsRenderer(false) shows them.
			btnMyPhrase.setVisibility(View.GONE);
			btnAddPhrase.setVisibility(View.GONE);
			btnModeration.setVisibility(View.GONE);
			showAds();
		}
	}

	/**
	 * Reads the search box, ignores empty input and the bare wildcards % and %%, and capitalizes
	 * the first letter, so "word" becomes "Word". It then searches online or offline.
	 */
	private void goSearch()
	{
		sr_line = txtSearchPhrase.getText().toString().trim();
		if (sr_line.length() < 1 || sr_line.equals("%") || sr_line.equals("%%"))
			return;
		sr_line = sr_line.substring(0, 1).toUpperCase() + sr_line.substring(1);
		if (isConnected){
			nameValuePairs.add(new BasicNameValuePair("sr_line", sr_line));
			final PostReq pReq = new PostReq();
			pReq.execute(script_name_get_phrase);
		}
		else{
			offline_search_phrase();
		}
	}	
		
	/**
	 * Dialog for sort order and precision. It checks the radio buttons that match the current
	 * values, with the sort defaulting to phrase length when none is saved. OK stores both in
	 * preferences and reruns the current search.
	 */
	private void showFilters(){
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.setContentView(R.layout.dialog_show_filters);
		dialog.setTitle(getString(R.string.search_settings));
		final RadioGroup rdbtnGroupSortOptions = (RadioGroup) dialog.findViewById(R.id.rgFiltersSortOptions);
		final RadioGroup rdbtnGroupPrecisionLevel = (RadioGroup) dialog.findViewById(R.id.rgFiltersPrecision);
		final Button btnOk = (Button) dialog.findViewById(R.id.btnFiltersOk);
		final Button btnCancel = (Button) dialog.findViewById(R.id.btnFiltersCancel);
		RadioButton rdbFiltersSortAlphabetical = ((RadioButton) dialog.findViewById(R.id.rdbFiltersSortAlphabetical));
		rdbFiltersSortAlphabetical.setChecked(false);
		RadioButton rdbFiltersSortDate = ((RadioButton) dialog.findViewById(R.id.rdbFiltersSortDate));
		rdbFiltersSortDate.setChecked(false);
		RadioButton rdbFiltersSortPhraseLenght = ((RadioButton) dialog.findViewById(R.id.rdbFiltersSortPhraseLenght));
		rdbFiltersSortPhraseLenght.setChecked(false);
		RadioButton rdbFiltersPrecisionLow = ((RadioButton) dialog.findViewById(R.id.rdbFiltersSortPrecisionLow));
		rdbFiltersPrecisionLow.setChecked(false);
		RadioButton rdbFiltersPrecisionNormal = ((RadioButton) dialog.findViewById(R.id.rdbFiltersSortPrecisionNormal));
		rdbFiltersPrecisionNormal.setChecked(false);
		if (search_sort_options == null || search_sort_options.equals(""))			
		search_sort_options = "chk_sort_phrase_lenght";
		if (search_sort_options.equals("chk_sort_alphabetical"))
			rdbFiltersSortAlphabetical.setChecked(true);
		if (search_sort_options.equals("chk_sort_date"))
			rdbFiltersSortDate.setChecked(true);
		if (search_sort_options.equals("chk_sort_phrase_lenght"))
			rdbFiltersSortPhraseLenght.setChecked(true);
		if (precision_level == 0) 
			rdbFiltersPrecisionLow.setChecked(true);
		if (precision_level == 1) 
			rdbFiltersPrecisionNormal.setChecked(true);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// search_sort_options stays empty if no sort option is checked.
				search_sort_options = "";
	            switch (rdbtnGroupSortOptions.getCheckedRadioButtonId()) 
	            {
	                case R.id.rdbFiltersSortAlphabetical:
	                	search_sort_options = "chk_sort_alphabetical"; break;
	                case R.id.rdbFiltersSortDate:
	                	search_sort_options = "chk_sort_date"; break;
	                case R.id.rdbFiltersSortPhraseLenght:
	                	search_sort_options = "chk_sort_phrase_lenght"; break;
	            }
	            switch (rdbtnGroupPrecisionLevel.getCheckedRadioButtonId()) 
	            {
	                case R.id.rdbFiltersSortPrecisionNormal:
	                	precision_level = 1; break;
	                case R.id.rdbFiltersSortPrecisionLow:
	                	precision_level = 0; break;
	            }
				saveToPref("search_sort_options", search_sort_options);
				saveToPref("precision_level", String.valueOf(precision_level));
				dialog.dismiss();
				goSearch();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) { dialog.dismiss(); }
		});
	    dialog.show();
	}

	/**
	 * Submits wPhrase as a new or edited phrase. The parameter list is replaced first, dropping
	 * any queued pairs, and trgr_tmode is sent as false; the buttons then return to normal mode.
	 */
	private void addPhrase(){
		nameValuePairs = new ArrayList<NameValuePair>();
		loadPhraseToNVP(wPhrase.realmGet$id(), wPhrase.realmGet$cid(), wPhrase.realmGet$phrase(), wPhrase.realmGet$forms(), wPhrase.realmGet$notes(), wPhrase.translations, false);				
		final PostReq edit_phrase_task = new PostReq();
		edit_phrase_task.execute(script_name_edit_phrase);
		btnsRenderer(false);
	}
	
	/**
	 * Switches between normal mode and the duplicate-check mode of adding a phrase. In progress
	 * shows only Next and Cancel and sets new_phrase_process; otherwise the reverse.
	 */
	private void btnsRenderer(boolean InProgress){
		if (InProgress)
		{				
			btnNext.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			
			btnMyPhrase.setVisibility(View.GONE);
			btnAddPhrase.setVisibility(View.GONE);
			btnRefresh.setVisibility(View.GONE);
			btnModeration.setVisibility(View.GONE);
			
			new_phrase_process = true;
		}
		else
		{				
			btnNext.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
			
			btnMyPhrase.setVisibility(View.VISIBLE);
			btnAddPhrase.setVisibility(View.VISIBLE);
			btnRefresh.setVisibility(View.VISIBLE);
			btnModeration.setVisibility(View.VISIBLE);
			
			new_phrase_process = false;
		}
	}
		
	/**
	 * Dialog for editing one translation text. When the text changes, apostrophes, double quotes
	 * and Ω are removed, since Ω separates records in replies. The result is stored under
	 * "translation" in ps_string_params before an edit request is posted.
	 */
	private void editTranslation(final String translation){
        builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.edit_translation));
        // Set up the input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(translation);
        builder.setView(input);
        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                m_Text = input.getText().toString();
                if (!m_Text.equals(translation)){
            		m_Text = m_Text.replace("'", "");
            		m_Text = m_Text.replace("\"", "");
            		m_Text = m_Text.replace("Ω", "");
                	ps_string_params.put("translation", m_Text);                		                		
                	final PostReq edit_phrase_task = new PostReq();
                    if (edit_phrase_task.getStatus()!= AsyncTask.Status.RUNNING){
                    	edit_phrase_task.execute(script_name_edit_phrase);
                    }
                    else{
                        Toast.makeText(MainActivity.this, getString(R.string.please_wait_while_request_will_complete), Toast.LENGTH_LONG).show();
                        sr_line = "";
                    }           		
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                m_Text = "";
                sr_line = "";
                dialog.cancel();
            }
        });
		try{
			builder.show();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Asks for confirmation, then posts a rating request with the phrase id and the action, such
	 * as "minus" from the list's minus button; the reply is handled by for_edit_rate_phrase.
	 */
	private void rate(final int PhraseID, final String Action){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final PostReq cGetReq = new PostReq();		

        builder.setMessage(getString(R.string.is_it_improper_phrase))
        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
            	nameValuePairs.add(new BasicNameValuePair("pid", String.valueOf(PhraseID)));
            	nameValuePairs.add(new BasicNameValuePair("rate_action", Action));
            	cGetReq.execute(script_name_rate_phrase);
            }
        }).setNegativeButton(getString(R.string.no), null).show();
	}
	
	/**
	 * Dialog choosing which list to load and how many entries. An empty count field loads nothing,
	 * and an unparsable one falls back to 40. Values over 500 are capped, so 800 becomes 500 and
	 * the field shows 500.
	 */
	private void showOut(){
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.setContentView(R.layout.dialog_showout);
		dialog.setTitle(getString(R.string.search_cond));
		txtCount = (EditText) dialog.findViewById(R.id.txtCountToShow);
		final RadioGroup rdbtnGroup = (RadioGroup) dialog.findViewById(R.id.rdbtns);
		final RadioButton button = (RadioButton) dialog.findViewById(R.id.rdbLatestTranslations);
		final Button btnOk = (Button) dialog.findViewById(R.id.btnSOptOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				switch (rdbtnGroup.getCheckedRadioButtonId()) 
	            {
	                case R.id.rdbLatestTranslations:
	                	action = 0; break;
	                case R.id.rdbAnyOfficials:
	                	action = 1; break;
	                case R.id.rdbAnyUnofficials:
	                	action = 2; break;
	                case R.id.rdbAny:
	                	action = 3; break;
	            }
				if (!txtCount.getText().toString().equals(""))
				{					
					try{
			            sql_limit = Integer.parseInt(txtCount.getText().toString());
					} catch(Exception e){
						sql_limit = 40;
					}
					if (sql_limit > 500)
					{
			            sql_limit = 500;
			            txtCount.setText("500");
					}
					if (isConnected){
						// Online requests send the chosen action as switch_trigger.
						switch_trigger = action;
						PostReq sReq = new PostReq();
						sReq.execute(script_name_get_customs);
					}
					else
					{
						offline_get_customs(action, sql_limit);
					}
				}
				dialog.dismiss();
			}
		});
		final Button btnCancel = (Button) dialog.findViewById(R.id.btnSOptCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Cancel resets the choice to latest entries.
				action = 0;
				dialog.dismiss();
			}
		});
	    dialog.show();
	}
			
	/**
	 * Copies text using the API the device offers: the older text ClipboardManager before
	 * Honeycomb, and a labelled ClipData from Honeycomb on.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void CopyToClipboard(final String label, final String str){
		if(sdk < android.os.Build.VERSION_CODES.HONEYCOMB){
			final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			clipboard.setText(str);
		} else {
			final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			final ClipData clip = ClipData.newPlainText(label, str);
			clipboard.setPrimaryClip(clip);
		}
	}
		
	/**
	 * Handles context menu choices for a phrase row or a translation row. The phrase id and text
	 * are first stored in the shared parameter maps for the activities and requests started below.
	 * Any exception, such as a stale position, falls back to the default handling.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem menuItem) {
		boolean bret;
		final ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuItem.getMenuInfo();
		final int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		final int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		final int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
		try{
			ps_int_params.put("pid", myPhrases.get(groupPos).realmGet$id());
			ps_string_params.put("phrase", myPhrases.get(groupPos).realmGet$phrase());
			switch (menuItem.getItemId()) {
				case MENU_COPY:
					if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {			
						// Both the "everything" and "che" transliteration options transliterate
						// the copied text.
						if(TRANSLIT_OPTION.equals("everything")){
							CopyToClipboard("original", cCyrToLat.cyrToLat(myPhrases.get(groupPos).realmGet$phrase()));
						} else if(TRANSLIT_OPTION.equals("che")){
							CopyToClipboard("original", cCyrToLat.cyrToLat(myPhrases.get(groupPos).realmGet$phrase()));
						} else {
							CopyToClipboard("original", myPhrases.get(groupPos).realmGet$phrase());
						}
						Toast.makeText(this, getString(R.string.phrase_copy_successfully_completed), Toast.LENGTH_LONG).show();
					} else {
						if(TRANSLIT_OPTION.equals("everything")){
							CopyToClipboard("translation", cCyrToLat.cyrToLat(myPhrases.get(groupPos).translations.get(childPos).realmGet$translation()));
						} else if(TRANSLIT_OPTION.equals("che")){
							CopyToClipboard("translation", cCyrToLat.cyrToLat(myPhrases.get(groupPos).translations.get(childPos).realmGet$translation()));
						} else {
							CopyToClipboard("translation", myPhrases.get(groupPos).translations.get(childPos).realmGet$translation());
						}
						
						Toast.makeText(this, getString(R.string.translation_copy_successfully_completed), Toast.LENGTH_LONG).show();
					}
					
					bret = true;
					break;
				case MENU_EDIT:
					// The selected phrase is handed to EditActivity through the data fragment.
					cDataFraObject.current_phrase = myPhrases.get(groupPos);
					final Intent intent = new Intent(this, EditActivity.class);
					startActivityForResult(intent, REQCODE_PHRASE_EDIT);
					bret = true;
					break;
				case MENU_HISTORY:
					final PostReq THReq = new PostReq();
					THReq.execute(script_name_get_history);
					bret = true;
					break;
				case MENU_AUDIOS:
					ps_int_params.put("pid", myPhrases.get(groupPos).realmGet$id());
					ps_string_params.put("phrase", myPhrases.get(groupPos).realmGet$phrase());
					final Intent i = new Intent(this, RecActivity.class);
					i.putExtra("method", "play");
					startActivity(i);
					bret = true;
					break;
				case MENU_SEARCH:
					// Search uses the phrase text for a group row and the translation text for a
					// child row. It sends an online request regardless of isConnected; a failed
					// request makes PostReq fall back to offline_search_phrase.
					if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP)
						sr_line = myPhrases.get(groupPos).realmGet$phrase();
					else
						sr_line = myPhrases.get(groupPos).translations.get(childPos).realmGet$translation();
					txtSearchPhrase.setText(sr_line);
					nameValuePairs.add(new BasicNameValuePair("sr_line", sr_line));
					
					final PostReq get_phrase_task = new PostReq();
					get_phrase_task.execute(script_name_get_phrase);
					bret = true;
					break;
				default:
					bret = super.onContextItemSelected(menuItem);
				}
		} catch (Exception e){
			bret = super.onContextItemSelected(menuItem);
		}
		return bret;
	}
		
	/**
	 * Posts the queued parameters to the given script name and routes the reply. Connection and
	 * protocol errors both produce "not_connected", which onPostExecute treats like an HTML reply.
	 * The app then switches to offline mode and, for searches and for list or registration
	 * requests, runs the matching offline query instead.
	 */
	private class PostReq extends AsyncTask< String, Void, String > {	
		
		@Override
		protected String doInBackground(final String... urls) {
			String result = null;			
			// Disables HTTP keep-alive for connections made through the platform URL stack in this
			// process.
			System.setProperty("http.keepAlive", "false");
			try {
				if (urls[0].equals(script_name_get_phrase))
					super_action = actions.GET_PHRASE;
				else if (urls[0].equals(script_name_get_customs))
					super_action = actions.GET_CUSTOMS;
				else if (urls[0].equals(script_name_get_history))
					super_action = actions.GET_HISTORY;
				else if (urls[0].equals(script_name_reg_user))
					super_action = actions.REG_USER;
				else if (urls[0].equals(script_name_edit_phrase))
					super_action = actions.EDIT_PHRASE;
				else if (urls[0].equals(script_name_rate_phrase))
					super_action = actions.RATE_PHRASE;
				else if (urls[0].equals(script_name_userphrases))
					super_action = actions.GET_USERPHRASES;
				else if (urls[0].equals(script_name_moderate_phrases))
					super_action = actions.MODERATE_PHRASES;
				else if (urls[0].equals(script_name_get_user))
					super_action = actions.GET_USER;
				// Timeout in miliseconds
				final HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
				final DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
				final HttpPost httppost = new HttpPost("http://dictionary-api.example/dosham/API/v55/"+urls[0]);
				// Common parameters are appended to whatever the caller queued;
				// search_show_options is the fixed "true" Ψ "true" and only_userphrases the fixed
				// "false".
				nameValuePairs.add(new BasicNameValuePair("uid", String.valueOf(myAccount.uid)));
				nameValuePairs.add(new BasicNameValuePair("gid", String.valueOf(myAccount.gid)));
				nameValuePairs.add(new BasicNameValuePair("sql_limit", String.valueOf(sql_limit)));
				nameValuePairs.add(new BasicNameValuePair("switch_trigger", String.valueOf(myBaseActivity.switch_trigger)));
				nameValuePairs.add(new BasicNameValuePair("search_show_options", "true"+ "Ψ" +"true"));
				nameValuePairs.add(new BasicNameValuePair("search_sort_options", search_sort_options));			
				nameValuePairs.add(new BasicNameValuePair("only_userphrases", "false"));
				nameValuePairs.add(new BasicNameValuePair("lvl", String.valueOf(precision_level)));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF8"));    
				// The list is replaced right after encoding, so pairs added later belong to the
				// next request.
				nameValuePairs = new ArrayList<NameValuePair>();
				final HttpResponse response = httpclient.execute(httppost);
				result = EntityUtils.toString(response.getEntity(), "UTF8");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = "not_connected";
			} catch (IOException e) {
				e.printStackTrace();
				result = "not_connected";
			}  
			return result;
		}

		@Override
		protected void onPreExecute() {
			// A non-cancelable spinner blocks input until onPostExecute dismisses it.
			mProgressDialogPost = new ProgressDialog(MainActivity.this);            
			mProgressDialogPost.setIndeterminate(true);           
			mProgressDialogPost.setProgressStyle(ProgressDialog.STYLE_SPINNER);            
			mProgressDialogPost.setCancelable(false);                
			mProgressDialogPost.setMessage(getString(R.string.please_wait));
			mProgressDialogPost.show();
		}

		@Override
		protected void onPostExecute(final String result) {		
			if ((mProgressDialogPost != null) && mProgressDialogPost.isShowing()) {
				mProgressDialogPost.dismiss();
			}
			
			// An empty or null reply only shows an error toast and leaves the list as it is.
			if (result == null || result.equals(""))
				Toast.makeText(MainActivity.this, getString(R.string.req_crash), Toast.LENGTH_LONG).show();
            else if(result.equals("not_connected") || result.contains("<html>")){
            	isConnected = false;
				saveToPref("isconnected", "falsed");
	    		ibtnMainNetworking.setImageResource(getAttrResourceID(R.attr.ibtn_wifired_image, "res"));
	    		if (super_action == actions.GET_PHRASE)
	    		{           			
		   	        offline_search_phrase();
	    		}
	    		else if (super_action == actions.GET_CUSTOMS || super_action == actions.REG_USER){
	    			// A failed registration also loads a random local list of 40 entries.
	    			offline_get_customs(3, 40);
	    		}
            	return;
            }
			else{
				switch (super_action) {
				case GET_PHRASE:
				case GET_CUSTOMS:
				case GET_USERPHRASES:
				case MODERATE_PHRASES:
					after_get_phrases(result);
					break;
				case EDIT_PHRASE:
					for_edit_phrase(result);
					break;
				case RATE_PHRASE:
					for_edit_rate_phrase();
					break;
				case GET_HISTORY:
					for_get_history(result);
					break;
				case REG_USER:
				case GET_USER:
					for_get_user(result);
					break;
				default:
					break;
				}				         
			}
		} 
	}

	/**
	 * Probes the server and updates isConnected and the saved "isconnected" preference. The whole
	 * response is read and its bytes counted: fewer than 11 bytes counts as connected, while
	 * anything longer, or an IOException, counts as not connected. Afterwards the network icon is
	 * updated, Login runs and the list is rebound with its groups expanded.
	 */
	private class CheckConnection extends AsyncTask< String, Void, String > {
		@Override
		protected String doInBackground(final String... urls) {
			try {
				int bytesCount = 0;
		        final URL url = new URL("http://dictionary-api.example/dosham/API/v55/" + script_name_include);
		        final HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
		        urlc.setConnectTimeout(CONNECTION_TIMEOUT);
		        urlc.connect();
		        final InputStream is = urlc.getInputStream();
		        final byte[] buffer = new byte[1024];
		        while (true)
		        {
		            final int bytesRead = is.read(buffer);
		            if (bytesRead < 0) break;
		            bytesCount += bytesRead;
		        }
		        is.close();
		        urlc.disconnect();
		        if (bytesCount < 11)
		        {
		            isConnected = true;
		            saveToPref("isconnected", "trued");
		            return "connected";
		        }
		        else
		        {
		            isConnected = false;
		            saveToPref("isconnected", "falsed");
		            return "not_connected";
		        }
			}
			catch (IOException e) {
				isConnected = false;
				saveToPref("isconnected", "falsed");
				return "not_connected";
			}  
		}

		@Override
		protected void onPreExecute() {
			// Shares mProgressDialogPost with PostReq, so onPause dismisses whichever spinner is
			// current.
			mProgressDialogPost = new ProgressDialog(MainActivity.this);            
			mProgressDialogPost.setIndeterminate(true);           
			mProgressDialogPost.setProgressStyle(ProgressDialog.STYLE_SPINNER);            
			mProgressDialogPost.setCancelable(false);
			mProgressDialogPost.setMessage(getString(R.string.please_wait));
			mProgressDialogPost.show();
		}

		@Override
		protected void onPostExecute(final String result) {
			if ((mProgressDialogPost != null) && mProgressDialogPost.isShowing())
				mProgressDialogPost.dismiss();
			if (isConnected)
				ibtnMainNetworking.setImageResource(getAttrResourceID(R.attr.ibtn_wifi_image, "res"));
			else
				ibtnMainNetworking.setImageResource(getAttrResourceID(R.attr.ibtn_wifired_image, "res"));
			Login();
			ibtnMainNetworking.setScaleType(ImageView.ScaleType.CENTER_CROP);
			expList.setAdapter(adapter);
			collapse(false);
		} 
	}
	
	/**
	 * Expands every group when collapse is false and collapses every group when true; does nothing
	 * without an adapter or with no groups.
	 */
	private void collapse(final Boolean collapse){

		if ((adapter != null) && ((adapter.getGroupCount()) > 0)) {
			final int count = adapter.getGroupCount();
			if (!collapse) {
				for (int position = 0; position <= count - 1; position++) {
					expList.expandGroup(position);
				}
			}
			else {
				for (int position = 0; position <= count - 1; position++) {
					expList.collapseGroup(position);
				}
			}
		}
	}
	
	// loading parameters to post request
	private void loadPhraseToNVP(final int pid, final int cid, final String text, final String forms, final String notes, final ArrayList<xTranslation> translations,
			final Boolean trgr_tmode) {
		// Adds the phrase fields to the queued parameters without clearing them. Each translation
		// is sent as a separate p_translations[] value of the form code Δ text Δ rate.
		nameValuePairs.add(new BasicNameValuePair("pid", String.valueOf(pid)));
		nameValuePairs.add(new BasicNameValuePair("p_text", text));
		nameValuePairs.add(new BasicNameValuePair("p_forms", forms));
		nameValuePairs.add(new BasicNameValuePair("p_cid", String.valueOf(cid)));		
		nameValuePairs.add(new BasicNameValuePair("p_notes", String.valueOf(notes)));		
		nameValuePairs.add(new BasicNameValuePair("sql_mode", String.valueOf(sql_mode)));
		for(final xTranslation x : translations)
			nameValuePairs.add(new BasicNameValuePair("p_translations[]", x.lg_code+"Δ"+x.realmGet$translation()+"Δ"+x.realmGet$rate()));
		nameValuePairs.add(new BasicNameValuePair("trgr_tmode", String.valueOf(trgr_tmode)));
	}
	
	/**
	 * Receives the phrase edited in EditActivity through cDataFraObject.current_phrase. On success
	 * its fields are queued, with trgr_tmode true when the user's rate level is at least the
	 * phrase's rate. An added phrase from a user with gid 3 is first searched for duplicates,
	 * other users submit it directly, and an edit is posted at once. Any other result resets
	 * wPhrase.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		wPhrase = cDataFraObject.current_phrase;
							
		if (resultCode == RESULT_OK && wPhrase != null){
			
			// load send parameters
			if (myAccount.rate_level() >= wPhrase.realmGet$rate())
				loadPhraseToNVP(wPhrase.realmGet$id(), wPhrase.realmGet$cid(), wPhrase.realmGet$phrase(), wPhrase.realmGet$forms(), wPhrase.realmGet$notes(), wPhrase.translations, true);
			else
				loadPhraseToNVP(wPhrase.realmGet$id(), wPhrase.realmGet$cid(), wPhrase.realmGet$phrase(), wPhrase.realmGet$forms(), wPhrase.realmGet$notes(), wPhrase.translations, false);
			
			switch (requestCode) {
			case REQCODE_PHRASE_ADD:
				// The duplicate search uses a prefix: phrases over 20 characters search their
				// first 10, those over 10 their first 5, and shorter ones their whole text, so a
				// 15-character phrase searches its first 5. The phrase fields queued above travel
				// in the same search request.
				if (myAccount.gid == 3){
					if (wPhrase.realmGet$phrase().length() > 20)
						sr_line = wPhrase.realmGet$phrase().substring(0, 10);
					else if (wPhrase.realmGet$phrase().length() > 10)
						sr_line = wPhrase.realmGet$phrase().substring(0, 5);
					else
						sr_line = wPhrase.realmGet$phrase();
					txtSearchPhrase.setText(wPhrase.realmGet$phrase());
					nameValuePairs.add(new BasicNameValuePair("sr_line", sr_line));
					btnsRenderer(true);
					final PostReq get_phrase_task = new PostReq();
					get_phrase_task.execute(script_name_get_phrase);
				}
				else{
					// addPhrase replaces the parameter list, so the fields queued above are sent
					// again with trgr_tmode false.
					addPhrase();
				}

				break;
			case REQCODE_PHRASE_EDIT:
				final PostReq edit_phrase_task = new PostReq();
                if (edit_phrase_task.getStatus() != AsyncTask.Status.RUNNING){
                	edit_phrase_task.execute(script_name_edit_phrase);
                }
                else{
                    Toast.makeText(MainActivity.this, getString(R.string.please_wait_while_request_will_complete), Toast.LENGTH_LONG).show();
                }           	
				break;
			default:
				break;
			}
			
			
		}
		else{
			wPhrase = new xPhrase();
		}
	}
	
	/**
	 * Expandable list adapter over myPhrases: each phrase is a group and each of its translations
	 * a child. Positions double as ids and hasStableIds is false, so rows are rebound by position
	 * after each refill.
	 */
	public class ExpAdapter extends BaseExpandableListAdapter {

		private Context myContext;

		public ExpAdapter(final Context context) {         
			myContext = context;
			this.notifyDataSetChanged();
		}

		@Override
		public Object getChild(final int groupPosition, final int childPosition) {      
			return myPhrases.get(groupPosition).translations.get(childPosition);  
		}

		@Override
		public long getChildId(final int groupPosition, final int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {

			// Rows are inflated only when no recycled view is passed in; all contents are set
			// below on every call, since a recycled view still carries old values.
			if (convertView == null) {
				final LayoutInflater infalInflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.phrases_exp_child, null);
			}
			final TextView tvTranslation = (TextView) convertView.findViewById(R.id.tvTranslation);
			final TextView tvTranslationNotes = (TextView) convertView.findViewById(R.id.tvTranslationNotes);
			clr_text = getAttrResourceID(R.attr.main_txt_color, "clr");
			tvTranslation.setTextColor(clr_text);
			tvTranslation.setTypeface(CustomFontsLoader.getTypeface(MainActivity.this));
			((RelativeLayout) convertView.findViewById(R.id.phrasesChildLayout)).setOnClickListener(null);
			
			final TextView tvChildLg = (TextView)convertView.findViewById(R.id.tvExpChildLg);
			// Shows the translation's language code.
			tvChildLg.setText(myPhrases.get(groupPosition).translations.get(childPosition).lg_code.toString());
								
			// Notes longer than 2 characters are shown; shorter or null notes hide the field.
			if ((myPhrases.get(groupPosition).translations.get(childPosition).realmGet$notes() != null) && (myPhrases.get(groupPosition).translations.get(childPosition).realmGet$notes().length() > 2)){
				tvTranslationNotes.setVisibility(View.VISIBLE);
				tvTranslationNotes.setText(myPhrases.get(groupPosition).translations.get(childPosition).realmGet$notes());
			}
			else{
				tvTranslationNotes.setVisibility(View.GONE);
			}
			
			tvTranslation.setVisibility(View.VISIBLE);
			// Empty translations and those at or below RATE_FOR_INVISIBLE stay in the list but are
			// hidden.
			if (myPhrases.get(groupPosition).translations.get(childPosition).realmGet$translation().equals("") || myPhrases.get(groupPosition).translations.get(childPosition).realmGet$rate() <= RATE_FOR_INVISIBLE){
				tvTranslation.setVisibility(View.GONE);
			}
			else{
				tvTranslation.setText(myPhrases.get(groupPosition).translations.get(childPosition).realmGet$translation());
			}
			
			return convertView;
		}

		@Override
		public int getChildrenCount(final int groupPosition) {
			return myPhrases.get(groupPosition).translations.size();
		}

		@Override
		public Object getGroup(final int groupPosition) {
			return myPhrases.get(groupPosition).realmGet$phrase();
		}

		public xPhrase getPhrase(final int groupPosition) {
			return myPhrases.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return myPhrases.size();
		}

		@Override
		public long getGroupId(final int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
			if (convertView == null) {
				final LayoutInflater infalInflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.phrases_exp_group, null);
			}
			final TextView tvPhrase = (TextView) convertView.findViewById(R.id.tvPhrase);
			final TextView tvPhraseNotes = (TextView) convertView.findViewById(R.id.tvPhraseNotes);
			tvPhrase.setTypeface(CustomFontsLoader.getTypeface(MainActivity.this));
			
			// The phrase text is rendered as HTML.
			tvPhrase.setText(Html.fromHtml(myPhrases.get(groupPosition).realmGet$phrase()));
			// Phrase notes need more than 1 character to be shown.
			if (myPhrases.get(groupPosition).realmGet$notes() != null && myPhrases.get(groupPosition).realmGet$notes().length() > 1)
			{
				tvPhraseNotes.setVisibility(View.VISIBLE);
				tvPhraseNotes.setText(myPhrases.get(groupPosition).realmGet$notes());
			}
			else
			{
				tvPhraseNotes.setVisibility(View.GONE);
			}									
			
			final ImageButton btnPlayIt = (ImageButton) convertView.findViewById(R.id.pegBtnPlay);
			btnPlayIt.setFocusable(false);
			
			final ImageButton btnEdit = (ImageButton) convertView.findViewById(R.id.pegBtnEdit);
			btnEdit.setFocusable(false);
			// Edit opens EditActivity on this phrase; the result comes back through
			// onActivityResult with REQCODE_PHRASE_EDIT.
			btnEdit.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(final View v) {
						cDataFraObject.current_phrase = myPhrases.get(groupPosition);
						final Intent intent = new Intent(MainActivity.this, EditActivity.class);				    	
						startActivityForResult(intent, REQCODE_PHRASE_EDIT);		
					}
			});
			
			final ImageButton btnMinusOne = (ImageButton) convertView.findViewById(R.id.pegBtnPhrasePMinus);
			btnMinusOne.setFocusable(false);
			btnMinusOne.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(final View v) {
					rate(myPhrases.get(groupPosition).realmGet$id(), "minus");
				}
			});
			
			clr_trusted = getAttrResourceID(R.attr.exp_filled_phrase_color, "clr");
			clr_untrusted = getAttrResourceID(R.attr.color_untrusted, "clr");
		
			// Phrases rated above 4 are bold in the trusted color, and the others are normal in
			// the untrusted color, so rate 5 is bold and rate 4 is not.
			if (myPhrases.get(groupPosition).realmGet$rate() > 4){
				tvPhrase.setTypeface(null, Typeface.BOLD);
				tvPhrase.setTextColor(clr_trusted);
			}
			else{
				tvPhrase.setTypeface(null, Typeface.NORMAL);
				tvPhrase.setTextColor(clr_untrusted);
			}		
						
			// Edit and rating buttons appear only for users with rate level 3 or more, when online
			// and in the non-free build; INVISIBLE keeps the row layout unchanged.
			if ((myAccount.rate_level() >= 3 && isConnected && !IS_FREE_VERSION)){
				btnMinusOne.setVisibility(View.VISIBLE);
				btnEdit.setVisibility(View.VISIBLE);
			}
			else
			{
				btnEdit.setVisibility(View.INVISIBLE);
				btnMinusOne.setVisibility(View.INVISIBLE);
			}		
			
			btnPlayIt.setVisibility(View.GONE);
			if (isConnected){
				
			}
			
			return convertView;
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public boolean isChildSelectable(final int groupPosition, final int childPosition) {
			return true;
		}
	}

    /**
     * Counts button presses in the free build and wraps to 0 when the count reaches 7, so it
     * cycles through 0 to 6.
     */
    public void interstitial_ticker(){
        if (IS_FREE_VERSION){
            activities_opened_count++;
            if (activities_opened_count == 7){
                activities_opened_count = 0;
			}
        }
    }
	
	/**
	 * One row of phrase history for cHistoryAdapter. The string setters prefix "", so a null
	 * argument is stored as the text "null".
	 */
	public class _THistory_Structure {
		String username, Translation, Date;
		int ID, uid;			
		public int getID() {
			return ID;
		}
		public void setID(final int ID) {
			this.ID = ID;
		}
		public int getUserID() {
			return uid;
		}
		public void setUserID(final int UserID) {
			uid = UserID;
		}
		public void setTranslation(final String Translation) {
			this.Translation = "" + Translation;
		}
		public String getTranslation() {
			return Translation;
		}
		public void setDate(final String Date) {
			this.Date = "" + Date;
		}
		public String getDate() {
			return Date;
		}
		public void setUsername(final String name) {
			username = "" + name;
		}
		public String getUsername() {
			return username;
		}
	}
}

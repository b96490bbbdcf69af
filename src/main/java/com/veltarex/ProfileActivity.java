/*
 * Shows the account profile screen. On creation it posts the user's uid to the statistics script
 * and fills in the id, role, name and the phrase, translation and audio counts from a Δ-separated
 * reply. The attach and restore buttons post to the login script with the typed username and
 * password: attach also sends the uid, restore does not. A successful login reply replaces the
 * uid, group and name, stores them with saveToPref and offers a restart. The fields action and
 * nameValuePairs are shared state: each request sets them before execute, doInBackground appends
 * to the list, and onPostExecute branches on action to parse the reply.
 */
package com.veltarex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ProfileActivity extends myBaseActivity {

	/**
	 * Edit Profile Page
	 **/

	ProgressDialog mProgressDialog;

	TextView tvProfileID, tvProfileRole;
	TextView tvPhrasesCount, tvTranslationsCount, tvAudiosCount;

	Button btnProfileCancel, btnProfileAttach, btnProfileRestore, btnProfileGoPro;

	EditText txtProfileName, txtProfilePassword;

	String action = "", txtProfileNameText, txtProfilePasswordText;

	List<NameValuePair> nameValuePairs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout, views, listeners and first request are set up only when checkOrientation
		// returns true; otherwise onCreate leaves the activity without content.
		if (checkOrientation()) {
			setContentView(R.layout.activity_profile);

			nameValuePairs = new ArrayList<NameValuePair>();
			tvProfileID = (TextView) findViewById(R.id.tvProfileID);
			tvProfileRole = (TextView) findViewById(R.id.tvProfileRole);
			tvPhrasesCount = (TextView) findViewById(R.id.tvProfilePhrasesCount);
			tvTranslationsCount = (TextView) findViewById(R.id.tvProfileTransCount);
			tvAudiosCount = (TextView) findViewById(R.id.tvProfileAudiosCount);

			btnProfileCancel = (Button) findViewById(R.id.btnProfileCancel);
			btnProfileAttach = (Button) findViewById(R.id.btnProfileAttach);
			btnProfileRestore = (Button) findViewById(R.id.btnProfileRestore);
			btnProfileGoPro = (Button) findViewById(R.id.btnProfileGoPro);

			txtProfileName = (EditText) findViewById(R.id.txtProfileUsername);
			txtProfilePassword = (EditText) findViewById(R.id.txtProfilePassword);

			mProgressDialog = new ProgressDialog(ProfileActivity.this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage(getString(R.string.getting_information));

			// Only uid is added here. doInBackground appends device_id, username and password,
			// taken from the text fields read just before execute, so on creation they hold
			// whatever the EditTexts contain at that moment.
			action = script_name_statistics;
			nameValuePairs.add(new BasicNameValuePair("uid", String.valueOf(myAccount.uid)));

			UserInfoRequest UserReq = new UserInfoRequest();

			txtProfileNameText = txtProfileName.getText().toString();
			txtProfilePasswordText = txtProfilePassword.getText().toString();

			UserReq.execute(action);

			btnProfileCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			btnProfileAttach.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A fresh list is needed because doInBackground appends to nameValuePairs;
					// reusing the old one would repeat the device_id, username and password
					// entries from an earlier request.
					nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("uid", String.valueOf(myAccount.uid)));
					action = script_name_login;

					UserInfoRequest UserReq = new UserInfoRequest();

					txtProfileNameText = txtProfileName.getText().toString();
					txtProfilePasswordText = txtProfilePassword.getText().toString();

					UserReq.execute(action);
				}
			});

			btnProfileRestore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Restore sends no uid, so the login script receives only device_id and the
					// typed credentials.
					nameValuePairs = new ArrayList<NameValuePair>();
					action = script_name_login;

					UserInfoRequest UserReq = new UserInfoRequest();

					txtProfileNameText = txtProfileName.getText().toString();
					txtProfilePasswordText = txtProfilePassword.getText().toString();

					UserReq.execute(action);
				}
			});
		}
	}

	/**
	 * Maps myAccount.gid to a role label: 0 is admin, 1 super moderator and 2 moderator, while 3
	 * and any other value show the user label.
	 */
	public String u_group_name() {
		String role;
		switch (myAccount.gid) {
			case 0:
				role = getString(R.string.admin);
				break;
			case 1:
				role = getString(R.string.super_moderator);
				break;
			case 2:
				role = getString(R.string.moderator);
				break;
			case 3:
				role = getString(R.string.user);
				break;
			default:
				role = getString(R.string.user);
				break;
		}
		return role;
	}

	/**
	 * Runs one POST on a background thread and handles the reply on the UI thread. It reads the
	 * activity's action, nameValuePairs and credential fields instead of keeping its own copies.
	 */
	private class UserInfoRequest extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String response;

			try {

				HttpParams httpParameters = new BasicHttpParams();
				System.setProperty("http.keepAlive", "false");
				DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
				// params[0] is the script name chosen by the caller and is appended to the base
				// API path.
				HttpPost httppost = new HttpPost("http://dictionary.example/dosham/API/v55/" + params[0]);

				nameValuePairs.add(new BasicNameValuePair("device_id", myAccount.device_id));
				nameValuePairs.add(new BasicNameValuePair("username", String.valueOf(txtProfileNameText)));
				nameValuePairs.add(new BasicNameValuePair("password", String.valueOf(txtProfilePasswordText)));

				// The form body is encoded as UTF-8 so names and passwords keep any non-ASCII
				// characters.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF8"));
				HttpResponse httpResponse = httpclient.execute(httppost);
				response = EntityUtils.toString(httpResponse.getEntity(), "UTF8");

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// A protocol or I/O failure becomes the marker "not_connected", which
				// onPostExecute treats the same as an empty reply.
				response = "not_connected";
			} catch (IOException e) {
				e.printStackTrace();
				response = "not_connected";
			}

			return response;
		}

		/* First Method to Execute */
		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {

			// The spinner is dismissed before any branch, so it is also gone on the error return.
			if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			if ((result == null) || result.equals("") || (result.equals("not_connected"))) {
				Toast.makeText(ProfileActivity.this, getString(R.string.req_crash), Toast.LENGTH_LONG).show();
				return;
			} else {
				// A reply starting with "E-" is a server message and is shown to the user
				// unchanged.
				if (result.substring(0, 2).equals("E-")) {
					Toast.makeText(ProfileActivity.this, result, Toast.LENGTH_LONG).show();
				} else if (action.equals(script_name_statistics)) {
					// The statistics reply is name Δ group Δ phrases Δ translations Δ audios, with
					// Ω after the last field. For example, "nameΔ2Δ15Δ7Δ3Ω" shows the moderator
					// role and the counts 15, 7 and 3.
					myAccount.name = result.split("Δ")[0];
					try {
						myAccount.gid = Integer.parseInt(result.split("Δ")[1]);						
					} catch (Exception e) {
						// A missing or non-numeric group falls back to 3, the plain user group.
						myAccount.gid = 3;
					}
					saveToPref("u_name", String.valueOf(myAccount.name));
					saveToPref("u_group", String.valueOf(myAccount.gid));
					tvProfileID.setText(String.valueOf(myAccount.uid));
					tvProfileRole.setText(u_group_name());
					txtProfileName.setText(myAccount.name);
					tvPhrasesCount.setText(result.split("Δ")[2]);
					tvTranslationsCount.setText(result.split("Δ")[3]);
					tvAudiosCount.setText(result.split("Δ")[4].replace("Ω", ""));
				} else if (action.equals(script_name_login)) {
					// The login reply is uid Δ group Δ name. For example, "42Δ3Δname" sets uid 42
					// and the user group.
					myAccount.uid = Integer.parseInt(result.split("Δ")[0]);
					myAccount.gid = Integer.parseInt(result.split("Δ")[1]);
					myAccount.name = result.split("Δ")[2];
					saveToPref("u_id", String.valueOf(myAccount.uid));
					saveToPref("u_name", String.valueOf(myAccount.name));
					saveToPref("u_group", String.valueOf(myAccount.gid));
					saveToPref("last_date", String.valueOf(today));

					AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
					builder.setTitle(getString(R.string.app_name));
					final TextView input = new TextView(ProfileActivity.this);
					input.setText(getString(R.string.need_restart));
					builder.setView(input);

					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK relaunches the app's launch activity with
							// FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing instance of
							// it are closed and the screens pick up the new account.
							Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(
									getBaseContext().getPackageName());
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
						}
					});

					builder.show();
				}
			}

		}

	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig); 

	    Resources res = getResources();
	    // Change locale settings in the app.
	    DisplayMetrics dm = res.getDisplayMetrics();
	    Configuration conf = res.getConfiguration();
	    conf.locale = new Locale(UI_LANG);
	    res.updateConfiguration(conf, dm);
	}

}

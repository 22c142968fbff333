/*
 * Decides where the app goes at startup. onCreate counts the rows in total_urls. With none, it
 * waits about three seconds on a background thread and then opens BugzillaListUrlActivity.
 * Otherwise it loads each stored server's name, URL, username and password into four parallel
 * lists. It then logs in to the servers one at a time with LoginCheckData, calling User.login over
 * XML-RPC at the URL plus "/xmlrpc.cgi". Each task marks its row 'success' or 'error', advances
 * the shared count and starts the task for the next index. After the last server it waits half a
 * second and opens the list activity.
 */
package com.torronex.bugzillaclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torronex.bugzillaclient.assist.AlertDialogManager;
import com.torronex.bugzillaclient.assist.DatabaseHelper;
import com.torronex.bugzillaclient.assist.Utils;
import com.xmlrpc.android.XMLRPCClient;
import com.xmlrpc.android.XMLRPCException;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BugzillaSplashActivity extends Activity {
	ProgressBar progress;
	LinearLayout auth_lay;
	TextView auth_text;
	private SQLiteDatabase db;
	Boolean isInternetPresent = false;
	// Alert Dialog Manager
	AlertDialogManager alert = new AlertDialogManager();

	private XMLRPCClient client;
	/**
	 * Filled only for servers whose login reply holds an id: a "name(url)" label here, and the
	 * bare URL and bare name in the next two lists.
	 */
	ArrayList<String> url_list;
	ArrayList<String> url_alone;
	ArrayList<String> name_alone;
	private URI uri;
	/**
	 * Parallel lists: index i in each of the four lists comes from the same row of total_urls, in
	 * cursor order.
	 */
	ArrayList<String> exist_name_list;
	ArrayList<String> exist_url_list;
	ArrayList<String> exist_user_list;
	ArrayList<String> exist_pass_list;
	/**
	 * Zero-based index of the server now being checked, shared across the chained tasks; each task
	 * gets count + 1 as its one-based position.
	 */
	int count = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bugzilla_splash_activity);
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			db = new DatabaseHelper(this, pInfo.versionCode)
					.getWritableDatabase();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		auth_lay = (LinearLayout) findViewById(R.id.auth_lay);
		auth_text = (TextView) findViewById(R.id.auth_text);
		progress = (ProgressBar) findViewById(R.id.progress);
		int total = 0;
		Cursor c = db.rawQuery("SELECT count(*) FROM total_urls ", null);
		if (c != null && c.moveToFirst()) {
			do {
				// The aggregate's column is literally named "count(*)", which is why that string
				// is used as the column name.
				total = c.getInt(c.getColumnIndex("count(*)"));
			} while (c.moveToNext());
		}
		c.close();
		if (total == 0) {
			// splash screen for 3 seconds
			Thread splashThread = new Thread() {
				public void run() {
					try {
						int waited = 0;
						while (waited < 3000) {
							sleep(100);
							waited += 100;
						}
					} catch (InterruptedException e) {

					} finally {
						finish();
						Intent ide = new Intent(BugzillaSplashActivity.this,
								BugzillaListUrlActivity.class);
						ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(ide);

					}
				}
			};
			splashThread.start();
		} else {
			auth_lay.setVisibility(View.VISIBLE);
			exist_name_list = new ArrayList<String>();
			exist_url_list = new ArrayList<String>();
			exist_user_list = new ArrayList<String>();
			exist_pass_list = new ArrayList<String>();
			Cursor cursor = db.rawQuery(
					"SELECT names,urls,authenticate_username,password from total_urls",
					null);
			if (cursor != null) {
				// A new cursor sits before the first row, so moveToNext visits every row exactly
				// once; an empty result leaves the lists empty.
				while (cursor.moveToNext()) {
					String name = (cursor.getString(cursor.getColumnIndex("names")));
					String url = (cursor.getString(cursor.getColumnIndex("urls")));
					String username = (cursor
							.getString(cursor.getColumnIndex("authenticate_username")));
					String password = (cursor.getString(cursor.getColumnIndex("password")));
					exist_name_list.add(name);
					exist_url_list.add(url);
					exist_user_list.add(username);
					exist_pass_list.add(password);
				}
			}
			cursor.close();
			url_list = new ArrayList<String>();
			url_alone = new ArrayList<String>();
			name_alone = new ArrayList<String>();
			// Raw map with the keys "login" and "password", sent as the single struct parameter of
			// User.login.
			Map loginMap = new HashMap();

			loginMap.put("login", exist_user_list.get(count));
			loginMap.put("password", exist_pass_list.get(count));
			if (Utils.connectivity(BugzillaSplashActivity.this)) {
				// From Honeycomb on, plain execute runs AsyncTasks one at a time on a shared
				// thread, so the thread-pool executor is chosen to keep this task from waiting
				// behind others.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new LoginCheckData(exist_url_list.get(count) + "/xmlrpc.cgi", loginMap,
							count + 1, exist_url_list.size()).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
				} else {
					new LoginCheckData(exist_url_list.get(count) + "/xmlrpc.cgi", loginMap,
							count + 1, exist_url_list.size()).execute(new String[1]);
				}

			} else {
				Toast.makeText(getBaseContext(),
						"Please connect to working internet connection.", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/** Background task that logs in to one stored server and records the result */
	@SuppressLint("NewApi")
	public class LoginCheckData extends AsyncTask<String, Void, JSONObject> {
		String url;
		Map inputMap;
		int current_length;
		int total_length;

		/**
		 * current_length is the one-based position of this server, shown as "N of total_length",
		 * and is used minus one to index the lists.
		 */
		public LoginCheckData(String url, Map inputMap, int current_length, int total_length) {
			this.url = url;
			this.inputMap = inputMap;
			this.current_length = current_length;
			this.total_length = total_length;
		}

		/**
		 * Before starting background thread show which server is being checked
		 * */
		@Override
		protected void onPreExecute() {
			auth_text.setText("Authenticating server " + current_length + " of " + total_length);
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject jObjOut = null;
			// uri and client are activity fields, overwritten by each task in the chain.
			uri = URI.create(url);
			client = new XMLRPCClient(uri);
			Gson gson = new Gson();
			try {
				Object resultObjOut = client.callEx("User.login", new Object[] { inputMap });
				// The XML-RPC result is serialized to JSON by Gson and reparsed, so a returned
				// struct with an id member becomes a JSONObject where has("id") is true.
				String jsonOut = gson.toJson(resultObjOut);
				jObjOut = new JSONObject(jsonOut);

			} catch (XMLRPCException e) {
				e.printStackTrace();
				try {
					// Both failure paths produce the same object with an exception_Error key, so
					// onPostExecute needs only one check for failure.
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				try {
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			return jObjOut;
		}

		/**
		 * After completing background task
		 * **/
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(JSONObject jObjOut) {
			// There are three outcomes: an exception marks the row 'error', a reply with an id
			// marks it 'success', and any other reply also marks it 'error'.
			if(jObjOut.has("exception_Error")){
				String update_info = "UPDATE total_urls SET status = 'error' WHERE urls = ?"
						+ " AND authenticate_username = ?";
				// Rows are matched on both URL and username, so one URL stored with two accounts
				// gets a separate status for each.
				db.execSQL(update_info, new Object[] {
						exist_url_list.get(current_length - 1),
						exist_user_list.get(current_length - 1) });
			}else{
				if (jObjOut.has("id")) {
					String update_info = "UPDATE total_urls SET status = 'success' WHERE urls = ?"
							+ " AND authenticate_username = ?";
					db.execSQL(update_info, new Object[] {
							exist_url_list.get(current_length - 1),
							exist_user_list.get(current_length - 1) });
					// For example, name "A" and URL "u" give the label "A(u)".
					url_list.add(exist_name_list.get(current_length - 1) + "("
							+ exist_url_list.get(current_length - 1) + ")");
					url_alone.add(exist_url_list.get(current_length - 1));
					name_alone.add(exist_name_list.get(current_length - 1));
				} else {
					String update_info = "UPDATE total_urls SET status = 'error' WHERE urls = ?"
							+ " AND authenticate_username = ?";
					db.execSQL(update_info, new Object[] {
							exist_url_list.get(current_length - 1),
							exist_user_list.get(current_length - 1) });
				}
			}
			
			// With three servers, tasks run with current_length 1, 2 and 3; only the third matches
			// total_length and ends the chain.
			if (total_length == current_length) {
				auth_lay.setVisibility(View.GONE);
				Thread splashThread = new Thread() {
					public void run() {
						try {
							int waited = 0;
							// Five sleeps of 100 ms give a 500 ms pause before leaving.
							while (waited < 500) {
								sleep(100);
								waited += 100;
							}
						} catch (InterruptedException e) {

						} finally {
							finish();
							Intent ide = new Intent(BugzillaSplashActivity.this,
									BugzillaListUrlActivity.class);
							ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(ide);

						}
					}
				};
				splashThread.start();

			} else {
				// Trace: the first task ran with count 0 and current_length 1. Here count becomes
				// 1, and the next task is built with current_length 2.
				count++;
				Map loginMap = new HashMap();

				loginMap.put("login", exist_user_list.get(count));
				loginMap.put("password", exist_pass_list.get(count));
				// Without a connection no further task starts, so the remaining servers keep their
				// stored status and no navigation happens from this path.
				if (Utils.connectivity(BugzillaSplashActivity.this)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new LoginCheckData(exist_url_list.get(count) + "/xmlrpc.cgi",
								loginMap, count + 1, exist_url_list.size()).executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
					} else {
						new LoginCheckData(exist_url_list.get(count) + "/xmlrpc.cgi",
								loginMap, count + 1, exist_url_list.size()).execute(new String[1]);
					}
				} else {
					Toast.makeText(getBaseContext(),
							"Please connect to working internet connection.",
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
}

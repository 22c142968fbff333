/*
 * Shows the details of one Bugzilla bug, chosen by the "bug_id" intent extra. onCreate reads the
 * saved server name and url from the local database, looks up the matching password, points an
 * XML-RPC client at the server's xmlrpc.cgi and starts LoginData. LoginData calls User.login, and
 * only when the reply carries an "id" does it start BugDetailData, which calls Bug.get for that id
 * and fills the text views. Both tasks share the activity's client, gson and pDialog fields, and
 * each marks a failure with an "exception_Error" key that its post-execute step checks. The "edit"
 * and "My" extras decide where back navigation goes and whether the edit button shows.
 */
package com.torronex.bugzillaclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.gson.Gson;
import com.torronex.bugzillaclient.assist.AlertDialogManager;
import com.torronex.bugzillaclient.assist.DatabaseHelper;
import com.torronex.bugzillaclient.assist.Utils;
import com.xmlrpc.android.XMLRPCClient;
import com.xmlrpc.android.XMLRPCException;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BugzillaIndividualBugActivity extends Activity {
	Intent intent;
	/**
	 * Stays 0 when the intent has no "bug_id" extra, and that 0 is still sent to Bug.get.
	 */
	int bug_id = 0;
	Gson gson;
	private XMLRPCClient client;
	private URI uri;
	LinearLayout edit_btn_lay, total_layout;
	TextView bug_id_sum_txt, product_txt, component_txt, creator_txt,
			assigned_to_txt, status_txt, severity_txt, platform_txt,
			op_sys_txt, version_txt, cr_time_txt, lc_time_txt, edit_bug;
	ProgressDialog pDialog;
	int creater_id = 0;
	Boolean isInternetPresent = false;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * send_name and send_url come from the bugzilla_url table in onCreate and feed the password
	 * lookup, the login map and both request urls.
	 */
	String send_name = "", send_url = "", error = "";
	String XML, finalresult, geturl;

	private SQLiteDatabase db;
	Bitmap bmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.bugzilla_individualbug_activity);

		intent = getIntent();
		if (intent.hasExtra("bug_id")) {
			bug_id = intent.getIntExtra("bug_id", 0);
		}

		total_layout = (LinearLayout) findViewById(R.id.total_layout);
		// Kept hidden until BugDetailData receives a "bugs" array, so empty fields are not shown
		// while loading or after a failed request.
		total_layout.setVisibility(LinearLayout.GONE);

		ImageView back_bug_main = (ImageView) findViewById(R.id.back_bug_ind);
		TextView title_main = (TextView) findViewById(R.id.title_ind);

		back_bug_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without the "edit" extra the screen just finishes back to its caller. With it,
				// BugzillaMyBugActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which clears the
				// activities above an existing instance in the task, this one included.
				if (!intent.hasExtra("edit")) {
					finish();
				} else {
					Intent idee = new Intent(BugzillaIndividualBugActivity.this,
							BugzillaMyBugActivity.class);
					idee.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(idee);
				}
			}
		});

		// Same back behaviour as the title arrow above and as onBackPressed.
		ImageView back_bug_main_icon = (ImageView) findViewById(R.id.back_bug_ind_icon);
		back_bug_main_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!intent.hasExtra("edit")) {
					finish();
				} else {
					Intent idee = new Intent(BugzillaIndividualBugActivity.this,
							BugzillaMyBugActivity.class);
					idee.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(idee);
				}
			}
		});

		RelativeLayout re_lay_ind = (RelativeLayout) findViewById(R.id.re_lay_ind);
		// ------------------------------------- HEADER SECTION
		// ----------------------------------------------------

		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.head_pt1);
		BitmapDrawable bitmapDrawable1 = new BitmapDrawable(bmp);
		// Tiling the header bitmap in both directions lets a small image fill a header of any
		// width.
		bitmapDrawable1.setTileModeXY(Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		re_lay_ind.setBackgroundDrawable(bitmapDrawable1);
		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/comicbd.ttf");
		title_main.setTypeface(type);
		title_main.setText("Details");

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// The helper is given the app's versionCode from the package manager. If that lookup
			// throws, the exception is only printed.
			DatabaseHelper dh = new DatabaseHelper(
					BugzillaIndividualBugActivity.this, pInfo.versionCode);
			db = dh.getWritableDatabase();
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		AdRequest adRequest = new AdRequest();
		AdView adView = (AdView) findViewById(R.id.adMob);
		adView.loadAd(adRequest);
		// connecting UI variables with xml variables
		bug_id_sum_txt = (TextView) findViewById(R.id.bug_id_sum_txt);
		product_txt = (TextView) findViewById(R.id.product_txt);
		component_txt = (TextView) findViewById(R.id.component_txt);
		creator_txt = (TextView) findViewById(R.id.creator_txt);
		assigned_to_txt = (TextView) findViewById(R.id.assigned_to_txt);
		status_txt = (TextView) findViewById(R.id.status_txt);
		severity_txt = (TextView) findViewById(R.id.severity_txt);
		platform_txt = (TextView) findViewById(R.id.platform_txt);
		op_sys_txt = (TextView) findViewById(R.id.op_sys_txt);
		version_txt = (TextView) findViewById(R.id.version_txt);
		cr_time_txt = (TextView) findViewById(R.id.cr_time_txt);
		lc_time_txt = (TextView) findViewById(R.id.lc_time_txt);

		edit_bug = (TextView) findViewById(R.id.edit_bug);
		edit_bug.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent idee = new Intent(BugzillaIndividualBugActivity.this,
						BugzillaEditBugActivity.class);
				// The edit screen gets the same bug_id this screen was opened with.
				idee.putExtra("bug_id", bug_id);
				idee.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(idee);
			}
		});

		edit_btn_lay = (LinearLayout) findViewById(R.id.edit_btn_lay);

		// The edit button area shows only when the caller passed a "My" extra. BugDetailData hides
		// it again if the bug is not found.
		if (intent.hasExtra("My")) {
			edit_btn_lay.setVisibility(LinearLayout.VISIBLE);
		} else {
			edit_btn_lay.setVisibility(LinearLayout.GONE);
		}
		// ----------------------------------Data base process for fetching login
		// data and build server url (process)---------------------
		Cursor c = db.rawQuery(
				"SELECT name,url FROM bugzilla_url ", null);

		if (c != null) {
			if (c.moveToFirst()) {

				// Each row overwrites send_name and send_url, so with several rows the last one
				// read wins. With no rows both keep their empty defaults.
				do {
					send_name = c.getString(c.getColumnIndex("name"));
					send_url = c.getString(c.getColumnIndex("url"));
				} while (c.moveToNext());
			}
		}
		c.close();

		String password = "";
		// The password is matched on the exact name and url pair. The last matching row wins, and
		// if no row matches an empty password is sent.
		Cursor c1 = db.rawQuery("SELECT password FROM total_urls WHERE "
				+ "authenticate_username = ? AND urls = ?",
				new String[] { String.valueOf(send_name),
						String.valueOf(send_url) });

		if (c1 != null) {
			if (c1.moveToFirst()) {

				do {
					password = c1.getString(c1.getColumnIndex("password"));
				} while (c1.moveToNext());
			}
		}
		c1.close();

		Log.v("send_url--", "" + send_url);
		Log.v("send_name--", "" + send_name);

		// The endpoint is the stored url followed by "/xmlrpc.cgi". URI.create throws
		// IllegalArgumentException if the result is not a valid URI.
		String url = send_url + "/" + "xmlrpc.cgi";
		uri = URI.create(url);
		client = new XMLRPCClient(uri);

		gson = new Gson();

		// User.login takes one struct with "login" and "password" keys, sent as the only element
		// of the params array.
		Map loginMap = new HashMap();
		loginMap.put("login", send_name);
		loginMap.put("password", password);

		// When Utils.connectivity returns false, no request is made and only a toast is shown, so
		// total_layout stays hidden.
		if (Utils.connectivity(BugzillaIndividualBugActivity.this)) {
				// From Honeycomb on, execute() runs tasks one at a time on a serial executor, so
				// the thread pool executor is chosen there. doInBackground ignores the String[1]
				// argument.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new LoginData(send_url + "/" + "xmlrpc.cgi", loginMap)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
				}
				else
				{
					new LoginData(send_url + "/" + "xmlrpc.cgi", loginMap)
					.execute(new String[1]);
				}
				
		} else {
			Toast.makeText(getBaseContext(),
					"Please connect to working internet connection.",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onDestroy() {
		// Closes the database handle opened in onCreate.
		db.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Same navigation rule as the two header back icons.
		if (!intent.hasExtra("edit")) {
			finish();
		} else {
			Intent idee = new Intent(BugzillaIndividualBugActivity.this,
					BugzillaMyBugActivity.class);
			idee.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(idee);
		}
	}

	// --------------------------------------LOGIN
	// PROCESS---------------------------------------
	@SuppressLint("NewApi")
	public class LoginData extends AsyncTask<String, Void, JSONObject> {
		String url;
		Map inputMap;
		int total_length, current_length;

		public LoginData(String url, Map inputMap) {
			// The request itself goes through the activity's shared client, which onCreate built
			// from this same url.
			this.url = url;
			this.inputMap = inputMap;
		}

		@Override
		protected void onPreExecute() {
			// pDialog is a field shared with BugDetailData. That task assigns its own dialog only
			// after this one has been dismissed in onPostExecute.
			pDialog = ProgressDialog.show(BugzillaIndividualBugActivity.this,
					"Loading", "Please wait...", true);
		}

		@Override
		protected JSONObject doInBackground(String... agr) {
			JSONObject jObjOut = null;
			try {
				// The XML-RPC result is turned into JSON text by Gson and parsed back into a
				// JSONObject, so onPostExecute can test keys with has().
				Object sendloginresult = client.callEx("User.login",
						new Object[] { inputMap });

				String sendloginjson = gson.toJson(sendloginresult);

				jObjOut = new JSONObject(sendloginjson);

			} catch (XMLRPCException e) {
				e.printStackTrace();
				try {
					jObjOut = new JSONObject(
							"{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				try {
					jObjOut = new JSONObject(
							"{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			return jObjOut;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(JSONObject json) {

			// The dialog is dismissed before any branch, so it closes on success and on failure
			// alike.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}


			// On the error marker, a blank faultString gives a generic toast. Otherwise the
			// trimmed fault text itself is shown as the toast.
			if (json.has("exception_Error")) {
				if (XMLRPCClient.faultString.trim().equals("")) {
					Toast.makeText(getBaseContext(),
							"Error occured.Please check the details.",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getBaseContext(),
							XMLRPCClient.faultString.trim(), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// A reply without "id" counts as a failed login and stops the chain, so no bug
				// details are requested.
				if (json.has("id")) {
					// ------------------------------------Bug Search
					// Data---------------------------------

					Map bugMap = new HashMap();
					// Bug.get expects "ids" as an array, which here holds only this screen's
					// bug_id.
					Integer[] id_array = { bug_id };
					bugMap.put("ids", id_array);

					if (Utils
							.connectivity(BugzillaIndividualBugActivity.this)) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new BugDetailData(send_url + "/" + "xmlrpc.cgi",
									bugMap)
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
						} else {
							new BugDetailData(send_url + "/" + "xmlrpc.cgi",
									bugMap).execute(new String[1]);
						}
					} else {
						Toast.makeText(
								getBaseContext(),
								"Please connect to working internet connection.",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(getBaseContext(),
							"Error Occured. Please try again",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	// --------------------------------------FETCH BUG
	// DETAILS---------------------------------------
	@SuppressLint("NewApi")
	public class BugDetailData extends AsyncTask<String, Void, JSONObject> {
		String url;
		Map inputMap;
		/**
		 * Empty-string defaults mean any key missing from the reply shows as empty text rather
		 * than failing.
		 */
		String bugid = "", creation_ts = "", summary = "", product = "",
				component = "", version = "", bugstatus = "", repoter = "",
				assigned_to = "", severity = "", rep_platform = "",
				op_sys = "", change_ts = "";
		JSONArray bugs;

		public BugDetailData(String url, Map inputMap) {
			this.url = url;
			this.inputMap = inputMap;
		}

		@Override
		protected void onPreExecute() {
			// This dialog replaces the one from LoginData in the shared pDialog field.
			pDialog = ProgressDialog.show(BugzillaIndividualBugActivity.this,
					"Fetching Details..", "Please wait...", true);
		}

		@Override
		protected JSONObject doInBackground(String... agr) {
			JSONObject jObjOut = null;
			try {
				// The reply goes through the same Gson to JSONObject round trip as the login call.
				Object bugResult = client.callEx("Bug.get",
						new Object[] { inputMap });
				String bugjson = gson.toJson(bugResult);
				jObjOut = new JSONObject(bugjson);
			} catch (XMLRPCException e) {
				e.printStackTrace();
				try {
					jObjOut = new JSONObject(
							"{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				try {
					jObjOut = new JSONObject(
							"{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			return jObjOut;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(JSONObject json) {

			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			Log.v("URL  Res- - - -", "" + json);
			try {
				if (json.has("exception_Error")) {
					if (XMLRPCClient.faultString.trim().equals("")) {
						Toast.makeText(getBaseContext(),
								"Error occured.Please check the details.",
								Toast.LENGTH_SHORT).show();
					} else {
						// Unlike the login step, a non-blank fault here is shown in an alert
						// dialog rather than a toast.
						alert.showAlertDialog(
								BugzillaIndividualBugActivity.this, "Error",
								"" + XMLRPCClient.faultString.trim(), false);
					}
				} else {
					if (json.has("bugs")) {

						// The layout is made visible before the array is read. A parse failure
						// below therefore leaves it visible, holding whatever text the views
						// already had.
						total_layout.setVisibility(LinearLayout.VISIBLE);
						bugs = json.getJSONArray("bugs");
						// Only the first element is read, since only one id was requested. An
						// empty array makes getJSONObject throw JSONException, which the catch at
						// the end handles.
						JSONObject details = bugs.getJSONObject(0);

						if (details.has("id")) {
							bugid = details.getString("id").trim();

						}
						if (details.has("summary")) {
							summary = details.getString("summary").trim();
						}
						if (details.has("product")) {
							product = details.getString("product").trim();
						}
						if (details.has("component")) {
							component = details.getString("component").trim();
						}
						if (details.has("version")) {
							version = details.getString("version").trim();
						}
						if (details.has("status")) {
							bugstatus = details.getString("status").trim();
						}
						if (details.has("reporter")) {
							repoter = details.getString("reporter").trim();
						}
						// Read after "reporter", so when both keys are present "creator" wins.
						// "platform" likewise overrides "rep_platform".
						if (details.has("creator")) {
							repoter = details.getString("creator")
									.trim();
						}
						if (details.has("assigned_to")) {
							assigned_to = details.getString("assigned_to")
									.trim();
						}
						if (details.has("severity")) {
							severity = details.getString("severity").trim();
						}
						if (details.has("rep_platform")) {
							rep_platform = details.getString("rep_platform")
									.trim();
						}
						if (details.has("platform")) {
							rep_platform = details.getString("platform")
									.trim();
						}
						if (details.has("op_sys")) {
							op_sys = details.getString("op_sys")
									.trim();
						}
						if (details.has("creation_time")) {
							creation_ts = details.getString("creation_time").trim();

						}
						if (details.has("last_change_time")) {
							change_ts = details
									.getString("last_change_time").trim();

						}
						if (bugid == null) {
							bugid = "";
						}
						if (summary == null) {
							summary = "";
						}
						if (product == null) {
							product = "";
						}
						if (component == null) {
							component = "";
						}
						if (version == null) {
							version = "";
						}
						if (bugstatus == null) {
							bugstatus = "";
						}
						if (repoter == null) {
							repoter = "";
						}
						if (assigned_to == null) {
							assigned_to = "";
						}
						if (severity == null) {
							severity = "";
						}
						if (rep_platform == null) {
							rep_platform = "";
						}
						if (op_sys == null) {
							op_sys = "";
						}
						if (creation_ts == null) {
							creation_ts = "";
						}
						if (change_ts == null) {
							change_ts = "";
						}

						// For example, id 42 with summary "Crash" displays as "Bug 42 - Crash".
						bug_id_sum_txt.setText("Bug " + bugid + " - "
								+ summary);
						product_txt.setText("" + product);
						component_txt.setText("" + component);
						creator_txt.setText("" + repoter);
						assigned_to_txt.setText("" + assigned_to);
						status_txt.setText("" + bugstatus);
						severity_txt.setText("" + severity);
						platform_txt.setText("" + rep_platform);
						op_sys_txt.setText("" + op_sys);
						version_txt.setText("" + version);
						// The creation and last-change times are shown exactly as the reply gives
						// them, with only a label prefix added.
						cr_time_txt.setText("Creation : " + creation_ts);
						lc_time_txt.setText("Modified : " + change_ts);
						

					} else {
						// A reply without "bugs" hides both the details and the edit area. The
						// alert names the requested bug_id, not an id taken from the reply.
						total_layout.setVisibility(LinearLayout.GONE);
						edit_btn_lay.setVisibility(LinearLayout.GONE);
						alert.showAlertDialog(
								BugzillaIndividualBugActivity.this, "Error",
								"Bug #" + bug_id + " does not exist.", false);
					}

				}

			} catch (JSONException e) {
				// The dialog was already dismissed at the top of this method, so this check
				// normally finds nothing showing. The exception is only printed.
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				e.printStackTrace();
			}
		}
	}
}

/*
 * Shows one Bugzilla bug's comments and details and lets the user post a new comment, talking to
 * the server over XML-RPC through one shared client. onCreate takes the server name and URL from
 * the last row of the local bugzilla_url table, finds the matching stored password and starts
 * LoginData. A login reply carrying an "id" starts BugCommentData (Bug.comments), whose success in
 * turn starts BugDetailData (Bug.get) to fill the sliding info drawer. The add-comment dialog runs
 * BugAddCommentData (Bug.add_comment) and, on success, restarts this activity with
 * FLAG_ACTIVITY_CLEAR_TOP. The four tasks share pDialog, client, bug_id and send_url, and each
 * turns a call or parse failure into a JSON object with an "exception_Error" key that its
 * onPostExecute checks.
 */
package com.torronex.bugzillaclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.gson.Gson;
import com.torronex.bugzillaclient.assist.AlertDialogManager;
import com.torronex.bugzillaclient.assist.ConnectionDetector;
import com.torronex.bugzillaclient.assist.DatabaseHelper;
import com.torronex.bugzillaclient.assist.MultiDirectionSlidingDrawer;
import com.torronex.bugzillaclient.assist.Utils;
import com.xmlrpc.android.XMLRPCClient;
import com.xmlrpc.android.XMLRPCException;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BugzillaCommentBugActivity extends Activity {
	/**
	 * Created once in onCreate from send_url plus "/xmlrpc.cgi"; all four tasks send their calls
	 * through this one client, so it must exist before any task starts, which onCreate ensures by
	 * building it before starting LoginData.
	 */
	private XMLRPCClient client;
	private URI uri;
	String XML;
	private SQLiteDatabase db;
	Gson gson;
	/**
	 * Reassigned by the onPreExecute of LoginData, BugCommentData and BugAddCommentData;
	 * BugDetailData shows none, so its isShowing check sees the dialog left by BugCommentData,
	 * which is already dismissed by then.
	 */
	ProgressDialog pDialog;// for progress dialog box
	Dialog dialog;// the add comment dialog
	String geturl, finalresult;
	Bitmap bmp;
	String cmnt = "";
	/**
	 * Filled by BugCommentData in reply order and read by ItemAdapter by position; after onCreate
	 * creates it, entries are only appended.
	 */
	ArrayList<Comments> comment;
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();
	TextView bug_cmt_txt;
	Intent i;
	/**
	 * bug_id comes from the "bug_id" intent extra and stays 0 when the extra is absent; it is sent
	 * with the comments, details and add-comment calls, and its text form is the key looked up in
	 * the Bug.comments reply.
	 */
	int bug_id = 0, attachment_ids = 0;
	Integer id_attachment[];
	/**
	 * Both come from the last row read from bugzilla_url: send_name is the login name and send_url
	 * the base that "/xmlrpc.cgi" is appended to wherever a task starts.
	 */
	String send_name = "", send_url = "";
	TextView bug_id_sum_txt;
	TextView product_txt;
	TextView component_txt;
	TextView creator_txt;
	TextView assigned_to_txt;
	TextView status_txt;
	TextView severity_txt;
	TextView platform_txt;
	TextView op_sys_txt;
	TextView version_txt;
	TextView cr_time_txt;
	TextView lc_time_txt;
	ProgressBar progress;
	ItemAdapter adapter1;
	ListView comment_list;
	LinearLayout indu_con_lay;
	LinearLayout progress_indu_lay;
	LinearLayout cmt_btn_lay;

	ImageView info_bug_cmt;
	MultiDirectionSlidingDrawer mDrawer;
	LinearLayout bug_main_lay;
	/**
	 * Screen height in density-independent units, measured once in onCreate and reused by
	 * onConfigurationChanged to pick the drawer's bottom margin.
	 */
	float heightDp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.bugzilla_commentbug_activity);
		LinearLayout main_lay = (LinearLayout) findViewById(R.id.content);
		ImageView iv = (ImageView) main_lay.findViewById(R.id.edit_bug_cmtt);
		bug_id_sum_txt = (TextView) main_lay.findViewById(R.id.bug_id_sum_txt);
		product_txt = (TextView) main_lay.findViewById(R.id.product_txt);
		component_txt = (TextView) main_lay.findViewById(R.id.component_txt);
		creator_txt = (TextView) main_lay.findViewById(R.id.creator_txt);
		assigned_to_txt = (TextView) main_lay.findViewById(R.id.assigned_to_txt);
		status_txt = (TextView) main_lay.findViewById(R.id.status_txt);
		severity_txt = (TextView) main_lay.findViewById(R.id.severity_txt);
		platform_txt = (TextView) main_lay.findViewById(R.id.platform_txt);
		op_sys_txt = (TextView) main_lay.findViewById(R.id.op_sys_txt);
		version_txt = (TextView) main_lay.findViewById(R.id.version_txt);
		cr_time_txt = (TextView) main_lay.findViewById(R.id.cr_time_txt);
		lc_time_txt = (TextView) main_lay.findViewById(R.id.lc_time_txt);
		progress = (ProgressBar) main_lay.findViewById(R.id.progress);

		indu_con_lay = (LinearLayout) main_lay.findViewById(R.id.indu_con_lay);
		progress_indu_lay = (LinearLayout) main_lay
				.findViewById(R.id.progress_indu_lay);
		// Until BugDetailData fills the bug fields, the progress layout shows and the content
		// layout is hidden; INVISIBLE keeps its space in the layout.
		progress_indu_lay.setVisibility(View.VISIBLE);
		indu_con_lay.setVisibility(View.INVISIBLE);

		RelativeLayout re_lay_cmt = (RelativeLayout) findViewById(R.id.re_lay_cmt);
		// The header background tiles this bitmap in both directions; bmp is reused later for the
		// main layout's tile.
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.head_pt1);

		BitmapDrawable bmpDr = new BitmapDrawable(bmp);

		bmpDr.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		re_lay_cmt.setBackgroundDrawable(bmpDr);
		ImageView back_bug_main = (ImageView) findViewById(R.id.back_bug_cmt);

		TextView cmt_create_bug = (TextView) findViewById(R.id.cmt_create_bug);

		info_bug_cmt = (ImageView) findViewById(R.id.info_bug_cmt_down);

		// Each tap builds a fresh add-comment dialog and wires its buttons; the dialog field then
		// points at the newest one, which BugAddCommentData dismisses on success.
		cmt_create_bug.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An open info drawer is closed first and its arrow reset, keeping the icon in
				// step with the state the info button toggles.
				if (mDrawer.isOpened()) {
					mDrawer.animateClose();
					info_bug_cmt.setImageResource(R.drawable.info_arrow1);
				}
				dialog = new Dialog(BugzillaCommentBugActivity.this);
				dialog.setContentView(R.layout.comment_add_dialog);
				dialog.setTitle("Add Comment");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				Button dialog_add = (Button) dialog
						.findViewById(R.id.dialog_add);
				Button dialog_cancel = (Button) dialog
						.findViewById(R.id.dialog_cancel);
				final EditText edit_comment = (EditText) dialog
						.findViewById(R.id.edit_comment);
				dialog_add.setOnClickListener(new View.OnClickListener() {

					@Override
					@SuppressLint("NewApi")
					public void onClick(View v) {

						// Trimmed, so input of only spaces counts as empty and gets the toast
						// instead of a server call.
						cmnt = edit_comment.getText().toString().trim();
						if (cmnt.equals("") || cmnt.length() <= 0
								|| cmnt == null) {
							Toast.makeText(BugzillaCommentBugActivity.this.getBaseContext(),
									"Please enter your comment.",
									Toast.LENGTH_SHORT).show();

						} else {
							// toggleSoftInput flips the keyboard's current state; HIDE_NOT_ALWAYS
							// only affects how it is hidden.
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm != null) {
								imm.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);

							}
							// Bug.add_comment parameters: the bug's numeric id under "id" and the
							// trimmed text under "comment".
							Map commentaddMap = new HashMap<String, Object>();
							commentaddMap.put("id", bug_id);
							commentaddMap.put("comment", cmnt);

							if (Utils.connectivity(BugzillaCommentBugActivity.this)) {
								// executeOnExecutor with THREAD_POOL_EXECUTOR needs API 11, so
								// older versions fall back to plain execute(); the same split is
								// used wherever a task starts.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new BugAddCommentData(
											send_url + "/xmlrpc.cgi",
											commentaddMap)
											.executeOnExecutor(
													AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new BugAddCommentData(
											send_url + "/xmlrpc.cgi",
											commentaddMap).execute();
								}
							} else {
								Toast.makeText(BugzillaCommentBugActivity.this.getBaseContext(),
										"Please connect to working internet connection.",
										Toast.LENGTH_SHORT).show();
							}

						}

					}
				});
				// Cancel dismisses without a server call; the typed text is lost because the next
				// tap builds a new dialog.
				dialog_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					@SuppressLint("NewApi")
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
				dialog.show();
			}
		});

		AdRequest adRequest = new AdRequest();
		AdView adView = (AdView) findViewById(R.id.adMob);
		adView.loadAd(adRequest);

		TextView title_main = (TextView) findViewById(R.id.title_cmt);
		bug_cmt_txt = (TextView) findViewById(R.id.bug_cmt_txt);

		back_bug_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
		ImageView back_bug_main_icon = (ImageView) findViewById(R.id.back_bug_cmt_icon);
		back_bug_main_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/comicbd.ttf");
		title_main.setTypeface(type);
		title_main.setText("Comments");

		// The app's versionCode is passed to DatabaseHelper; db is assigned only when the package
		// lookup succeeds, and the queries below need it.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			db = (new DatabaseHelper(this, pInfo.versionCode))
					.getWritableDatabase();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		i = getIntent();

		// Without a bug_id extra, bug_id stays 0 and that value is what the later calls send.
		if (i.hasExtra("bug_id"))
			bug_id = i.getIntExtra("bug_id", 0);

		// Every row is walked and each overwrites the previous values, so the last row returned
		// supplies send_name and send_url; with no rows both stay empty.
		Cursor url_cursor = db.rawQuery("SELECT name,url FROM bugzilla_url ", null);

		if (url_cursor != null && url_cursor.moveToFirst()) {
			do {
				send_name = url_cursor.getString(url_cursor.getColumnIndex("name"));
				send_url = url_cursor.getString(url_cursor.getColumnIndex("url"));
			} while (url_cursor.moveToNext());
		}
		url_cursor.close();
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent ide = new Intent(BugzillaCommentBugActivity.this,
						BugzillaEditBugActivity.class);
				ide.putExtra("bug_id", bug_id);
				ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ide);

			}
		});

		// The edit icon appears only when the launching intent carries a "My" extra; its value is
		// not read.
		if (i.hasExtra("My")) {
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}

		String url = send_url + "/xmlrpc.cgi";

		uri = URI.create(url);
		client = new XMLRPCClient(uri);
		gson = new Gson();

		String password = "";
		// The password is matched on both the login name and the base URL chosen above.
		String selectQuery = "SELECT password FROM total_urls WHERE authenticate_username = ? AND urls = ?";

		Cursor c = db.rawQuery(selectQuery, new String[] { send_name, send_url });

		// the last matching row wins
		if (c != null && c.moveToFirst()) {
			do {
				password = (c.getString(c.getColumnIndex("password")));

			} while (c.moveToNext());
		}
		c.close();
		// User.login parameters; LoginData treats a reply holding an "id" key as success.
		Map loginMap = new HashMap<String, Object>();
		loginMap.put("login", send_name);
		loginMap.put("password", password);

		// The comments and details load only through this login, so with no connection the screen
		// keeps its progress layout and an empty list.
		if (Utils.connectivity(this)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new LoginData(send_url + "/xmlrpc.cgi", loginMap)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new LoginData(send_url + "/xmlrpc.cgi", loginMap).execute();
			}
		} else {
			Toast.makeText(getBaseContext(),
					"Please connect to working internet connection.", Toast.LENGTH_SHORT)
					.show();
		}

		mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		bug_main_lay = (LinearLayout) findViewById(R.id.main_comment_lay);
		cmt_btn_lay = (LinearLayout) findViewById(R.id.cmt_btn_lay);

		// The arrow icon follows the drawer: info_arrow while open, info_arrow1 while closed.
		info_bug_cmt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!mDrawer.isOpened()) {
					mDrawer.animateOpen();
					info_bug_cmt.setImageResource(R.drawable.info_arrow);

				} else {
					mDrawer.animateClose();
					info_bug_cmt.setImageResource(R.drawable.info_arrow1);

				}

			}
		});
		bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.bedge_grunge);

		BitmapDrawable bmpDr1 = new BitmapDrawable(bmp);

		bmpDr1.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bug_main_lay.setBackgroundDrawable(bmpDr1);
		comment = new ArrayList<Comments>();
		comment_list = (ListView) findViewById(R.id.comment_list);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		float density = dm.density;
		// Pixel height divided by density gives dp; for example 1920 px at density 2.0 gives 960.
		heightDp = height / density;
		Log.v("heightDp--", "" + heightDp);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDrawer
				.getLayoutParams();
		// Above 1000 the margin is heightDp / 2.5 truncated (1280 gives 512), from 800 to 1000 it
		// is heightDp / 7 (960 gives 137), and below 800 it is a fixed 30; the number is passed
		// straight to setMargins.
		if (heightDp > 1000) {
			int bottom_margin = (int) (heightDp / 2.5);

			layoutParams.setMargins(0, 0, 0, bottom_margin);
			mDrawer.setLayoutParams(layoutParams); // causes layout update
		} else if (heightDp >= 800) {
			int bottom_margin = (int) (heightDp / 7);

			layoutParams.setMargins(0, 0, 0, bottom_margin);
			mDrawer.setLayoutParams(layoutParams); // causes layout update
		} else {
			layoutParams.setMargins(0, 0, 0, 30);
			mDrawer.setLayoutParams(layoutParams); // causes layout update
		}
	}

	/**
	 * db is only queried in onCreate, so closing it here leaves the network tasks unaffected.
	 */
	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}

	/**
	 * Back only finishes, the same as both back icons.
	 */
	public void onBackPressed() {

		finish();
	}

	@SuppressLint("NewApi")
	public class LoginData extends AsyncTask<String, Void, JSONObject> {

		String url;
		int total_length, current_length;
		Map inputMap;

		public LoginData(String url, Map inputMap) {
			this.url = url;
			this.inputMap = inputMap;
		}

		protected void onPreExecute() {
			pDialog = ProgressDialog.show(BugzillaCommentBugActivity.this, "Loading",
					"Please wait...", true);

		}

		@SuppressWarnings("unused")
		protected JSONObject doInBackground(final String... args) {
			JSONObject jObjOut = null;

			try {
				Object loginResult = client.callEx("User.login",
						new Object[] { inputMap });
				String loginjson = gson.toJson(loginResult);
				jObjOut = new JSONObject(loginjson);

			} catch (XMLRPCException e2) {
				e2.printStackTrace();
				try {
					jObjOut = new JSONObject(
							"{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
				try {
					jObjOut = new JSONObject(
							"{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return jObjOut;

		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(final JSONObject jObjOut) {
			// Dismissed before any branch so the spinner never outlives the task.
			if (pDialog.isShowing())
				pDialog.dismiss();
			JSONObject json = jObjOut;

			if (json.has("exception_Error")) {

				// The error text is the static XMLRPCClient.faultString; when it is blank after
				// trimming, a generic toast is shown instead.
				if (XMLRPCClient.faultString.trim().equals("")) {
					Toast.makeText(BugzillaCommentBugActivity.this.getBaseContext(),
							"Error occured.Please check the details.",
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(
							BugzillaCommentBugActivity.this.getBaseContext(),
							XMLRPCClient.faultString.trim(),
							Toast.LENGTH_SHORT).show();
				}
			} else {

				if (json.has("id")) {

					Map commentMap = new HashMap<String, Object>();
					// Bug.comments takes an array of ids, here a one-element array holding bug_id.
					Integer[] id_array = { bug_id };
					commentMap.put("ids", id_array);
					if (Utils.connectivity(BugzillaCommentBugActivity.this)) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new BugCommentData(send_url + "/xmlrpc.cgi",
									commentMap)
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new BugCommentData(send_url + "/xmlrpc.cgi",
									commentMap).execute();
						}
					} else {
						Toast.makeText(BugzillaCommentBugActivity.this.getBaseContext(),
								"Please connect to working internet connection.",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(BugzillaCommentBugActivity.this.getBaseContext(),
							"Error Occured. Please try again",
							Toast.LENGTH_SHORT).show();

				}

			}
		}

	}

	@SuppressLint("NewApi")
	public class BugDetailData extends AsyncTask<String, Void, JSONObject> {

		String url;
		Map inputMap;

		public BugDetailData(String url, Map inputMap) {
			this.url = url;
			this.inputMap = inputMap;
		}

		/**
		 * No spinner is shown; the progress layout set in onCreate stays visible until the reply
		 * arrives.
		 */
		protected void onPreExecute() {

		}

		@SuppressWarnings("unused")
		protected JSONObject doInBackground(final String... args) {
			JSONObject jObjOut = null;

			try {
				Object bugResult = client.callEx("Bug.get",
						new Object[] { inputMap });
				String bugjson = gson.toJson(bugResult);
				jObjOut = new JSONObject(bugjson);

			} catch (XMLRPCException e2) {
				e2.printStackTrace();
				try {
					jObjOut = new JSONObject(
							"{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
				try {
					jObjOut = new JSONObject(
							"{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return jObjOut;

		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(final JSONObject jObjOut) {
			if (pDialog.isShowing())
				pDialog.dismiss();

			JSONObject json = jObjOut;
			try {

				if (json.has("exception_Error")) {

					if (XMLRPCClient.faultString.trim().equals("")) {
						Toast.makeText(BugzillaCommentBugActivity.this.getBaseContext(),
								"Error occured.Please check the details.",
								Toast.LENGTH_SHORT).show();

					} else {
						alert.showAlertDialog(
								BugzillaCommentBugActivity.this,
								"Error",
								XMLRPCClient.faultString.trim(),
								false);
					}
				} else {

					if (json.has("bugs")) {
						JSONArray bugsArray = json.getJSONArray("bugs");
						// Only the first entry of "bugs" is read, since one id was requested; an
						// empty array throws a JSONException, caught below, which leaves the
						// progress layout showing.
						JSONObject js = bugsArray.getJSONObject(0);
						String bugid = "", summary = "", product = "", component = "", version = "", bugstatus = "", repoter = "", assigned_to = "", severity = "", rep_platform = "", op_sys = "", creation_ts = "", change_ts = "";
						if (js.has("id"))
							bugid = js.getString("id").trim();
						if (js.has("summary"))
							summary = js.getString("summary").trim();
						if (js.has("product"))
							product = js.getString("product").trim();
						if (js.has("component"))
							component = js.getString("component").trim();
						if (js.has("version"))
							version = js.getString("version").trim();
						if (js.has("status"))
							bugstatus = js.getString("status").trim();
						if (js.has("reporter"))
							repoter = js.getString("reporter").trim();
						// Checked after "reporter", so "creator" wins when both are present;
						// "platform" likewise overrides "rep_platform".
						if (js.has("creator"))
							repoter = js.getString("creator").trim();
						if (js.has("assigned_to"))
							assigned_to = js.getString("assigned_to").trim();
						if (js.has("severity"))
							severity = js.getString("severity").trim();
						if (js.has("rep_platform"))
							rep_platform = js.getString("rep_platform").trim();
						if (js.has("platform"))
							rep_platform = js.getString("platform").trim();
						if (js.has("op_sys"))
							op_sys = js.getString("op_sys").trim();
						if (js.has("creation_time"))
							creation_ts = js.getString("creation_time").trim();
						if (js.has("last_change_time"))
							change_ts = js.getString("last_change_time").trim();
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
						// The content replaces the progress layout only on a successful reply;
						// every error path leaves the progress layout showing.
						progress_indu_lay.setVisibility(View.GONE);
						indu_con_lay.setVisibility(View.VISIBLE);
						bug_id_sum_txt.setText("Bug " + bugid + " - " + summary);
						product_txt.setText(product);
						component_txt.setText(component);
						creator_txt.setText(repoter);
						assigned_to_txt.setText(assigned_to);
						status_txt.setText(bugstatus);
						severity_txt.setText(severity);
						platform_txt.setText(rep_platform);
						op_sys_txt.setText(op_sys);
						version_txt.setText(version);
						cr_time_txt.setText("Creation : " + creation_ts);
						lc_time_txt.setText("Modified : " + change_ts);

					} else {
						Toast.makeText(BugzillaCommentBugActivity.this.getBaseContext(),
								"Error Occured. Please try again",
								Toast.LENGTH_SHORT).show();

					}

				}

			} catch (JSONException e) {
				if (pDialog.isShowing())
					pDialog.dismiss();
				e.printStackTrace();
			}

		}

	}

	@SuppressLint("NewApi")
	public class BugCommentData extends AsyncTask<String, Void, JSONObject> {

		String url;
		Map inputMap;

		public BugCommentData(String url, Map inputMap) {
			this.url = url;
			this.inputMap = inputMap;
		}

		protected void onPreExecute() {
			pDialog = ProgressDialog.show(BugzillaCommentBugActivity.this,
					"Fetching Details..", "Please wait...", true);

		}

		@SuppressWarnings("unused")
		protected JSONObject doInBackground(final String... args) {
			JSONObject jObjOut = null;

			try {
				Object bugResult = client.callEx("Bug.comments",
						new Object[] { inputMap });
				String bugjson = gson.toJson(bugResult);
				jObjOut = new JSONObject(bugjson);

			} catch (XMLRPCException e2) {
				e2.printStackTrace();
				try {
					jObjOut = new JSONObject(
							"{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
				try {
					jObjOut = new JSONObject(
							"{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return jObjOut;

		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(final JSONObject jObjOut) {
			if (pDialog.isShowing())
				pDialog.dismiss();
			JSONObject json = jObjOut;
			Log.v("URL  Res- - - -", "" + json);

			try {
				if (json.has("exception_Error")) {

					// On failure the add-comment layout and info arrow are hidden, so neither
					// adding a comment nor opening the drawer is offered.
					cmt_btn_lay.setVisibility(View.GONE);
					info_bug_cmt.setVisibility(View.GONE);
					if (XMLRPCClient.faultString.trim().equals("")) {
						Toast.makeText(BugzillaCommentBugActivity.this.getBaseContext(),
								"Error occured.Please check the details.",
								Toast.LENGTH_SHORT).show();

					} else {
						alert.showAlertDialog(
								BugzillaCommentBugActivity.this,
								"Error",
								XMLRPCClient.faultString.trim(),
								false);
					}
				} else {
					if (json.has("bugs")) {
						// The reply nests comments as bugs, then an object keyed by the bug id as
						// text, then a comments array; for bug_id 42 the key is "42", and a
						// missing key throws into the catch below, which also skips the details
						// load.
						JSONObject bugsobject1 = json.getJSONObject("bugs");
						JSONObject bugObject = bugsobject1.getJSONObject(bug_id + "");
						JSONArray commentsArray = bugObject.getJSONArray("comments");
						// An empty array changes neither the list nor the empty-text visibility,
						// but the details load below still runs.
						if (commentsArray.length() > 0) {
							for (int j = 0; j < commentsArray.length(); j++) {
								JSONObject js = commentsArray.getJSONObject(j);
								String author = null, text = null, time = null;
								int comment_ids = 0;
								// getString and getInt throw when author, text, time or id is
								// missing, which ends the loop and skips the details load through
								// the catch.
								author = js.getString("author").trim();
								text = js.getString("text").trim();
								time = js.getString("time").trim();
								comment_ids = js.getInt("id");
								// empty comments are skipped
								if (text.equals("") || text.length() <= 0
										|| text == null) {

								} else {
									Comments cmmnt = new Comments(text,
											author, time, comment_ids);

									comment.add(cmmnt);
								}
							}

							// The list shows only if at least one non-blank comment was kept;
							// otherwise the empty-text view takes its place.
							if (comment.size() > 0) {
								bug_cmt_txt.setVisibility(View.GONE);
								comment_list.setVisibility(View.VISIBLE);
								adapter1 = new ItemAdapter();
								comment_list.setAdapter(adapter1);
							} else {
								bug_cmt_txt.setVisibility(View.VISIBLE);
								comment_list.setVisibility(View.GONE);

							}
						}

						// once the comments are in, load the bug details
						Map bugMap = new HashMap<String, Object>();
						Integer[] id_array = { bug_id };
						bugMap.put("ids", id_array);
						if (Utils.connectivity(BugzillaCommentBugActivity.this)) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								new BugDetailData(send_url + "/xmlrpc.cgi", bugMap)
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								new BugDetailData(send_url + "/xmlrpc.cgi", bugMap)
										.execute();
							}
						} else {
							Toast.makeText(BugzillaCommentBugActivity.this.getBaseContext(),
									"Please connect to working internet connection.",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(BugzillaCommentBugActivity.this.getBaseContext(),
								"Error Occured. Please try again",
								Toast.LENGTH_SHORT).show();
					}

				}

			} catch (JSONException e) {
				if (pDialog.isShowing())
					pDialog.dismiss();
				e.printStackTrace();
			}

		}

	}

	@SuppressLint("NewApi")
	public class BugAddCommentData extends AsyncTask<String, Void, JSONObject> {

		String url;
		Map inputMap;

		public BugAddCommentData(String url, Map inputMap) {
			this.url = url;
			this.inputMap = inputMap;
		}

		protected void onPreExecute() {
			pDialog = ProgressDialog.show(BugzillaCommentBugActivity.this,
					"Adding..", "Please wait...", true);

		}

		@SuppressWarnings("unused")
		protected JSONObject doInBackground(final String... args) {
			JSONObject jObjOut = null;

			try {
				Object bugResult = client.callEx("Bug.add_comment",
						new Object[] { inputMap });
				String bugjson = gson.toJson(bugResult);
				jObjOut = new JSONObject(bugjson);

			} catch (XMLRPCException e2) {
				e2.printStackTrace();
				try {
					jObjOut = new JSONObject(
							"{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
				try {
					jObjOut = new JSONObject(
							"{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return jObjOut;

		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(final JSONObject jObjOut) {
			if (pDialog.isShowing())
				pDialog.dismiss();

			JSONObject json = jObjOut;
			Log.v("URL  Res- - - -", "" + json);
			if (json.has("exception_Error")) {

				if (XMLRPCClient.faultString.trim().equals("")) {
					Toast.makeText(BugzillaCommentBugActivity.this.getBaseContext(),
							"Error occured.Please check the details.",
							Toast.LENGTH_SHORT).show();

				} else {
					alert.showAlertDialog(BugzillaCommentBugActivity.this, "Error",
							XMLRPCClient.faultString.trim(), false);

				}
			} else {
				Toast.makeText(BugzillaCommentBugActivity.this.getBaseContext(),
						"Added successfully.", Toast.LENGTH_SHORT).show();
				// On success, the add dialog is closed and this screen is relaunched with
				// CLEAR_TOP so the new comment is fetched again from the server.
				dialog.dismiss();
				Intent ide = new Intent(BugzillaCommentBugActivity.this,
						BugzillaCommentBugActivity.class);
				// The new intent carries bug_id only if the original had the extra, so a screen
				// opened without one is reopened without one.
				if (i.hasExtra("bug_id")) {
					ide.putExtra("bug_id", bug_id);
				}

				ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ide);

			}

		}

	}

	/** Holds one comment: its text, author, time and numeric comment id. */
	public class Comments {

		String comment;
		/**
		 * Holds the comment's author, read from the "author" field of the Bug.comments reply.
		 */
		String email;
		int id;
		String date;

		public Comments(String comment, String email, String date, int id) {

			this.comment = comment;
			this.email = email;
			this.date = date;
			this.id = id;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public String getComment() {
			return comment;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getEmail() {
			return email;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getDate() {
			return date;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

	}

	/**
	 * Binds the comment list to commentitem1 rows: text, author, time and "#" plus the id, with
	 * alternating row backgrounds.
	 */
	class ItemAdapter extends BaseAdapter {

		/**
		 * Taken once when the adapter is created, from the activity's system services.
		 */
		final LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		public ItemAdapter() {

		}

		public int getCount() {
			return comment.size();

		}

		public Object getItem(int position) {
			// Returns the position itself as the item, not the Comments entry; code wanting the
			// comment must index comment.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the
			// convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.commentitem1,
						parent, false);

				// Creates a ViewHolder and stores references to the children
				// views we want to bind data to.
				holder = new ViewHolder();
				holder.comment_text = (TextView) convertView.findViewById(R.id.comment_cmt_text);
				holder.email_text = (TextView) convertView
						.findViewById(R.id.email_cmt_text);
				holder.date_text = (TextView) convertView.findViewById(R.id.date_cmt_text);
				holder.id_text = (TextView) convertView.findViewById(R.id.id_cmt_text);
				holder.item_lay = (LinearLayout) convertView.findViewById(R.id.cmnt_item_lay);
						

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.

			Comments cmt = comment.get(position);
			holder.comment_text.setText(cmt.getComment());
			holder.email_text.setText(cmt.getEmail());
			holder.date_text.setText(cmt.getDate());
			// An id of 17 shows as "#17".
			holder.id_text.setText("#" + cmt.getId());
			// Odd rows (1, 3, ...) get the tiled small grunge bitmap, decoded again on each bind;
			// even rows get gray at alpha 45 of 255, about 18% opaque.
			if (position % 2 == 1) {

				Bitmap bmp1 = BitmapFactory.decodeResource(getResources(),
						R.drawable.bedge_grunge_small);

				BitmapDrawable bmpDr2 = new BitmapDrawable(bmp1);

				bmpDr2.setTileModeXY(Shader.TileMode.REPEAT,
						Shader.TileMode.REPEAT);
				holder.item_lay.setBackgroundDrawable(bmpDr2);
			} else {
				holder.item_lay.setBackgroundColor(Color.argb(45, 61, 61, 61));

			}
			return convertView;
		}

		private class ViewHolder {
			public TextView comment_text;
			public TextView email_text;
			public TextView date_text;
			public TextView id_text;
			public LinearLayout item_lay;
		}

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDrawer
				.getLayoutParams();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutParams.setMargins(0, 0, 0, 15);
			mDrawer.setLayoutParams(layoutParams); // causes layout update
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			if (heightDp > 1000) {
				int bottom_margin = (int) (heightDp / 2.5);

				layoutParams.setMargins(0, 0, 0, bottom_margin);
				mDrawer.setLayoutParams(layoutParams); // causes layout update
			} else if (heightDp >= 800) {
				int bottom_margin = (int) (heightDp / 7);

				layoutParams.setMargins(0, 0, 0, bottom_margin);
				mDrawer.setLayoutParams(layoutParams); // causes layout update
			} else {
				layoutParams.setMargins(0, 0, 0, 30);
				mDrawer.setLayoutParams(layoutParams); // causes layout update
			}

		}
	}

}

/*
 * Adds a server entry after checking the entered details against the server's XML-RPC API, then
 * stores the account in the local SQLite table total_urls. The submit click checks the fields and
 * looks for a duplicate, then builds one shared XMLRPCClient. It starts a chain of three
 * background tasks: LoginData calls User.login, VersionData calls Bugzilla.version, and DetailData
 * calls User.get. Each task's onPostExecute starts the next step only on success, so the steps
 * always run in that order. Activity fields carry the entered values, login id and version from
 * the click handler through to the final insert.
 */
package com.torronex.bugzillaclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.gson.Gson;
import com.torronex.bugzillaclient.assist.AlertDialogManager;
import com.torronex.bugzillaclient.assist.ConnectionDetector;
import com.torronex.bugzillaclient.assist.DatabaseHelper;
import com.xmlrpc.android.XMLRPCClient;
import com.xmlrpc.android.XMLRPCException;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared by the click handler and all three inner tasks, so the order in
 * which they are written matters.
 */
public class BugzillaAddUrlActivity extends Activity {
	ConnectionDetector cd;	
	Boolean isInternetPresent = false;
	AlertDialogManager alert = new AlertDialogManager();
	ProgressDialog pDialog;
	Gson gson;
	/**
	 * Set in the submit handler and read much later in DetailData.onPostExecute. version is set in
	 * VersionData before DetailData runs.
	 */
	String usrname, usrpass, srvrname, srvrurl, version;
	/**
	 * User id returned by User.login. VersionData copies it into the User.get request.
	 */
	int id;
	/**
	 * Filled once in onCreate and matched by exact string equality. A reply of "3.4rc1" is
	 * rejected, while "3.4" or any string not in the list is accepted.
	 */
	ArrayList<String> unsupported_versions = new ArrayList<String>();
	/**
	 * Created anew on each valid submit. The same instance then serves the login, version and user
	 * calls.
	 */
	private XMLRPCClient client;
	private URI uri;
	/**
	 * Reused for both decoded background images. Only the last decode stays referenced.
	 */
	Bitmap bmp;
	/**
	 * Opened in onCreate and closed in onDestroy. It is only assigned when the package lookup
	 * succeeds.
	 */
	private SQLiteDatabase db;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the soft keyboard hidden when the screen opens, until a field is tapped.
		this.getWindow().setSoftInputMode(
				   WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.bugzilla_addurl_activity);
		LinearLayout add_main_lay = (LinearLayout) findViewById(R.id.add_main_lay);
		bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.bedge_grunge);
		BitmapDrawable bdrawable = new BitmapDrawable(bmp);
		// REPEAT on both axes tiles the bitmap across the whole layout instead of stretching it.
		bdrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		add_main_lay.setBackgroundDrawable(bdrawable);
		RelativeLayout re_lay_addurl = (RelativeLayout) findViewById(R.id.re_lay_addurl);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.head_pt1);
		BitmapDrawable bdrawable_head = new BitmapDrawable(bmp);
		bdrawable_head.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		re_lay_addurl.setBackgroundDrawable(bdrawable_head);
		final ImageView back_bug_main = (ImageView) findViewById(R.id.back_bug_addurl);
		TextView title_main = (TextView) findViewById(R.id.title_addurl);
		// Both the back arrow and its icon close this screen with no result, going back to
		// whatever started it.
		back_bug_main.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ImageView back_bug_main_icon = (ImageView) findViewById(R.id.back_bug_addurl_icon);
		back_bug_main_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        // The font is loaded from the APK assets and only applied to the title.
        Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/comicbd.ttf");
        title_main.setTypeface(type);
        title_main.setText("Add Server");
        PackageInfo pInfo = null;
        try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// The helper is built with the installed versionCode taken from the package info
			// above.
			DatabaseHelper mDbHelper = new DatabaseHelper(this, pInfo.versionCode);
			db = mDbHelper.getWritableDatabase();
		} catch (PackageManager.NameNotFoundException e2) {
			
			e2.printStackTrace();
		}
        AdRequest adRequest = new AdRequest();
        AdView adView = (AdView) this.findViewById(R.id.adMob);
        adView.loadAd(adRequest);
        // Exact version strings that are turned away. Adding a new entry here is the only change
        // needed to block another release.
        unsupported_versions.add("2.0");
        unsupported_versions.add("2.2");
        unsupported_versions.add("2.4");
        unsupported_versions.add("2.6");
        unsupported_versions.add("2.8");
        unsupported_versions.add("2.10");
        unsupported_versions.add("2.12");
        unsupported_versions.add("2.14");
        unsupported_versions.add("2.14.1");
        unsupported_versions.add("2.14.2");
        unsupported_versions.add("2.14.3");
        unsupported_versions.add("2.14.4");
        unsupported_versions.add("2.14.5");
        unsupported_versions.add("2.16rc1");
        unsupported_versions.add("2.16rc2");
        unsupported_versions.add("2.16");
        unsupported_versions.add("2.16.1");
        unsupported_versions.add("2.16.2");
        unsupported_versions.add("2.16.3");
        unsupported_versions.add("2.16.4");
        unsupported_versions.add("2.16.5");
        unsupported_versions.add("2.16.6");
        unsupported_versions.add("2.16.7");
        unsupported_versions.add("2.16.8");
        unsupported_versions.add("2.16.9");
        unsupported_versions.add("2.16.10");
        unsupported_versions.add("2.16.11");
        unsupported_versions.add("2.17");
        unsupported_versions.add("2.17.1");
        unsupported_versions.add("2.17.2");
        unsupported_versions.add("2.17.3");
        unsupported_versions.add("2.17.4");
        unsupported_versions.add("2.17.5");
        unsupported_versions.add("2.17.6");
        unsupported_versions.add("2.17.7");
        unsupported_versions.add("2.18rc1");
        unsupported_versions.add("2.18rc2");
        unsupported_versions.add("2.18rc3");
        unsupported_versions.add("2.18");
        unsupported_versions.add("2.18.1");
        unsupported_versions.add("2.18.2");
        unsupported_versions.add("2.18.3");
        unsupported_versions.add("2.18.4");
        unsupported_versions.add("2.18.5");
        unsupported_versions.add("2.18.6");
        unsupported_versions.add("2.18.6+");
        unsupported_versions.add("2.19");
        unsupported_versions.add("2.19.1");
        unsupported_versions.add("2.19.2");
        unsupported_versions.add("2.19.3");
        unsupported_versions.add("2.20rc1");
        unsupported_versions.add("2.20rc2");
        unsupported_versions.add("2.20");
        unsupported_versions.add("2.20.1");
        unsupported_versions.add("2.20.2");
        unsupported_versions.add("2.20.3");
        unsupported_versions.add("2.20.4");
        unsupported_versions.add("2.20.5");
        unsupported_versions.add("2.20.6");
        unsupported_versions.add("2.20.7");
        unsupported_versions.add("2.21");
        unsupported_versions.add("2.21.1");
        unsupported_versions.add("2.22rc1");
        unsupported_versions.add("2.22");
        unsupported_versions.add("2.22.1");
        unsupported_versions.add("2.22.2");
        unsupported_versions.add("2.22.3");
        unsupported_versions.add("2.22.4");
        unsupported_versions.add("2.22.5");
        unsupported_versions.add("2.22.6");
        unsupported_versions.add("2.22.7");
        unsupported_versions.add("2.23");
        unsupported_versions.add("2.23.1");
        unsupported_versions.add("2.23.2");
        unsupported_versions.add("2.23.3");
        unsupported_versions.add("2.23.4");
        unsupported_versions.add("3.0rc1");
        unsupported_versions.add("3.0");
        unsupported_versions.add("3.0.1");
        unsupported_versions.add("3.0.2");
        unsupported_versions.add("3.0.3");
        unsupported_versions.add("3.0.4");
        unsupported_versions.add("3.0.5");
        unsupported_versions.add("3.0.6");
        unsupported_versions.add("3.0.7");
        unsupported_versions.add("3.0.8");
        unsupported_versions.add("3.0.9");
        unsupported_versions.add("3.0.10");
        unsupported_versions.add("3.0.11");
        unsupported_versions.add("3.0.11+");
        unsupported_versions.add("3.1");
        unsupported_versions.add("3.1.1");
        unsupported_versions.add("3.1.2");
        unsupported_versions.add("3.1.3");
        unsupported_versions.add("3.1.4");
        unsupported_versions.add("3.2rc1");
        unsupported_versions.add("3.2rc2");
        unsupported_versions.add("3.2");
        unsupported_versions.add("3.2.1");
        unsupported_versions.add("3.2.2");
        unsupported_versions.add("3.2.3");
        unsupported_versions.add("3.2.4");
        unsupported_versions.add("3.2.5");
        unsupported_versions.add("3.2.6");
        unsupported_versions.add("3.2.7");
        unsupported_versions.add("3.2.8");
        unsupported_versions.add("3.2.9");
        unsupported_versions.add("3.2.10");
        unsupported_versions.add("3.2.10+");
        unsupported_versions.add("3.3.1");
        unsupported_versions.add("3.3.2");
        unsupported_versions.add("3.3.3");
        unsupported_versions.add("3.3.4");
        unsupported_versions.add("3.4rc1");
        // Declared final so the anonymous listeners below can capture them.
        final EditText srvr_name_edit = (EditText) findViewById(R.id.srvr_name_edit);
        
        final EditText srvr_url_edit = (EditText) findViewById(R.id.srvr_url_edit);
        final EditText usr_name_edit = (EditText) findViewById(R.id.usr_name_edit);
        final EditText usr_pass_edit = (EditText) findViewById(R.id.usr_pass_edit);
        
        // The IME "Next" action moves focus from name to URL, then to user name, then to password.
        // Any other action returns false so the default handling still runs.
        srvr_name_edit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
        		boolean handled = false;
                switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT:
                	srvr_url_edit.requestFocus();
                    handled = true;
                    break;
                }
                return handled;
            }
        });
        srvr_url_edit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
        		boolean handled = false;
                switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT:
                	usr_name_edit.requestFocus();
                    handled = true;
                    break;
                }
                return handled;
            }
        });
        usr_name_edit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
        		boolean handled = false;
                switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT:
                	usr_pass_edit.requestFocus();
                    handled = true;
                    break;
                }
                return handled;
            }
        });
		TextView submit_server = (TextView) findViewById(R.id.submit_txt);
		// Validates the input and checks for a duplicate before any network work starts. Each
		// failure ends with a toast and does not create a client.
		submit_server.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				srvrname = srvr_name_edit.getText().toString().trim();
				// Every space is removed, not just the edges. For example, "bugs .example" becomes
				// "bugs.example".
				srvrurl = srvr_url_edit.getText().toString().replaceAll(" ", "").trim();
				usrname = usr_name_edit.getText().toString().trim();
				// The password is trimmed too, so leading or trailing spaces typed into it are
				// dropped.
				usrpass = usr_pass_edit.getText().toString().trim();
        		// All four values must be non-empty after trimming. A field that holds only spaces
        		// counts as empty.
        		if ((srvrname.length() > 0) && (srvrurl.length() > 0) && (usrname.length() > 0) && (usrpass.length() > 0)) {
        			int total = 0;
        			// A duplicate means the same URL together with the same login name. The same
        			// URL with a different user name is allowed.
        			Cursor c = db.rawQuery("SELECT count(*) FROM total_urls WHERE urls = ? AND authenticate_username = ?", new String[] { srvrurl, usrname });
    	        	if (c != null && c.moveToFirst()) {
    	                do {
    	                	// The column is looked up by its expression text "count(*)". The
    	                	// aggregate returns exactly one row, so the loop body runs once.
    	                	total = c.getInt(c.getColumnIndex("count(*)"));                   	
    	                } while (c.moveToNext());
    	        	}
    	        	c.close();
    	        	// A count of 0 means no matching row exists, so adding may go on.
    	        	if (total == 0) {
    	        	try {
    	        		// The endpoint path is appended to the typed URL as it stands. A trailing
    	        		// slash in the input gives a double slash before xmlrpc.cgi.
    	        		uri = URI.create(srvrurl+"/xmlrpc.cgi");
    	        	} catch (IllegalArgumentException e) {
    	        		// URI.create throws IllegalArgumentException for syntax it cannot parse,
    	        		// for example a '|' character. The handler then stops without starting a
    	        		// request.
    	        		Toast.makeText(getBaseContext(), "Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
    	        		return;
    	        	}
    	        	client = new XMLRPCClient(uri);
    	        	// Sent as the single struct parameter of User.login, with keys login and
    	        	// password.
    	        	Map loginMap = new HashMap();
					loginMap.put("login", usrname);
					loginMap.put("password", usrpass);
					 if (com.torronex.bugzillaclient.assist.Utils.connectivity(BugzillaAddUrlActivity.this)) {
				        	
				        	 // From Honeycomb on, execute() runs tasks one at a time on a serial
				        	 // executor, so the pool executor is chosen there. The one-element
				        	 // String array is never read by doInBackground.
				        	 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				        	 new LoginData(srvrurl+"/xmlrpc.cgi", loginMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]); 
				        	 else
				        		 new LoginData(srvrurl+"/xmlrpc.cgi", loginMap).execute(new String[1]);	        	 
				          } else {
				        	  Toast.makeText(getBaseContext(), "Please connect to working internet connection.", Toast.LENGTH_SHORT).show(); 
				          }
    	        	} else {
    	        		// Shown when the count query found at least one matching row.
    	        		Toast.makeText(getBaseContext(), "Given Server URL and Username already exists. Please change.", Toast.LENGTH_SHORT).show();
    	        	}
				} else {
					Toast.makeText(getBaseContext(), "Please fill all the fields.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * First step of the chain. On a reply with an id it starts VersionData; otherwise the chain
	 * stops here.
	 */
	@SuppressLint("NewApi") public class LoginData extends AsyncTask<String, Void, JSONObject> {

		String url;
		Map inputMap;

	    public LoginData(String url,Map inputMap) {
	    	this.url = url;
	    	this.inputMap = inputMap;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	    	
	        // pDialog is a single shared field. Only one task of the chain runs at a time, so each
	        // task shows and then dismisses its own dialog.
	        pDialog = ProgressDialog.show(BugzillaAddUrlActivity.this, "Authenticating", "Please wait...", true);
	    }

	    @Override
	    protected JSONObject doInBackground(String... args) {
	    	JSONObject jObjOut = null;	
	    	gson = new Gson();
			try {
				// Uses the shared client, not the url field. Gson turns the returned object into
				// JSON text so that org.json can query its keys.
				Object loginResult = client.callEx("User.login", new Object[] { inputMap });
				String loginjson = gson.toJson(loginResult);
				jObjOut = new JSONObject(loginjson);
			} catch (XMLRPCException e) {
				e.printStackTrace();				
				try {
					// On any failure, a sentinel object with the key exception_Error stands in for
					// the reply. onPostExecute looks for exactly this key.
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

	    @Override
	    protected void onPostExecute(JSONObject json) {
	    	// The dialog is dismissed before any outcome is reported, so toasts and alerts are not
	    	// hidden behind it.
	    	if(pDialog.isShowing()){
	            pDialog.dismiss();
	        }
	    	if (json.has("exception_Error")) {
	    		// The fault text is read from a static field on XMLRPCClient. An empty or blank
	    		// value gives a generic toast; otherwise the server's message is shown in a
	    		// dialog.
	    		if (XMLRPCClient.faultString.trim().equals("")) {
	    			Toast.makeText(getBaseContext(), "Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
	    		} else {
	    			alert.showAlertDialog(BugzillaAddUrlActivity.this, "Error", XMLRPCClient.faultString.trim(), false);
	    		}
	    	} else {
	    		// A reply without an id, or with one that getInt cannot read, does not move on to
	    		// the version check.
	    		if (json.has("id")) {
	    			try {
	    				id = json.getInt("id");
	    				if (com.torronex.bugzillaclient.assist.Utils.connectivity(BugzillaAddUrlActivity.this)) {
	    	            	
	    	            	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
	    	            	 	new VersionData(srvrurl+"/xmlrpc.cgi").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]); 
	    	            	else
	    	            		new VersionData(srvrurl+"/xmlrpc.cgi").execute(new String[1]);
	    	            } else {
	    	            	Toast.makeText(getBaseContext(), "Please connect to working internet connection.", Toast.LENGTH_SHORT).show(); 
	    	            }
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}
	    		} else {
	    			Toast.makeText(getBaseContext(), "Error Occured. Please try again", Toast.LENGTH_SHORT).show();
	    		}
	    	}
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate. A task that finishes after this point would find
		// the database closed.
		db.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() { 
		finish();
	}
	
	/**
	 * Second step of the chain. It checks the server version against unsupported_versions before
	 * the user lookup is allowed.
	 */
	@SuppressLint("NewApi") 
	public class VersionData extends AsyncTask<String, Void, JSONObject> {

		String url;

	    public VersionData(String url) {
	    	this.url = url;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	    	
	        pDialog = ProgressDialog.show(BugzillaAddUrlActivity.this, "Fetching Version", "Please wait...", true);
	    }

	    @Override
	    protected JSONObject doInBackground(String... args) {
	    	JSONObject jObjOut = null;	
	    	gson = new Gson();
			try {
				// Bugzilla.version takes no parameters. The reply is expected to hold a version
				// key.
				Object versionResult = client.call( "Bugzilla.version"); 
				String versionjson = gson.toJson(versionResult);
				jObjOut = new JSONObject(versionjson);
			} catch (XMLRPCException e) {
				e.printStackTrace();				
				try {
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

	    @Override
	    protected void onPostExecute(JSONObject json) {
	    	if(pDialog.isShowing()){
	            pDialog.dismiss();
	        }
	    	if (json.has("exception_Error")) {
	    		if (XMLRPCClient.faultString.trim().equals("")) {
	    			Toast.makeText(getBaseContext(), "Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
	    		} else {
	    			alert.showAlertDialog(BugzillaAddUrlActivity.this, "Error", XMLRPCClient.faultString.trim(), false);
	    		}
	    	} else {
	    		// If the reply has no version key, the dialog is dismissed and nothing else
	    		// happens.
	    		if (json.has("version")) {
	    			try {
						version = json.getString("version");
						// Exact match only. For example, "3.2.3" shows the info dialog and ends
						// the chain, while "3.4" goes on to DetailData.
						if (unsupported_versions.contains(version)) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									BugzillaAddUrlActivity.this);
							alertDialogBuilder.setTitle("Info!");
							alertDialogBuilder.setIcon(R.drawable.frgt_pswd);
							alertDialogBuilder
									.setMessage("PocketBugz does not support the bugzilla server version (" + version + "). Version >=3.4 is required.")
									.setCancelable(false).setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												@SuppressLint("NewApi") 
												public void onClick(
														DialogInterface dialog,
														int id) {
													// Only closes the dialog. The user stays on this
													// screen with the entered values still in place.
													dialog.cancel();
												}
											});
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						} else {
			        		Map detailMap = new HashMap();
							// Wraps the login id in a one-element array. An id of 42 gives the
							// request {"ids":[42]}.
							Integer id_array[] = {id};
							detailMap.put("ids",id_array);
							if (com.torronex.bugzillaclient.assist.Utils.connectivity(BugzillaAddUrlActivity.this)) {
				            	
				            	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				            	new DetailData(srvrurl+"/xmlrpc.cgi", detailMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]); 
				            	else
				            		new DetailData(srvrurl+"/xmlrpc.cgi", detailMap).execute(new String[1]);
				            } else {
				            	Toast.makeText(getBaseContext(), "Please connect to working internet connection.", Toast.LENGTH_SHORT).show(); 
				            }
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
	    		}
	    	}
		}
	}

	/**
	 * Last step of the chain. It fetches the logged-in user's record and writes the new server
	 * row.
	 */
	@SuppressLint("NewApi") public class DetailData extends AsyncTask<String, Void, JSONObject> {

		String url;
		Map inputMap;

	    public DetailData(String url,Map inputMap) {
	    	this.url = url;
	    	this.inputMap = inputMap;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	    	
	        pDialog = ProgressDialog.show(BugzillaAddUrlActivity.this, "Fetching Details", "Please wait...", true);
	    }

	    @Override
	    protected JSONObject doInBackground(String... args) {
	    	JSONObject jObjOut = null;	
	    	gson = new Gson();
			try {
				// User.get is called with the ids map built in VersionData. The reply is expected
				// to hold a users array.
				Object userResult = client.callEx( "User.get", new Object[] { inputMap }); 
				String userjson = gson.toJson(userResult);
				jObjOut = new JSONObject(userjson);
			} catch (XMLRPCException e) {
				e.printStackTrace();				
				try {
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

	    @Override
	    protected void onPostExecute(JSONObject json) {
	    	if(pDialog.isShowing()){
	            pDialog.dismiss();
	        }
	    	if (json.has("exception_Error")) {
	    		if (XMLRPCClient.faultString.trim().equals("")) {
	    			Toast.makeText(getBaseContext(), "Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
	    		} else {
	    			alert.showAlertDialog(BugzillaAddUrlActivity.this, "Error", XMLRPCClient.faultString.trim(), false);
	    		}
	    	} else {
	    		// A reply without users shows a generic error toast and stores nothing.
	    		if (json.has("users")) {
	    			try {
	    				// Each entry in users inserts its own row and starts the list screen. The
	    				// request asked for a single id.
	    				JSONArray detailsarray = json.getJSONArray("users");
	    				for(int i = 0; i<detailsarray.length(); i++ ){
	    					JSONObject job1 = detailsarray.getJSONObject(i);
							// getString throws if an entry has no email. The JSONException handler
							// then skips the rest of the entries.
							String email = job1.getString("email");
							// Bound parameters keep quotes in the entered values from breaking the
							// SQL.
							String insert_info = "INSERT INTO total_urls(names,urls,username,password,status,authenticate_username,version) VALUES " + "(?,?,?,?,?,?,?)";

							SQLiteStatement stmt = db.compileStatement(insert_info);
							stmt.bindString(1, srvrname);
							stmt.bindString(2, srvrurl);
							// The username column holds the server-reported email. The typed login
							// name goes into authenticate_username, and that column is what the
							// duplicate check queries.
							stmt.bindString(3, email);
							stmt.bindString(4, usrpass);
							// Every row written here has the status "success", since it is only
							// reached after all three calls returned the expected keys.
							stmt.bindString(5, "success");
							stmt.bindString(6, usrname);
							stmt.bindString(7, version);
							stmt.execute();
							// Closed right after execute because a new statement is compiled on
							// each pass of the loop.
							stmt.close();
							Toast.makeText(getBaseContext(), "Successfully added", Toast.LENGTH_SHORT).show();
							Intent ide = new Intent(BugzillaAddUrlActivity.this,BugzillaListUrlActivity.class);
							// If the list screen is already in the back stack, CLEAR_TOP finishes
							// the activities above it, this one included, so the list is shown
							// again with the new row.
							ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(ide);
	    				}
	    			} catch (JSONException e1) {
	    				e1.printStackTrace();
	    			}
	    		} else {
	    			Toast.makeText(getBaseContext(), "Error Occured. Please try again", Toast.LENGTH_SHORT).show();
	    		}
	    	}
		}
	}
}

/*
 * Lets a user file a new bug on the XML-RPC server stored in the local database, after logging in
 * and loading the products they can file against. onCreate reads the saved server name, URL and
 * version and, unless that version is in the blocked list, starts a chain of background tasks:
 * LoginData calls User.login, its success starts ProductGetData for the product ids, and that
 * starts ProductDetailData, which fills the product, component and version spinners. Choosing a
 * product refilters components and versions from flat lists keyed by product name, and choosing a
 * component fills the assignee field. Submit gathers the form into a map, and CreateBugData sends
 * it with Bug.create before opening BugzillaMyBugActivity. All tasks share one XMLRPCClient, one
 * Gson and the pDialog field, and they report failures through a synthetic exception_Error key
 * plus XMLRPCClient.faultString.
 */
package com.torronex.bugzillaclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.gson.Gson;
import com.torronex.bugzillaclient.assist.AlertDialogManager;
import com.torronex.bugzillaclient.assist.ConnectionDetector;
import com.torronex.bugzillaclient.assist.DatabaseHelper;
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

/**
 * Keeps all form and server state in fields so the anonymous listeners and the inner AsyncTask
 * classes can read and replace it. The tasks change spinners and lists only in onPostExecute,
 * which runs on the UI thread, and their background halves touch only client, gson and their own
 * input map.
 */
public class BugzillaCreateBugActivity extends Activity {
	LinearLayout create_bug_main_lay,con_lay,txt_lay,btn_lay;
	Bitmap bmp;
	private SQLiteDatabase db;
	/**
	 * Shared by every task: each onPreExecute stores a new dialog here, and the matching
	 * onPostExecute dismisses whatever it holds. The login, product-id and product-detail tasks
	 * each start the next one only after this dismissal, so that chain tracks one dialog at a
	 * time.
	 */
	ProgressDialog pDialog;
	Gson gson;
	JSONObject login_success;
	/**
	 * Boxed copy of the ids from Product.get_enterable_products, sent as the ids argument of
	 * Product.get.
	 */
	Integer id_array[];
	Spinner product_spinner,component_spinner,version_spinner;
	/**
	 * Free-text fields with suggestion lists: unlike the Spinners they accept any typed value, and
	 * submit asks the user to confirm any of them that are non-blank.
	 */
	AutoCompleteTextView op_spinner,platform_spinner,priority_spinner,severity_spinner,status_spinner;
	/**
	 * default_asini holds the assignee; it is overwritten with the component's default assignee
	 * whenever a product or component is selected, and the user may edit it before submit.
	 */
	EditText summary_edit,cc_edit,description_edit,default_asini;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	AlertDialogManager alert = new AlertDialogManager();
	ArrayAdapter component_adapter;
	/**
	 * product_list, version_list and component_list hold every product's data for the session,
	 * while the *_disp_list lists are rebuilt for the selected product only. comp_disp_list and
	 * assi_disp_list are parallel, so index i of one is the default assignee for index i of the
	 * other.
	 */
	ArrayList<String> product_list,comp_disp_list,version_disp_list,assi_disp_list,version_list,component_list;
	/**
	 * Filled from the last row of bugzilla_url in onCreate; with no rows all three keep their
	 * initial values.
	 */
	String send_name = "",send_url = "",version = "";
	/**
	 * Suggestion values for the free-text fields only; they are not enforced, and the typed text
	 * is sent as it is.
	 */
	String[] op_sys = {"All","Windows","MacOs","Linux","Windows XP","Other"};
	String[] priority = {"Highest","High","Normal","Low","Lowest","P1","P2","P3","P4","P5", "---"};
	String[] severity = {"blocker","critical","major","normal","medium","minor","trivial","enhancement"};
	String[] platform = {"All","PC","Macintosh","sun","PPC","SGI","HP","DEC","Other"};
	String[] status = {"UNCONFIRMED","CONFIRMED","IN_PROGRESS","NEW","ASSIGNED","REOPENED"};
	ArrayAdapter version_adapter;
	/**
	 * Server version strings that turn off bug creation; onCreate fills it and compares the stored
	 * version by exact string equality.
	 */
	ArrayList<String> unsupported_versions = new ArrayList<String>();

	/**
	 * Built once in onCreate from send_url, and used by all four tasks for their background calls.
	 */
	private XMLRPCClient client;
	private URI uri;


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);						
		// The title bar has to be removed before setContentView, because requestWindowFeature
		// throws once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the soft keyboard hidden when the screen opens, even though the summary field can
		// take focus.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.bugzilla_create_activity);

		create_bug_main_lay = (LinearLayout) findViewById(R.id.create_bug_main_lay);
		// Decodes the texture and sets REPEAT on both axes, so the image tiles across the layout
		// rather than being stretched to fill it.
		bmp = BitmapFactory.decodeResource(this.getResources(),R.drawable.bedge_grunge);
		BitmapDrawable bm1 = new BitmapDrawable(bmp);
		bm1.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		create_bug_main_lay.setBackgroundDrawable(bm1);

		RelativeLayout re_lay_crt = (RelativeLayout) findViewById(R.id.re_lay_crt);
		bmp = BitmapFactory.decodeResource(this.getResources(),R.drawable.head_pt1);
		BitmapDrawable bm = new BitmapDrawable(bmp);
		bm.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		re_lay_crt.setBackgroundDrawable(bm);

		try {
			PackageInfo pInfo;
			// The app's versionCode is passed to DatabaseHelper's constructor; if the package
			// lookup fails, only the stack trace is printed.
			pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			db = new DatabaseHelper(this, pInfo.versionCode).getWritableDatabase();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// Starts loading the banner in the adMob view with a default request.
		AdRequest adRequest=new AdRequest();
	    //Load the ad from the request.
	    AdView adView = (AdView)this.findViewById(R.id.adMob);
	    adView.loadAd(adRequest);


		ImageView back_bug_main = (ImageView) findViewById(R.id.back_bug_crtbug);
		TextView title_main = (TextView) findViewById(R.id.title_crtbug);
		// The back arrow and its icon both only finish this activity, as the hardware back key
		// does.
		back_bug_main.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ImageView back_bug_main_icon = (ImageView) findViewById(R.id.back_bug_crtbug_icon);
		back_bug_main_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Loads the bundled font from assets and applies it to the header title only.
		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/comicbd.ttf");
		title_main.setTypeface(type);
		title_main.setText("Create");

		// Only the strings added here block the form; the match is exact, so any version string
		// not in this list lets the login flow run.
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
		unsupported_versions.add("3.4");
		unsupported_versions.add("3.4.1");
		unsupported_versions.add("3.4.2");
		unsupported_versions.add("3.4.3");
		unsupported_versions.add("3.4.4");
		unsupported_versions.add("3.4.5");
		unsupported_versions.add("3.4.6");
		unsupported_versions.add("3.4.7");
		unsupported_versions.add("3.4.8");
		unsupported_versions.add("3.4.9");
		unsupported_versions.add("3.4.10");
		unsupported_versions.add("3.4.11");
		unsupported_versions.add("3.4.12");
		unsupported_versions.add("3.4.13");
		unsupported_versions.add("3.4.14");

		unsupported_versions.add("3.5");
		unsupported_versions.add("3.5.1");
		unsupported_versions.add("3.5.2");
		unsupported_versions.add("3.5.3");

		unsupported_versions.add("3.6rc1");
		unsupported_versions.add("3.6");
		unsupported_versions.add("3.6.1");
		unsupported_versions.add("3.6.2");
		unsupported_versions.add("3.6.3");
		unsupported_versions.add("3.6.4");
		unsupported_versions.add("3.6.5");
		unsupported_versions.add("3.6.6");
		unsupported_versions.add("3.6.7");
		unsupported_versions.add("3.6.8");
		unsupported_versions.add("3.6.9");
		unsupported_versions.add("3.6.10");
		unsupported_versions.add("3.6.11");
		unsupported_versions.add("3.6.12");
		unsupported_versions.add("3.6.13");
		unsupported_versions.add("3.6.13+");

		unsupported_versions.add("3.7");
		unsupported_versions.add("3.7.1");
		unsupported_versions.add("3.7.2");
		unsupported_versions.add("3.7.3");

		unsupported_versions.add("4.0rc1");
		unsupported_versions.add("4.0rc2");
		unsupported_versions.add("4.0");
		unsupported_versions.add("4.0.1");
		unsupported_versions.add("4.0.2");
		unsupported_versions.add("4.0.3");
		unsupported_versions.add("4.0.4");
		unsupported_versions.add("4.0.5");
		unsupported_versions.add("4.0.6");
		unsupported_versions.add("4.0.7");
		unsupported_versions.add("4.0.8");
		unsupported_versions.add("4.0.9");
		unsupported_versions.add("4.0.10");

		unsupported_versions.add("4.1");
		unsupported_versions.add("4.1.1");
		unsupported_versions.add("4.1.2");
		unsupported_versions.add("4.1.3");

		unsupported_versions.add("4.2rc1");
		unsupported_versions.add("4.2rc2");

		// The loop overwrites the three fields on every row, so the last row returned supplies
		// name, URL and version.
		Cursor c = db.rawQuery("SELECT name,url,version FROM bugzilla_url ", null);
		if (c != null && c.moveToFirst()) {
			do {
				send_name = c.getString(c.getColumnIndex("name"));
				send_url = c.getString(c.getColumnIndex("url"));
				version = c.getString(c.getColumnIndex("version"));
			} while (c.moveToNext());
		}
		c.close();

		// Every request goes to this one endpoint: a saved URL of base becomes base/xmlrpc.cgi.
		uri = URI.create(send_url+"/xmlrpc.cgi");
        client = new XMLRPCClient(uri);
		gson = new Gson();

		con_lay = (LinearLayout) findViewById(R.id.con_lay);
		txt_lay = (LinearLayout) findViewById(R.id.txt_lay);
		btn_lay = (LinearLayout) findViewById(R.id.create_btn_lay);

		default_asini = (EditText) findViewById(R.id.default_asini);

		// Both panels start hidden; ProductGetData later shows con_lay when it gets product ids
		// and txt_lay when the id list is empty.
		con_lay.setVisibility(View.GONE);
		txt_lay.setVisibility(View.GONE);

		product_spinner = (Spinner) findViewById(R.id.product_spinner);
		component_spinner = (Spinner) findViewById(R.id.component_spinner);
		version_spinner = (Spinner) findViewById(R.id.version_spinner);
		op_spinner = (AutoCompleteTextView) findViewById(R.id.op_spinner);
		priority_spinner = (AutoCompleteTextView) findViewById(R.id.priority_spinner);
		severity_spinner = (AutoCompleteTextView) findViewById(R.id.severity_spinner);
		platform_spinner = (AutoCompleteTextView) findViewById(R.id.platform_spinner);
		status_spinner = (AutoCompleteTextView) findViewById(R.id.status_spinner);

		// Each free-text field suggests entries from its array after one typed character, because
		// the threshold is 1.
		ArrayAdapter<String> status_adapter = new ArrayAdapter<String>
        		(this,android.R.layout.simple_list_item_1,status);
		status_spinner.setAdapter(status_adapter);
		status_spinner.setThreshold(1);

		ArrayAdapter<String> ops_adapter = new ArrayAdapter<String>
        		(this,android.R.layout.simple_list_item_1,op_sys);
		op_spinner.setAdapter(ops_adapter);
		op_spinner.setThreshold(1);

		ArrayAdapter<String> pri_adapter = new ArrayAdapter<String>
		(this,android.R.layout.simple_list_item_1,priority);
		priority_spinner.setAdapter(pri_adapter);
		priority_spinner.setThreshold(1);

		ArrayAdapter<String> sev_adapter = new ArrayAdapter<String>
		(this,android.R.layout.simple_list_item_1,severity);
		severity_spinner.setAdapter(sev_adapter);
		severity_spinner.setThreshold(1);

		ArrayAdapter<String> platform_adapter = new ArrayAdapter<String>
		(this,android.R.layout.simple_list_item_1,platform);
		platform_spinner.setAdapter(platform_adapter);
		platform_spinner.setThreshold(1);

		summary_edit = (EditText) findViewById(R.id.summary_edit1);
		cc_edit = (EditText) findViewById(R.id.cc_edit1);
		description_edit = (EditText) findViewById(R.id.description_edit1);

		product_list = new ArrayList<String>();
		version_list = new ArrayList<String>();
		component_list = new ArrayList<String>();

		// The IME Next action moves focus through the form in this order: summary, operating
		// system, platform, priority, severity, assignee, status, CC, description. Returning true
		// consumes Next; any other action returns false so the default handling still runs.
		summary_edit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							op_spinner.requestFocus();
							handled = true;
						}
						return handled;
					}
				});

		op_spinner.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
			                              KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					platform_spinner.requestFocus();
					handled = true;
				}
				return handled;
			}
		});

		platform_spinner.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
			                              KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					priority_spinner.requestFocus();
					handled = true;
				}
				return handled;
			}
		});

		priority_spinner.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
			                              KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					severity_spinner.requestFocus();
					handled = true;
				}
				return handled;
			}
		});

		severity_spinner.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
			                              KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					default_asini.requestFocus();
					handled = true;
				}
				return handled;
			}
		});

		default_asini.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
			                              KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					status_spinner.requestFocus();
					handled = true;
				}
				return handled;
			}
		});

		status_spinner.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
			                              KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					cc_edit.requestFocus();
					handled = true;
				}
				return handled;
			}
		});

		cc_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
			                              KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					description_edit.requestFocus();
					handled = true;
				}
				return handled;
			}
		});

		// Rebuilds the component, assignee and version lists for the chosen product. Each stored
		// entry is split on ~~~ and kept when its first part equals the product name. For entries
		// Alpha~~~Docs~~~lead1 and Beta~~~Core~~~lead2, choosing Alpha gives components [Docs] and
		// assignees [lead1].
		product_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {

				String pro_nam = product_spinner.getSelectedItem().toString().trim();

				comp_disp_list = new ArrayList<String>();
				assi_disp_list = new ArrayList<String>();
				for(int l=0;l<component_list.size();l++){
					String[] com_arr = component_list.get(l).split("~~~");
					if(com_arr[0].equals(pro_nam)){
						comp_disp_list.add(com_arr[1]);
						assi_disp_list.add(com_arr[2]);
					}
				}

				// Fresh adapters replace the old ones and the first item is selected. The assignee
				// is taken from index 0 of the parallel list, matching that first component.
				component_adapter = new ArrayAdapter<String>(BugzillaCreateBugActivity.this,
						android.R.layout.simple_spinner_item, comp_disp_list);
				component_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				component_spinner.setAdapter(component_adapter);
				component_spinner.setSelection(0);
				default_asini.setText(assi_disp_list.get(0));

				// Version entries have two parts, product~~~version, so ver_arr[1] is the version
				// name.
				version_disp_list = new ArrayList<String>();
				for(int m=0;m<version_list.size();m++){
					String[] ver_arr = version_list.get(m).split("~~~");
					if(ver_arr[0].equals(pro_nam)){
						version_disp_list.add(ver_arr[1]);
					}
				}

				version_adapter = new ArrayAdapter<String>(BugzillaCreateBugActivity.this,
						android.R.layout.simple_spinner_item, version_disp_list);
				version_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				version_spinner.setAdapter(version_adapter);
				version_spinner.setSelection(0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		component_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// The selected position indexes assi_disp_list directly, which relies on it being
				// built in the same order as comp_disp_list.
				default_asini.setText(assi_disp_list.get(component_spinner.getSelectedItemPosition()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		String password = "";
		// Finds the stored password for this login name and server URL. With several matches the
		// last one wins; with none the login is sent with the password left at its initial value.
		Cursor c1 = db.rawQuery("SELECT password FROM total_urls WHERE authenticate_username = ? AND urls = ?", new String[] { String.valueOf(send_name), String.valueOf(send_url) });
		if (c1 != null && c1.moveToFirst()) {
			do {
				password = c1.getString(c1.getColumnIndex("password"));
			}while (c1.moveToNext());
		}
		c1.close();

		// A listed version hides the button bar and shows a notice that cannot be cancelled; its
		// only button closes the screen, so no login or product fetch ever starts.
		if(unsupported_versions.contains(version)){
			btn_lay.setVisibility(View.GONE);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BugzillaCreateBugActivity.this);
	 		alertDialogBuilder.setTitle("Info!");
				alertDialogBuilder
					.setIcon(R.drawable.info_48)
					.setMessage("Your bugzilla server version ("+version+") does not support create bug feature on mobile. Version >=4.2 is required for this facility.")
					.setCancelable(false)
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						@SuppressLint("NewApi")
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
							finish();
						}
					});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
		}else{
			btn_lay.setVisibility(View.VISIBLE);
			// Login starts only when Utils.connectivity reports a connection; otherwise a toast is
			// the only result and the spinners stay empty.
			if (Utils.connectivity(BugzillaCreateBugActivity.this)){

				Map loginMap = new HashMap();
		    	loginMap.put("login", send_name);
		    	loginMap.put("password", password);
		    	// From Honeycomb on, execute() runs tasks one at a time on a shared serial
		    	// executor, so the thread-pool executor is named here to let this task run without
		    	// queuing behind others; older releases use execute().
		    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			    	new LoginData(send_url+"/xmlrpc.cgi", loginMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
			    else
			    	new LoginData(send_url+"/xmlrpc.cgi", loginMap).execute(new String[1]);
		    }
		    else
		    {
		    	Toast.makeText(getBaseContext(), "Please connect to working internet connection.", Toast.LENGTH_SHORT).show();
		 	}
		}

		TextView create_bug = (TextView) findViewById(R.id.create_bug);
		create_bug.setText("Submit");
 		create_bug.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				String result = "";
				// Summary is the only field checked here; if it is blank, a toast stops the
				// submission.
				if(summary_edit.getText().toString().trim().equals("")){
					Toast.makeText(getBaseContext(), "Please enter Summary", Toast.LENGTH_SHORT).show();
				}else{
					Log.v("compo--", component_spinner.getSelectedItem().toString().trim());
					// Product, component, summary and version are always sent. Description, OS,
					// platform, priority, severity and assignee are added only when non-blank, and
					// status is added even when blank.
					Map createMap = new HashMap();
					createMap.put("product", product_spinner.getSelectedItem().toString().trim());
					createMap.put("component", component_spinner.getSelectedItem().toString().trim());
					createMap.put("summary", summary_edit.getText().toString().trim());
					createMap.put("version", version_spinner.getSelectedItem().toString().trim());
					if(!description_edit.getText().toString().trim().equals(""))
						createMap.put("description", description_edit.getText().toString().trim());
					if(!op_spinner.getText().toString().trim().equals(""))
						createMap.put("op_sys", op_spinner.getText().toString().trim());
					if(!platform_spinner.getText().toString().trim().equals(""))
						createMap.put("platform", platform_spinner.getText().toString().trim());
					if(!priority_spinner.getText().toString().trim().equals(""))
						createMap.put("priority", priority_spinner.getText().toString().trim());
					if(!severity_spinner.getText().toString().trim().equals(""))
						createMap.put("severity", severity_spinner.getText().toString().trim());
					createMap.put("status", status_spinner.getText().toString().trim());
					if(!cc_edit.getText().toString().trim().equals("")){
						// CC is sent as an array split on commas, so a,b becomes [a, b].
						String[] cc = cc_edit.getText().toString().trim().split(",");
						createMap.put("cc", cc);
					}
					if(!default_asini.getText().toString().trim().equals(""))
						createMap.put("assigned_to", default_asini.getText().toString().trim());

					// result gathers labels for the non-blank free-text fields, and the trailing
					// comma is cut below. With priority and status filled, it goes from
					// Priority,Status, to Priority,Status.
					if(!op_spinner.getText().toString().trim().equals(""))
						result = result + "OP-Sys,";
					if(!platform_spinner.getText().toString().trim().equals(""))
						result = result + "Hardware,";
					if(!priority_spinner.getText().toString().trim().equals(""))
						result = result + "Priority,";
					if(!severity_spinner.getText().toString().trim().equals(""))
						result = result + "Severity,";
					if(!status_spinner.getText().toString().trim().equals(""))
						result = result + "Status,";

					if(result.length() >= 1){
						result = result.substring(0, result.length()-1);
					}

					// If any free-text field was filled, the user must confirm before anything is
					// sent. Proceed checks connectivity again and starts CreateBugData with the
					// same map; Cancel only closes the dialog.
					if(!result.equals("")){
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BugzillaCreateBugActivity.this);
				 		alertDialogBuilder.setTitle("Info!");
							alertDialogBuilder
								.setIcon(R.drawable.info_48)
								.setMessage("Please make sure that the "+result+" which you have entered is supported & available in your server.")
								.setCancelable(false)
								.setPositiveButton("Proceed",new DialogInterface.OnClickListener() {
									@SuppressLint("NewApi")
									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();
										if (Utils.connectivity(BugzillaCreateBugActivity.this)){
											if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
												new CreateBugData(send_url+"/xmlrpc.cgi", createMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
										    else
										    	new CreateBugData(send_url+"/xmlrpc.cgi", createMap).execute(new String[1]);
										}else{
											Toast.makeText(getBaseContext(), "Please connect to working internet connection.", Toast.LENGTH_SHORT).show();
										}
									}
								})
								.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
									@SuppressLint("NewApi")
									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();

									}
								});

								AlertDialog alertDialog = alertDialogBuilder.create();
								alertDialog.show();
					}else{
						// With no free-text values to confirm, the bug is sent at once.
						if (Utils.connectivity(BugzillaCreateBugActivity.this)){
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
						    	new CreateBugData(send_url+"/xmlrpc.cgi", createMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
						    else
						    	new CreateBugData(send_url+"/xmlrpc.cgi", createMap).execute(new String[1]);
					   }else{
						   Toast.makeText(getBaseContext(), "Please connect to working internet connection.", Toast.LENGTH_SHORT).show();
					   }
					}

				}
			}
		});
	}


    @SuppressLint("NewApi")
    public class LoginData extends AsyncTask<String, Void, JSONObject>{
	    String url;
		Map inputMap;
	    int total_length,current_length;

	    public LoginData(String url,Map inputMap) {
            this.url = url;
            this.inputMap = inputMap;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog, stored in the shared pDialog so onPostExecute can close it.
            pDialog = ProgressDialog.show(BugzillaCreateBugActivity.this, "Loading", "Please wait...", true);
        }

        @Override
        protected JSONObject doInBackground(String... args){
        	JSONObject jObjOut = null;
			try {
				// The map is the single positional parameter of the call. Gson turns the XML-RPC
				// result into JSON text, and that text is parsed back into a JSONObject so
				// onPostExecute can use has and get.
				Object res = client.callEx("User.login", new Object[] { inputMap });
				String loginjson = gson.toJson(res);
		        jObjOut = new JSONObject(loginjson);
			} catch (XMLRPCException e) {
				e.printStackTrace();
				try {
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} catch (JSONException e){
				e.printStackTrace();
				try {
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
	        return jObjOut;
        }

	    @SuppressLint("NewApi")
	    @Override
	    protected void onPostExecute(JSONObject json) {
	        if(pDialog.isShowing())
	            pDialog.dismiss();
	        // On error, a non-blank XMLRPCClient.faultString is shown in a dialog; otherwise a
	        // generic toast is shown.
	        if(json.has("exception_Error")){
				if(XMLRPCClient.faultString.trim().equals("")){
					Toast.makeText(getBaseContext(), "Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
				}else{
					alert.showAlertDialog(BugzillaCreateBugActivity.this,"Error",XMLRPCClient.faultString.trim(), false);
				}
			}else{
				// Only a result containing id is treated as a successful login.
				if(json.has("id")){
					Map getMap = new HashMap();
			        if (Utils.connectivity(BugzillaCreateBugActivity.this)){
				    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
					    	new ProductGetData(send_url+"/xmlrpc.cgi", getMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
					    else
					    	new ProductGetData(send_url+"/xmlrpc.cgi", getMap).execute(new String[1]);
				    }else{
					    Toast.makeText(getBaseContext(), "Please connect to working internet connection.", Toast.LENGTH_SHORT).show();
				    }
				}else{
					Toast.makeText(getBaseContext(), "Error Occured. Please try again", Toast.LENGTH_SHORT).show();
				}
			}
	    }
	}


    @SuppressLint("NewApi")
    public class CreateBugData extends AsyncTask<String, Void, JSONObject>{
	    String url;
		Map inputMap;

	    public CreateBugData(String url,Map inputMap) {
            this.url = url;
            this.inputMap = inputMap;
        }

        @Override
        protected void onPreExecute() {
            pDialog = ProgressDialog.show(BugzillaCreateBugActivity.this, "Creating Bug..", "Please wait...", true);
        }

        @Override
        protected JSONObject doInBackground(String... args){
        	JSONObject jObjOut = null;
			try {
				// Same call, conversion and error mapping as the login task, but with the form map
				// from submit.
				Object res = client.callEx("Bug.create", new Object[] { inputMap });
				String bugjson = gson.toJson(res);
		        jObjOut = new JSONObject(bugjson);
			} catch (XMLRPCException e) {
				e.printStackTrace();
				try {
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} catch (JSONException e){
				e.printStackTrace();
				try {
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
	        return jObjOut;
        }

	    @SuppressLint("NewApi")
	    @Override
	    protected void onPostExecute(JSONObject json) {
	        if(pDialog.isShowing())
	            pDialog.dismiss();
	        // Errors are shown as in the login task, and the form stays filled so it can be sent
	        // again.
	        if(json.has("exception_Error")){
				if(XMLRPCClient.faultString.trim().equals("")){
					Toast.makeText(getBaseContext(), "Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
				}else{
					alert.showAlertDialog(BugzillaCreateBugActivity.this,"Error",XMLRPCClient.faultString.trim(), false);
				}
			}else{
				Toast.makeText(getBaseContext(), "Bug Created Successfully.", Toast.LENGTH_SHORT).show();
				Intent ide = new Intent(BugzillaCreateBugActivity.this, BugzillaMyBugActivity.class);
				ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ide);
			}
	    }
	}


	@SuppressLint("NewApi")
	public class ProductGetData extends AsyncTask<String, Void, JSONObject>{
	    String url;
		Map inputMap;

	    public ProductGetData(String url,Map inputMap) {
            this.url = url;
            this.inputMap = inputMap;
        }

        @Override
        protected void onPreExecute() {
            pDialog = ProgressDialog.show(BugzillaCreateBugActivity.this, "Fetching Details..", "Please wait...", true);
        }

        @Override
        protected JSONObject doInBackground(String... args){
        	JSONObject jObjOut = null;
			try {
				// The empty map built by LoginData is sent as the only parameter.
				Object res = client.callEx("Product.get_enterable_products", new Object[] { inputMap });
				String bugjson = gson.toJson(res);
		        jObjOut = new JSONObject(bugjson);
			} catch (XMLRPCException e) {
				e.printStackTrace();
				try {
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} catch (JSONException e){
				e.printStackTrace();
				try {
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
	        return jObjOut;
        }

	    @SuppressLint("NewApi")
	    @Override
	    protected void onPostExecute(JSONObject json) {
	        if(pDialog.isShowing())
	            pDialog.dismiss();
	        // A JSONException from getJSONArray or getInt lands in the catch below: the dialog is
	        // closed and the chain stops.
	        try{
	        	Log.v("URL  Res- - - -", json+"");
		        if(json.has("exception_Error")){
					if(XMLRPCClient.faultString.trim().equals("")){
						Toast.makeText(getBaseContext(), "Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
					}else{
						alert.showAlertDialog(BugzillaCreateBugActivity.this,"Error",XMLRPCClient.faultString.trim(), false);
					}
				}else{
					if(json.has("ids")){
						JSONArray ids = json.getJSONArray("ids");
						if(ids.length()>0){
							con_lay.setVisibility(View.VISIBLE);
							txt_lay.setVisibility(View.GONE);
							// The ids are boxed into an Integer array, kept in id_array and sent
							// under the key ids.
							id_array = new Integer[ids.length()];
							for(int i=0;i<ids.length();i++){
								id_array[i] = ids.getInt(i);
							}
							Map detailMap = new HashMap();
							detailMap.put("ids", id_array);
							if (Utils.connectivity(BugzillaCreateBugActivity.this)){
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
									new ProductDetailData(send_url+"/xmlrpc.cgi", detailMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
								else
									new ProductDetailData(send_url+"/xmlrpc.cgi", detailMap).execute(new String[1]);
							}else{
								Toast.makeText(getBaseContext(), "Please connect to working internet connection.", Toast.LENGTH_SHORT).show();
							}
						}else{
							// An empty id list hides the form panel and shows txt_lay, and no
							// detail request is sent.
							con_lay.setVisibility(View.GONE);
							txt_lay.setVisibility(View.VISIBLE);
						}
					}else{
						Toast.makeText(getBaseContext(), "Error Occured. Please try again", Toast.LENGTH_SHORT).show();
					}
				}

	        } catch (JSONException e) {
	        	if(pDialog.isShowing())
		            pDialog.dismiss();
	            e.printStackTrace();
	        }
	    }
	}


	@SuppressLint("NewApi")
	public class ProductDetailData extends AsyncTask<String, Void, JSONObject>{
	    String url;
		Map inputMap;

	    public ProductDetailData(String url,Map inputMap) {
            this.url = url;
            this.inputMap = inputMap;
        }

        @Override
        protected void onPreExecute() {
            pDialog = ProgressDialog.show(BugzillaCreateBugActivity.this, "Fetching Details..", "Please wait...", true);
        }

        @Override
        protected JSONObject doInBackground(String... args){
        	JSONObject jObjOut = null;
			try {
				// inputMap carries only ids, the boxed array from ProductGetData.
				Object res = client.callEx("Product.get", new Object[] { inputMap });
				String bugjson = gson.toJson(res);
		        jObjOut = new JSONObject(bugjson);
			} catch (XMLRPCException e) {
				e.printStackTrace();
				try {
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} catch (JSONException e){
				e.printStackTrace();
				try {
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
	        return jObjOut;
        }

	    @SuppressLint("NewApi")
	    @Override
	    protected void onPostExecute(JSONObject json) {
	        if(pDialog.isShowing())
	            pDialog.dismiss();
	        Log.v("URL  Res- - - -", json+"");
	        try{
		        if(json.has("exception_Error")){
					if(XMLRPCClient.faultString.trim().equals("")){
						Toast.makeText(getBaseContext(), "Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
					}else{
						alert.showAlertDialog(BugzillaCreateBugActivity.this,"Error",XMLRPCClient.faultString.trim(), false);
					}
				}else{
					// A product with no versions or components adds no entries of that kind, but
					// its name still goes into product_list.
					if(json.has("products")){
						JSONArray products = json.getJSONArray("products");
						// Entries are kept as "product~~~version" and "product~~~component~~~assignee"
						for(int i=0;i<products.length();i++){
							JSONObject prod = products.getJSONObject(i);
							// Names are trimmed here, and the spinner selection is trimmed before
							// comparing, so equal names match in the filters.
							String product_name = prod.getString("name").trim();
							product_list.add(product_name);
							if(prod.has("versions")){
								JSONArray versions = prod.getJSONArray("versions");
								for(int j=0;j<versions.length();j++){
									JSONObject ver = versions.getJSONObject(j);
									String version_name = ver.getString("name").trim();
									version_list.add(product_name+"~~~"+version_name);
								}
							}
							if(prod.has("components")){
								JSONArray components = prod.getJSONArray("components");
								for(int k=0;k<components.length();k++){
									JSONObject comp = components.getJSONObject(k);
									String comp_name = comp.getString("name").trim();
									// getString throws if a component has no default_assigned_to,
									// and the catch below then stops the whole fill, leaving the
									// spinners empty.
									String default_assigned_to = comp.getString("default_assigned_to").trim();
									component_list.add(product_name+"~~~"+comp_name+"~~~"+default_assigned_to);
								}
							}
						}

						// After the product adapter is set, the block below repeats the product
						// listener's filtering for the first product, so component, assignee and
						// version are filled immediately.
						ArrayAdapter product_adapter = new ArrayAdapter(BugzillaCreateBugActivity.this,
								android.R.layout.simple_spinner_item, product_list);
						product_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						product_spinner.setAdapter(product_adapter);
						product_spinner.setSelection(0);

						// setSelection(0) has just run, so pro_nam is the first name in
						// product_list.
						String pro_nam = product_spinner.getSelectedItem().toString().trim();

						comp_disp_list = new ArrayList<String>();
						assi_disp_list = new ArrayList<String>();
						for(int l=0;l<component_list.size();l++){
							String[] com_arr = component_list.get(l).split("~~~");
							if(com_arr[0].equals(pro_nam)){
								comp_disp_list.add(com_arr[1]);
								assi_disp_list.add(com_arr[2]);
							}
						}

						component_adapter = new ArrayAdapter<String>(BugzillaCreateBugActivity.this,
								android.R.layout.simple_spinner_item, comp_disp_list);
						component_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						component_spinner.setAdapter(component_adapter);
						component_spinner.setSelection(0);
						default_asini.setText(assi_disp_list.get(0));

						version_disp_list = new ArrayList<String>();
						for(int m=0;m<version_list.size();m++){
							String[] ver_arr = version_list.get(m).split("~~~");
							if(ver_arr[0].equals(pro_nam)){
								version_disp_list.add(ver_arr[1]);
							}
						}

						version_adapter = new ArrayAdapter<String>(BugzillaCreateBugActivity.this,
								android.R.layout.simple_spinner_item, version_disp_list);
						version_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						version_spinner.setAdapter(version_adapter);
						version_spinner.setSelection(0);
					}else{
						Toast.makeText(getBaseContext(), "Error Occured. Please try again", Toast.LENGTH_SHORT).show();
					}
				}

	        } catch (JSONException e) {
	        	if(pDialog.isShowing())
		            pDialog.dismiss();
	            e.printStackTrace();
	        }
	    }
	}


	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate; none of the tasks use it, so closing it does not
		// affect requests still running.
		db.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back only finishes this activity, the same as the two back views in the header.
		finish();
	}

}

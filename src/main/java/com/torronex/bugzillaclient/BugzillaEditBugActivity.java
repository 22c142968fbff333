/*
 * Loads an existing Bugzilla bug into a form, lets the user change its fields, and sends the
 * changes back through the server's XML-RPC endpoint. onCreate reads the stored server name, URL
 * and version from SQLite. It refuses servers whose version string is in a fixed list; otherwise
 * it looks up the password and starts a chain of AsyncTasks: LoginData, then BugDetailData, then
 * ProductGetData, then ProductDetailData. Each task starts the next one from its onPostExecute,
 * and the last one fills the product, component and version spinners. The chained tasks share the
 * client, the pDialog field, the bug detail strings and the "~~~" encoded product lists. The
 * Update button builds a Bug.update map and UpdateBugData sends it.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
 * Activity reusing the create-bug layout in edit mode. It renames the title and button, hides the
 * create-only fields, and fills the remaining fields from the server before the user can submit.
 */
@SuppressLint("NewApi")
public class BugzillaEditBugActivity extends Activity {
	
	/**
	 * Opened in onCreate through DatabaseHelper and closed in onDestroy. It is read for the
	 * bugzilla_url and total_urls tables, both before any task starts.
	 */
	private SQLiteDatabase db;
	private URI uri;
	/**
	 * One client shared by every AsyncTask below, built once from send_url plus "/xmlrpc.cgi". The
	 * tasks store their own url argument, but all their calls go through this client.
	 */
	private XMLRPCClient client;
	
	Boolean isInternetPresent = false; 
	AlertDialogManager alert = new AlertDialogManager();
	
	/**
	 * Filled from the last row of bugzilla_url. They stay empty strings if the table has no rows,
	 * which would make the endpoint just "/xmlrpc.cgi".
	 */
	String send_name="",send_url="",version = "";
	Bitmap bmp;
	
	LinearLayout create_bug_main_lay,total_create_lay,con_lay,txt_lay,btn_lay;
	
	Spinner product_spinner,component_spinner,version_spinner;
	
	/**
	 * Rebuilt each time a product is chosen, so it always holds only that product's versions.
	 */
	ArrayAdapter version_adapter;
	
	TextView df_cc_txt,df_assign_txt,df_des_txt;
	
	/**
	 * Fixed suggestion lists for the AutoCompleteTextViews. The user can still type any text,
	 * which is why Update asks for confirmation when these fields are filled.
	 */
	String[] op_sys = {"All","Windows","MacOs","Linux", "Windows XP","Other"};
	String[] priority_arr = {"Highest","High","Normal","Low", "Lowest","P1","P2","P3","P4","P5","---"};
	String[] severity = {"blocker","critical","major","normal","medium","minor","trivial","enhancement"};
	String[] platform = {"All","PC","Macintosh","sun","PPC","SGI","HP","DEC","Other"};
	String[] status = {"UNCONFIRMED","CONFIRMED","IN_PROGRESS","NEW","ASSIGNED","REOPENED","CLOSED","RESOLVED"};
	String[] resolution = {"FIXED","INVALID","WONTFIX","DUPLICATE","WORKSFORME","LATER","REMIND","MOVED","NORESPONSE","UPSTREAM","DOWNSTREAM","FEATURE"};

	/**
	 * Server version strings for which editing is refused. Matching is exact string equality
	 * against the stored version, so any string not listed here lets the edit screen proceed.
	 */
	ArrayList<String> unsupported_versions = new ArrayList<String>();
	AutoCompleteTextView op_spinner,priority_spinner,severity_spinner,platform_spinner,status_spinner,resolution_spinner;
	
	EditText summary_edit,cc_edit,description_edit;
	TextView resolution_txt;
	
	/**
	 * product_list holds product names. version_list holds "product~~~version" strings and
	 * component_list holds "product~~~component~~~default assignee" strings. comp_disp_list and
	 * assi_disp_list are parallel: index i of each describes the same component of the currently
	 * selected product.
	 */
	ArrayList<String> product_list,comp_disp_list,assi_disp_list,version_list,version_disp_list,component_list,status_list;
	
	ArrayAdapter component_adapter;


	/**
	 * Replaced by every task's onPreExecute and dismissed in its onPostExecute. Because the tasks
	 * start one another in sequence, only one of these dialogs is showing at a time.
	 */
	ProgressDialog pDialog;
	
	Gson gson;
	
	/**
	 * Product ids returned by Product.get_enterable_products, passed on to Product.get.
	 */
	Integer[] id_array;
	
	/**
	 * Shows the default assignee of the selected component. It is hidden once bug details load, so
	 * in edit mode it is only kept in step and never sent.
	 */
	EditText default_asini;
	
	/**
	 * Taken from the "bug_id" intent extra; stays 0 when the extra is missing. It is used for
	 * Bug.get, Bug.update and the screen opened after a successful update.
	 */
	int bug_id = 0;
	
	String finalresult;
	
	/**
	 * The bug's current values as returned by Bug.get. component and version_t are also read later
	 * to preselect the matching spinner entries. resolution_t starts as "" so the check before
	 * filling the resolution field never sees null.
	 */
	String XML,geturl,summary,product,component,bugid, bugstatus,repoter,assigned_to,severity_t,rep_platform,op_sys_t,priority,version_t,error="",resolution_t="";
	
	/**
	 * Releases the database opened in onCreate.
	 */
	@Override
	protected void onDestroy()
	{
		db.close();
		super.onDestroy();
	}

	/**
	 * Simply closes this screen, the same as both back icons.
	 */
	@Override
	public void onBackPressed()
	{
		finish();		
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Keeps the keyboard closed on entry, since the form is empty until the network chain
		// finishes.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.bugzilla_create_activity);
		
		create_bug_main_lay = (LinearLayout) findViewById(R.id.create_bug_main_lay);
		total_create_lay = (LinearLayout) findViewById(R.id.total_create_lay);
		// The whole form stays hidden until Bug.get returns at least one bug.
		total_create_lay.setVisibility(View.GONE);
		// Tiled background: the bitmap repeats in both directions instead of stretching.
		bmp=BitmapFactory.decodeResource(getResources(), R.drawable.bedge_grunge);
		BitmapDrawable ob = new BitmapDrawable(bmp);
		ob.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
		create_bug_main_lay.setBackgroundDrawable(ob);
		
		RelativeLayout re_lay_crt = (RelativeLayout) findViewById(R.id.re_lay_crt);
		bmp=BitmapFactory.decodeResource(getResources(), R.drawable.head_pt1);
		BitmapDrawable ob1 = new BitmapDrawable(bmp);
		ob1.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
		re_lay_crt.setBackgroundDrawable(ob1);
	
		ImageView back_bug_main = (ImageView) findViewById(R.id.back_bug_crtbug);
		TextView title_main = (TextView) findViewById(R.id.title_crtbug);
		
		df_cc_txt = (TextView) findViewById(R.id.df_cc_txt);
		df_assign_txt = (TextView) findViewById(R.id.df_assin_txt);
		df_des_txt = (TextView) findViewById(R.id.df_des_txt);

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
	
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/comicbd.ttf");
		title_main.setTypeface(type);
		title_main.setText("Edit");
		
		Intent i=getIntent();
		
		// Without this extra bug_id stays 0 and Bug.get is asked for id 0.
		if(i.hasExtra("bug_id")){
			bug_id=i.getIntExtra("bug_id", 0);
		}
		
		// The app's versionCode is used as the database version passed to DatabaseHelper. db is
		// only assigned when the package lookup succeeds, and every query below uses it.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			DatabaseHelper databaseHelper = new DatabaseHelper(BugzillaEditBugActivity.this, pInfo.versionCode);
			db = databaseHelper.getWritableDatabase();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		AdRequest adRequest = new AdRequest();
        AdView adView = (AdView)findViewById(R.id.adMob);
        adView.loadAd(adRequest);
        
        // A version string in this list triggers the blocking dialog further down instead of the
        // login.
        unsupported_versions.add("2.0");  unsupported_versions.add("2.2");  unsupported_versions.add("2.4"); unsupported_versions.add("2.6");
        unsupported_versions.add("2.8"); unsupported_versions.add("2.10");  unsupported_versions.add("2.12"); unsupported_versions.add("2.14");
        unsupported_versions.add("2.14.1"); unsupported_versions.add("2.14.2"); unsupported_versions.add("2.14.3"); unsupported_versions.add("2.14.4");
        unsupported_versions.add("2.14.5"); unsupported_versions.add("2.16rc1"); unsupported_versions.add("2.16rc2"); unsupported_versions.add("2.16");
        unsupported_versions.add("2.16.1"); unsupported_versions.add("2.16.2"); unsupported_versions.add("2.16.3"); unsupported_versions.add("2.16.4"); 
        unsupported_versions.add("2.16.5"); unsupported_versions.add("2.16.6"); unsupported_versions.add("2.16.7"); unsupported_versions.add("2.16.8");
        unsupported_versions.add("2.16.9"); unsupported_versions.add("2.16.10"); unsupported_versions.add("2.16.11"); unsupported_versions.add("2.17");
        unsupported_versions.add("2.17.1"); unsupported_versions.add("2.17.2"); unsupported_versions.add("2.17.3"); unsupported_versions.add("2.17.4");
        unsupported_versions.add("2.17.5"); unsupported_versions.add("2.17.6"); unsupported_versions.add("2.17.7"); unsupported_versions.add("2.18rc1");
        unsupported_versions.add("2.18rc2"); unsupported_versions.add("2.18rc3"); unsupported_versions.add("2.18"); unsupported_versions.add("2.18.1");
        unsupported_versions.add("2.18.2"); unsupported_versions.add("2.18.3"); unsupported_versions.add("2.18.4"); unsupported_versions.add("2.18.5");
        unsupported_versions.add("2.18.6"); unsupported_versions.add("2.18.6+"); unsupported_versions.add("2.19"); unsupported_versions.add("2.19.1");
        unsupported_versions.add("2.19.2"); unsupported_versions.add("2.19.3"); unsupported_versions.add("2.20rc1"); unsupported_versions.add("2.20rc2");
        unsupported_versions.add("2.20"); unsupported_versions.add("2.20.1"); unsupported_versions.add("2.20.2"); unsupported_versions.add("2.20.3");
        unsupported_versions.add("2.20.4"); unsupported_versions.add("2.20.5"); unsupported_versions.add("2.20.6"); unsupported_versions.add("2.20.7");
        unsupported_versions.add("2.21"); unsupported_versions.add("2.21.1"); unsupported_versions.add("2.22rc1"); unsupported_versions.add("2.22");
        unsupported_versions.add("2.22.1"); unsupported_versions.add("2.22.2"); unsupported_versions.add("2.22.3"); unsupported_versions.add("2.22.4");
        unsupported_versions.add("2.22.5"); unsupported_versions.add("2.22.6"); unsupported_versions.add("2.22.7"); unsupported_versions.add("2.23");
        unsupported_versions.add("2.23.1"); unsupported_versions.add("2.23.2"); unsupported_versions.add("2.23.3"); unsupported_versions.add("2.23.4");
        unsupported_versions.add("3.0rc1"); unsupported_versions.add("3.0"); unsupported_versions.add("3.0.1"); unsupported_versions.add("3.0.2"); 
        unsupported_versions.add("3.0.3"); unsupported_versions.add("3.0.4"); unsupported_versions.add("3.0.5"); unsupported_versions.add("3.0.6"); 
        unsupported_versions.add("3.0.7"); unsupported_versions.add("3.0.8"); unsupported_versions.add("3.0.9"); unsupported_versions.add("3.0.10"); 
        unsupported_versions.add("3.0.11"); unsupported_versions.add("3.0.11+"); unsupported_versions.add("3.1"); unsupported_versions.add("3.1.1"); 
        unsupported_versions.add("3.1.2"); unsupported_versions.add("3.1.3"); unsupported_versions.add("3.1.4"); unsupported_versions.add("3.2rc1"); 
        unsupported_versions.add("3.2rc2"); unsupported_versions.add("3.2"); unsupported_versions.add("3.2.1"); unsupported_versions.add("3.2.2"); 
        unsupported_versions.add("3.2.3"); unsupported_versions.add("3.2.4"); unsupported_versions.add("3.2.5"); unsupported_versions.add("3.2.6"); 
        unsupported_versions.add("3.2.7"); unsupported_versions.add("3.2.8"); unsupported_versions.add("3.2.9"); unsupported_versions.add("3.2.10"); 
        unsupported_versions.add("3.2.10+"); unsupported_versions.add("3.3.1"); unsupported_versions.add("3.3.2"); unsupported_versions.add("3.3.3"); 
        unsupported_versions.add("3.3.4"); unsupported_versions.add("3.4rc1"); unsupported_versions.add("3.4"); unsupported_versions.add("3.4.1"); 
        unsupported_versions.add("3.4.2"); unsupported_versions.add("3.4.3"); unsupported_versions.add("3.4.4"); unsupported_versions.add("3.4.5"); 
        unsupported_versions.add("3.4.6"); unsupported_versions.add("3.4.7"); unsupported_versions.add("3.4.8"); unsupported_versions.add("3.4.9"); 
        unsupported_versions.add("3.4.10"); unsupported_versions.add("3.4.11"); unsupported_versions.add("3.4.12"); unsupported_versions.add("3.4.13"); 
        unsupported_versions.add("3.4.14"); unsupported_versions.add("3.5"); unsupported_versions.add("3.5.1"); unsupported_versions.add("3.5.2"); 
        unsupported_versions.add("3.5.3"); unsupported_versions.add("3.6rc1"); unsupported_versions.add("3.6"); unsupported_versions.add("3.6.1"); 
        unsupported_versions.add("3.6.2"); unsupported_versions.add("3.6.3"); unsupported_versions.add("3.6.4"); unsupported_versions.add("3.6.5"); 
        unsupported_versions.add("3.6.6"); unsupported_versions.add("3.6.7"); unsupported_versions.add("3.6.8"); unsupported_versions.add("3.6.9"); 
        unsupported_versions.add("3.6.10"); unsupported_versions.add("3.6.11"); unsupported_versions.add("3.6.12"); unsupported_versions.add("3.6.13"); 
        unsupported_versions.add("3.6.13+"); unsupported_versions.add("3.7"); unsupported_versions.add("3.7.1"); unsupported_versions.add("3.7.2"); 
        unsupported_versions.add("3.7.3"); unsupported_versions.add("4.0rc1"); unsupported_versions.add("4.0rc2"); unsupported_versions.add("4.0");
        unsupported_versions.add("4.0.1"); unsupported_versions.add("4.0.2"); unsupported_versions.add("4.0.3"); unsupported_versions.add("4.0.4");
        unsupported_versions.add("4.0.5"); unsupported_versions.add("4.0.6"); unsupported_versions.add("4.0.7"); unsupported_versions.add("4.0.8");
        unsupported_versions.add("4.0.9"); unsupported_versions.add("4.0.10"); unsupported_versions.add("4.1"); unsupported_versions.add("4.1.1");
        unsupported_versions.add("4.1.2"); unsupported_versions.add("4.1.3"); unsupported_versions.add("4.2rc1"); unsupported_versions.add("4.2rc2");
		
		// Every row is visited, but each one overwrites the previous values, so the last row wins.
		Cursor c = db.rawQuery("SELECT name,url,version FROM bugzilla_url ", null);
		
		if (c != null){
			if (c.moveToFirst()){
				 do{
					 	send_name = c.getString(c.getColumnIndex("name"));
					 	send_url = c.getString(c.getColumnIndex("url"));
					 	version = c.getString(c.getColumnIndex("version"));
					} while (c.moveToNext());
			} 
		}
		c.close();
		
		// Derived once here; every task reuses client rather than the url string it is given.
		uri = URI.create(send_url+"/xmlrpc.cgi");
		client = new XMLRPCClient(uri); 
		gson = new Gson();
		con_lay = (LinearLayout) findViewById(R.id.con_lay);
		txt_lay = (LinearLayout) findViewById(R.id.txt_lay);
		btn_lay = (LinearLayout) findViewById(R.id.create_btn_lay);
		default_asini = (EditText) findViewById(R.id.default_asini);
		
		// Which of these two becomes visible is decided by ProductGetData, depending on whether
		// any enterable products come back.
		con_lay.setVisibility(View.GONE);
		txt_lay.setVisibility(View.GONE);
		
		product_spinner = (Spinner) findViewById(R.id.product_spinner);
		component_spinner = (Spinner) findViewById(R.id.component_spinner);
		version_spinner = (Spinner) findViewById(R.id.version_spinner);
		op_spinner = (AutoCompleteTextView) findViewById(R.id.op_spinner);
		priority_spinner = (AutoCompleteTextView) findViewById(R.id.priority_spinner);
		severity_spinner = (AutoCompleteTextView) findViewById(R.id.severity_spinner);
		platform_spinner = (AutoCompleteTextView) findViewById(R.id.platform_spinner);
		summary_edit = (EditText) findViewById(R.id.summary_edit1);
		cc_edit = (EditText) findViewById(R.id.cc_edit1);
		description_edit = (EditText) findViewById(R.id.description_edit1);
		status_spinner = (AutoCompleteTextView) findViewById(R.id.status_spinner);
		resolution_spinner = (AutoCompleteTextView) findViewById(R.id.resolution_spinner);
		resolution_txt = (TextView) findViewById(R.id.resolution_txt);
		
		// Status is the last field in the IME "next" chain, so "next" here hides the keyboard
		// instead of moving focus.
		status_spinner.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_NEXT){
					InputMethodManager imm = (InputMethodManager)getSystemService( INPUT_METHOD_SERVICE );
					if (imm != null) {
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					handled=true;
				}
				return handled;
			}
		});
		
		// Focus order on "next" is summary, then OS, then platform, then priority, then severity,
		// then status. Each listener returns true only for IME_ACTION_NEXT, so other actions keep
		// their default handling.
		summary_edit.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_NEXT){
					op_spinner.requestFocus();
					handled=true;
				}
				return handled;
			}
		});
		op_spinner.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_NEXT){
					platform_spinner.requestFocus();
					handled=true;
				}
				return handled;
			}
		});
		platform_spinner.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_NEXT){
					priority_spinner.requestFocus();
					handled=true;
				}
				return handled;
			}
		});
		priority_spinner.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_NEXT){
					severity_spinner.requestFocus();
					handled=true;
				}
				return handled;
			}
		});
		severity_spinner.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_NEXT){
					status_spinner.requestFocus();
					handled=true;
				}
				return handled;
			}
		});
		// Created empty here and only appended to by ProductDetailData, which runs once per
		// screen.
		product_list = new ArrayList<String>();
		version_list = new ArrayList<String>();
		component_list = new ArrayList<String>();
		status_list = new ArrayList<String>();
		
		for(int z=0;z<status.length;z++){
			status_list.add(status[z]);
		}
			
		// Threshold 1 makes suggestions appear after the first typed character.
		ArrayAdapter<String> status_adapter = new ArrayAdapter<String>(BugzillaEditBugActivity.this,android.R.layout.simple_list_item_1, status);
		status_spinner.setAdapter(status_adapter);
		status_spinner.setThreshold(1);
		
		ArrayAdapter<String> opsys_adapter = new ArrayAdapter<String>(BugzillaEditBugActivity.this,android.R.layout.simple_list_item_1, op_sys);
		op_spinner.setAdapter(opsys_adapter);
		op_spinner.setThreshold(1);
		
		ArrayAdapter<String> priority_adapter = new ArrayAdapter<String>(BugzillaEditBugActivity.this,android.R.layout.simple_list_item_1, priority_arr);
		priority_spinner.setAdapter(priority_adapter);
		priority_spinner.setThreshold(1);
		
		ArrayAdapter<String> severity_adapter = new ArrayAdapter<String>(BugzillaEditBugActivity.this,android.R.layout.simple_list_item_1, severity);
		severity_spinner.setAdapter(severity_adapter);
		severity_spinner.setThreshold(1);
		
		ArrayAdapter<String> platform_adapter = new ArrayAdapter<String>(BugzillaEditBugActivity.this,android.R.layout.simple_list_item_1, platform);
		platform_spinner.setAdapter(platform_adapter);
		platform_spinner.setThreshold(1);
		
		ArrayAdapter<String> reso_adapter = new ArrayAdapter<String>(BugzillaEditBugActivity.this,android.R.layout.simple_list_item_1, resolution);
		resolution_spinner.setAdapter(reso_adapter);
		resolution_spinner.setThreshold(1);
		
		// Both callbacks apply the same rule. Text that trims to exactly "RESOLVED" shows the
		// resolution field and fills it with "FIXED"; any other text hides the field and clears
		// it. Because Update only sends resolution when the field is non-empty, resolution is
		// effectively sent only with a RESOLVED status.
		status_spinner.addTextChangedListener(new TextWatcher() {        		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.v("onTextChanged_s--", ""+s);
				if(s.toString().trim().equals("RESOLVED")){
					Log.v("inside_if", ""+s.toString().trim());
					resolution_spinner.setVisibility(View.VISIBLE);
					resolution_txt.setVisibility(View.VISIBLE);
					resolution_spinner.setText("FIXED");
				}
				else{
					Log.v("inside_else", ""+s.toString().trim());
					resolution_spinner.setVisibility(View.GONE);
					resolution_txt.setVisibility(View.GONE);
					resolution_spinner.setText("");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				Log.v("afterTextChanged_s--", ""+s);
				if(s.toString().trim().equals("RESOLVED")){
					Log.v("inside_if", ""+s.toString().trim());
					resolution_spinner.setVisibility(View.VISIBLE);
					resolution_txt.setVisibility(View.VISIBLE);
					resolution_spinner.setText("FIXED");
				}
				else{
					Log.v("inside_else", ""+s.toString().trim());
					resolution_spinner.setVisibility(View.GONE);
					resolution_txt.setVisibility(View.GONE);
					resolution_spinner.setText("");
				}
			}
       });
		
		// Fires when the user picks a product, and also after ProductDetailData sets the adapter
		// and selection. It rebuilds the component, assignee and version lists for that product.
		// For example, with component_list ["A~~~UI~~~dev1", "B~~~Core~~~dev2"], picking "A" gives
		// comp_disp_list ["UI"] and assi_disp_list ["dev1"].
		product_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
       	 public void onItemSelected(AdapterView<?> adapter, View arg1, int position, long arg3) {
        	 	String pro_nam = product_spinner.getSelectedItem().toString().trim();
        	 	
			 	comp_disp_list = new ArrayList<String>();
			 	assi_disp_list = new ArrayList<String>();
			 	
			 	// component_list entries are "product~~~component~~~default assignee"
       		 	for(int l=0;l<component_list.size();l++){
       		 		// Relies on product, component and assignee names not containing "~~~".
       		 		// Otherwise the split would shift the parts.
       		 		String[] com_arr = component_list.get(l).split("~~~");
       		 		if(com_arr[0].equals(pro_nam)){
       		 			comp_disp_list.add(com_arr[1]);
       		 			assi_disp_list.add(com_arr[2]);
       		 		}
	        	}
	        	
	        	component_adapter = new ArrayAdapter(BugzillaEditBugActivity.this,android.R.layout.simple_spinner_item, comp_disp_list);
	        	component_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        	component_spinner.setAdapter(component_adapter);
	        	// indexOf returns -1 when the bug's component is not among this product's
	        	// components; Math.max turns that into the first entry.
	        	component_spinner.setSelection(Math.max(0, comp_disp_list.indexOf(component)));
	        	// Requires the selected product to have at least one component. The first
	        	// component's assignee is shown until the component listener replaces it.
	        	default_asini.setText(assi_disp_list.get(0));
	        	
	        	version_disp_list = new ArrayList<String>();
	        	for(int m=0;m<version_list.size();m++){
	        		String[] ver_arr = version_list.get(m).split("~~~");
	        		if(ver_arr[0].equals(pro_nam)){
	        			version_disp_list.add(ver_arr[1]);
	        		}
	        	}
	        	
	        	version_adapter = new ArrayAdapter(BugzillaEditBugActivity.this,android.R.layout.simple_spinner_item, version_disp_list);
	        	version_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        	version_spinner.setAdapter(version_adapter);
	        	// The same fallback as for components: the bug's version is selected if present,
	        	// otherwise index 0.
	        	version_spinner.setSelection(Math.max(0, version_disp_list.indexOf(version_t)));
        	 }
	         public void onNothingSelected(AdapterView<?> arg0) { } });
		
		// Because assi_disp_list runs parallel to comp_disp_list, the selected position indexes
		// the matching default assignee directly.
		component_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
       	 public void onItemSelected(AdapterView<?> adapter, View arg1, int position, long arg3) {
       		default_asini.setText(assi_disp_list.get(component_spinner.getSelectedItemPosition()));
		 }
		 public void onNothingSelected(AdapterView<?> arg0) { } 
		});
		
		
		// Unsupported server: the Update button is hidden, and a non-cancelable dialog closes the
		// screen on OK. No network task starts in this branch.
		if(unsupported_versions.contains(version)){
        	btn_lay.setVisibility(View.GONE);
        	final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BugzillaEditBugActivity.this);
        	alertDialogBuilder.setTitle("Info!");
			
        	alertDialogBuilder.setIcon(R.drawable.info_48).setMessage("Your bugzilla server version ("+version+") does not support edit bug feature on mobile. " +
        			"Version >=4.2 is required for this facility.")
				.setCancelable(false)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						finish();
					}
			});
			AlertDialog alertDialog = alertDialogBuilder.create(); alertDialog.show();
        }
        else{
	        btn_lay.setVisibility(View.VISIBLE);
	        // Stays "" when no total_urls row matches this login name and URL. With several
	        // matches, the last row's password is used.
	        String password="";
			Cursor passwordCursor = db.rawQuery("SELECT password FROM total_urls WHERE authenticate_username = ? AND urls = ?",
					new String[] { String.valueOf(send_name), String.valueOf(send_url) });
			
			if (passwordCursor != null){
				if (passwordCursor.moveToFirst()){
					do{
						password = passwordCursor.getString(passwordCursor.getColumnIndex("password"));
					} while (passwordCursor.moveToNext());
				}
			} 
			passwordCursor.close();
			
			// Struct passed as the single parameter of User.login.
			Map inputMap = new HashMap();
	        inputMap.put("login", send_name);
	        inputMap.put("password", password);
	        
	        // On Honeycomb and later, tasks go to the thread-pool executor rather than the serial
	        // default one; older releases use plain execute. The same pattern is repeated before
	        // every task in this file.
	        if(Utils.connectivity(BugzillaEditBugActivity.this)){
        		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					new LoginData(send_url+"/xmlrpc.cgi",inputMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[] {});
				} 
				else{
					new LoginData(send_url+"/xmlrpc.cgi",inputMap).execute(new String[] {});
				}
			}
	    	else{
	    		Toast.makeText(getBaseContext(),"Please connect to working internet connection.",Toast.LENGTH_SHORT).show();
	    	}
        }
		
		TextView create_bug = (TextView) findViewById(R.id.create_bug);
		create_bug.setText("Update");
		
		// Validates the form, collects the values into a Bug.update struct, and either sends it
		// directly or first asks the user to confirm the free-text fields.
		create_bug.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi") 
			public void onClick(View v) {
				String result = "";
            	// A summary is required; a blank or whitespace-only summary stops here with a
            	// toast.
            	if(summary_edit.getText().toString().trim().equals("")){
				    Toast.makeText(getBaseContext(),"Please enter Summary",Toast.LENGTH_SHORT).show();
				}
				else{
				    Log.v("compo--", ""+component_spinner.getSelectedItem().toString().trim());
				    
				    // final so the dialog's Proceed handler can send the same map. "ids" is the
				    // bare int bug_id here, while Bug.get receives an Integer array. Reading
				    // getSelectedItem requires the product, component and version spinners to have
				    // been filled by ProductDetailData.
				    final Map inputMap = new HashMap();
					inputMap.put("ids", bug_id);
					inputMap.put("product",product_spinner.getSelectedItem().toString().trim());
					inputMap.put("component",component_spinner.getSelectedItem().toString().trim());
					inputMap.put("summary",summary_edit.getText().toString().trim());
					inputMap.put("version",version_spinner.getSelectedItem().toString().trim());
					// Optional fields go into the map only when non-empty, so empty fields are
					// left out of the request.
					if(!op_spinner.getText().toString().trim().equals("")){
						inputMap.put("op_sys", op_spinner.getText().toString().trim());
					}
					if(!platform_spinner.getText().toString().trim().equals("")){
						inputMap.put("platform", platform_spinner.getText().toString().trim());
					}
					if(!priority_spinner.getText().toString().trim().equals("")){
						inputMap.put("priority", priority_spinner.getText().toString().trim());
					}
					if(!severity_spinner.getText().toString().trim().equals("")){
						inputMap.put("severity", severity_spinner.getText().toString().trim());
					}
					// Status is always put in the map, even when empty.
					inputMap.put("status", status_spinner.getText().toString().trim());
					
					if(!resolution_spinner.getText().toString().trim().equals("")){
						inputMap.put("resolution", resolution_spinner.getText().toString().trim());
					}
				    
					// Builds a comma-separated label list of the free-text fields that hold a
					// value. For example, OS "Linux", priority "High" and status "NEW" give
					// "OP-Sys,Priority,Status," here.
					if(!op_spinner.getText().toString().trim().equals("")){
						result = result + "OP-Sys,";
					}
				    if(!platform_spinner.getText().toString().trim().equals("")){
						result = result + "Hardware,";
					}
				    if(!priority_spinner.getText().toString().trim().equals("")){
						result = result + "Priority,";
					}
				    if(!severity_spinner.getText().toString().trim().equals("")){
						result = result + "Severity,";
					}
				    if(!status_spinner.getText().toString().trim().equals("")){
						result = result + "Status,";
					}
				    if(!resolution_spinner.getText().toString().trim().equals("")){
						result = result + "Resolution,";
					}
				    
				    // Drops the trailing comma, so "OP-Sys,Priority,Status," becomes
				    // "OP-Sys,Priority,Status". The length check avoids substring(0, -1) on an
				    // empty string.
				    if(result.length()>=1){
				    	result = result.substring(0, result.length()-1);
				    }
				    
				    // Only when every free-text field is empty is the update sent without asking.
				    if(result.equals("")){
				    	if(Utils.connectivity(BugzillaEditBugActivity.this)){
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
								new UpdateBugData(send_url+"/xmlrpc.cgi",inputMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[] {});
							} 
							else{
								new UpdateBugData(send_url+"/xmlrpc.cgi",inputMap).execute(new String[] {});
							}
						}
				    	else{
				    		Toast.makeText(getBaseContext(),"Please connect to working internet connection.",Toast.LENGTH_SHORT).show();
				    	}
				    }
				    else{
				    	// The dialog names the filled fields. Proceed sends the same map after a
				    	// connectivity check; Cancel only closes the dialog and leaves the form as
				    	// it is.
				    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BugzillaEditBugActivity.this);
				    	alertDialogBuilder.setTitle("Info!");
						alertDialogBuilder.setIcon(R.drawable.info_48).setMessage("Please make sure that the "+result+" which you have entered is supported & available in your server.")
							.setCancelable(false)
							.setPositiveButton("Proceed",new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi") 
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
									if(Utils.connectivity(BugzillaEditBugActivity.this)){
										if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
											new UpdateBugData(send_url+"/xmlrpc.cgi",inputMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[] {});
										} 
										else{
											new UpdateBugData(send_url+"/xmlrpc.cgi",inputMap).execute(new String[] {});
										}
									}
							    	else{
							    		Toast.makeText(getBaseContext(),"Please connect to working internet connection.",Toast.LENGTH_SHORT).show();
							    	}
								}
							})
							.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi") 
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
								}
							});
						
							AlertDialog alertDialog = alertDialogBuilder.create(); alertDialog.show();
					}
				}
            }
        });	
	}
	
	
	
	/**
	 * First task in the chain. It calls User.login with the stored credentials, and a response
	 * containing "id" counts as success and starts BugDetailData for bug_id.
	 */
	@SuppressLint("NewApi") public class LoginData extends AsyncTask<String, Void, JSONObject>{
		    String url;
		    Map inputMap;
		    int total_length, current_length;
		    
		    public LoginData(String aurl,Map inputm) {
		        this.url = aurl;
		        this.inputMap = inputm;
		    }
		    
		    @Override
		    protected void onPreExecute() 
		    {
		         // Indeterminate progress dialog kept in the shared pDialog field.
		         pDialog = ProgressDialog.show(BugzillaEditBugActivity.this, "Loading", "Please wait...", true);
		    }

		    @Override
		    protected JSONObject doInBackground(String... args) 
		    {
	    		Object result;
				JSONObject jObjOut = null;
	    		try 
	    		{
	    			// The map is sent as the one struct parameter. Gson turns the returned object
	    			// into JSON text, which is then parsed into a JSONObject so onPostExecute can
	    			// test for keys.
	    			result = client.callEx("User.login",new Object[]{inputMap});
					String json = gson.toJson(result); 
					jObjOut = new JSONObject(json);
				} 
	    		catch (XMLRPCException e) 
				{
					e.printStackTrace();
					try {
						jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
	    		catch (JSONException e) 
				{
					e.printStackTrace();
					try {
						jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
	    		
	    		return jObjOut;
		    }

		    @SuppressLint("NewApi") 
			@Override
		    protected void onPostExecute(JSONObject json) 
		    {
		    	if (pDialog.isShowing())
		        {
		      		pDialog.dismiss();
		        }
		    	
				
				// faultString is read as a static field of XMLRPCClient. When it is blank a
				// generic toast is shown; otherwise its text goes into an alert dialog.
				if(json.has("exception_Error")){
	    			if(XMLRPCClient.faultString.trim().equals("")){
	    				Toast.makeText(getBaseContext(), "Error occured.Please check the details.",Toast.LENGTH_SHORT).show();
	    			}
	    			else{
	    				alert.showAlertDialog(BugzillaEditBugActivity.this, "Error", XMLRPCClient.faultString.trim(), false);
	    			}
				}
	    		else if(json.has("id")){
	    			Map inputMap = new HashMap();
	    			// Bug.get receives the id wrapped in an Integer array under "ids".
	    			Integer[] id_array = new Integer[] { bug_id };
	    			inputMap.put("ids",id_array);
	    			if(Utils.connectivity(BugzillaEditBugActivity.this)){
		    			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		    				new BugDetailData(send_url+"/xmlrpc.cgi",inputMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[] {});
		    			} 
		    			else{
		    				new BugDetailData(send_url+"/xmlrpc.cgi",inputMap).execute(new String[] {});
		    			}
	    			}
			    	else{
			    		Toast.makeText(getBaseContext(),"Please connect to working internet connection.",Toast.LENGTH_SHORT).show();
			    	}
	    		}
	    		else{
	    			Toast.makeText(getBaseContext(), "Error Occured. Please try again",Toast.LENGTH_SHORT).show();
	    		}
		    }
	}
	
	
	/**
	 * Second task. It calls Bug.get, copies the first returned bug into the activity's string
	 * fields and the form, hides the create-only fields, and then starts ProductGetData.
	 */
	@SuppressLint("NewApi") public class BugDetailData extends AsyncTask<String, Void, JSONObject>{
	    String url;
	    Map inputMap;
	    
	    public BugDetailData(String aurl,Map inputm) {
	        this.url = aurl;
	        this.inputMap = inputm;
	    }
	    
	    @Override
	    protected void onPreExecute() 
	    {
	    	pDialog = ProgressDialog.show(BugzillaEditBugActivity.this, "Fetching Details..", "Please wait...", true);
	    }

	    @Override
	    protected JSONObject doInBackground(String... args) 
	    {
    		Object result;
			JSONObject jObjOut = null;
    		try 
    		{
    			result = client.callEx("Bug.get",new Object[]{inputMap});
				String json = gson.toJson(result); 
				jObjOut = new JSONObject(json);
			} 
    		catch (XMLRPCException e) 
			{
				e.printStackTrace();
				try {
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
    		catch (JSONException e) 
			{
				e.printStackTrace();
				try {
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
    		
    		return jObjOut;
	    }

	    @SuppressLint("NewApi") 
		@Override
	    protected void onPostExecute(JSONObject json) 
	    {
	    	if (pDialog.isShowing())
	        {
	      		pDialog.dismiss();
	        }
	    	
			
			
			if(json.has("exception_Error")){
    			if(XMLRPCClient.faultString.trim().equals("")){
    				Toast.makeText(getBaseContext(), "Error occured.Please try again.",Toast.LENGTH_SHORT).show();
    			}
    			else{
    				Toast.makeText(getBaseContext(), XMLRPCClient.faultString.trim(),Toast.LENGTH_SHORT).show();
    			}
			}
    		else{
    			try{
    				// A missing "bugs" key is treated as a bug that does not exist. Only the first
    				// element of the array is read.
    				if(json.has("bugs")){
    					 total_create_lay.setVisibility(View.VISIBLE);
    					 
				    	JSONArray bug = json.getJSONArray("bugs");
				    	JSONObject b = bug.getJSONObject(0);
				    	
				    	if(b.has("id")){
							bugid = b.getString("id").trim();
						}
						
						if(b.has("summary")){
							summary = b.getString("summary").trim();
						}
						
						if(b.has("product")){
							product = b.getString("product").trim();	
						}
						
						if(b.has("component")){
							component = b.getString("component").trim();		
						}
						
						if(b.has("version")){
							version_t = b.getString("version").trim();		
						}
						
						if(b.has("status")){
							bugstatus = b.getString("status").trim();		
						}
						
						if(b.has("resolution")){
							resolution_t = b.getString("resolution").trim();
						}
						
						if(b.has("reporter")){
							repoter = b.getString("reporter").trim();	
						}
						
						// When both keys are present, "creator" overwrites "reporter" because it
						// is checked second.
						if(b.has("creator")){
							repoter = b.getString("creator").trim();	
						}
						
						if(b.has("assigned_to")){
							assigned_to = b.getString("assigned_to").trim();	
						}
						
						if(b.has("severity")){
							severity_t = b.getString("severity").trim();		
						}
						
						if(b.has("rep_platform")){
							rep_platform = b.getString("rep_platform").trim();	
						}
						
						// In the same way, "platform" wins over "rep_platform" when both are
						// present.
						if(b.has("platform")){
							rep_platform = b.getString("platform").trim();	
						}
						
						if(b.has("op_sys")){
							op_sys_t = b.getString("op_sys").trim();	
						}
						
						if(b.has("priority")){
							priority = b.getString("priority").trim();
						}
	    			 }
    				else{
    					// The form and Update button stay hidden and an error is shown. The early
    					// return skips the product fetch entirely.
    					total_create_lay.setVisibility(View.GONE);
    					btn_lay.setVisibility(View.GONE);
    					alert.showAlertDialog(BugzillaEditBugActivity.this, "Error", "Bug #"+bug_id+
								" does not exist.", false);
    					return;
    				}
			    	
			    	// Missing keys leave these fields null; replacing them with "" keeps the later
			    	// setText and equals calls working.
			    	if(bugid == null){
			    		bugid = "";
				    }
				    if(summary==null){
				    	summary = "";
				    }
				    
				    if(product==null){
				    	product = "";
				    }
				    if(component==null){
				    	component = "";
				    }
				    if(version_t==null){
				    	version_t = "";
				    }
				    if(bugstatus==null){
				    	bugstatus = "";
				    }
				    if(repoter==null){
				    	repoter = "";
				    }
				    if(assigned_to==null){
				    	assigned_to = "";
				    }
				    if(severity_t==null){
				    	severity_t = "";
				    }
				    
				    if(rep_platform==null){
				    	rep_platform = "";
				    }
				    
				    if(op_sys_t==null){
				    	op_sys_t = "";
				    }
			    } 
		    	catch (Exception e) {
		    		Toast.makeText(getBaseContext(), ""+e,Toast.LENGTH_SHORT).show();
				}
			    
			    // Status is set before resolution on purpose. The status watcher puts in "FIXED"
			    // for RESOLVED, and the server's own resolution then overwrites it.
			    op_spinner.setText(op_sys_t);
				priority_spinner.setText(priority);
				severity_spinner.setText(severity_t);
				platform_spinner.setText(rep_platform);
				summary_edit.setText(summary);
				status_spinner.setText(bugstatus);
				if(!resolution_t.equals("")){
					resolution_spinner.setText(resolution_t);
				}
				
				// These fields only matter when creating a bug, so edit mode hides them along with
				// their labels.
				default_asini.setVisibility(View.GONE);
				cc_edit.setVisibility(View.GONE);
				description_edit.setVisibility(View.GONE);
				df_cc_txt.setVisibility(View.GONE);
				df_assign_txt.setVisibility(View.GONE);
				df_des_txt.setVisibility(View.GONE);
				
			 	// Empty struct, because Product.get_enterable_products is called without
			 	// arguments.
			 	Map inputMap = new HashMap();
				if(Utils.connectivity(BugzillaEditBugActivity.this)){
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						new ProductGetData(send_url+"/xmlrpc.cgi",inputMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[] {});
					} 
					else{
						new ProductGetData(send_url+"/xmlrpc.cgi",inputMap).execute(new String[] {});
					}
				}
		    	else{
		    		Toast.makeText(getBaseContext(),"Please connect to working internet connection.",Toast.LENGTH_SHORT).show();
		    	}
	        }
	    }
	}
	
	
	/**
	 * Third task. It asks for the ids of the products the user can enter bugs into, then starts
	 * ProductDetailData with those ids.
	 */
	@SuppressLint("NewApi") public class ProductGetData extends AsyncTask<String, Void, JSONObject>{
	    String url;
	    Map inputMap;
	    
	    public ProductGetData(String aurl,Map inputm) {
	        this.url = aurl;
	        this.inputMap = inputm;
	    }
	    
	    @Override
	    protected void onPreExecute() 
	    {
	    	pDialog = ProgressDialog.show(BugzillaEditBugActivity.this, "Fetching Details..", "Please wait...", true);
	    }

	    @Override
	    protected JSONObject doInBackground(String... args) 
	    {
    		Object result;
			JSONObject jObjOut = null;
    		try 
    		{
    			result = client.callEx("Product.get_enterable_products",new Object[]{inputMap});
				String json = gson.toJson(result); 
				jObjOut = new JSONObject(json);
			} 
    		catch (XMLRPCException e) 
			{
				e.printStackTrace();
				try {
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
    		catch (JSONException e) 
			{
				e.printStackTrace();
				try {
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
    		
    		return jObjOut;
	    }

	    @SuppressLint("NewApi") 
		@Override
	    protected void onPostExecute(JSONObject json) 
	    {
	    	if (pDialog.isShowing())
	        {
	      		pDialog.dismiss();
	        }
	    	
			
			
			try{
				if(json.has("exception_Error")){
	    			if(XMLRPCClient.faultString.trim().equals("")){
	    				Toast.makeText(getBaseContext(), "Error occured.Please check the details.",Toast.LENGTH_SHORT).show();
	    			}
	    			else{
	    				alert.showAlertDialog(BugzillaEditBugActivity.this, "Error", XMLRPCClient.faultString.trim(), false);
	    			}
				}
	    		else if(json.has("ids")){
	    			JSONArray ids = json.getJSONArray("ids");
			    	
			    	// With at least one id, the product controls are shown and the details are
			    	// fetched. With none, the text layout is shown instead and the chain stops.
			    	if(ids.length()>0){
			    		con_lay.setVisibility(View.VISIBLE);	
				    	txt_lay.setVisibility(View.GONE);
				    	
				    	// Copies the JSON ids into an Integer array; for example, [1,4] becomes
				    	// {1,4} and is sent as "ids".
				    	id_array = new Integer[ids.length()];
				    	
				    	for(int i=0;i<ids.length();i++){
				    		id_array[i] = ids.getInt(i);
				    	}
				    	
				    	Map inputMap = new HashMap();
			    		inputMap.put("ids",id_array);
				    	if(Utils.connectivity(BugzillaEditBugActivity.this)){
			    			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			    				new ProductDetailData(send_url+"/xmlrpc.cgi",inputMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[] {});
			    			} 
			    			else{
			    				new ProductDetailData(send_url+"/xmlrpc.cgi",inputMap).execute(new String[] {});
			    			}
		    			}
				    	else{
				    		Toast.makeText(getBaseContext(),"Please connect to working internet connection.",Toast.LENGTH_SHORT).show();
				    	}
			    	}
			    	else{
			    		con_lay.setVisibility(View.GONE);	
				    	txt_lay.setVisibility(View.VISIBLE);
			    	}	
	    		}
	    		else{
	    			Toast.makeText(getBaseContext(), "Error Occured. Please try again",Toast.LENGTH_SHORT).show();
	    		}
			}
			catch(JSONException e){
		    	if (pDialog.isShowing())
		        {
		      		pDialog.dismiss();
		        }
		    	e.printStackTrace();
		    }
		  }
	}
	
	
	/**
	 * Last task. It calls Product.get, encodes every product's versions and components into the
	 * shared lists, and preselects the bug's product, component and version.
	 */
	@SuppressLint("NewApi") public class ProductDetailData extends AsyncTask<String, Void, JSONObject>{
		    String url;
		    Map inputMap;
		    
		    public ProductDetailData(String aurl,Map inputm) {
		        this.url = aurl;
		        this.inputMap = inputm;
		    }
		    
		    @Override
		    protected void onPreExecute() 
		    {
		         pDialog = ProgressDialog.show(BugzillaEditBugActivity.this, "Fetching Details..", "Please wait...", true);
		    }

		    @Override
		    protected JSONObject doInBackground(String... args) 
		    {
	    		Object result;
				JSONObject jObjOut = null;
	    		try 
	    		{
	    			result = client.callEx("Product.get",new Object[]{inputMap});
					String json = gson.toJson(result); 
					jObjOut = new JSONObject(json);
				} 
	    		catch (XMLRPCException e) 
				{
					e.printStackTrace();
					try {
						jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
	    		catch (JSONException e) 
				{
					e.printStackTrace();
					try {
						jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
	    		
	    		return jObjOut;
		    }

		    @SuppressLint("NewApi") 
			@Override
		    protected void onPostExecute(JSONObject json) 
		    {
		    	if (pDialog.isShowing())
		        {
		      		pDialog.dismiss();
		        }
		    	
				
				
				
				try{
					if(json.has("exception_Error")){
		    			if(XMLRPCClient.faultString.trim().equals("")){
		    				Toast.makeText(getBaseContext(), "Error occured.Please check the details.",Toast.LENGTH_SHORT).show();
		    			}
		    			else{
		    				alert.showAlertDialog(BugzillaEditBugActivity.this, "Error", XMLRPCClient.faultString.trim(), false);
		    			}
					}
		    		else if(json.has("products")){
		    			JSONArray products = json.getJSONArray("products");
				    	
		    			// For each product its name is stored, each version becomes
		    			// "product~~~version", and each component becomes
		    			// "product~~~component~~~default assignee".
		    			for(int i=0;i<products.length();i++){
		     				JSONObject prod = products.getJSONObject(i);		     					
		     				String product_name = prod.getString("name").trim();
		     				product_list.add(product_name);
	    					if(prod.has("versions")){
	    						JSONArray versions = prod.getJSONArray("versions");
	    						
	    						for(int j=0;j<versions.length();j++){
        	 						JSONObject ver = versions.getJSONObject(j);
	    							String version_name = ver.getString("name").trim();
	    							
	    							version_list.add(product_name + "~~~" + version_name);
	    						}
	        	 				}
	    					
	    	    			if(prod.has("components")){
	    	    				JSONArray components = prod.getJSONArray("components");
	    	    				for(int k=0;k<components.length();k++){
	        	 					JSONObject comp = components.getJSONObject(k);
	    	    					String comp_name = comp.getString("name").trim(); 
	    	    					// getString throws if a component has no default_assigned_to.
	    	    					// That JSONException is caught below and ends the whole fill
	    	    					// before any spinner is set.
	    	    					String default_assigned_to = comp.getString("default_assigned_to").trim(); 
	    	    					
	    	    					component_list.add(product_name + "~~~" + comp_name + "~~~" + default_assigned_to);
	    	    				}
		    	    		}
	    				}
		    			
		    			ArrayAdapter product_adapter = new ArrayAdapter(BugzillaEditBugActivity.this,android.R.layout.simple_spinner_item, product_list);
			        	product_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			        	product_spinner.setAdapter(product_adapter);
			        	// Index 0 is used when the bug's product is not among the enterable ones.
			        	int ch = 0;
	    				
			        	if(product_list.contains(product)){
			    			ch = product_list.indexOf(product);
			    		}
			        	
			        	// The product listener also fires for this selection. The lists are still
			        	// rebuilt right here, which keeps component and version in step with the
			        	// selected product at this point.
			        	product_spinner.setSelection(ch);
				    	
				    	// The same filtering as the product listener: entries whose first "~~~"
				    	// part equals the selected product name are kept.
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
				    	        	
				        component_adapter = new ArrayAdapter(BugzillaEditBugActivity.this,android.R.layout.simple_spinner_item, comp_disp_list);
				        component_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				        component_spinner.setAdapter(component_adapter);
				        // The bug's component is preselected when this product has it, otherwise
				        // the first one. The same applies to the version below.
				        int ch_com = 0;
			    				
				        if(comp_disp_list.contains(component)){
			    			ch_com = comp_disp_list.indexOf(component);
			    	    }
				        
				        component_spinner.setSelection(ch_com);
				        // As in the listener, this requires at least one component for the
				        // selected product.
				        default_asini.setText(assi_disp_list.get(0));
				        
				        version_disp_list = new ArrayList<String>();
				        for(int m=0;m<version_list.size();m++){
				        	String[] ver_arr = version_list.get(m).split("~~~");
				        	if(ver_arr[0].equals(pro_nam)){
				        		version_disp_list.add(ver_arr[1]);
				        	}
				        }
				        	
				        version_adapter = new ArrayAdapter(BugzillaEditBugActivity.this,android.R.layout.simple_spinner_item, version_disp_list);
				        version_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				        version_spinner.setAdapter(version_adapter);
				        int ch_ver = 0;
			    				
				        if(version_disp_list.contains(version_t)){
			    			ch_ver = version_disp_list.indexOf(version_t);
			    	    }
				        
				        version_spinner.setSelection(ch_ver);
		    		}
		    		else{
		    			Toast.makeText(getBaseContext(), "Error Occured. Please try again",Toast.LENGTH_SHORT).show();
		    		}
				}
				catch(JSONException e){
			    	if (pDialog.isShowing())
			        {
			      		pDialog.dismiss();
			        }
			    	e.printStackTrace();
			    }
			  }
	}
	
	
	/**
	 * Sends the edited fields with Bug.update. On success it shows a toast and opens the
	 * individual bug screen for bug_id.
	 */
	@SuppressLint("NewApi") public class UpdateBugData extends AsyncTask<String, Void, JSONObject>{
	    String url;
	    Map inputMap;
	    
	    public UpdateBugData(String aurl,Map inputm) {
	        this.url = aurl;
	        this.inputMap = inputm;
	    }
	    
	    @Override
	    protected void onPreExecute() 
	    {
	    	// Shown while the update request runs; it is dismissed first thing in onPostExecute.
	    	pDialog = ProgressDialog.show(BugzillaEditBugActivity.this, "Editing Bug..","Please wait...", true);
	    }

	    @Override
	    protected JSONObject doInBackground(String... args) 
	    {
    		Object result;
			JSONObject jObjOut = null;
    		try 
    		{
    			// Uses the map built by the Update button, with "ids" holding the single bug_id.
    			result = client.callEx("Bug.update",new Object[]{inputMap});
				String json = gson.toJson(result); 
				jObjOut = new JSONObject(json);
			} 
    		catch (XMLRPCException e) 
			{
				e.printStackTrace();
				try {
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
    		catch (JSONException e) 
			{
				e.printStackTrace();
				try {
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
    		
    		return jObjOut;
	    }

	    @SuppressLint("NewApi") 
		@Override
	    protected void onPostExecute(JSONObject json) 
	    {
	    	if (pDialog.isShowing())
	        {
	      		pDialog.dismiss();
	        }
	    
			
			
			// Failures are only toasted, so the form stays open with the user's edits.
			if(json.has("exception_Error")){
    			if(XMLRPCClient.faultString.trim().equals("")){
    				Toast.makeText(getBaseContext(), "Error occured.Please try again.",Toast.LENGTH_SHORT).show();
    			}
    			else{
    				Toast.makeText(getBaseContext(), XMLRPCClient.faultString.trim(),Toast.LENGTH_SHORT).show();
    			}
			}
    		else{
				Toast.makeText(getBaseContext(), "Bug updated successfully.",Toast.LENGTH_SHORT).show();
				// Passes bug_id plus the "edit" and "My" extras. FLAG_ACTIVITY_CLEAR_TOP clears
				// the activities above an existing instance of that screen, including this one.
				Intent idee = new Intent(BugzillaEditBugActivity.this,BugzillaIndividualBugActivity.class);
				idee.putExtra("bug_id", bug_id);
				idee.putExtra("edit", "edit");
				idee.putExtra("My", "Bug");
				idee.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(idee);
			}
		  }
	}
	
}

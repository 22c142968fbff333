/*
 * Runs a free-text bug search against the configured tracker server and lets the user narrow the
 * results locally. onCreate reads the server url and login name from the local database and builds
 * one XML-RPC client that both background tasks share. A search tap runs LoginData (User.login
 * with the stored password); a reply with an id starts QuickSearchData, which fetches a buglist
 * feed, parses each entry into mybug and shows it through ItemAdapter. The live-filter panel
 * copies prefix-matching bugs into mybug_dummy, shown through ItemAdapterDummy, while num tracks
 * the expanded row in whichever list is on screen.
 */
package com.torronex.bugzillaclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.gson.Gson;
import com.torronex.bugzillaclient.assist.AlertDialogManager;
import com.torronex.bugzillaclient.assist.DatabaseHelper;
import com.torronex.bugzillaclient.assist.MyBugs;
import com.torronex.bugzillaclient.assist.SortMyBugadapter;
import com.torronex.bugzillaclient.assist.Utils;
import com.xmlrpc.android.XMLRPCClient;
import com.xmlrpc.android.XMLRPCException;

import java.io.File;
import java.net.URI;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BugzillaQuickSearchActivity extends Activity{

	/**
	 * Built once in onCreate from send_url; both tasks call through it, and their onPostExecute
	 * reads its faultString to choose between a server message and a generic toast.
	 */
	private XMLRPCClient client;
	private URI uri;
	private SQLiteDatabase db;
	Boolean isInternetPresent = false;
	AlertDialogManager alert = new AlertDialogManager();
	ProgressDialog pDialog;
	/**
	 * Ids already taken during the current feed parse, so a repeated entry for the same bug is
	 * added once; QuickSearchData replaces it at the start of each parse.
	 */
	ArrayList<Integer> id_list;
	Gson gson;
	/**
	 * Position of the row whose detail section is expanded, or -1 for none; tapping the same
	 * position again collapses it. The filter, the back action and a new search all reset it to
	 * -1.
	 */
	int num=-1;
	ListView list;
	/**
	 * Hold the url and name of the last row read from bugzilla_url; if that table is empty both
	 * stay "", so the endpoint becomes just "/xmlrpc.cgi".
	 */
	String send_url="";
	String send_name="";
	/**
	 * Results of the last successful search; the live filter reads this list but never adds or
	 * removes entries.
	 */
	ArrayList<MyBugs> mybug;
	/**
	 * Scratch arrays for the feed entry being parsed; they are read only inside the parse loop of
	 * QuickSearchData.
	 */
	String[] pro1,com1,sev1;
	/**
	 * Bugs from mybug that match the live filter text. It holds the same MyBugs objects, so a show
	 * flag set through this list also changes the bug in mybug.
	 */
	ArrayList<MyBugs> mybug_dummy;
	ItemAdapter adapter1;
	ItemAdapterDummy adapter_dummy;
	RelativeLayout re_lay_quick;
	ImageView quick_search,back_search_mybug,edit_quick_img;
	TextView quick_search_bug;
	EditText quick_search_edit,edit_search_quick;
	TextView bug_inf_text;
	LinearLayout quick_info_lay,search_mybug_lay,main_lay_quick;
	/**
	 * Reused for both tiled backgrounds; each BitmapDrawable keeps its own reference to the bitmap
	 * it was built from.
	 */
	Bitmap bmp;
	
	/**
	 * Captured once at class load, so later changes to the default verifier do not affect
	 * DEFAULT_HOST_VERIFIER.
	 */
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Delegates every check to PLATFORM_VERIFIER, so it accepts exactly the hostnames that
	 * verifier accepts.
	 */
	static final HostnameVerifier DEFAULT_HOST_VERIFIER = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
                return PLATFORM_VERIFIER.verify(hostname, session);
        }
	};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform refuses window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		setContentView(R.layout.bugzilla_quicksearch_activity);
		
		main_lay_quick = (LinearLayout)findViewById(R.id.main_lay_quick);
		quick_info_lay = (LinearLayout)findViewById(R.id.quick_info_lay1);
		
		// REPEAT on both axes tiles the small grunge image across the whole layout instead of
		// stretching it.
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bedge_grunge);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		main_lay_quick.setBackgroundDrawable(bitmapDrawable);
		
		re_lay_quick = (RelativeLayout)findViewById(R.id.re_lay_quick);
		LinearLayout head_lay = (LinearLayout)findViewById(R.id.head_lay_quick);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.head_pt1);
		BitmapDrawable bitmapDrawable1 = new BitmapDrawable(bmp);
		bitmapDrawable1.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		head_lay.setBackgroundDrawable(bitmapDrawable1);

    	// The app's versionCode is passed to DatabaseHelper as the schema version. If the package
    	// lookup fails, the exception is only printed and db keeps its null value.
    	try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			db = new DatabaseHelper(this,pInfo.versionCode).getWritableDatabase();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    	AdRequest adRequest = new AdRequest();
		AdView adView = (AdView)findViewById(R.id.adMob);
		adView.loadAd(adRequest);
    	
		// Each row overwrites send_url and send_name, so only the last row returned counts.
		Cursor c = db.rawQuery("SELECT name,url FROM bugzilla_url ", null);
        if (c != null && c.moveToFirst()) {
              do {
            	  send_url = c.getString(c.getColumnIndex("url"));
            	  send_name = c.getString(c.getColumnIndex("name"));
              } while (c.moveToNext());
        }
        c.close();
        // Every XML-RPC call goes to this one endpoint under the server's base url.
        String url1 = this.send_url + "/xmlrpc.cgi";
        this.uri = URI.create(url1);
        this.client=new XMLRPCClient(this.uri);
        gson = new Gson();
        
        id_list = new ArrayList<Integer>();
		mybug = new ArrayList<MyBugs>();
    	
		ImageView back_bug_main = (ImageView) findViewById(R.id.back_bug_quick);
		TextView title_main = (TextView) findViewById(R.id.title_quick);

		back_bug_main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		ImageView back_bug_main_icon = (ImageView)findViewById(R.id.back_bug_quick_icon);
		back_bug_main_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Loaded from the app's assets folder; createFromAsset throws if the font file is absent.
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/comicbd.ttf");
		title_main.setTypeface(type);
		title_main.setText("Quick Search");

		quick_search = (ImageView)findViewById(R.id.quick_search_img);
		search_mybug_lay = (LinearLayout)findViewById(R.id.search_quick_lay);
		back_search_mybug = (ImageView)findViewById(R.id.back_quick_mybug);
		edit_quick_img = (ImageView)findViewById(R.id.edit_quick_img);
		edit_search_quick = (EditText)findViewById(R.id.edit_search_quick);
		
		quick_search_edit = (EditText)findViewById(R.id.search_quick_edit);
		quick_search_edit.setText("");
		
		bug_inf_text = (TextView)findViewById(R.id.quick_bug_inf_txt1);
		list = (ListView)findViewById(R.id.quick_search_list1);
		
		mybug_dummy = new ArrayList<MyBugs>();
		
		quick_search_bug = (TextView)findViewById(R.id.quick_search_bug);
		// Starts the remote search: it looks up the stored password, then logs in first, because
		// QuickSearchData is launched only from a successful LoginData result.
		quick_search_bug.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_search_quick.getWindowToken(), 0);
				// Stays "" when no total_urls row matches both name and url; if several rows
				// match, the last one wins.
				String password = "";
				Cursor c1 = db.rawQuery("SELECT password FROM total_urls WHERE authenticate_username = ? AND urls = ?", new String[] {String.valueOf(send_name), String.valueOf(send_url)});
	            if (c1 != null && c1.moveToFirst()) {
	                  do {
	                	  password = c1.getString(c1.getColumnIndex("password"));
	                  } while (c1.moveToNext());
	            }
	            c1.close();
	            // The map is sent as one XML-RPC struct with the keys login and password, the
	            // argument shape User.login takes.
	            Map loginMap = new HashMap();
	            loginMap.put("login", send_name);
	            loginMap.put("password", password);
	            if(Utils.connectivity(BugzillaQuickSearchActivity.this)){

					// From Honeycomb on, plain execute() runs tasks one at a time on a single
					// thread; the thread pool lets this task start without waiting behind others.
					// The String array argument is ignored by doInBackground.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new LoginData(send_url + "/xmlrpc.cgi",loginMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
					} else {
						new LoginData(send_url + "/xmlrpc.cgi",loginMap).execute(new String[1]);
					}
				}else{
					Toast.makeText(getBaseContext(), "Please connect to working internet connection.",Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// The panel opens only when there are results to filter; it slides in 400 px from the
		// right and hides the main result area.
		quick_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mybug.size()>0){
					TranslateAnimation anim = new TranslateAnimation(400, 0, 0, 0);
					anim.setDuration(300);
					search_mybug_lay.setAnimation(anim);
					search_mybug_lay.setVisibility(View.VISIBLE);
					re_lay_quick.setVisibility(View.GONE);
					
					quick_search_edit.requestFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(quick_search_edit, InputMethodManager.SHOW_IMPLICIT);
					quick_search_edit.setHint("Search by Bug-Id,Product,Component,Summary");
					quick_search_edit.setHintTextColor(Color.parseColor("#696969"));
				}else{
					Toast.makeText(getBaseContext(), "Sorry, you don't have any searched bugs for live search.",Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Closes the filter panel and restores the full, sorted result list.
		back_search_mybug.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				num=-1;
				// setText("") fires onTextChanged, which fills mybug_dummy with every bug and
				// swaps in adapter_dummy. Clearing mybug_dummy afterwards is what makes the
				// item-click handler treat the full list as the one on screen.
				quick_search_edit.setText("");
				mybug_dummy = new ArrayList<MyBugs>();
				TranslateAnimation anim = new TranslateAnimation(-400, 0, 0, 0);
				anim.setDuration(200);
				re_lay_quick.setAnimation(anim);
				re_lay_quick.setVisibility(View.VISIBLE);
				search_mybug_lay.setVisibility(View.GONE);

				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(quick_search_edit.getWindowToken(), 0);
					// Re-sorts mybug and installs a new ItemAdapter, replacing the filter adapter
					// that the cleared text left on the list.
					if(mybug.size()>0){
					bug_inf_text.setVisibility(TextView.GONE);
					list.setVisibility(View.VISIBLE);
					quick_info_lay.setVisibility(View.VISIBLE);
					Collections.sort(mybug,new SortMyBugadapter());
					adapter1 = new  ItemAdapter();
					list.setAdapter(adapter1);
					
				} else{
					 bug_inf_text.setVisibility(TextView.VISIBLE);
					 list.setVisibility(View.GONE);
					 quick_info_lay.setVisibility(View.GONE);
				}
			}
		});
		
		// Live filter: each text change rebuilds mybug_dummy from mybug and shows it with a fresh
		// ItemAdapterDummy.
		quick_search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Expanded rows are collapsed first because the filtered list shares its MyBugs
				// objects with mybug and row positions change.
				for(int i=0;i<mybug.size();i++){
					MyBugs bug=mybug.get(i);
					bug.setShow(false);
				}
				num=-1;
				mybug_dummy = new ArrayList<MyBugs>();
				int textlength = quick_search_edit.getText().toString().trim().length();
		    	String srch_str = quick_search_edit.getText().toString().trim();
		    	
		    	// Keep bugs whose id, product, component or summary starts with the typed text
		    	for (int i = 0; i < mybug.size(); i++) {
		    		int bugid_length = (mybug.get(i).getBugid() + "").length();
		        	int product_length = mybug.get(i).getProduct().length();
		        	int component_length = mybug.get(i).getComponent().length();
		        	int summary_length = mybug.get(i).getSummary().length();
		        	String id_str = mybug.get(i).getBugid() + "";
		        	String pr_str = mybug.get(i).getProduct();
		        	String comp_str = mybug.get(i).getComponent();
		        	String sum_str = mybug.get(i).getSummary();
		        	// A field can match only if it is at least as long as the text, so
		        	// equalsIgnoreCase acts as a case-insensitive startsWith. For text "cr":
		        	// product "Core" gives "Co", no match; component "Crash" gives "Cr", a match.
		        	// Empty text matches every bug.
		        	if(textlength<=bugid_length||textlength<=product_length||textlength<=component_length||textlength<=summary_length){
		        		// Capping at the field length keeps subSequence in range when the text is
		        		// longer than that field; such a field then compares its whole value with
		        		// longer text and cannot match.
		        		int len1 = (textlength<=bugid_length)?textlength:bugid_length;
		        		int len2 = (textlength<=product_length)?textlength:product_length;
		        		int len3 = (textlength<=component_length)?textlength:component_length;
		        		int len4 = (textlength<=summary_length)?textlength:summary_length;
		        		if(srch_str.equalsIgnoreCase((String) id_str.subSequence(0,len1))||srch_str.equalsIgnoreCase((String) pr_str.subSequence(0,len2))||srch_str.equalsIgnoreCase((String) comp_str.subSequence(0,len3))||srch_str.equalsIgnoreCase((String) sum_str.subSequence(0,len4))){
		        			mybug_dummy.add(mybug.get(i));
		        		}
		        	}
		        }
		    	
		    	// The info layout is shown only when at least one bug survives the filter.
		    	Collections.sort(mybug_dummy,new SortMyBugadapter());
		    	adapter_dummy = new  ItemAdapterDummy();
		    	list.setAdapter(adapter_dummy);
		    	if(mybug_dummy.size()>0){
		    		quick_info_lay.setVisibility(View.VISIBLE);	
				} else{
					 quick_info_lay.setVisibility(View.GONE);
				}
			}
		});
		
		// The keyboard's Done action acts like the panel's back button and closes the filter.
		quick_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		@Override
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    			if (actionId == EditorInfo.IME_ACTION_DONE) {
    				back_search_mybug.performClick();
    				return true;
    			}
    			return false;
    		}
    	});
		
		// The pencil icon and the keyboard's Search action both run the same login-then-search
		// path as the search button.
		edit_quick_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				quick_search_bug.performClick();
			}
		});
		
		edit_search_quick.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		@Override
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
    				quick_search_bug.performClick();
    				return true;
    			}
    			return false;
    		}
    	});

		// Toggles the detail section of the tapped row by setting show flags and refreshing the
		// adapter on screen.
		list.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, final int pos,long id) {
				// A tap on the last or second-to-last visible row scrolls so that the last visible
				// row is brought fully into view when its details open.
				if(pos==list.getLastVisiblePosition()||pos==list.getLastVisiblePosition()-1){
					list.smoothScrollToPosition(list.getLastVisiblePosition());
				}
				
				// The full list is on screen only when the filter text is empty and mybug_dummy is
				// empty; in every other case positions refer to mybug_dummy and adapter_dummy.
				if(quick_search_edit.getText().toString().trim().equals("")&&(mybug_dummy.size()<=0)){
					// A second tap on the expanded row collapses all rows and clears num.
					if(num==pos){
						for(int i=0;i<mybug.size();i++){
							MyBugs bug=mybug.get(i);
							bug.setShow(false);
							adapter1.notifyDataSetChanged();
						}
						num=-1;
						return;
					}
					// Only the tapped position is set to show, so at most one row is expanded at a
					// time.
					for(int i=0;i<mybug.size();i++){
						MyBugs bug=mybug.get(i);
						if(i==pos){
							bug.setShow(true);
						}else{
							bug.setShow(false);
						}
						adapter1.notifyDataSetChanged();	
					}
					num=pos;
				}else{
					if(num==pos){
						for(int i=0;i<mybug_dummy.size();i++){
							MyBugs bug=mybug_dummy.get(i);
							bug.setShow(false);
							adapter_dummy.notifyDataSetChanged();
						}
						num=-1;
						return;
					}
					for(int i=0;i<mybug_dummy.size();i++){
						MyBugs bug=mybug_dummy.get(i);
						if(i==pos){
							bug.setShow(true);
						}else{
							bug.setShow(false);
						}
						adapter_dummy.notifyDataSetChanged();
					}
					num=pos;
				}
			}
		});
		
	}

	/**
	 * Builds a TLS context from the platform's default trust managers and installs its socket
	 * factory as the default for HttpsURLConnection. Any failure is only printed, leaving the
	 * previous default factory in place.
	 */
	private static void useDefaultTrustManagers() {
        try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default set of trusted
                // certificates.
                tmf.init((KeyStore) null);
                TrustManager[] trustManagers = tmf.getTrustManagers();
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustManagers, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
                e.printStackTrace();
        }
	}

//Login Data
	@SuppressLint("NewApi")
	public class LoginData extends AsyncTask<String, Void, JSONObject> {
    	/**
    	 * The call in doInBackground goes through the shared client built in onCreate, not through
    	 * this url.
    	 */
    	String url;
    	int total_length,current_length;
    	Map inputMap;

    	public LoginData(String url,Map inputMap) {
    		this.url = url;
    		this.inputMap = inputMap;
    	}

    	@Override
    	protected void onPreExecute() {
    		// The dialog is kept in the shared pDialog field, which QuickSearchData also uses, so
    		// onPostExecute dismisses whichever dialog was shown last.
    		pDialog = ProgressDialog.show(BugzillaQuickSearchActivity.this,"Loading", "Please wait...", true);
    	}

    	@Override
    	protected JSONObject doInBackground(String... params) {
    		JSONObject jObjOut = null;
    		try {
    			// Sends User.login with the login map as its single argument; the reply is turned
    			// into a JSONObject so onPostExecute can test for keys.
    			Object loginResult =	client.callEx("User.login",
    					new Object[]{inputMap});
    			// Gson serialises the map-like XML-RPC result into a JSON string, which JSONObject
    			// then parses.
    			String loginjson = gson.toJson(loginResult);
    			jObjOut = new JSONObject(loginjson);
    		} catch (XMLRPCException e) {
				e.printStackTrace();
				try {
					// Both XML-RPC and JSON failures collapse into this one marker key, which
					// onPostExecute checks first.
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

    	
    	@SuppressLint("NewApi")
		protected void onPostExecute(JSONObject json) {
    		
    		if (pDialog.isShowing())
    			pDialog.dismiss();

    		// A server fault text is shown in a dialog when there is one; otherwise a generic
    		// toast appears.
    		if (json.has("exception_Error")) {
    			if(client.faultString.trim().equals("")){
    				Toast.makeText(getBaseContext(), "Error occured.Please check the details.",Toast.LENGTH_SHORT).show();
    			}else{
    			alert.showAlertDialog(BugzillaQuickSearchActivity.this,"Error", client.faultString.trim(), false);
    			}
    		} else if (json.has("id")) {
    			// The text is percent-encoded before it goes into the query string.
    			// For example, "crash on #start" becomes "crash%20on%20%23start".
    			String str = Uri.encode(edit_search_quick.getText().toString().trim()); 
    			
    			// A successful login reply carries an id; only then is the search text read, so an
    			// empty box is reported after the login round trip.
    			if(str.equals("")||str.length()==0){
    				Toast.makeText(getBaseContext(), "Please enter content for quick search.",Toast.LENGTH_SHORT).show();
    			}else{
    				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    				imm.hideSoftInputFromWindow(quick_search_edit.getWindowToken(), 0);
    				// Resets the filter panel, as the back button does, because the results it
    				// filtered are about to be replaced.
    				quick_search_edit.setText("");
    				mybug_dummy = new ArrayList<MyBugs>();
    				re_lay_quick.setVisibility(View.VISIBLE);
    				search_mybug_lay.setVisibility(View.GONE);
    				num=-1;
    			// Asks the buglist page for an Atom feed of bugs in any of the listed statuses
    			// where the encoded text is a substring of product, component, alias, summary or
    			// whiteboard, or matches the content field. The content value is wrapped in
    			// encoded double quotes.
    			String quick_url = send_url+"/buglist.cgi?bug_status=UNCONFIRMED&bug_status=CONFIRMED&bug_status=IN_PROGRESS&bug_status=NEW&bug_status=ASSIGNED&bug_status=REOPENED&bug_status=SUSPENDED&bug_status=WAITING&bug_status=NEEDINFO&bug_status=PLEASETEST&bug_status=READY&bug_status=POST&bug_status=MODIFIED&bug_status=ON-DEV&bug_status=ON-QA&bug_status=RELEASED&bug_status=PENDING&bug_status=STARTED&bug_status=RESOLVED&bug_status=VERIFIED&bug_status=CLOSED&bug_status=NEEDSINFO&field0-0-0=product&field0-0-1=component&field0-0-2=alias&field0-0-3=short_desc&field0-0-4=status_whiteboard&field0-0-5=content&query_format=advanced&type0-0-0=substring&type0-0-1=substring&type0-0-2=substring&type0-0-3=substring&type0-0-4=substring&type0-0-5=matches&value0-0-0="+str+"&value0-0-1="+str+"&value0-0-2="+str+"&value0-0-3="+str+"&value0-0-4="+str+"&value0-0-5=%22"+str+"%22&title=Bug%20List&ctype=atom";
    			// Connectivity is checked again because the login task may have taken some time to
    			// finish.
    			if (Utils.connectivity(BugzillaQuickSearchActivity.this)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new QuickSearchData(quick_url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
					} else {
						new QuickSearchData(quick_url).execute(new String[1]);
					}
				} else {
					Toast.makeText(getBaseContext(), "Please connect to working internet connection.",Toast.LENGTH_SHORT).show();
				}
    			}
    		} else {
    			Toast.makeText(getBaseContext(), "Error Occured. Please try again",Toast.LENGTH_SHORT).show();
    		}
    	}
    }
	
	@SuppressLint("NewApi")
	public class QuickSearchData extends AsyncTask<String, Void, JSONObject> {
	    	String urls;
	    	public QuickSearchData(String urls) {
	    		this.urls = urls;
	    	}

	    	@Override
	    	protected void onPreExecute() {
	    		pDialog = ProgressDialog.show(BugzillaQuickSearchActivity.this,"Fetching Details..", "Please wait...", true);
	    	}

	    	@Override
	    	protected JSONObject doInBackground(String... params) {
	    		Log.v("urls--", urls);
	    		// The client receives the "myfolder" directory inside the app's private files area
	    		// along with the feed url.
	    		File path = new File(getFilesDir(), "myfolder");
	    		return client.execute(urls,path);
	    	}

	    	@SuppressLint("NewApi")
			@Override
	    	protected void onPostExecute(JSONObject json) {
	    		if (pDialog.isShowing())
	    			pDialog.dismiss();

	    		// The same error handling as LoginData: a server fault text in a dialog, otherwise
	    		// a generic toast.
	    		if (json.has("exception_Error")) {
	    			if(client.faultString.trim().equals("")){
	    				Toast.makeText(getBaseContext(), "Error occured.Please check the details.",Toast.LENGTH_SHORT).show();
	    			}else{
	    			alert.showAlertDialog(BugzillaQuickSearchActivity.this,"Error", client.faultString.trim(), false);
	    			}
	    		} else if (json.has("status")) {
	    			try {
		    			// The bugs are parsed into a new list that replaces mybug once every
		    			// entry is read. If parsing throws, the catch below shows an error and
		    			// mybug keeps the last result.
		    			id_list = new ArrayList<Integer>();
		    			ArrayList<MyBugs> parsed_bugs = new ArrayList<MyBugs>();
		    			String smry = "";

		    			// Parse product, component and severity out of each feed entry
		    			for(int i=0;i<XMLRPCClient.title.size();i++){
		    				// For HTML content such as "Product Core Component Crash Assignee x
		    				// Severity major Target Milestone --- Creation date ...", the text
		    				// before "Component" split on "Product" gives "Core". The same pattern
		    				// gives "Crash", then "major" once the severity text is cut at "Target
		    				// Milestone".
		    				String values = Html.fromHtml(XMLRPCClient.content.get(i)).toString().trim();
		    			    String[] pro = values.split("Component");
		    			    pro1 = pro[0].split("Product");
		    			    String[] com = values.split("Assignee");
		    			    com1 = com[0].split("Component");
		    			    String[] sev = values.split("Severity");
		    			    sev1 = sev[1].split("Creation date");
		    			    // A title such as "[Bug 4521] Crash on start" splits into "[Bug 4521"
		    			    // and "Crash on start"; splitting the first part on "Bug " leaves
		    			    // "4521" at index 1.
		    			    String[] summary = XMLRPCClient.title.get(i).toString().trim().split("] ", 2);
		    			    String[] id_comes = summary[0].trim().split("Bug ");
		    			    // A feed listing the same bug twice yields a single MyBugs, the one
		    			    // from its first entry.
		    			    if(!id_list.contains(Integer.parseInt(id_comes[1]))){
			    			    smry = "";
			    			    // Only the first "] " was split off, so the summary stays whole.
			    			    for(int k=1;k<summary.length;k++){
			    			    	smry = smry+summary[k].trim();
			    			    }
		    			    	id_list.add(Integer.parseInt(id_comes[1]));
			    			    // Every bug starts collapsed, and its severity is the text between
			    			    // the Severity label and "Target Milestone".
			    			    MyBugs mybugs = new MyBugs(Integer.parseInt(id_comes[1].trim()),smry,pro1[1].trim(),com1[1].trim(),false,sev1[0].split("Target Milestone")[0].trim());
			    			    parsed_bugs.add(mybugs);
		    			    }
			    	    }
		    			mybug = parsed_bugs;
		    			
		    			// With results, the list is sorted and bound to a new ItemAdapter. With
		    			// none, the empty message shows and the list is hidden.
		    			if(mybug.size()>0){
		    				bug_inf_text.setVisibility(TextView.GONE);
		    				list.setVisibility(View.VISIBLE);
		    				quick_info_lay.setVisibility(View.VISIBLE);
		    				Collections.sort(mybug,new SortMyBugadapter());
		    				adapter1 = new  ItemAdapter();
		    				list.setAdapter(adapter1);
		    				
		    			} else{
		    				 bug_inf_text.setVisibility(TextView.VISIBLE);
		    				 quick_info_lay.setVisibility(View.VISIBLE);
		    				 list.setVisibility(View.GONE);
		    			}
	    			} catch(Exception e) {
	    				Log.v("Exception--",""+e);
	    				Toast.makeText(getBaseContext(), "Error Occured. Please try again",Toast.LENGTH_SHORT).show();
	    			}
	    		} else {
	    			Toast.makeText(getBaseContext(), "Error Occured. Please try again",Toast.LENGTH_SHORT).show();
	    		}
	    	}
	    }
	
	/**
	 * Binds mybug to the list rows. getCount reads the field each time, so a reassigned mybug is
	 * picked up once the adapter is refreshed or replaced.
	 */
	class ItemAdapter extends BaseAdapter {
        final LayoutInflater mInflater;
        public ItemAdapter() {
        	super();
        	mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        //Returns the number of items in the ListView
        public int getCount() {
                return mybug.size();
        }

        //This method should return the object at the given position,
        //but we don't need it for this example
        public Object getItem(int position) {
                return position;
        }

        //This method should return the row ID of the given position,
        //but we don't need it for this example
        public long getItemId(int position) {
                return position;
        }

        //getView constructs a new View for the given row
        public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                // New rows are inflated once and their child views cached in a ViewHolder tag;
                // recycled rows reuse that holder and skip findViewById.
                if (convertView == null){
                	view = mInflater.inflate(R.layout.mybug_items, parent, false);
                	ViewHolder holder = new ViewHolder();
                	holder.bugid_text = (TextView) view.findViewById(R.id.bugid_text);
    	            holder.summary_text = (TextView) view.findViewById(R.id.summary_text);
    	            holder.product_text = (TextView) view.findViewById(R.id.product_text);
    	            holder.component_text = (TextView) view.findViewById(R.id.component_text);
    	            holder.sts_lay = (LinearLayout) view.findViewById(R.id.sts_lay);
    	            holder.img_book = (ImageView) view.findViewById(R.id.img_book);
    	            
    	            holder.con_lay_my = (LinearLayout) view.findViewById(R.id.con_lay_my);
    	            holder.cmt_lay = (LinearLayout) view.findViewById(R.id.cmt_lay);
    	            holder.mybug_lay = (LinearLayout) view.findViewById(R.id.mybug_lay);
    	            holder.edit_lay = (LinearLayout) view.findViewById(R.id.edit_lay);
    	            view.setTag(holder);
                }
                else {
                	view = convertView;
                }

                ViewHolder holder_one = (ViewHolder) view.getTag();
                
                final MyBugs mybugs = mybug.get(position);
                holder_one.bugid_text.setText("Bug " + mybugs.getBugid()+ " - ");
                holder_one.summary_text.setText(mybugs.getSummary());
                holder_one.product_text.setText(mybugs.getProduct());
                holder_one.component_text.setText(" ("+mybugs.getComponent()+")");
                final String severity = mybugs.getSeverity().trim();
                
                // An expanded row's detail section grows in vertically from zero height over 200
                // ms; other rows have it hidden.
                if(mybugs.getShow()){
    				holder_one.con_lay_my.setVisibility(View.VISIBLE);
    		    	ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
    		        animation.setDuration(200);
    		        holder_one.con_lay_my.startAnimation(animation);
    			}else{
    			     holder_one.con_lay_my.setVisibility(View.GONE);
    			}
                
                // Blocker, critical and major share one strip color, normal and minor another, and
                // every other severity, including an empty one, gets a third.
                if (severity.equals("blocker") ||severity.equals("critical") ||severity.equals("major")) {
        			 holder_one.sts_lay.setBackgroundColor(Color.parseColor("#FF3A00"));
    			} else if (severity.equals("normal") ||severity.equals("minor")) {
    				 holder_one.sts_lay.setBackgroundColor(Color.parseColor("#696969"));
    			}else {
    				 holder_one.sts_lay.setBackgroundColor(Color.parseColor("#FF00FF"));
    			}
                // Listeners are set again on every bind because rows are recycled; each closure
                // captures the bug for this position, so a reused row opens the right bug.
                holder_one.sts_lay .setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					   Toast.makeText(getBaseContext(), "Severity - "+severity, Toast.LENGTH_SHORT).show();
					}
				});

                // The bookmark icon is hidden on this screen, and its click handler does nothing.
                holder_one.img_book.setVisibility(View.GONE);
                holder_one.img_book.setImageResource(R.drawable.book_empty);
                holder_one.img_book.setOnClickListener(new View.OnClickListener() {
                	@Override
                	public void onClick(View v) {
                	}
                 });
                
                // Comment, detail and edit taps each open their activity with the bug id as the
                // "bug_id" extra; CLEAR_TOP brings an existing instance of that activity forward
                // and drops activities above it.
                holder_one.cmt_lay.setOnClickListener(new OnClickListener() {
    				
    				@Override
    				public void onClick(View arg0) {
    					Intent ide = new Intent(BugzillaQuickSearchActivity.this, BugzillaCommentBugActivity.class);
    					ide.putExtra("bug_id",mybugs.getBugid());
    					ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					startActivity(ide);
    				}
    			});
      			
                holder_one.mybug_lay.setOnClickListener(new OnClickListener() {
    				
    				@Override
    				public void onClick(View arg0) {
    					Intent idee = new Intent(BugzillaQuickSearchActivity.this, BugzillaIndividualBugActivity.class);
    					idee.putExtra("bug_id",mybugs.getBugid());
    					idee.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					startActivity(idee);
    				}
    			});
                
                // The edit area stays hidden here, so its listener runs only if the layout is made
                // visible again.
                holder_one.edit_lay.setVisibility(View.GONE);
                
                holder_one.edit_lay.setOnClickListener(new OnClickListener() {
    				
    				@Override
    				public void onClick(View arg0) {
    					Intent ide = new Intent(BugzillaQuickSearchActivity.this, BugzillaEditBugActivity.class);
    					ide.putExtra("bug_id",mybugs.getBugid());
    					ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					startActivity(ide);
    				}
    			});

                return view;
        }

        private class ViewHolder { 
    	   public LinearLayout cmt_lay,mybug_lay,edit_lay;
	       public TextView bugid_text;
	       public TextView summary_text;
	       public TextView product_text,component_text;
	       public LinearLayout sts_lay,con_lay_my;
	       public ImageView img_book;
        }
	}
	
	/**
	 * Same row binding as ItemAdapter, but over mybug_dummy, so positions refer to the filtered
	 * list.
	 */
	class ItemAdapterDummy extends BaseAdapter {
        final LayoutInflater mInflater;
        public ItemAdapterDummy() {
        	super();
        	mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        //Returns the number of items in the ListView
        public int getCount() {
                return mybug_dummy.size();
        }

        //This method should return the object at the given position,
        //but we don't need it for this example
        public Object getItem(int position) {
                return position;
        }

        //This method should return the row ID of the given position,
        //but we don't need it for this example
        public long getItemId(int position) {
                return position;
        }

        //getView constructs a new View for the given row
        public View getView(int position, View convertView, ViewGroup parent) {
        	 View view = null;
             if (convertView == null){
             	view = mInflater.inflate(R.layout.mybug_items, parent, false);
             	ViewHolder holder = new ViewHolder();
             	holder.bugid_text = (TextView) view.findViewById(R.id.bugid_text);
	            holder.summary_text = (TextView) view.findViewById(R.id.summary_text);
	            holder.product_text = (TextView) view.findViewById(R.id.product_text);
	            holder.component_text = (TextView) view.findViewById(R.id.component_text);
	            holder.sts_lay = (LinearLayout) view.findViewById(R.id.sts_lay);
	            holder.img_book = (ImageView) view.findViewById(R.id.img_book);
	            
	            holder.con_lay_my = (LinearLayout) view.findViewById(R.id.con_lay_my);
	            holder.cmt_lay = (LinearLayout) view.findViewById(R.id.cmt_lay);
	            holder.mybug_lay = (LinearLayout) view.findViewById(R.id.mybug_lay);
	            holder.edit_lay = (LinearLayout) view.findViewById(R.id.edit_lay);
	            view.setTag(holder);
             }
             else {
             	view = convertView;
             }

             ViewHolder holder_one = (ViewHolder) view.getTag();
             
             // The bug comes from the filtered list, so its show flag is the same one held in
             // mybug.
             final MyBugs mybugs = mybug_dummy.get(position);
             holder_one.bugid_text.setText("Bug " + mybugs.getBugid()+ " - ");
             holder_one.summary_text.setText(mybugs.getSummary());
             holder_one.product_text.setText(mybugs.getProduct());
             holder_one.component_text.setText(" ("+mybugs.getComponent()+")");
             final String severity = mybugs.getSeverity().trim();
             
             if(mybugs.getShow()){
 				holder_one.con_lay_my.setVisibility(View.VISIBLE);
 		    	ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
 		        animation.setDuration(200);
 		        holder_one.con_lay_my.startAnimation(animation);
 			}else{
 			     holder_one.con_lay_my.setVisibility(View.GONE);
 			}
             
             if (severity.equals("blocker") ||severity.equals("critical") ||severity.equals("major")) {
     			 holder_one.sts_lay.setBackgroundColor(Color.parseColor("#FF3A00"));
 			} else if (severity.equals("normal") ||severity.equals("minor")) {
 				 holder_one.sts_lay.setBackgroundColor(Color.parseColor("#696969"));
 			}else {
 				 holder_one.sts_lay.setBackgroundColor(Color.parseColor("#FF00FF"));
 			}
             holder_one.sts_lay .setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
				    Toast.makeText(getBaseContext(), "Severity - "+severity, Toast.LENGTH_SHORT).show();
				}
			 });

            holder_one.img_book.setVisibility(View.GONE);
            holder_one.img_book.setImageResource(R.drawable.book_empty);
            holder_one.img_book.setOnClickListener(new View.OnClickListener() {
           	@Override
           	public void onClick(View v) {
           	}
            });
                
            holder_one.cmt_lay.setOnClickListener(new OnClickListener() {
    				
    			@Override
    			public void onClick(View arg0) {
   					Intent ide = new Intent(BugzillaQuickSearchActivity.this, BugzillaCommentBugActivity.class);
   					ide.putExtra("bug_id",mybugs.getBugid());
   					ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   					startActivity(ide);
    			}
    		});
      			
            holder_one.mybug_lay.setOnClickListener(new OnClickListener() {
    				
    			@Override
    			public void onClick(View arg0) {
   					Intent idee = new Intent(BugzillaQuickSearchActivity.this, BugzillaIndividualBugActivity.class);
   					idee.putExtra("bug_id",mybugs.getBugid());
   					idee.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   					startActivity(idee);
    			}
    		});
            
            holder_one.edit_lay.setVisibility(View.GONE);
                
            holder_one.edit_lay.setOnClickListener(new OnClickListener() {
    				
    			@Override
    			public void onClick(View arg0) {
    						Intent ide = new Intent(BugzillaQuickSearchActivity.this, BugzillaEditBugActivity.class);
    						ide.putExtra("bug_id",mybugs.getBugid());
    						ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    						startActivity(ide);
    				}
    			});

            return view;
        }

        private class ViewHolder { 
    	   public LinearLayout cmt_lay,mybug_lay,edit_lay;
	       public TextView bugid_text;
	       public TextView summary_text;
	       public TextView product_text,component_text;
	       public LinearLayout sts_lay,con_lay_my;
	       public ImageView img_book;
        }
     }

	@Override
	protected void onDestroy() {
		// The database opened in onCreate is closed here, before the base class finishes tearing
		// down the activity.
		db.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed(){
		// The back key simply ends this activity.
		finish();
	}
}

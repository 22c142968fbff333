/*
 * Lets a user build an advanced bug search in one of three modes (summary text, other info, people
 * involved), send it to the server and list the matching bugs. On start it reads the saved server
 * name and url from the local SQLite database and logs in over XML-RPC. It then chains
 * Product.get_enterable_products and Product.get to fill the product spinner. Each step's
 * onPostExecute starts the next, so the shared progress dialog is dismissed before the next one is
 * shown. The search button calls getRadioAction, which turns the current mode's fields into a
 * buglist.cgi url, and get_custom_query_bugs asks for confirmation before BugCustomQuerySearchData
 * fetches it as an Atom feed. Feed entries are parsed into MyBugs objects held in mybug, which
 * ItemAdapter renders and the list click handler expands one at a time through num.
 */
package com.torronex.bugzillaclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.torronex.bugzillaclient.assist.MyBugs;
import com.torronex.bugzillaclient.assist.SortMyBugadapter;
import com.torronex.bugzillaclient.assist.Utils;
import com.xmlrpc.android.XMLRPCClient;
import com.xmlrpc.android.XMLRPCException;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all screen state in fields shared by onCreate, the click handlers and the inner
 * AsyncTasks. The tasks' onPostExecute methods run on the UI thread, so they update these views
 * and lists directly.
 */
@SuppressLint("NewApi")
public class BugzillaCustomQuerySearchActivity extends Activity{
	/**
	 * Input fields for the three modes: word_edit for summary, info_word_edit and info_id_edit for
	 * other info, people_word_edit for people.
	 */
	EditText word_edit,info_id_edit,info_word_edit,people_word_edit;
	TextView search_bug_inf_txt, from_date_txt, to_date_txt;
	ProgressDialog pDialog;
	private URI uri;
	private XMLRPCClient client;
	Gson gson;
	/**
	 * Product ids returned by Product.get_enterable_products, passed as the ids entry of the
	 * Product.get argument map.
	 */
	Integer[] id_array;
	/**
	 * Bug ids already added while parsing one search result, used to drop repeated feed entries;
	 * rebuilt for each search.
	 */
	ArrayList<Integer> id_list;
	private ListView mListView;
	/**
	 * Parsed bugs of the latest search whose parsing finished, sorted. ItemAdapter reads it by
	 * position and the list click handler toggles each entry's show flag.
	 */
	ArrayList<MyBugs> mybug;
	ItemAdapter adapter1;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	AlertDialogManager alert = new AlertDialogManager();
	ImageView from_date,to_date;
	/**
	 * Scratch results of splitting one feed entry's content by field label; overwritten for every
	 * entry.
	 */
	String[] pro1,com1,sev1;
	Spinner product_spinner, container_spinner,info_contains_spinner,info_include_search_spinner,people_contains_spinner;
	/**
	 * Product names for the summary-mode spinner, appended by ProductDetailData.
	 */
	ArrayList<String> product_list;
	private SQLiteDatabase db;
	/**
	 * Login name and server base url, taken from the last row of bugzilla_url in onCreate.
	 * send_url prefixes every XML-RPC and buglist.cgi request.
	 */
	String send_name = "";
	String send_url = "";
	int k = 0;
	Bitmap bmp;
	/**
	 * Position of the currently expanded list row, or -1 when no row is expanded.
	 */
	int num = -1;
	/**
	 * Selected search mode, one of summary, info or people. It is set by the radio rows and read
	 * by getRadioAction to pick the query branch.
	 */
	String radio_txt = "summary";
	LinearLayout radio_summary,radio_info,radio_people,summary_search_lay,info_search_lay,people_search_lay,main_lay;
	LinearLayout query_con_lay,query_info_lay1,query_btn_lay;
	CheckBox people_cc_check,people_com_check,people_repo_check,people_assin_check;
	/**
	 * Labels for both text-match spinners. getdesctype maps each label by its index to a server
	 * match type, so adding or reordering entries here needs the same change there.
	 */
	String[] container = { "Contains all of the String",
			"Contains any of the String", "Contains the string",
			"Contains the string(exact case)", "Conatins all of the words",
			"Contains any of the words", "Matches regular expression",
			"Does not match regular expression" };
	/**
	 * Labels for the bug id filter; getincludetype maps index 0 to anyexact and index 1 to
	 * nowords.
	 */
	String[] bugnum = { "only included in", "excluded from"};
	
	/**
	 * Labels for the people match spinner, mapped by index in getPeopleContains to emailtype1
	 * values.
	 */
	String[] people_contains={"contains","is","is not","matches regexp","does not match regexp"};
	Button show_query_search;
	/**
	 * Query parts are cleared at the start of every getRadioAction call. Only final_result is
	 * built up across several steps within one call.
	 */
	String word = "";
	String product = "";
	String contains = "";
	String include = "";
	String from_dat = "";
	String to_dat = "";
	String id = "";
	String people_con = "";
	String final_result = "";
	/**
	 * Sent as the limit parameter of every search url; the confirm dialog in get_custom_query_bugs
	 * states the same cap of 200.
	 */
	String count = "200";
	
	/**
	 * Wires views and listeners, opens the database, reads the stored server and password, and
	 * starts the login chain. query_con_lay and query_btn_lay are made visible later by
	 * ProductGetData when the account has products.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.bugzilla_querysearch_activity);

		main_lay=(LinearLayout) findViewById(R.id.main_query_lay);
		
		radio_summary=(LinearLayout) findViewById(R.id.radio_summary);
		radio_info=(LinearLayout) findViewById(R.id.radio_info);
		radio_people=(LinearLayout) findViewById(R.id.radio_people);
		
		summary_search_lay=(LinearLayout) findViewById(R.id.summary_search_lay);
		info_search_lay=(LinearLayout) findViewById(R.id.info_search_lay);
		people_search_lay=(LinearLayout) findViewById(R.id.people_search_lay);
		
		query_con_lay = (LinearLayout) findViewById(R.id.query_con_lay);
		query_info_lay1=(LinearLayout) findViewById(R.id.query_info_lay1);
		query_btn_lay=(LinearLayout) findViewById(R.id.query_btn_lay);
		final TextView query_search_bug = (TextView) findViewById(R.id.query_search_bug);
		
		word_edit = (EditText) findViewById(R.id.word_edit1);
		info_id_edit=(EditText) findViewById(R.id.info_id_edit);
		info_word_edit=(EditText) findViewById(R.id.info_word_edit);
		people_word_edit=(EditText) findViewById(R.id.people_word_edit);
		
		// The keyboard search action in a search field runs the same path as tapping the search
		// button, so hiding the keyboard and building the query happen in one place.
		word_edit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {// pressed
																	// search on
																	// virtual
																	// keyboard
							query_search_bug.performClick();
							handled = true;
						}
						return handled;
					}
				});
		
	
		// In info mode the word field hands focus to the id field on next, so the search action on
		// the id field is the one that submits.
		info_word_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {// pressed
															// next on
															// virtual
															// keyboard
					info_id_edit.requestFocus();
					handled = true;
				}
				return handled;
			}
		});
	
		info_id_edit
		.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {// pressed
															// search on
															// virtual
															// keyboard
					query_search_bug.performClick();
					handled = true;
				}
				return handled;
			}
		});
		
		people_word_edit
		.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {// pressed
															// search on
															// virtual
															// keyboard
					query_search_bug.performClick();
					handled = true;
				}
				return handled;
			}
		});
		
		// Both backgrounds are decoded bitmaps tiled in both directions. bmp is reused, so after
		// this block it holds the header image.
		bmp=BitmapFactory.decodeResource(getResources(), R.drawable.bedge_grunge);
		BitmapDrawable bg = new BitmapDrawable(bmp);
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		main_lay.setBackgroundDrawable(bg);
			
		RelativeLayout re_lay_query = (RelativeLayout) findViewById(R.id.re_lay_query);
		
		show_query_search=(Button) findViewById(R.id.show_query_search);
		
		bmp=BitmapFactory.decodeResource(getResources(), R.drawable.head_pt1);
		BitmapDrawable background = new BitmapDrawable(bmp);
		background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		re_lay_query.setBackgroundDrawable(background);
		
		// Both pickers start at today's date until onDateSet overwrites these fields.
		final Calendar cal = Calendar.getInstance();
		from_year = cal.get(Calendar.YEAR);
		from_month = cal.get(Calendar.MONTH);
		from_day = cal.get(Calendar.DAY_OF_MONTH);
		to_year = cal.get(Calendar.YEAR);
		to_month = cal.get(Calendar.MONTH);
		to_day = cal.get(Calendar.DAY_OF_MONTH);

		// The database version passed to DatabaseHelper is the app's versionCode, read from the
		// package manager.
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			DatabaseHelper mDbHelper = new DatabaseHelper(this,
					pInfo.versionCode);
			db = mDbHelper.getWritableDatabase();
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}
		// Every row is visited and each overwrites send_name and send_url, so the last row
		// returned wins; with no rows both keep their initial values.
		Cursor c = db.rawQuery("SELECT name,url FROM bugzilla_url ", null);
		
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					send_name = c.getString(c.getColumnIndex("name"));

					send_url = c.getString(c.getColumnIndex("url"));

				} while (c.moveToNext());
			}
		}
		c.close();

		// An ad request with default settings is loaded into the ad view from the layout.
		AdRequest adRequest = new AdRequest();

		AdView adView = (AdView) findViewById(R.id.adMob);
		adView.loadAd(adRequest);
		
		// One client is built for the XML-RPC endpoint under the stored url. Every task in this
		// activity shares it, including the feed fetch in BugCustomQuerySearchData.
		uri = URI.create(send_url + "/xmlrpc.cgi");
		client = new XMLRPCClient(uri);
		gson = new Gson();

		mListView = (ListView) findViewById(R.id.query_search_bug_list);

		search_bug_inf_txt = (TextView) findViewById(R.id.query_search_bug_inf_txt1);
		product_spinner = (Spinner) findViewById(R.id.product_search_spinner1);
		container_spinner = (Spinner) findViewById(R.id.contains_spinner);
		
		info_contains_spinner = (Spinner) findViewById(R.id.info_contains_spinner);
		info_include_search_spinner = (Spinner) findViewById(R.id.info_include_search_spinner);
		
		people_contains_spinner=(Spinner) findViewById(R.id.people_contains_spinner);

		// The two text-match spinners get separate adapters over the same container array. Both
		// offer identical labels, so getdesctype can match either one against that array.
		ArrayAdapter<String> status_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, container);
		status_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		container_spinner.setAdapter(status_adapter);
		container_spinner.setSelection(0);
		
		ArrayAdapter<String> info_status_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, container);
		info_status_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		info_contains_spinner.setAdapter(info_status_adapter);
		info_contains_spinner.setSelection(0);
		
		ArrayAdapter<String> include_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, bugnum);
		include_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		info_include_search_spinner.setAdapter(include_adapter);
		info_include_search_spinner.setSelection(0);
		
		ArrayAdapter<String> people_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, people_contains);
		people_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		people_contains_spinner.setAdapter(people_adapter);
		people_contains_spinner.setSelection(0);

		product_list = new ArrayList<String>();

		// The password is looked up for the stored login and url pair. As above, the last matching
		// row wins, and with no match password keeps its initial value.
		String password = "";
		Cursor c1 = db.rawQuery("SELECT password FROM total_urls WHERE authenticate_username = ? AND urls = ?",
				new String[] { String.valueOf(send_name), String.valueOf(send_url) });

		if (c1 != null) {
			if (c1.moveToFirst()) {
				do {
					password = c1.getString(c1.getColumnIndex("password"));

				} while (c1.moveToNext());
			}
		}
		c1.close();
		
		// Raw map passed as the single struct argument of User.login, with login and password
		// keys.
		Map loginMap = new HashMap();
		loginMap.put("login", send_name);
		loginMap.put("password", password);
		
		//Get data from server
		if (Utils.connectivity(BugzillaCustomQuerySearchActivity.this)) {
			// On Honeycomb and later the task runs on the thread pool executor instead of the
			// default serial one, so it is not queued behind other tasks. The String array
			// argument is ignored, because doInBackground reads the constructor fields.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new LoginData(send_url + "/xmlrpc.cgi", loginMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
			else 
				new LoginData(send_url + "/xmlrpc.cgi", loginMap).execute(new String[1]);
		} else 
			Toast.makeText(getBaseContext(),"Please connect to working internet connection.",Toast.LENGTH_SHORT).show();
			
		
		// Tapping a row toggles its expanded details. Tapping the expanded row collapses all rows,
		// and tapping any other row expands only that one.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("all")
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				
				// When the tapped row is the last visible one or the one above it, the list
				// scrolls to the last visible position so the details it expands are not left
				// below the visible area.
				if ((position==mListView.getLastVisiblePosition())
						||(position==(mListView.getLastVisiblePosition()-1)))
					mListView.smoothScrollToPosition(mListView
							.getLastVisiblePosition());
				
				// Example: with row 3 open (num 3), tapping row 3 clears every show flag and
				// resets num to -1. Tapping row 5 instead sets only row 5's flag, and num becomes
				// 5.
				if (num == position) {
					for (int i = 0; i < mybug.size(); i++) {
						MyBugs bug = mybug.get(i);
						bug.setShow(false);
						adapter1.notifyDataSetChanged(); // notify everytime
					}
					num = -1;
				} else {
					for (int i = 0; i < mybug.size(); i++) {
						MyBugs bug = mybug.get(i);
						if (i == position) {
							bug.setShow(true);
						} else {
							bug.setShow(false);
						}
						adapter1.notifyDataSetChanged(); // notify everytime
					}
					num = position;
				}
			}

		});
		
		final ImageView back_bug_main = (ImageView) findViewById(R.id.back_bug_query);
		//Radio Ids
		final ImageView radio_summary_img=(ImageView) findViewById(R.id.radio_summary_img);
		final ImageView radio_info_img=(ImageView) findViewById(R.id.radio_info_img);
		final ImageView radio_people_img=(ImageView) findViewById(R.id.radio_people_img);
		
		
		from_date=(ImageView) findViewById(R.id.from_date1);
		to_date=(ImageView) findViewById(R.id.to_date1);
		
		//People checkbox ids
		people_cc_check=(CheckBox) findViewById(R.id.people_cc_check);
		people_com_check=(CheckBox) findViewById(R.id.people_com_check);
		people_repo_check=(CheckBox) findViewById(R.id.people_repo_check);
		people_assin_check=(CheckBox) findViewById(R.id.people_assin_check);
		
		
		// The date icons and the date texts open the same two managed dialogs. Activity creates
		// each dialog once per id through onCreateDialog and reuses it after that.
		from_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				showDialog(DATE_DIALOG_ID_FROM);
			}
		});
		
		to_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				showDialog(DATE_DIALOG_ID_TO);
			}
		});
		
		
		final TextView title_main = (TextView) findViewById(R.id.title_query);
		from_date_txt = (TextView) findViewById(R.id.from_date_txt1);
		to_date_txt = (TextView) findViewById(R.id.to_date_txt1);
		
		// Both the back arrow and the back icon just finish this activity.
		back_bug_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final ImageView back_bug_main_icon = (ImageView) findViewById(R.id.back_bug_query_icon);
		back_bug_main_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
				
		from_date_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				showDialog(DATE_DIALOG_ID_FROM);
			}
		});
		
		to_date_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				showDialog(DATE_DIALOG_ID_TO);
			}
		});
		
		// The keyboard is hidden for all three input windows, because any mode's field may hold
		// focus. getRadioAction then builds and submits the query.
		query_search_bug.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(word_edit.getWindowToken(), 0);
				
				imm.hideSoftInputFromWindow(info_id_edit.getWindowToken(), 0);
				
				imm.hideSoftInputFromWindow(people_word_edit.getWindowToken(), 0);
				
				getRadioAction();
			}
			
		
		});
		
		// Brings back the query form that a search hides. The button hides itself until the next
		// search shows it again.
		show_query_search.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						query_con_lay.setVisibility(View.VISIBLE);
						show_query_search.setVisibility(View.GONE);
					}
				});
		
		//Summary select radio
		radio_summary.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Switching mode hides old results and clears this mode's inputs, so a later
				// search never mixes fields from another mode. The ScaleAnimation grows the new
				// section vertically from zero to full height over 200 ms, pivoting on its top
				// edge.
				mListView.setVisibility(View.GONE);
				query_info_lay1.setVisibility(View.GONE);
				word_edit.setText("");
				radio_txt="summary";
				radio_summary_img.setImageResource(R.drawable.radio_on_1);
				radio_info_img.setImageResource(R.drawable.radio_off);
				radio_people_img.setImageResource(R.drawable.radio_off);
				summary_search_lay.setVisibility(view.VISIBLE);
				ScaleAnimation anim = new ScaleAnimation(
			            1.0f,1.0f,0.0f,1.0f
			        );
				anim.setDuration(200);
				summary_search_lay.startAnimation(anim);
				info_search_lay.setVisibility(view.GONE);
				people_search_lay.setVisibility(view.GONE);
			}
		});
		
		//Other info select radio
		radio_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Info mode also resets the date texts to their placeholders, which getRadioAction
				// treats as no date.
				mListView.setVisibility(View.GONE);
				query_info_lay1.setVisibility(View.GONE);
				info_id_edit.setText("");
				info_word_edit.setText("");
				from_date_txt.setText("From date");
				to_date_txt.setText("To date");
				radio_txt="info";
				radio_info_img.setImageResource(R.drawable.radio_on_1);
				radio_summary_img.setImageResource(R.drawable.radio_off);
				radio_people_img.setImageResource(R.drawable.radio_off);
				info_search_lay.setVisibility(view.VISIBLE);
				ScaleAnimation anim = new ScaleAnimation(
			            1.0f,1.0f,0.0f,1.0f
			        );
				anim.setDuration(200);
				info_search_lay.startAnimation(anim);
				summary_search_lay.setVisibility(view.GONE);
				people_search_lay.setVisibility(view.GONE);
			}
		});
		
		//People involved select radio
				radio_people.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						mListView.setVisibility(View.GONE);
						query_info_lay1.setVisibility(View.GONE);
						people_word_edit.setText("");
						// Every people checkbox is cleared, so the role filters start empty each
						// time this mode is chosen.
						if(people_cc_check.isChecked())
							people_cc_check.setChecked(false);
						if(people_com_check.isChecked())
							people_com_check.setChecked(false);
						if(people_repo_check.isChecked())
							people_repo_check.setChecked(false);
						if(people_assin_check.isChecked())
							people_assin_check.setChecked(false);
						
						radio_txt="people";
						radio_people_img.setImageResource(R.drawable.radio_on_1);
						radio_info_img.setImageResource(R.drawable.radio_off);
						radio_summary_img.setImageResource(R.drawable.radio_off);
						people_search_lay.setVisibility(view.VISIBLE);
						ScaleAnimation anim = new ScaleAnimation(
					            1.0f,1.0f,0.0f,1.0f
					        );
						anim.setDuration(200);
						people_search_lay.startAnimation(anim);
						summary_search_lay.setVisibility(view.GONE);
						info_search_lay.setVisibility(view.GONE);
					}
				});
		
		// The custom typeface is loaded from the app's assets and applied to the title only.
		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/comicbd.ttf");
		
		title_main.setTypeface(type);
		title_main.setText("Query Search");
	}

	// For from date
	static final int DATE_DIALOG_ID_FROM = 999;
	
	//For To date
	static final int DATE_DIALOG_ID_TO = 1000;
	
	/**
	 * Current picker values. Month is zero-based as DatePicker reports it, which is why the
	 * displayed text adds one.
	 */
	private int from_year;
	private int from_month;
	private int from_day;
	private int to_year;
	private int to_month;
	private int to_day;

	/**
	 * Returns a picker preset to the stored from or to date for the matching id; any other id
	 * yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID_FROM:
			return new DatePickerDialog(this, fromdatelistener, from_year,
					from_month, from_day);
			
		case DATE_DIALOG_ID_TO:
			return new DatePickerDialog(this,todatelistener,to_year,to_month,to_day);
		}
		return null;
	}

	// From date picker
	private DatePickerDialog.OnDateSetListener fromdatelistener = new DatePickerDialog.OnDateSetListener() {
		
		// Stores the chosen date and writes it to the from text as year-month-day, with the month
		// plus one and a trailing space. Example: year Y, month index 2, day 5 shows "Y-3-5 ".
		// getRadioAction trims the space before sending it as deadlinefrom.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			from_year = selectedYear;
			from_month = selectedMonth;
			from_day = selectedDay;
			
			Log.v("from_date", ""
					+ (new StringBuilder().append(from_year).append("-")
							.append(from_month + 1).append("-").append(
									from_day).append(" ")));
			from_date_txt.setText(""
					+ (new StringBuilder().append(from_year).append("-")
							.append(from_month + 1).append("-").append(
									from_day).append(" ")));
		}
	};
	
	//To date picker
	private DatePickerDialog.OnDateSetListener todatelistener = new DatePickerDialog.OnDateSetListener() {
		
		// Works like the from picker but fills the to fields, which feed deadlineto.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			to_year = selectedYear;
			to_month = selectedMonth;
			to_day = selectedDay;
			
			Log.v("to_date", ""
					+ (new StringBuilder().append(to_year).append("-")
							.append(to_month + 1).append("-").append(
									to_day).append(" ")));
			to_date_txt.setText(""
					+ (new StringBuilder().append(to_year).append("-")
							.append(to_month + 1).append("-").append(
									to_day).append(" ")));
		}
	};

	/**
	 * Builds one buglist.cgi url from the selected mode's inputs and hands it to
	 * get_custom_query_bugs, or shows a toast when the inputs are not enough. Every url carries
	 * limit=count, the Bug List title and ctype=atom, so the server answers with a feed.
	 */
	protected void getRadioAction() 
	{
		word="";
		product="";
		contains="";
		include="";
		from_dat="";
		to_dat="";
		id="";
		people_con="";
		final_result="";
		
		// Summary mode always searches. Without a word it lists the selected product's bugs; with
		// a word it adds short_desc and the match type from the summary spinner.
		if(radio_txt.equals("summary"))
		{
			word=word_edit.getText().toString().trim();
			product = product_spinner.getSelectedItem().toString().trim();
			contains=getdesctype(1);
		
			if(!word.equals(""))
			{
				// Product and word are percent-encoded.
				String url=send_url + "/buglist.cgi?product=" + Uri.encode(product) + "&query_format=advanced&short_desc=" + Uri.encode(word) + "&short_desc_type=" + contains +"&limit="+count+"&title=Bug%20List&ctype=atom";
				get_custom_query_bugs(url);
					
			}
			else
			{
				String url= send_url + "/buglist.cgi?product=" + Uri.encode(product) + "&query_format=advanced"+"&limit="+count+"&title=Bug%20List&ctype=atom";
				get_custom_query_bugs(url);
			}
			
		}
		else if(radio_txt.equals("info"))
		{
			 // Each filled input appends its own parameters to final_result, in this order: words,
			 // from date, to date, ids.
			 word=Uri.encode(info_word_edit.getText().toString().trim());
			 // The ids are percent-encoded, so "1, 2" is sent as "1%2C%202".
			 id=Uri.encode(info_id_edit.getText().toString().trim());
			 contains=getdesctype(2);
			 include=getincludetype();
			 
			 from_dat=from_date_txt.getText().toString().trim();
			 to_dat=to_date_txt.getText().toString().trim();
			 
			 if(!word.equals(""))
				 final_result+="&longdesc=" + word + "&longdesc_type=" + contains;
			 
			 // A date text counts only when it differs from the placeholder set by the info radio
			 // row.
			 if(!from_dat.equals("")&& !from_dat.equals("From date"))
				 final_result+="&deadlinefrom=" + from_dat;
			 
			 if(!to_dat.equals("") && !to_dat.equals("To date"))
				 final_result+="&deadlineto=" + to_dat;
			 
			 if(!id.equals(""))
				 final_result+="&bug_id=" + id +"&bug_id_type="+ include;
			 
			 // Example: the word crash with the Contains the string type and no ids gives
			 // "&longdesc=crash&longdesc_type=substring", which takes the last branch. A from date
			 // alone gives "&deadlinefrom=" plus that date and takes the dates-only branch, which
			 // also sends an empty longdesc.
			 if(final_result.equals(""))
			 {
				 query_con_lay.setVisibility(View.VISIBLE);
				 show_query_search.setVisibility(View.GONE);
				 query_info_lay1.setVisibility(View.GONE);
				 Toast.makeText(getBaseContext(),"Please enter content for search.",Toast.LENGTH_SHORT).show();
			 }
			 else if(final_result.equals("&deadlinefrom="+from_dat) || final_result.equals("&deadlineto="+to_dat) || final_result.equals("&deadlinefrom="+from_dat+"&deadlineto="+to_dat))
			 {
				 String url=send_url + "/buglist.cgi?query_format=advanced"+final_result+"&limit="+count+"&longdesc=&title=Bug%20List&ctype=atom";
				 get_custom_query_bugs(url);
			 }
			 else
			 {
				 String url=send_url + "/buglist.cgi?query_format=advanced"+final_result+"&limit="+count+"&title=Bug%20List&ctype=atom";
				 get_custom_query_bugs(url);
			 }
		}
		else if(radio_txt.equals("people"))
		{
			// People mode needs a word and at least one role checkbox. Each checked role adds its
			// email...1=1 flag, and getPeopleContains supplies emailtype1.
			word=people_word_edit.getText().toString().trim();
			people_con=getPeopleContains();
			if(people_cc_check.isChecked())
				final_result+="&emailcc1=1";
			if(people_com_check.isChecked())
				final_result+="&emaillongdesc1=1";
			if(people_repo_check.isChecked())
				final_result+="&emailreporter1=1";
			if(people_assin_check.isChecked())
				final_result+="&emailassigned_to1=1";
			
			
			
			// Example: a typed address with cc and reporter checked and is selected gives
			// "emailtype1=exact&emailcc1=1&emailreporter1=1", followed by the encoded address in
			// email1.
			if(!word.equals("") && !final_result.equals(""))
			{
				String url=send_url + "/buglist.cgi?emailtype1="+people_con+final_result+"&query_format=advanced&email1=" + Uri.encode(word)+"&limit="+count+"&title=Bug%20List&ctype=atom";
				get_custom_query_bugs(url);
			}
			else if(!word.equals("") && final_result.equals(""))
			{
				Toast.makeText(getBaseContext(),"Please check atleast one type of people to search.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Reached when the word is empty, whatever boxes are checked; the form is shown
				// again for input.
				query_con_lay.setVisibility(View.VISIBLE);
				show_query_search.setVisibility(View.GONE);
				query_info_lay1.setVisibility(View.GONE);
				Toast.makeText(getBaseContext(),"Please fill the details to search.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Shows a confirm dialog before any search. Only Proceed starts the fetch, and it checks
	 * connectivity at that moment rather than when the query was built.
	 */
	private void get_custom_query_bugs(final String url) 
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle("Info!");

		// set dialog message
		alertDialogBuilder
				.setIcon(R.drawable.info_48)
				.setMessage("To avoid too much load from server custom query search bugs is limited to 200 bugs(if it exceeds 200).")
				.setCancelable(false)
				.setPositiveButton("Proceed",
						new DialogInterface.OnClickListener() {
							@SuppressLint("NewApi")
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								//Get data from server
								if (Utils.connectivity(BugzillaCustomQuerySearchActivity.this)) 
								{
									// The form is hidden and show_query_search revealed before the
									// task starts, so the form can be reopened while results are
									// on screen.
									query_con_lay.setVisibility(View.GONE);
									show_query_search.setVisibility(View.VISIBLE);
									query_info_lay1.setVisibility(View.VISIBLE);
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
										new BugCustomQuerySearchData(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
									else 
										new BugCustomQuerySearchData(url).execute(new String[1]);
									
								} else 
									Toast.makeText(getBaseContext(),"Please connect to working internet connection.",Toast.LENGTH_SHORT).show();
								
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@SuppressLint("NewApi")
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	/**
	 * Maps the people spinner label to an emailtype1 value by comparing it with people_contains.
	 * The labels are distinct, so at most one if matches, and an unknown label yields an empty
	 * value.
	 */
	private String getPeopleContains() 
	{
		String value = people_contains_spinner.getSelectedItem().toString().trim();
		String result = "";
		if (value.equals(people_contains[0])) {
			result = "substring";
		}

		if (value.equals(people_contains[1])) {
			result = "exact";
		} 
		
		if(value.equals(people_contains[2])) {
			result = "notequals";
		} 
		
		if(value.equals(people_contains[3])) {
			result = "regexp";
		} 
		
		if(value.equals(people_contains[4])) {
			result = "notregexp";
		} 
		
		return result;
	}

	/**
	 * Maps the bug id spinner label to bug_id_type; an unmatched label leaves the result empty.
	 */
	private String getincludetype() 
	{
		String value = info_include_search_spinner.getSelectedItem().toString().trim();
		String result = "";
		if (value.equals(bugnum[0])) {
			result = "anyexact";
		} else if (value.equals(bugnum[1])) {
			result = "nowords";
		}
		return result;
	}

	
	/**
	 * val picks the spinner: 1 for summary mode, 2 for info mode. Any other value compares an
	 * empty label and returns an empty type. The label is matched against container in order; for
	 * example, Contains any of the words at index 5 yields anywords.
	 */
	private String getdesctype(int val) 
	{
		String value="";
		if(val==1)
			value = container_spinner.getSelectedItem().toString().trim();
		else if(val==2)
			value=info_contains_spinner.getSelectedItem().toString().trim();
		String result = "";
		if (value.equals(container[0])) {
			result = "allwordssubstr";
		} else if (value.equals(container[1])) {
			result = "anywordssubstr";
		} else if (value.equals(container[2])) {
			result = "substring";
		} else if (value.equals(container[3])) {
			result = "casesubstring";
		} else if (value.equals(container[4])) {
			result = "allwords";
		} else if (value.equals(container[5])) {
			result = "anywords";
		} else if (value.equals(container[6])) {
			result = "regexp";
		} else if (value.equals(container[7])) {
			result = "notregexp";
		} else
			result = "";
		return result;
	}

	/**
	 * Fetches one search url in the background and turns the feed entries into the sorted mybug
	 * list shown by ItemAdapter.
	 */
	public class BugCustomQuerySearchData extends AsyncTask<String, Void, JSONObject> {
		String urls;
		public BugCustomQuerySearchData(String url) {
			this.urls=url;
			
		}
		
		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(BugzillaCustomQuerySearchActivity.this,
					"Fetching Details..", "Please wait...", true);
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			// The url is logged, then passed to client.execute along with a myfolder directory
			// under the app's files dir.
			Log.v("urls--",urls);
			File path = new File(BugzillaCustomQuerySearchActivity.this.getFilesDir(),"myfolder");
			return client.execute(urls,path);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// The shared progress dialog is closed first, so every outcome below, errors included,
			// leaves the screen usable.
			if (pDialog.isShowing())
				pDialog.dismiss();

			// Check for errors
			// exception_Error marks a failed call. An empty faultString gives a generic toast, and
			// otherwise the server's message is shown in a dialog.
			if (json.has("exception_Error")) {
				if (XMLRPCClient.faultString.trim().equals("")) {
					Toast.makeText(getBaseContext(),"Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
				} else
					alert.showAlertDialog(BugzillaCustomQuerySearchActivity.this,"Error",XMLRPCClient.faultString.trim(), false);
			} else if (json.has("status")) {
				
				try 
				{	
					// Parsing writes into a fresh local list and id_list, so a bad entry discards
					// this whole result rather than leaving a half-built mybug.
					id_list=new ArrayList<Integer>();
					MyBugs mybugs;
					ArrayList<MyBugs> parsed_bugs = new ArrayList<MyBugs>();
					for (int i = 0; i < XMLRPCClient.title.size(); i++) 
					{
						// Each Atom entry's content is cut between field labels. Product is the
						// text between "Product" and the first "Component", component is the text
						// between "Component" and the first "Assignee", and severity is the text
						// after the first "Severity" up to "Creation date" or "Target Milestone",
						// whichever comes first. If any label is missing, the indexing below
						// throws, the catch at the end shows an error, and mybug, the list and
						// the layout are left as they were.
						String values = Html.fromHtml(XMLRPCClient.content.get(i)).toString().trim();
						String[] pro=values.split("Component");
						pro1=pro[0].split("Product");
					
						String[] com=values.split("Assignee");
						com1=com[0].split("Component");
					
						String[] sev=values.split("Severity");
						sev1=sev[1].split("Creation date");
						
						//For Bug id
						String[] summary=XMLRPCClient.title.get(i).toString().trim().split("] ", 2);
						String[] id_comes=summary[0].trim().split("Bug ");
	
						// A bug id already seen in this feed is skipped, so only its first entry
						// is kept.
						if(!id_list.contains(Integer.parseInt(id_comes[1])))
						{
							String smry="";
							// Only the first "] " was split off, so the summary stays whole.
							for(int k=1;k<summary.length;k++)
								smry+=summary[k].trim();
							
							id_list.add(Integer.parseInt(id_comes[1]));
							
							// Every new bug starts collapsed, because the show argument is false.
							mybugs=new MyBugs(Integer.parseInt(id_comes[1].trim()),smry,pro1[1].trim(),com1[1].trim(),false,sev1[0].split("Target Milestone")[0].trim());
							parsed_bugs.add(mybugs);
						}
					}
					mybug = parsed_bugs;
					
					if(mybug.size()>0)
					{
						search_bug_inf_txt.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						query_info_lay1.setVisibility(View.VISIBLE);
						query_con_lay.setVisibility(View.GONE);
						show_query_search.setVisibility(View.VISIBLE);
						// The list is sorted with SortMyBugadapter before the adapter is built.
						// num is reset because old positions no longer match the new list.
						Collections.sort(mybug,new SortMyBugadapter());
						num = -1;
						adapter1 = new ItemAdapter();
						mListView.setAdapter(adapter1);
					}
					else
					{
						// With no entries the message replaces the list, and mybug is still
						// replaced by the empty list.
						search_bug_inf_txt.setVisibility(View.VISIBLE);
						query_info_lay1.setVisibility(View.VISIBLE);
						search_bug_inf_txt.setText("No results found for this search!");
						mListView.setVisibility(View.GONE);
						show_query_search.setVisibility(View.VISIBLE);
						query_con_lay.setVisibility(View.GONE);
					}
				} 
				catch (Exception e) 
				{
					Log.v("Exception--", e+"");
					Toast.makeText(getBaseContext(),"Error Occured. Please try again", Toast.LENGTH_SHORT).show();
				}
				
			} else {
				Toast.makeText(getBaseContext(),"Error Occured. Please try again", Toast.LENGTH_SHORT).show();
			}

		}
	}

	
	/**
	 * Renders mybug rows through a view holder. It reads the activity's mybug field on each call,
	 * so replacing that list takes effect on the next bind.
	 */
	class ItemAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		public ItemAdapter() {
			
			mInflater=(LayoutInflater) BugzillaCustomQuerySearchActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return mybug.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the bug; code that needs the bug reads mybug
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated and their child views cached in a ViewHolder tag. Recycled
			// rows reuse the cached views, so every text and listener below is set again on each
			// bind to replace the previous bug's values.
			ViewHolder holder = null;
			if ((convertView == null)) {
				convertView = mInflater.inflate(R.layout.mybug_items, parent, false);
				holder = new ViewHolder();
				holder.bugid_text=(TextView) convertView.findViewById(R.id.bugid_text);
				holder.summary_text=(TextView) convertView.findViewById(R.id.summary_text);
				holder.product_text=(TextView) convertView.findViewById(R.id.product_text);
				holder.component_text=(TextView) convertView.findViewById(R.id.component_text);
				
				holder.sts_lay = (LinearLayout) convertView.findViewById(R.id.sts_lay);
				
				holder.img_book = (ImageView) convertView.findViewById(R.id.img_book);

				// For show or hide layout container
				holder.con_lay_my = (LinearLayout) convertView.findViewById(R.id.con_lay_my);
				
				//On click Comment 
				holder.cmt_lay = (LinearLayout) convertView.findViewById(R.id.cmt_lay);
				
				holder.mybug_lay = (LinearLayout) convertView.findViewById(R.id.mybug_lay);
				
				holder.edit_lay=(LinearLayout) convertView.findViewById(R.id.edit_lay);

				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MyBugs mybugs=mybug.get(position);
			holder.bugid_text.setText("Bug " + mybugs.getBugid() + " - ");
			holder.summary_text.setText(mybugs.getSummary());
			holder.product_text.setText(mybugs.getProduct());
			holder.component_text.setText(" (" + mybugs.getComponent() + ")");

			// A row flagged as shown reveals its details container and replays the grow animation
			// each time it is bound. Other rows hide the container, which also resets recycled
			// rows.
			if(mybugs.getShow())
			{
				holder.con_lay_my.setVisibility(View.VISIBLE);
				ScaleAnimation anim = new ScaleAnimation(
			            1.0f,1.0f,0.0f,1.0f
			        );
				anim.setDuration(200);
				holder.con_lay_my.startAnimation(anim);
			}
			
			else
				holder.con_lay_my.setVisibility(View.GONE);
			
			// Severity picks the strip colour: blocker, critical and major share one, normal and
			// minor another, and any other value gets a third. Tapping the strip toasts the
			// severity.
			final String severity=mybugs.getSeverity().trim();
			if(severity.equals("blocker") || severity.equals("critical") || severity.equals("major"))
				holder.sts_lay.setBackgroundColor(Color.parseColor("#FF3A00"));
			else if(severity.equals("normal") || severity.equals("minor"))
				holder.sts_lay.setBackgroundColor(Color.parseColor("#696969"));
			else
				holder.sts_lay.setBackgroundColor(Color.parseColor("#FF00FF"));
			
			holder.sts_lay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(getBaseContext(),"Severity - "+severity,Toast.LENGTH_SHORT).show();
				}
			});
			
			//Bookmark icon is hidden on this screen
			holder.img_book.setVisibility(View.GONE);
			holder.img_book.setImageResource(R.drawable.book_empty);
			holder.img_book.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					
				}
			});
			
			//On Click Comment
			holder.cmt_lay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Comment and row taps open the comment and detail screens with the bug id as
					// an int extra. FLAG_ACTIVITY_CLEAR_TOP closes the activities above an
					// existing instance of the target in the task.
					Intent ide = new Intent(BugzillaCustomQuerySearchActivity.this, BugzillaCommentBugActivity.class); 
					ide.putExtra("bug_id", mybugs.getBugid());
					ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ide);
				}
			});
			
			
			//On bug layout click
			holder.mybug_lay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent idee = new Intent(BugzillaCustomQuerySearchActivity.this, BugzillaIndividualBugActivity.class); 
					idee.putExtra("bug_id", mybugs.getBugid());
					idee.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(idee);
				}
			});
			
			//Edit 
			holder.edit_lay.setVisibility(View.GONE);
			holder.edit_lay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent ide = new Intent(BugzillaCustomQuerySearchActivity.this, BugzillaEditBugActivity.class); 
					ide.putExtra("bug_id", mybugs.getBugid());
					ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ide);
				}
			});
			

			return convertView;
		}
		

		/**
		 * Cached child views of one row, stored as that row's tag.
		 */
		private class ViewHolder {
			LinearLayout sts_lay,con_lay_my,cmt_lay,mybug_lay,edit_lay;
			ImageView img_book;
			public TextView bugid_text,summary_text,product_text,component_text;
		}
	}
	
	
	/**
	 * First step of the start-up chain: logs in with the stored credentials and, on success,
	 * starts ProductGetData.
	 */
	@SuppressLint("NewApi")
	public class LoginData extends AsyncTask<String, Void, JSONObject> {
		private Map inputMap;
		String url;
		int total_length,current_length;
		public LoginData(String url , Map inputMap) {
			this.url=url;
			this.inputMap=inputMap;
			
		}

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(BugzillaCustomQuerySearchActivity.this,"Loading", "Please wait...", true);
			
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject jObjOut=null;

			try {
				// The XML-RPC result is serialised with Gson and parsed back into a JSONObject, so
				// onPostExecute can test its keys. Any XML-RPC or JSON failure becomes an object
				// holding only exception_Error.
				Object loginResult = client.callEx("User.login",new Object[]{ inputMap });
			    String loginjson =gson.toJson(loginResult);
				jObjOut = new JSONObject(loginjson);	
			}
			 catch (XMLRPCException e) {
				 e.printStackTrace();
		    	 try {
		    		 jObjOut=new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
		    	 } 
		    	 catch (JSONException e1) 
		    	 {
					e1.printStackTrace();
		    	 }
			 }
		     catch (JSONException e) {
		    	e.printStackTrace();
		    	try {
		    		 jObjOut=new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
		    	 } 
		    	 catch (JSONException e1) 
		    	 {
					e1.printStackTrace();
		    	 }
			 }
		  	return jObjOut;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(JSONObject json) {
			// A response with an id key counts as a successful login. An error shows the client's
			// fault string when it has one; any other response just shows a toast.
			if (pDialog.isShowing())
				pDialog.dismiss();
			Log.v("URL  Res- - - -",json+"");
			
			//Check for login error
			if(json.has("exception_Error")){
				if (XMLRPCClient.faultString.trim().equals("")) {
					Toast.makeText(getBaseContext(),"Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
				} else
					alert.showAlertDialog(BugzillaCustomQuerySearchActivity.this,"Error",XMLRPCClient.faultString.trim(), false);
			} 
			else if(json.has("id"))
			{
				// Product.get_enterable_products is given no parameters here, so an empty map is
				// sent.
				Map getMap = new HashMap();
	
				if (Utils.connectivity(BugzillaCustomQuerySearchActivity.this)) 
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
						new ProductGetData(send_url+"/xmlrpc.cgi",getMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
					else
						new ProductGetData(send_url+"/xmlrpc.cgi",getMap).execute(new String[1]);
				} else 
					Toast.makeText(getBaseContext(),"Please connect to working internet connection.",Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(getBaseContext(),"Error Occured. Please try again", Toast.LENGTH_SHORT).show();
			
		}
	}
	
	/**
	 * Third step of the chain: fetches product records for the ids from ProductGetData and fills
	 * the product spinner with their names.
	 */
	@SuppressLint("NewApi")
	public class ProductDetailData extends AsyncTask<String, Void, JSONObject> {
		private Map inputMap;
		String url;
		public ProductDetailData(String url,Map inputMap) {
			this.url=url;
			this.inputMap=inputMap;
		}

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(BugzillaCustomQuerySearchActivity.this,"Fetching Details..", "Please wait...", true);
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject jObjOut=null;
		
			    try {
					// Same call-and-convert pattern as LoginData, with the ids map as the single
					// argument of Product.get.
					Object productResult = client.callEx("Product.get",new Object[]{ inputMap });
				    String productjson =gson.toJson(productResult);
				    jObjOut = new JSONObject(productjson);	
				}
				 catch (XMLRPCException e) {
					 e.printStackTrace();
			    	 try {
			    		 jObjOut=new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
			    	 } 
			    	 catch (JSONException e1) 
			    	 {
						e1.printStackTrace();
			    	 }
				 }
			     catch (JSONException e) {
			    	e.printStackTrace();
			    	try {
			    		 jObjOut=new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
			    	 } 
			    	 catch (JSONException e1) 
			    	 {
						e1.printStackTrace();
			    	 }
				 }
			  	return jObjOut;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(JSONObject json) {
			if (pDialog.isShowing())
				pDialog.dismiss();
			try {
				//Check for product details error
				if(json.has("exception_Error")){
					if (XMLRPCClient.faultString.trim().equals("")) {
						Toast.makeText(getBaseContext(),"Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
					} else
						alert.showAlertDialog(BugzillaCustomQuerySearchActivity.this,"Error",XMLRPCClient.faultString.trim(), false);
				} 
				else if(json.has("products"))
				{
					// Trimmed names are appended in the order the server returns them to
					// product_list, which was created empty in onCreate. The first name is
					// preselected.
					JSONArray products=json.getJSONArray("products");
					for(int i=0;i<products.length();i++)
					{
						String product_name=products.getJSONObject(i).getString("name").trim();
						product_list.add(product_name);
					}
					
					ArrayAdapter<String> product_adapter = new ArrayAdapter<String>(BugzillaCustomQuerySearchActivity.this,
							android.R.layout.simple_spinner_item, product_list);
					product_adapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					product_spinner.setAdapter(product_adapter);
					product_spinner.setSelection(0);
							
				}
				else
					Toast.makeText(getBaseContext(),"Error Occured. Please try again", Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				// getJSONArray, getJSONObject and getString throw JSONException when a key is
				// absent; the exception is only logged here.
				if (pDialog.isShowing())
					pDialog.dismiss();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Second step of the chain: asks which products the user can enter bugs in. For a non-empty id
	 * list it shows the query form and starts ProductDetailData.
	 */
	@SuppressLint("NewApi")
	public class ProductGetData extends AsyncTask<String, Void, JSONObject> {
		private Map inputMap;
		String url;
		public ProductGetData(String url,Map inputMap) {
			this.url=url;
			this.inputMap=inputMap;
		}

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(BugzillaCustomQuerySearchActivity.this,"Fetching Details..", "Please wait...", true);
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject jObjOut=null;
		
			    try {
					// Same call-and-convert pattern as LoginData, calling
					// Product.get_enterable_products with the empty map.
					Object productResult = client.callEx("Product.get_enterable_products",new Object[]{ inputMap });
				    String productjson =gson.toJson(productResult);
				    jObjOut = new JSONObject(productjson);	
				}
				 catch (XMLRPCException e) {
					 e.printStackTrace();
			    	 try {
			    		 jObjOut=new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
			    	 } 
			    	 catch (JSONException e1) 
			    	 {
						e1.printStackTrace();
			    	 }
				 }
			     catch (JSONException e) {
			    	e.printStackTrace();
			    	try {
			    		 jObjOut=new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
			    	 } 
			    	 catch (JSONException e1) 
			    	 {
						e1.printStackTrace();
			    	 }
				 }
			  	return jObjOut;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(JSONObject json) {
			if (pDialog.isShowing())
				pDialog.dismiss();
			try {
				//Check for product ids error
				if(json.has("exception_Error")){
					if (XMLRPCClient.faultString.trim().equals("")) {
						Toast.makeText(getBaseContext(),"Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
					} else
						alert.showAlertDialog(BugzillaCustomQuerySearchActivity.this,"Error",XMLRPCClient.faultString.trim(), false);
				} 
				else if(json.has("ids"))
				{
					JSONArray ids=json.getJSONArray("ids");
					if(ids.length()>0)
					{
						search_bug_inf_txt.setVisibility(View.GONE);
						query_con_lay.setVisibility(View.VISIBLE);
						query_btn_lay.setVisibility(View.VISIBLE);
						// The JSON ids are copied into an Integer array, which becomes the ids
						// entry of the Product.get argument map.
						id_array=new Integer[ids.length()];
						for(int i=0;i<ids.length();i++)
							id_array[i]=ids.getInt(i);
					
						Map detailMap=new HashMap();
						detailMap.put("ids",id_array);
						if (Utils.connectivity(BugzillaCustomQuerySearchActivity.this)) 
						{
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
								new ProductDetailData(send_url+"/xmlrpc.cgi",detailMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
							else
								new ProductDetailData(send_url+"/xmlrpc.cgi",detailMap).execute(new String[1]);
						} else 
							Toast.makeText(getBaseContext(),"Please connect to working internet connection.",Toast.LENGTH_SHORT).show();
					}
					else
					{
						// With no enterable products, the form, buttons and list are hidden and
						// only the message remains, so no search can be started.
						search_bug_inf_txt.setVisibility(View.VISIBLE);
						search_bug_inf_txt.setText("Sorry, you don't have any products!");
						query_info_lay1.setVisibility(View.GONE);
						query_btn_lay.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						query_con_lay.setVisibility(View.GONE);
					}
				}
				else
					Toast.makeText(getBaseContext(),"Error Occured. Please try again", Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				if (pDialog.isShowing())
					pDialog.dismiss();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes the database opened in onCreate; both cursors were already closed there.
	 */
	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}
}

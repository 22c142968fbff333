/*
 * Shows the Bugzilla bugs tied to the stored account as assignee, reporter or CC, and lets the
 * user filter, sort, search, expand, bookmark and open them. onCreate reads the server, status
 * choice and bookmarks from SQLite, wires the two sliding drawers, the popup menu and the quick
 * search, then calls getMyBugs. getMyBugs starts LoginData, which logs in over XML-RPC and, on
 * success, builds a buglist.cgi URL and starts MyBugData to fetch and parse an Atom bug list into
 * mybug. ItemAdapter shows mybug and ItemAdapterDummy shows mybug_dummy, the quick-search subset.
 * Both adapters share the MyBugs objects, bookmark_idlist and the num expanded-row index with the
 * list click handler.
 */
package com.torronex.bugzillaclient;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.gson.Gson;
import com.torronex.bugzillaclient.assist.AlertDialogManager;
import com.torronex.bugzillaclient.assist.DatabaseHelper;
import com.torronex.bugzillaclient.assist.MyBugs;
import com.torronex.bugzillaclient.assist.SortMyBugComponentadapter;
import com.torronex.bugzillaclient.assist.SortMyBugProductadapter;
import com.torronex.bugzillaclient.assist.SortMyBugadapter;
import com.torronex.bugzillaclient.assist.Utils;
import com.xmlrpc.android.XMLRPCClient;
import com.xmlrpc.android.XMLRPCException;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BugzillaMyBugActivity extends Activity {
	/**
	 * Bugs from the latest successful fetch. MyBugData replaces the whole list, and the sort
	 * choice reorders it in place.
	 */
	ArrayList<MyBugs> mybug;
	/**
	 * Quick-search subset of mybug that holds the same MyBugs objects, so a show flag set through
	 * one list is seen in the other. It is emptied whenever search mode ends or the sort changes.
	 */
	ArrayList<MyBugs> mybug_dummy;
	ListView list;
	ItemAdapter adapter1;
	ItemAdapterDummy adapter_dummy;
	EditText quick_search_edit;
	RelativeLayout header_re_lay;
	LinearLayout search_mybug_lay;
	LinearLayout head_lay,bug_main_lay;
	LinearLayout buglist_lay,showbug_lay,line_diff;
	Gson gson;
	int k = 0;
	/**
	 * Position of the row whose detail area is open in the current adapter, or -1 when no row is
	 * open. It is reset to -1 whenever the list is rebuilt or filtered.
	 */
	int num = -1;

	Boolean isInternetPresent = false;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * assgn, repot and ccd hold the 'yes'/'no' role flags read from show_bugs. ar_csv collects the
	 * status part of the bug list query, chkd_radio holds the current sort label, and txt holds
	 * the role names used in the empty-list message.
	 */
	String send_name = "", send_url = "", assgn = "", repot = "", ccd = "", send_status = "",csv_status = "",ar_csv = "",chkd_radio = "Bug Id - Desc",txt = "";
	TextView bug_inf_text;
	Bitmap bmp, bmp1, bmp2;
	boolean book_mark = false;
	/**
	 * Account name put into the email1 parameter of the bug list query.
	 */
	String user_name = "";
	/**
	 * Key of the chosen server row. It scopes the bookmark rows read from and written to
	 * bookmark_bugs.
	 */
	int url_id = 0;
	/**
	 * Bug ids bookmarked for url_id. Both adapters read it to pick the icon and change it on each
	 * toggle, keeping it in step with bookmark_bugs.
	 */
	ArrayList<Integer> bookmark_idlist;
	/**
	 * Shared by both tasks: each shows its own dialog in onPreExecute and dismisses it in
	 * onPostExecute, and LoginData dismisses its dialog before MyBugData starts.
	 */
	ProgressDialog pDialog;
	/**
	 * buglist_lay toggles slidingDrawer and cancel_btn closes it. showbug_lay toggles
	 * slidingDrawer1, which also reloads the role check boxes, and dialog_filter_cancel closes it.
	 */
	SlidingDrawer slidingDrawer,slidingDrawer1;
	TextView list_text,show_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the title bar and keeps the soft keyboard hidden at start. The keyboard is
		// raised only when quick search opens.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.setContentView(R.layout.bugzilla_mybug_activity);

		// id_list and mybug start empty, so the click handlers and adapters have lists to read
		// before any fetch completes.
		id_list = new ArrayList<Integer>();
		mybug = new ArrayList<MyBugs>();
		search_mybug_lay = (LinearLayout)findViewById(R.id.search_mybug_lay);
		header_re_lay = (RelativeLayout)findViewById(R.id.header_re_lay);
		head_lay = (LinearLayout)findViewById(R.id.head_lay);
		list = (ListView)findViewById(R.id.mybug_list);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.head_pt1);

		
		final Button dialog_filter = (Button)findViewById(R.id.dialog_filter);
		final Button dialog_filter_cancel = (Button)findViewById(R.id.dialog_filter_cancel);
		final Button cancel_btn = (Button)findViewById(R.id.cancel_btn);
		final ImageView back_bug_main = (ImageView)findViewById(R.id.back_bug_mybug);
		final ImageView quick_search = (ImageView)findViewById(R.id.quick_search);
		final ImageView back_search_mybug = (ImageView)findViewById(R.id.back_search_mybug);
		quick_search_edit = (EditText)findViewById(R.id.quick_search_edit);
		quick_search_edit.setText("");

		// Repeating the header bitmap in both directions lets it fill head_lay whatever its size.
		BitmapDrawable bitmapDrawable1 = new BitmapDrawable(bmp);
		bitmapDrawable1.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		head_lay.setBackgroundDrawable(bitmapDrawable1);
		TextView title_main = (TextView)findViewById(R.id.title_mybug);
		// The back arrow and its icon both return to the server list. FLAG_ACTIVITY_CLEAR_TOP
		// drops the activities above that screen if it is already on the stack.
		back_bug_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent ide = new Intent(BugzillaMyBugActivity.this, BugzillaListUrlActivity.class);
				ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ide);
			}
		});
		
		ImageView back_bug_main_icon = (ImageView)findViewById(R.id.back_bug_mybug_icon);
		back_bug_main_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent ide = new Intent(BugzillaMyBugActivity.this, BugzillaListUrlActivity.class);
				ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ide);
			}
		});

		Typeface type = Typeface.createFromAsset(getAssets(), "fonts/comicbd.ttf");
		title_main.setTypeface(type);
		title_main.setText("My Bugs");

		// The app's versionCode is read from the package manager and handed to DatabaseHelper
		// before the writable database is opened.
		PackageInfo pInfo;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			DatabaseHelper mDbHelper = new DatabaseHelper(BugzillaMyBugActivity.this,pInfo.versionCode);
			db = mDbHelper.getWritableDatabase();
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}

		// The loop reads every row, but each row overwrites the previous one, so the values of the
		// last row returned are the ones used.
		Cursor c = db.rawQuery("SELECT url_id,data_name,name,url FROM bugzilla_url ",null);
		if (c != null)
		{
			if  (c.moveToFirst())
			{
				do 
				{
					url_id = c.getInt(c.getColumnIndex("url_id"));
					user_name = c.getString(c.getColumnIndex("data_name"));
					send_name = c.getString(c.getColumnIndex("name"));
					send_url = c.getString(c.getColumnIndex("url"));
				}
				while (c.moveToNext());
			}
		}
		c.close();
		// The XML-RPC endpoint is xmlrpc.cgi under the server base. The same client is used later
		// by both LoginData and MyBugData.
		uri = URI.create(send_url + "/xmlrpc.cgi"); 
		client = new XMLRPCClient(uri);
		gson = new Gson();	
		bookmark_idlist = new ArrayList<Integer>();
		final ImageView show_options = (ImageView)findViewById(R.id.info_bug_cmt);
		mybug_dummy = new ArrayList<MyBugs>();

		// A 200-pixel-wide popup menu leads to the create, search, custom query and bookmark
		// screens. Each item closes the popup before starting its screen.
		LayoutInflater layoutInflater = (LayoutInflater)getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);  
		View popupView = layoutInflater.inflate(R.layout.list_popup, null);  
		final PopupWindow popupWindow = new PopupWindow(
				popupView, 
				200, 
				ViewGroup.LayoutParams.WRAP_CONTENT);  
		final TextView create_txt = (TextView)popupView.findViewById(R.id.create_txt);
		final TextView search_txt = (TextView)popupView.findViewById(R.id.search_txt);
		final TextView query_txt = (TextView)popupView.findViewById(R.id.query);
		final TextView bookmark = (TextView)popupView.findViewById(R.id.bookmark);

		create_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				Intent ide = new Intent(BugzillaMyBugActivity.this, BugzillaCreateBugActivity.class);
				ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ide);
			}
		});
		
		search_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				Intent ide = new Intent(BugzillaMyBugActivity.this, BugzillaSearchBugActivity.class);
				ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ide);
			}
		});
		

		query_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				Intent ide = new Intent(BugzillaMyBugActivity.this, BugzillaCustomQuerySearchActivity.class);
				ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ide);
			}
		});


		bookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				Intent ide = new Intent(BugzillaMyBugActivity.this, BugzillaBookMarkActivity.class);
				ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ide);
			}
		});

		// The options icon closes both drawers and resets their tab colours and arrows before it
		// toggles the popup, so the popup opens with both drawers closed.
		show_options.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				buglist_lay.setBackgroundColor(Color.parseColor("#2d2d2d"));
				showbug_lay.setBackgroundColor(Color.parseColor("#2d2d2d"));
				line_diff.setBackgroundColor(Color.parseColor("#696969"));
				if(slidingDrawer.isOpened())
				{ 
					slidingDrawer.animateClose();
				}
				if(slidingDrawer1.isOpened())
				{ 
					slidingDrawer1.animateClose();
				}
				
				show_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
				list_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
				
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}else
				{
					popupWindow.showAsDropDown(show_options,50,0);
				}
			}
		});
		
		// Taps on the header, the main layout, the ad and the list area only close the popup.
		head_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		});

		bug_main_lay = (LinearLayout)findViewById(R.id.main_mybug_lay);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bedge_grunge);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		bug_main_lay.setBackgroundDrawable(bitmapDrawable);
		bug_main_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		});

		slidingDrawer = (SlidingDrawer) findViewById(R.id.SlidingDrawer);
		slidingDrawer1 = (SlidingDrawer) findViewById(R.id.SlidingDrawer1);
		buglist_lay = (LinearLayout)findViewById(R.id.buglist_lay);
		showbug_lay = (LinearLayout)findViewById(R.id.showbug_lay);
		line_diff = (LinearLayout)findViewById(R.id.line_diff);
		list_text = (TextView)findViewById(R.id.list_text);
		show_text = (TextView)findViewById(R.id.show_text);

		// buglist_lay works as a tab. It hides the keyboard, closes the other drawer, then opens
		// or closes slidingDrawer and flips its arrow. Colour #696969 marks the active tab and
		// #2d2d2d an idle one.
		buglist_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(quick_search_edit.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
				
				buglist_lay.setBackgroundColor(Color.parseColor("#696969"));
				showbug_lay.setBackgroundColor(Color.parseColor("#2d2d2d"));
				line_diff.setBackgroundColor(Color.parseColor("#696969"));
				show_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
				
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				
				if(slidingDrawer1.isOpened())
				{ 
					slidingDrawer1.animateClose();
				}
				if(slidingDrawer.isOpened())
				{ 
					buglist_lay.setBackgroundColor(Color.parseColor("#2d2d2d"));
					line_diff.setBackgroundColor(Color.parseColor("#696969"));
					slidingDrawer.animateClose();
					list_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
				}
				else
				{
					buglist_lay.setBackgroundColor(Color.parseColor("#696969"));
					line_diff.setBackgroundColor(Color.parseColor("#696969"));
					slidingDrawer.animateOpen();
					list_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
				}
			}
		});

		// The check boxes mirror assgn, repot and ccd. Any value other than 'no' counts as
		// checked, including the empty start value those fields hold before LoginData has read
		// show_bugs.
		final CheckBox assign_check = (CheckBox)findViewById(R.id.assign_check);
		final CheckBox report_check = (CheckBox)findViewById(R.id.report_check);
		final CheckBox cc_check = (CheckBox)findViewById(R.id.cc_check);

		if (assgn.equals("no")){
			assign_check.setChecked(false);
		}else{
			assign_check.setChecked(true);
		}
		if (repot.equals("no")){
			report_check.setChecked(false);
		}else{
			report_check.setChecked(true);
		}
		if (ccd.equals("no")){
			cc_check.setChecked(false);
		}else{
			cc_check.setChecked(true);
		}

		// Applies the role filter only when at least one role is checked. With none checked,
		// nothing is saved and a toast asks for one.
		dialog_filter.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (assign_check.isChecked() || report_check.isChecked() || cc_check.isChecked()){
					String asgn_check,repo_check,cce_check;
					if (assign_check.isChecked()){
						asgn_check = "yes";
					}else{
						asgn_check = "no";
					}
					if (report_check.isChecked()){
						repo_check = "yes";
					}else{
						repo_check = "no";
					}
					if (cc_check.isChecked()){
						cce_check = "yes";
					}else{
						cce_check = "no";
					}

					// The UPDATE has no WHERE, so it sets the flags on every show_bugs row. It
					// must run before getMyBugs, because LoginData.onPostExecute reads the flags
					// back from this table to build the query.
					String update_info = "UPDATE show_bugs SET assigned = '" + asgn_check + "', reported = '" + repo_check + "', cced = '" + cce_check + "'";
					db.execSQL(update_info);

					getMyBugs();

				}else{
					Toast.makeText(getBaseContext(), "Please check any option to filter.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Closes the filter drawer without saving and marks both tabs idle.
		dialog_filter_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(slidingDrawer1.isOpened())
				{ 
					slidingDrawer1.animateClose();
				}
				buglist_lay.setBackgroundColor(Color.parseColor("#2d2d2d"));
				showbug_lay.setBackgroundColor(Color.parseColor("#2d2d2d"));
				list_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
				show_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
			}
		});

		final RadioGroup sort_group = (RadioGroup) findViewById(R.id.sort_group);

		// The chosen button's label becomes chkd_radio. sortBugs, the search and the fetch all
		// match it against three fixed labels, and a label that matches none of them leaves the
		// order unchanged.
		sort_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				final RadioButton radioButton = (RadioButton) findViewById(checkedId);
				sort_group.check(checkedId);
				chkd_radio =  radioButton.getText().toString().trim();
				sortBugs();
			}
		});


		// Closes the sort drawer and marks both tabs idle.
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(slidingDrawer.isOpened())
				{ 
					slidingDrawer.animateClose();
				}
				buglist_lay.setBackgroundColor(Color.parseColor("#2d2d2d"));
				showbug_lay.setBackgroundColor(Color.parseColor("#2d2d2d"));
				list_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
				show_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
			}
		});

		// Mirror of buglist_lay for slidingDrawer1. Opening the drawer also reloads the check
		// boxes from assgn, repot and ccd, so unsaved box changes from an earlier opening are
		// dropped.
		showbug_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(quick_search_edit.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
				
				buglist_lay.setBackgroundColor(Color.parseColor("#2d2d2d"));
				showbug_lay.setBackgroundColor(Color.parseColor("#696969"));
				line_diff.setBackgroundColor(Color.parseColor("#696969"));
				list_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				
				if(slidingDrawer.isOpened())
				{ 
					slidingDrawer.animateClose();
				}
				if(slidingDrawer1.isOpened())
				{ 
					showbug_lay.setBackgroundColor(Color.parseColor("#2d2d2d"));
					line_diff.setBackgroundColor(Color.parseColor("#696969"));
					slidingDrawer1.animateClose();
					show_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
				}
				else
				{
					showbug_lay.setBackgroundColor(Color.parseColor("#696969"));
					line_diff.setBackgroundColor(Color.parseColor("#696969"));
					slidingDrawer1.animateOpen();
					show_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
					if (assgn.equals("no")){
						assign_check.setChecked(false);
					}else{
						assign_check.setChecked(true);
					}
					if (repot.equals("no")){
						report_check.setChecked(false);
					}else{
						report_check.setChecked(true);
					}
					if (ccd.equals("no")){
						cc_check.setChecked(false);
					}else{
						cc_check.setChecked(true);
					}

				}
			}
		});

		// The ad view loads one request, and tapping it or list_linear only closes the popup.
		LinearLayout list_linear = (LinearLayout)findViewById(R.id.list_linear);
		AdRequest adRequest = new AdRequest();
		AdView adView = (AdView)findViewById(R.id.adMob);
		adView.loadAd(adRequest);
		
		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		});

		list_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		});

		bug_inf_text = (TextView)findViewById(R.id.bug_inf_txt);

		// Quick search opens only when mybug has bugs. The search bar slides in from 400 px to the
		// right, replaces the header, takes focus and raises the keyboard. In either case the
		// popup and both drawers are closed.
		quick_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mybug.size() > 0){
					TranslateAnimation anim = new TranslateAnimation( 400f, 0f, 0f, 0f);
					anim.setDuration(300);
					search_mybug_lay.setAnimation(anim);
					search_mybug_lay.setVisibility(View.VISIBLE);
					header_re_lay.setVisibility(View.GONE);
					quick_search_edit.requestFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					  imm.showSoftInput(quick_search_edit, InputMethodManager.SHOW_IMPLICIT);
					quick_search_edit.setHint("Search by Bug-Id,Product,Component,Summary");
					quick_search_edit.setHintTextColor(Color.parseColor("#696969"));
					
				}else{
					Toast.makeText(getBaseContext(), "Sorry, you don't have any bugs under MyBugs for live search.", Toast.LENGTH_SHORT).show();
				}
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				buglist_lay.setBackgroundColor(Color.parseColor("#2d2d2d"));
				showbug_lay.setBackgroundColor(Color.parseColor("#2d2d2d"));
				line_diff.setBackgroundColor(Color.parseColor("#696969"));
				if(slidingDrawer.isOpened())
				{ 
					slidingDrawer.animateClose();
				}
				if(slidingDrawer1.isOpened())
				{ 
					slidingDrawer1.animateClose();
				}
				show_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
				list_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
			}
		});

		// Leaves search mode: it slides the header back in from the left, hides the search bar and
		// keyboard, and restores the full list.
		back_search_mybug.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				num = -1;
				// setText fires the text watcher, which refills mybug_dummy and sets the filtered
				// adapter. mybug_dummy is emptied after that call, so the item click handler goes
				// back to its full-list branch.
				quick_search_edit.setText("");
				mybug_dummy = new ArrayList<MyBugs>();
				TranslateAnimation anim = new TranslateAnimation( -400f, 0f, 0f, 0f);
				anim.setDuration(200);
				header_re_lay.setAnimation(anim);
				header_re_lay.setVisibility(View.VISIBLE);
				search_mybug_lay.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(quick_search_edit.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);

				// The full list is re-sorted by chkd_radio and shown through a new ItemAdapter, or
				// the empty-list message replaces the list when there are no bugs.
				if(mybug.size() > 0){
					bug_inf_text.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					
					if (chkd_radio.equals("Bug Id - Desc")){
						Collections.sort(mybug, new SortMyBugadapter());
					}else if (chkd_radio.equals("Product")){
						Collections.sort(mybug, new SortMyBugProductadapter());
					}else if (chkd_radio.equals("Component")){
						Collections.sort(mybug, new SortMyBugComponentadapter());
					}
					
					adapter1 = new ItemAdapter();
					list.setAdapter(adapter1);
				}else{
					bug_inf_text.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
				}
			}
		});


		// Tapping the search field closes the popup and both drawers so they do not cover the
		// results.
		quick_search_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				buglist_lay.setBackgroundColor(Color.parseColor("#2d2d2d"));
				showbug_lay.setBackgroundColor(Color.parseColor("#2d2d2d"));
				line_diff.setBackgroundColor(Color.parseColor("#696969"));
				if(slidingDrawer.isOpened())
				{ 
					slidingDrawer.animateClose();
				}
				if(slidingDrawer1.isOpened())
				{ 
					slidingDrawer1.animateClose();
				}
				show_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
				list_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
			}
		});

		quick_search_edit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

			@SuppressWarnings("deprecation")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {


				// Clearing every show flag first also collapses the rows of the filtered view,
				// because both lists share the MyBugs objects. num goes back to -1 to match.
				for (int i=0; i<mybug.size(); i++)
				{
					final MyBugs bug = mybug.get(i);
					bug.setShow(false);
				}

				num = -1;
				mybug_dummy = new ArrayList<MyBugs>();
				
				// An empty search has length 0, so every compared prefix is empty too. Every bug
				// then matches, and the filtered list equals the full list.
				int textlength = quick_search_edit.getText().toString().trim().length();	
				String srch_str = quick_search_edit.getText().toString().trim();
				
				// Keep bugs whose id, product, component or summary starts with the search text
				for (int i = 0; i < mybug.size(); i++) {

					int bugid_length = (mybug.get(i).getBugid() + "").length();
					int product_length = mybug.get(i).getProduct().length();
					int component_length = mybug.get(i).getComponent().length();
					int summary_length = mybug.get(i).getSummary().length();

					String id_str = mybug.get(i).getBugid() + "";
					String pr_str = mybug.get(i).getProduct();
					String comp_str = mybug.get(i).getComponent();
					String sum_str = mybug.get(i).getSummary();
					
					// When the text is longer than all four fields, no prefix can match, and the
					// bug is skipped.
					if (textlength > bugid_length && textlength > product_length && textlength > component_length && textlength > summary_length){
						
					}else{
						// Each field is cut to the smaller of the text length and its own length,
						// then compared ignoring case. For example, 'cr' against the summary
						// 'Crash on start' compares 'Cr' and matches. A field shorter than the
						// text is compared whole and can never equal the longer text.
						int len1,len2,len3,len4;
						if (textlength <= bugid_length){len1 = textlength;}
						else{len1=bugid_length;}
						if (textlength <= product_length){len2 = textlength;}
						else{len2=product_length;}
						if (textlength <= component_length){len3 = textlength;}
						else{len3=component_length;}
						if (textlength <= summary_length){len4 = textlength;}
						else{len4=summary_length;}
						
						if ((srch_str.equalsIgnoreCase((String) id_str.subSequence(0, len1))
								|| srch_str.equalsIgnoreCase((String) pr_str.subSequence(0, len2))) 
								|| (srch_str.equalsIgnoreCase((String) comp_str.subSequence(0, len3))
										|| srch_str.equalsIgnoreCase((String) sum_str.subSequence(0, len4)))) 
						{
							mybug_dummy.add(mybug.get(i));
						}
					}

				}


				// The filtered list follows the same sort choice as the full list.
				if (chkd_radio.equals("Bug Id - Desc")){
					Collections.sort(mybug_dummy, new SortMyBugadapter());
				}else if (chkd_radio.equals("Product")){
					Collections.sort(mybug_dummy, new SortMyBugProductadapter());
				}else if (chkd_radio.equals("Component")){
					Collections.sort(mybug_dummy, new SortMyBugComponentadapter());
				}
					
				// A new ItemAdapterDummy is set on every edit, so the list picks up the new
				// mybug_dummy.
				adapter_dummy = new ItemAdapterDummy();
				list.setAdapter(adapter_dummy);
			}
		});


		// The keyboard's Done action leaves search mode through the same handler as the back
		// arrow.
		quick_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	                back_search_mybug.performClick();
	                handled = true;
	            }
	            return handled;
	        }
	    });
		
		// Touching the list closes the popup and both drawers. Returning false lets the list still
		// scroll and receive item clicks.
		list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				buglist_lay.setBackgroundColor(Color.parseColor("#2d2d2d"));
				showbug_lay.setBackgroundColor(Color.parseColor("#2d2d2d"));
				line_diff.setBackgroundColor(Color.parseColor("#696969"));
				if(slidingDrawer.isOpened())
				{ 
					slidingDrawer.animateClose();
				}
				if(slidingDrawer1.isOpened())
				{ 
					slidingDrawer1.animateClose();
				}
				show_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
				list_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
				return false;
			}
		} );

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,long arg3) 
			{
				// A tap on the last or the second-to-last visible row scrolls to the last visible
				// position, which brings the detail area that opens below the row into view.
				if (pos == list.getLastVisiblePosition() || pos==(list.getLastVisiblePosition()-1)) {
					list.smoothScrollToPosition(list.getLastVisiblePosition());
				}

				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}

				// The full list is used only when the search text is empty and mybug_dummy is
				// empty. Otherwise pos indexes mybug_dummy and adapter_dummy is refreshed.
				if (quick_search_edit.getText().toString().trim().equals("") && mybug_dummy.size()<=0 ){

					// Tapping the open row again closes it, while tapping another row opens that
					// row and closes the rest, so at most one row is open. For example, with num
					// 2, pos 2 closes all rows and sets num to -1, while pos 5 opens row 5 and
					// sets num to 5.
					if (num == pos ) {
						for (int i=0; i<mybug.size(); i++)
						{
							final MyBugs bug = mybug.get(i);
							bug.setShow(false);
							adapter1.notifyDataSetChanged();
						}
						num = -1;
					}else{

						for (int i=0; i<mybug.size(); i++)
						{
							final MyBugs bug = mybug.get(i);
							if (i == pos){
								bug.setShow(true);
							}else{
								bug.setShow(false);
							}
							adapter1.notifyDataSetChanged();
						}
						num = pos;
					}

				}else{
					if (num == pos ) {
						for (int i=0; i<mybug_dummy.size(); i++)
						{
							final MyBugs bug = mybug_dummy.get(i);
							bug.setShow(false);
							adapter_dummy.notifyDataSetChanged();
						}
						num = -1;
					}else{

						for (int i=0; i<mybug_dummy.size(); i++)
						{
							final MyBugs bug = mybug_dummy.get(i);
							if (i == pos){
								bug.setShow(true);
							}else{
								bug.setShow(false);
							}
							adapter_dummy.notifyDataSetChanged();
						}
						num = pos;
					}

				}
			}
		});


		// The screen starts with the sort drawer open and its tab marked active.
		buglist_lay.setBackgroundColor(Color.parseColor("#696969"));
		showbug_lay.setBackgroundColor(Color.parseColor("#2d2d2d"));
		line_diff.setBackgroundColor(Color.parseColor("#696969"));
		slidingDrawer.animateOpen();
		show_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
		list_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
		
		// The last show_status row decides which bug states are fetched.
		Cursor c2 = db.rawQuery("SELECT status FROM show_status ",null);
		if (c2 != null ) {
			if  (c2.moveToFirst()) {
				do {
					send_status = c2.getString(c2.getColumnIndex("status"));
				}while (c2.moveToNext());
			}
		}
		c2.close();
		// Bookmarked ids for this server are loaded once here. After that, the adapters keep the
		// list in step with the table.
		Cursor bugid = db.rawQuery("SELECT bug_id FROM bookmark_bugs WHERE bookmark_id = "  + url_id ,null);
		if (bugid != null ) {
			if  (bugid.moveToFirst()) {
				do {
					bookmark_idlist.add(Integer.parseInt(bugid.getString(bugid.getColumnIndex("bug_id"))));
				}while (bugid.moveToNext());
			}
		}
		bugid.close();

		// Each status choice maps to a fixed list of Bugzilla states, and csv_status records the
		// choice as a lowercase word.
		if (send_status.equals("Open")){
			status1 = new String[]{"CONFIRMED","UNCONFIRMED","IN_PROGRESS","NEW","ASSIGNED","REOPENED",
									"SUSPENDED","WAITING","NEEDINFO","PLEASETEST","READY","POST","MODIFIED","ON-DEV","ON-QA","RELEASED","PENDING","STARTED"};
			csv_status = "open";
		}else if (send_status.equals("Closed")){
			status1 = new String[]{"RESOLVED","VERIFIED","CLOSED","NEEDSINFO"};
			csv_status = "closed";
		}else if (send_status.equals("Both")){
			status1 = new String[]{"CONFIRMED","UNCONFIRMED","IN_PROGRESS","NEW","ASSIGNED","REOPENED","SUSPENDED","WAITING","NEEDINFO",
									"PLEASETEST","READY","POST","MODIFIED","ON-DEV","ON-QA","RELEASED","PENDING","STARTED","RESOLVED",
									"VERIFIED","CLOSED","NEEDSINFO"};
			csv_status = "all";
		}

		// ar_csv gets one bug_status parameter per state, each ending in '&'. For 'Closed' it
		// becomes
		// 'bug_status=RESOLVED&bug_status=VERIFIED&bug_status=CLOSED&bug_status=NEEDSINFO&', so
		// later parameters can be appended directly.
		for (int i = 0; i <status1.length ; i++) {
			ar_csv = ar_csv + "bug_status=" + status1[i] + "&";
		}
		TextView sub_title = (TextView)findViewById(R.id.sub_title);
		sub_title.setText("(" + send_url + ")");
		
		// assgn, repot and ccd are read from show_bugs only in LoginData.onPostExecute. Here they
		// still hold their empty start values, which do not equal 'no', so getMyBugs runs.
		if (!(assgn.equals("no")) || !(repot.equals("no")) || !(ccd.equals("no"))) {
			getMyBugs();
		}else{
			bug_inf_text.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Shared by LoginData and MyBugData; their network calls on it run on background threads.
	 */
	private URI uri;
	private XMLRPCClient client;
	private SQLiteDatabase db;
	/**
	 * Hold the split pieces of the feed entry being parsed in MyBugData.onPostExecute.
	 */
	String[] pro1;
	String[] com1;
	String[] sev1;
	String[] status1;
	/**
	 * Ids already added during the current parse, used to drop repeated feed entries.
	 */
	ArrayList<Integer> id_list;

	/**
	 * Starts a fetch. It looks up the stored password for the account and server, then runs
	 * LoginData if the device is online. The cursor keeps the last matching row, and with no match
	 * an empty password is sent.
	 */
	private void getMyBugs() {

		String password = "";
		Cursor c1 = db.rawQuery("SELECT password FROM total_urls WHERE authenticate_username = ? AND urls = ?",
				new String[] { String.valueOf(send_name), String.valueOf(send_url) });
		if (c1 != null ) {
			if  (c1.moveToFirst()) {
				do {
					password = c1.getString(c1.getColumnIndex("password"));
				}while (c1.moveToNext());
			}
		}
		c1.close();
		Map inputMap = new HashMap();
		inputMap.put("login", send_name);
		inputMap.put("password", password);
		if (Utils.connectivity(BugzillaMyBugActivity.this)) {
			// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor.
			// The thread pool executor is chosen there so this task does not queue behind the
			// others.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new LoginData(send_url + "/xmlrpc.cgi",inputMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
	        } else {
	        	new LoginData(send_url + "/xmlrpc.cgi",inputMap).execute(new String[1]);
	        }
		}else{
			Toast.makeText(getBaseContext(), "Please connect to working internet connection.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * First step of a fetch: logs in over XML-RPC, then on success builds the bug list URL and
	 * starts MyBugData.
	 */
	@SuppressLint("NewApi")
	public class LoginData extends AsyncTask<String, Void, JSONObject> {
		int current_length;
		int total_length;
		String url;
		Map inputMap;

		public LoginData(String url,Map inputMap) {
			this.url =url;
			this.inputMap = inputMap;
		}

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(BugzillaMyBugActivity.this, "Loading",
					"Please wait...", true);
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject jObjOut = null;
			try {
				Object loginResult = client.callEx("User.login", new Object[] { inputMap });
				String loginjson = gson.toJson(loginResult);
				jObjOut = new JSONObject(loginjson);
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

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(JSONObject json) {
			if (pDialog.isShowing())
				pDialog.dismiss();

			Log.v("URL  Res- - - -",""+json);

			// The error text comes from the static faultString on XMLRPCClient. When it is blank,
			// a generic toast is shown instead of an alert dialog.
			if (json.has("exception_Error")) {

				if (XMLRPCClient.faultString.trim().equals("")){
					Toast.makeText(getBaseContext(), "Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
				}else{
					alert.showAlertDialog(BugzillaMyBugActivity.this,"Error", XMLRPCClient.faultString.trim(), false);
				}

			}else if (json.has("id")) {
				// Bugzilla's User.login answers with the user's id on success, so the id key marks
				// a completed login. The query starts from the status parameters built in
				// onCreate.
				String mybug_url = send_url + "/buglist.cgi?" + ar_csv;

				// The role flags are read again from show_bugs, so a filter saved just before
				// getMyBugs takes effect. The last row wins.
				Cursor c1 = db.rawQuery("SELECT assigned,reported,cced FROM show_bugs ",null);
				if (c1 != null ) {
					if  (c1.moveToFirst()) {
						do {
							assgn = c1.getString(c1.getColumnIndex("assigned"));
							repot = c1.getString(c1.getColumnIndex("reported"));
							ccd = c1.getString(c1.getColumnIndex("cced"));
						}while (c1.moveToNext());
					}
				}
				c1.close();

				// txt is rebuilt on each fetch, so role names do not pile up across refreshes.
				txt = "";

				if (!(assgn.equals("no"))){
					txt= txt + " Assigned,";
					mybug_url += "emailassigned_to1=1&";
				}
				if (!(repot.equals("no"))){
					txt= txt + " Reporter,";
					mybug_url += "emailreporter1=1&";
				}
				if (!(ccd.equals("no"))){
					txt= txt + " CC List,";
					mybug_url += "emailcc1=1&";
				}

				// Each role appended a trailing comma, and the last one is dropped. For example, '
				// Assigned, CC List,' becomes ' Assigned, CC List' for the empty-list message.
				txt = txt.substring(0, txt.length() - 1);

				// The address ends up like
				// "<url>/buglist.cgi?bug_status=NEW&...&emailassigned_to1=1&emailtype1=exact&email1=a%20b&ctype=atom".
				// The user name is percent-encoded. ctype=atom asks Bugzilla
				// for the list as an Atom feed.
				mybug_url += "emailtype1=exact&email1=" + Uri.encode(user_name) + "&ctype=atom";

				Log.v("mybug_url--",""+mybug_url);

				// The second request is started only if the device is still online.
				if (Utils.connectivity(BugzillaMyBugActivity.this)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new MyBugData(mybug_url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
					} else {
						new MyBugData(mybug_url).execute(new String[1]);
					}
				}else{
					Toast.makeText(getBaseContext(), "Please connect to working internet connection.", Toast.LENGTH_SHORT).show();
				}

			}else{
				Toast.makeText(getBaseContext(), "Error Occured. Please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Second step of a fetch: gets the Atom bug list from the built URL and parses each entry into
	 * a MyBugs.
	 */
	@SuppressLint("NewApi")
	public  class MyBugData extends AsyncTask<String, Void, JSONObject> {
		String urls;

		public MyBugData(String urls) {
			this.urls =urls;
		}

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(BugzillaMyBugActivity.this, "Fetching Details..",
					"Please wait...", true);
		}

		@Override
		protected JSONObject doInBackground(String... args) {

			Log.v("urls--",urls);
			// client.execute receives the URL and a 'myfolder' path under the app's private files
			// directory.
			File path = new File(BugzillaMyBugActivity.this.getFilesDir(), "myfolder");
			return client.execute(urls, path);
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(JSONObject json) {
			if (pDialog.isShowing())
				pDialog.dismiss();


			// Errors are handled the same way as in LoginData, with the static faultString or a
			// generic toast.
			if (json.has("exception_Error")) {
				if (XMLRPCClient.faultString.trim().equals("")){
					Toast.makeText(getBaseContext(), "Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
				}else{
					alert.showAlertDialog(BugzillaMyBugActivity.this,"Error", XMLRPCClient.faultString.trim(), false);
				}

			}else if (json.has("status")) {
				// When either list is null nothing changes. Entry i of content is read together
				// with entry i of title.
				if (XMLRPCClient.title != null && XMLRPCClient.content != null ){
					try
					{
						// The bugs are parsed into a new list that replaces mybug only when every
						// entry has been read. The adapters read the mybug field on every call, so
						// a new adapter must be set, as below, before the new data shows.
						id_list = new ArrayList<Integer>();
						ArrayList<MyBugs> parsed_bugs = new ArrayList<MyBugs>();

						// Each feed entry is parsed by splitting on fixed labels. For example, the
						// title "[Bug 123] Crash on start" splits on "] " into "[Bug 123" and
						// "Crash on start", and "[Bug 123" splits on "Bug " into "[" and "123".
						// Any entry that does not follow this layout throws. The catch below then
						// shows an error, and mybug keeps the last result.
						for (int i = 0; i < XMLRPCClient.title.size(); i++)
						{
							// Product, component and severity are read from the text of the feed entry
							String values =  Html.fromHtml(XMLRPCClient.content.get(i)).toString().trim();

							// For content 'Product Foo Component Bar Assignee x Severity normal
							// Target Milestone --- Creation date ...', the text before 'Component'
							// splits on 'Product' to give 'Foo'. The text before 'Assignee' splits
							// on 'Component' to give 'Bar'. The text after 'Severity' is cut at
							// 'Creation date' and then at 'Target Milestone' to give 'normal'.
							String[] pro = values.split("Component");
							pro1 = pro[0].split("Product");

							String[] com = values.split("Assignee");
							com1 = com[0].split("Component");

							String[] sev = values.split("Severity");
							sev1 = sev[1].split("Creation date");

							// Only the first "] " is split off, so a summary that itself
							// contains "] " stays whole.
							String[] summary=  XMLRPCClient.title.get(i).toString().trim().split("] ", 2);
							String[] id_comes = summary[0].trim().split("Bug ");

							// A repeated bug id in the feed is skipped, so the first entry for
							// each id is kept.
							if (!(id_list.contains(Integer.parseInt(id_comes[1])))) {

								String smry="";
								for (int k = 1; k < summary.length; k++) {
									smry += summary[k].trim();
								}

								id_list.add(Integer.parseInt(id_comes[1]));
								MyBugs mybugs = new MyBugs(Integer.parseInt(id_comes[1].trim()),smry,pro1[1].trim(),com1[1].trim(),false,sev1[0].split("Target Milestone")[0].trim());
								parsed_bugs.add(mybugs);
							}
						}
						mybug = parsed_bugs;

						// The list is sorted by the current choice and shown through a new
						// adapter. When it is empty, the message names the roles from txt, for
						// example 'You don't have any bug under Assigned, Reporter!'.
						if (mybug.size() > 0){
							bug_inf_text.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
							
							if (chkd_radio.equals("Bug Id - Desc")){
								Collections.sort(mybug, new SortMyBugadapter());
							}else if (chkd_radio.equals("Product")){
								Collections.sort(mybug, new SortMyBugProductadapter());
							}else if (chkd_radio.equals("Component")){
								Collections.sort(mybug, new SortMyBugComponentadapter());
							}
								
							adapter1 = new ItemAdapter();
							list.setAdapter(adapter1);
						}else{
							bug_inf_text.setVisibility(View.VISIBLE);
							bug_inf_text.setText("You don't have any bug under"+ txt + "!");
							list.setVisibility(View.GONE);
						}
					}catch (Exception e) {
						Log.v("Exception--","" +e);
						Toast.makeText(getBaseContext(), "Error Occured. Please try again", Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				Toast.makeText(getBaseContext(), "Error Occured. Please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Binds each MyBugs in mybug to a mybug_items row. Each row has a severity strip, a bookmark
	 * toggle and links to the comment, detail and edit screens.
	 */
	class ItemAdapter extends BaseAdapter {
		private class ViewHolder {
			public TextView bugid_text;
			public TextView summary_text;
			public TextView product_text;
			public TextView component_text;
			public LinearLayout sts_lay;
			public ImageView img_book;
			public LinearLayout mybug_lay,edit_lay;
			public LinearLayout con_lay_my,cmt_lay;
		}

		LayoutInflater mInflater;

		public ItemAdapter() {
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mybug.size();
		}

		/**
		 * Returns the position itself, not the bug. The handlers read mybug directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to reinflate it. We only inflate a new View when the view supplied by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mybug_items, parent, false);
				// Creates a ViewHolder and stores references to the child views
				// we want to bind data to.
				holder = new ViewHolder();

				holder.bugid_text = (TextView) convertView.findViewById(R.id.bugid_text);
				holder.summary_text = (TextView) convertView.findViewById(R.id.summary_text);
				holder.product_text = (TextView) convertView.findViewById(R.id.product_text);
				holder.component_text = (TextView) convertView.findViewById(R.id.component_text);
				holder.sts_lay = (LinearLayout) convertView.findViewById(R.id.sts_lay);
				holder.img_book = (ImageView) convertView.findViewById(R.id.img_book);
				holder.con_lay_my = (LinearLayout) convertView.findViewById(R.id.con_lay_my);
				holder.cmt_lay = (LinearLayout) convertView.findViewById(R.id.cmt_lay);
				holder.mybug_lay = (LinearLayout) convertView.findViewById(R.id.mybug_lay);
				holder.edit_lay = (LinearLayout) convertView.findViewById(R.id.edit_lay);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			final MyBugs mybugs = mybug.get(position);

			holder.bugid_text.setText("Bug " + mybugs.getBugid() + " - ");
			holder.summary_text.setText(mybugs.getSummary());
			holder.product_text.setText(mybugs.getProduct());
			holder.component_text.setText(" (" + mybugs.getComponent() + ")"); 

			// Only a row whose show flag is set displays its detail area, which grows from zero
			// height over 200 ms. The animation plays again each time the row is bound.
			if(mybugs.getShow()){

				holder.con_lay_my.setVisibility(View.VISIBLE);
				ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
				animation.setDuration(200);
				holder.con_lay_my.startAnimation(animation);
			}else{     
				holder.con_lay_my.setVisibility(View.GONE);
			} 

			// blocker, critical and major get one colour, normal and minor a second, and any other
			// value a third. Tapping the strip shows the severity text.
			final String severity  = mybugs.getSeverity().trim();
			
			if (severity.equals("blocker") || severity.equals("critical") || severity.equals("major")){
				holder.sts_lay.setBackgroundColor(Color.parseColor("#FF3A00"));
			}else if (severity.equals("normal") || severity.equals("minor")){
				holder.sts_lay.setBackgroundColor(Color.parseColor("#696969"));
			}else{
				holder.sts_lay.setBackgroundColor(Color.parseColor("#FF00FF"));
			}
			
			holder.sts_lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getBaseContext(), "Severity - " + severity, Toast.LENGTH_SHORT).show();
				}
			});

			// The icon is chosen on every bind, because a recycled row may carry the icon of the
			// bug it showed before.
			if (bookmark_idlist.contains(mybugs.getBugid()))
			{
				holder.img_book.setImageResource(R.drawable.bookmark_icon_30);
			}else{
				holder.img_book.setImageResource(R.drawable.book_empty);
			}

			// A final copy is needed for the click listener to reach the row's views.
			final ViewHolder holder1 = holder;

			holder.img_book.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Listeners are set again on each bind, so they act on the bug this recycled
					// row now shows.
					if (bookmark_idlist.contains(mybugs.getBugid())) {
						holder1.img_book.setImageResource(R.drawable.book_empty);
						// remove(int) removes by position, so indexOf is looked up first. Passing
						// the bug id directly would be taken as an index.
						int i = bookmark_idlist.indexOf(mybugs.getBugid());
						bookmark_idlist.remove(i);
						String to_delete_bug_id = mybugs.getBugid() + "";
						String delete_bookmark = "DELETE FROM bookmark_bugs WHERE bug_id = '" + to_delete_bug_id + "' AND bookmark_id = " + url_id + " ";
						db.execSQL(delete_bookmark);
						Toast.makeText(getBaseContext(), "Bug Unbookmarked", Toast.LENGTH_SHORT).show();
					}else{
						holder1.img_book.setImageResource(R.drawable.bookmark_icon_30);
						bookmark_idlist.add(mybugs.getBugid());

						// The values are bound as parameters. The row stores url_id, the bug id,
						// summary, product, component and severity.
						String insert_info = "INSERT INTO bookmark_bugs(bookmark_id,bug_id,bug_summary,bug_product,bug_component,bug_severity) VALUES (?,?,?,?,?,?)" ;
						SQLiteStatement stmt = db.compileStatement(insert_info);
						stmt.bindString(1, url_id + "");
						stmt.bindString(2, mybugs.getBugid() + "");
						stmt.bindString(3, mybugs.getSummary());
						stmt.bindString(4, mybugs.getProduct());
						stmt.bindString(5, mybugs.getComponent());
						stmt.bindString(6, severity);
						stmt.execute();
						stmt.close();
						Toast.makeText(getBaseContext(), "Bug bookmarked", Toast.LENGTH_SHORT).show();
					}
				}
			});

			holder.cmt_lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 	

					// The comment, detail and edit links all pass the bug id and the extra My=Bug.
					// They clear the activities above the target if it is already on the stack.
					Intent ide = new Intent(BugzillaMyBugActivity.this, BugzillaCommentBugActivity.class);
					ide.putExtra("bug_id", mybugs.getBugid());
					ide.putExtra("My", "Bug");
					ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ide);
				}
			});
			
			holder.mybug_lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent idee = new Intent(BugzillaMyBugActivity.this, BugzillaIndividualBugActivity.class);
					idee.putExtra("bug_id", mybugs.getBugid());
					idee.putExtra("My", "Bug");
					idee.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(idee);
				}
			});

			holder.edit_lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 	

					Intent ide = new Intent(BugzillaMyBugActivity.this, BugzillaEditBugActivity.class);
					ide.putExtra("bug_id", mybugs.getBugid());
					ide.putExtra("My", "Bug");
					ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ide);
				}
			});

			return convertView;
		}
	}

	/**
	 * Same row binding as ItemAdapter, but over mybug_dummy, the quick-search results. Bookmark
	 * changes go to the same bookmark_idlist and table.
	 */
	class ItemAdapterDummy extends BaseAdapter {
		private class ViewHolder {
			public TextView bugid_text;
			public TextView summary_text;
			public TextView product_text;
			public TextView component_text;
			public LinearLayout sts_lay;
			public ImageView img_book;
			public LinearLayout mybug_lay,edit_lay;
			public LinearLayout con_lay_my,cmt_lay;
		}

		LayoutInflater mInflater;

		public ItemAdapterDummy() {
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mybug_dummy.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to reinflate it. We only inflate a new View when the view supplied by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mybug_items, parent, false);
				// Creates a ViewHolder and stores references to the child views
				// we want to bind data to.
				holder = new ViewHolder();

				holder.bugid_text = (TextView) convertView.findViewById(R.id.bugid_text);
				holder.summary_text = (TextView) convertView.findViewById(R.id.summary_text);
				holder.product_text = (TextView) convertView.findViewById(R.id.product_text);
				holder.component_text = (TextView) convertView.findViewById(R.id.component_text);
				holder.sts_lay = (LinearLayout) convertView.findViewById(R.id.sts_lay);
				holder.img_book = (ImageView) convertView.findViewById(R.id.img_book);
				holder.con_lay_my = (LinearLayout) convertView.findViewById(R.id.con_lay_my);
				holder.cmt_lay = (LinearLayout) convertView.findViewById(R.id.cmt_lay);
				holder.mybug_lay = (LinearLayout) convertView.findViewById(R.id.mybug_lay);
				holder.edit_lay = (LinearLayout) convertView.findViewById(R.id.edit_lay);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// Positions index mybug_dummy, matching the filtered branch of the item click handler.
			final MyBugs mybugs = mybug_dummy.get(position);

			holder.bugid_text.setText("Bug " + mybugs.getBugid() + " - ");
			holder.summary_text.setText(mybugs.getSummary());
			holder.product_text.setText(mybugs.getProduct());
			holder.component_text.setText(" (" + mybugs.getComponent() + ")"); 

			if(mybugs.getShow()){

				holder.con_lay_my.setVisibility(View.VISIBLE);
				ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
				animation.setDuration(200);
				holder.con_lay_my.startAnimation(animation);
			}else{     
				holder.con_lay_my.setVisibility(View.GONE);
			} 

			final String severity  = mybugs.getSeverity().toString().trim();

			if (severity.equals("blocker") || severity.equals("critical") || severity.equals("major")){
				holder.sts_lay.setBackgroundColor(Color.parseColor("#FF3A00"));
			}else if (severity.equals("normal") || severity.equals("minor")){
				holder.sts_lay.setBackgroundColor(Color.parseColor("#696969"));
			}else{
				holder.sts_lay.setBackgroundColor(Color.parseColor("#FF00FF"));
			}
			holder.sts_lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getBaseContext(), "Severity - " + severity, Toast.LENGTH_SHORT).show();
				}
			});

			if (bookmark_idlist.contains(mybugs.getBugid()))
			{
				holder.img_book.setImageResource(R.drawable.bookmark_icon_30);
			}else{
				holder.img_book.setImageResource(R.drawable.book_empty);
			}

			final ViewHolder holder1 = holder;

			// Toggling here updates the shared bookmark_idlist, so the full list shows the change
			// once it is rebuilt.
			holder.img_book.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (bookmark_idlist.contains(mybugs.getBugid())) {
						holder1.img_book.setImageResource(R.drawable.book_empty);
						int i = bookmark_idlist.indexOf(mybugs.getBugid());
						bookmark_idlist.remove(i);
						String to_delete_bug_id = mybugs.getBugid() + "";
						String delete_bookmark = "DELETE FROM bookmark_bugs WHERE bug_id = '" + to_delete_bug_id + "' AND bookmark_id = " + url_id + " ";
						db.execSQL(delete_bookmark);
						Toast.makeText(getBaseContext(), "Bug Unbookmarked", Toast.LENGTH_SHORT).show();
					}else{
						holder1.img_book.setImageResource(R.drawable.bookmark_icon_30);
						bookmark_idlist.add(mybugs.getBugid());

						String insert_info = "INSERT INTO bookmark_bugs(bookmark_id,bug_id,bug_summary,bug_product,bug_component,bug_severity) VALUES (?,?,?,?,?,?)" ;
						SQLiteStatement stmt = db.compileStatement(insert_info);
						stmt.bindString(1, url_id + "");
						stmt.bindString(2, mybugs.getBugid() + "");
						stmt.bindString(3, mybugs.getSummary());
						stmt.bindString(4, mybugs.getProduct());
						stmt.bindString(5, mybugs.getComponent());
						stmt.bindString(6, severity);
						stmt.execute();
						stmt.close();
						Toast.makeText(getBaseContext(), "Bug bookmarked", Toast.LENGTH_SHORT).show();
					}
				}
			});


			holder.cmt_lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 	

					Intent ide = new Intent(BugzillaMyBugActivity.this, BugzillaCommentBugActivity.class);
					ide.putExtra("bug_id", mybugs.getBugid());
					ide.putExtra("My", "Bug");
					ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ide);
				}
			});

			holder.mybug_lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent idee = new Intent(BugzillaMyBugActivity.this, BugzillaIndividualBugActivity.class);
					idee.putExtra("bug_id", mybugs.getBugid());
					idee.putExtra("My", "Bug");
					idee.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(idee);
				}
			});

			holder.edit_lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 	

					Intent ide = new Intent(BugzillaMyBugActivity.this, BugzillaEditBugActivity.class);
					ide.putExtra("bug_id", mybugs.getBugid());
					ide.putExtra("My", "Bug");
					ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ide);
				}
			});

			return convertView;
		}
	}

	/**
	 * Applies a new sort choice. It leaves search mode, sorts mybug by chkd_radio and shows it
	 * through a new ItemAdapter, or shows the empty-list message.
	 */
	private void sortBugs() {
		
		num = -1;
		// As in the back handler, setText fires the text watcher, and mybug_dummy is emptied after
		// it so clicks use the full list.
		quick_search_edit.setText("");
		mybug_dummy = new ArrayList<MyBugs>();
		header_re_lay.setVisibility(View.VISIBLE);
		search_mybug_lay.setVisibility(View.GONE);
		
		if(mybug.size() > 0){
			bug_inf_text.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			
			if (chkd_radio.equals("Bug Id - Desc")){
				Collections.sort(mybug, new SortMyBugadapter());
			}else if (chkd_radio.equals("Product")){
				Collections.sort(mybug, new SortMyBugProductadapter());
			}else if (chkd_radio.equals("Component")){
				Collections.sort(mybug, new SortMyBugComponentadapter());
			}
				
			adapter1 = new ItemAdapter();
			list.setAdapter(adapter1);
		}else{
			bug_inf_text.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Closes the database opened in onCreate when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}

	/**
	 * Back opens the server list with FLAG_ACTIVITY_CLEAR_TOP instead of only finishing this
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		Intent ide = new Intent(BugzillaMyBugActivity.this, BugzillaListUrlActivity.class);
		ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(ide);
	}
}

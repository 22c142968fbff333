/*
 * Lets the user search for bugs on the Bugzilla server stored last in the local database, and
 * shows the hits in a list whose rows expand when tapped. onCreate reads the server name and URL
 * from SQLite and builds one XML-RPC client for that URL. It then starts a chain of background
 * tasks: LoginData logs in, a successful login starts ProductGetData for the enterable product
 * ids, and that starts ProductDetailData, which fills the product spinner. Pressing search builds
 * a buglist.cgi Atom query and runs BugSearchData, which parses each feed entry into a MyBugs,
 * sorts the results and gives them to ItemAdapter. All tasks share the client, the Gson instance
 * and the one pDialog field, and they read error and feed text from static fields of XMLRPCClient.
 */
package com.torronex.bugzillaclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import com.torronex.bugzillaclient.assist.DatabaseHelper;
import com.torronex.bugzillaclient.assist.MyBugs;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class BugzillaSearchBugActivity extends Activity 
{
	TextView search_bug;
	Button show_search;
	LinearLayout search_main_lay,search_con_lay,search_layout,info_lay1;
	/**
	 * One bitmap field is decoded twice in onCreate, once for each tiled background; each
	 * BitmapDrawable keeps the bitmap it was built with.
	 */
	Bitmap bmp;
	EditText keyword_edit;
	ProgressDialog pDialog;
	private XMLRPCClient client;
	Spinner product_spinner,status_spinner;
	Gson gson;
	/**
	 * Product ids returned by Product.get_enterable_products, sent back as the "ids" argument of
	 * Product.get.
	 */
	Integer[] id_array;
	int k = 0;
	Boolean isInternetPresent = false;
	AlertDialogManager alert = new AlertDialogManager();
	private SQLiteDatabase db;
	private ListView mListView;
	/**
	 * product_list gets "All" first and then each product name, so spinner position 0 always means
	 * every product.
	 */
	ArrayList<String> product_list,component_list;
	/**
	 * Bug ids already added during the current search, so each id appears only once in the
	 * results.
	 */
	ArrayList<Integer> id_list;
	/**
	 * Split results from the current feed entry, refilled for each entry BugSearchData parses.
	 */
	String product_txt,keyword,pro1[],com1[],sev1[];
	ItemAdapter adapter1;
	/**
	 * Rows shown by ItemAdapter; BugSearchData replaces the whole list after each successful
	 * search.
	 */
	ArrayList<MyBugs> mybug;
	TextView search_bug_inf_txt;
	/**
	 * Position of the row whose details are open, or -1 when every row is collapsed.
	 */
	int num = -1;
	/**
	 * send_name and send_url hold the last row of bugzilla_url. The status strings fill the status
	 * spinner, and the search click handler compares the selected text with these exact strings.
	 */
	String send_name = "",send_url = "",status[] = { "Open", "Closed", "All" };
	private URI uri;
	
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// A window feature has to be requested before setContentView; Android throws if it is
		// requested after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.bugzilla_searchbug_activity);
		
		search_main_lay = (LinearLayout)findViewById(R.id.search_main_lay);
		
		bmp = BitmapFactory.decodeResource(getResources(),R.drawable.bedge_grunge);

		search_bug = (TextView) findViewById(R.id.search_bug);
		show_search = (Button)findViewById(R.id.show_search);
		search_layout = (LinearLayout)findViewById(R.id.search_layout);

		// REPEAT on both axes tiles the bitmap across the layout instead of stretching it.
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
		search_main_lay.setBackgroundDrawable(bitmapDrawable); 

		RelativeLayout re_lay_search = (RelativeLayout)findViewById(R.id.re_lay_search);

		bmp = BitmapFactory.decodeResource(getResources(),R.drawable.head_pt1);
		BitmapDrawable bitmapDrawable1 = new BitmapDrawable(bmp);
		bitmapDrawable1.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
		re_lay_search.setBackgroundDrawable(bitmapDrawable1);

		try 
		{
			PackageInfo pInfo;
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// The app's versionCode is passed to DatabaseHelper together with this activity; db is
			// used by both queries below and closed in onDestroy.
			db = new DatabaseHelper(BugzillaSearchBugActivity.this, pInfo.versionCode).getWritableDatabase();
		} 
		catch (PackageManager.NameNotFoundException e2) 
		{
			e2.printStackTrace();
		}
		
		// An empty AdRequest loads a default ad into the banner view.
		AdView adView = (AdView)this.findViewById(R.id.adMob);
		AdRequest adRequest = new AdRequest(); 
	    adView.loadAd(adRequest);
			
		search_con_lay = (LinearLayout)findViewById(R.id.search_con_lay);
		info_lay1  = (LinearLayout)findViewById(R.id.info_lay1);
		search_bug_inf_txt = (TextView)findViewById(R.id.search_bug_inf_txt1);
		
		mListView = (ListView)findViewById(R.id.search_bug_list);

		

		// Reads every stored server. The loop below only overwrites, so a table with rows A then B
		// ends with B's name and URL.
		String selectOptions = "SELECT name,url FROM bugzilla_url ";
		Cursor c = db.rawQuery(selectOptions, null);

		// keeps the values of the last row
		if (c != null ) 
		{
			if  (c.moveToFirst()) 
			{
				do 
				{
					send_name = c.getString(c.getColumnIndex("name"));
					send_url = c.getString(c.getColumnIndex("url"));

				}while (c.moveToNext());
			}
		}
		c.close();
		
		// Every XML-RPC call goes to xmlrpc.cgi under the stored base URL, so a base ending in
		// /bugzilla gives /bugzilla/xmlrpc.cgi.
		String url = send_url + "/xmlrpc.cgi";
		uri = URI.create(url);
		// The one client built here is shared by all four background tasks.
		client = new XMLRPCClient(uri);
		gson = new Gson();

		keyword_edit= (EditText)findViewById(R.id.keyword_edit);
		// The keyboard's search action calls search_bug.performClick(), so both ways of searching
		// run the same handler. Other actions return false, which leaves them to the default
		// handling.
		keyword_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	        {
	        	boolean handled = false;
	        	if (actionId == EditorInfo.IME_ACTION_SEARCH) 
	        	{
	        		search_bug.performClick();
	        		handled = true;
	            }
	            return handled;
	        }
	    });
		
		// Toggles one row open at a time. With num at 2, tapping row 2 hides every row's details
		// and sets num to -1. Tapping row 4 instead shows only row 4 and sets num to 4.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,final int pos, long id) 
			{

				// When the tapped row is the last or second-to-last visible row, the list scrolls
				// so the details it opens are not cut off at the bottom.
				if((pos == mListView.getLastVisiblePosition()) || pos == mListView.getLastVisiblePosition() -1) 
				{
					mListView.smoothScrollToPosition(mListView.getLastVisiblePosition());
				}
				if(num == pos)
				{
					for(int i=0;i<mybug.size();i++)
					{
						MyBugs bug  = mybug.get(i);
						bug.setShow(false);
						adapter1.notifyDataSetChanged();
					}
					num = -1;
				}
				else
				{
					for(int i=0;i<mybug.size();i++)
					{
						MyBugs bug  = mybug.get(i);

						if(i==pos)
						{
							bug.setShow(true);
						}
						else
						{
							bug.setShow(false);
						}
						adapter1.notifyDataSetChanged();
					}
					num = pos;
				}
			}
		});

		ImageView back_bug_main_icon = (ImageView) findViewById(R.id.back_bug_search);
		// The two back icons do the same thing: they close this screen and return to the previous
		// activity.
		back_bug_main_icon.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});

		ImageView back_bug_search_icon = (ImageView) findViewById(R.id.back_bug_search_icon);
		back_bug_search_icon.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		TextView title_main = (TextView) findViewById(R.id.title_search);
		// The title font is loaded from the app's assets folder.
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/comicbd.ttf"); 
		title_main.setTypeface(type);
		title_main.setText("Search");
		
		// mybug starts empty here, and each successful search replaces it.
		id_list  = new ArrayList<Integer>();
		mybug = new ArrayList<MyBugs>();

		// Builds the search from the spinners and keyword. An empty keyword first asks for
		// confirmation, and only "Yes" sends the query.
		search_bug.setOnClickListener(new View.OnClickListener() 
		{
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) 
			{
				// Hides the soft keyboard so it does not cover the results.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(keyword_edit.getWindowToken(), 0);  

				final String status_txt = status_spinner.getSelectedItem().toString().trim();
				String statuses[] = null;

				// Maps the selected status group to Bugzilla status names; "Open", "Closed" and
				// "All" are the only values the status spinner holds.
				if(status_txt.equals("Open"))
				{
					String status_values[] = {"CONFIRMED", "UNCONFIRMED", "IN_PROGRESS", "NEW","ASSIGNED","REOPENED"};
					statuses = status_values;
				}
				else if(status_txt.equals("Closed"))
				{
					String status_values[] = {"RESOLVED", "VERIFIED", "CLOSED"};
					statuses = status_values;
				}
				else if(status_txt.equals("All"))
				{
					String status_values[] = {"CONFIRMED", "UNCONFIRMED", "IN_PROGRESS", "RESOLVED", "VERIFIED", "NEW","ASSIGNED","REOPENED","CLOSED"};
					statuses = status_values;
				}
				

				
				product_txt = product_spinner.getSelectedItem().toString().trim();
				
				// "All" is sent as an empty product parameter.
				if(product_txt.equals("All"))
					product_txt = "";
				
				keyword = keyword_edit.getText().toString().trim();
				
				// An empty or whitespace-only keyword counts as empty, because it was trimmed
				// above.
				if(keyword.equals("") || keyword.length()<=0)
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							BugzillaSearchBugActivity.this);
					alertDialogBuilder.setTitle("Info!");
					
					alertDialogBuilder.setIcon(R.drawable.info_48).setMessage("Some bugzilla server versions may require keywords and will not show any bugs without keyword. Do you want to continue without keyword?").setCancelable(false)
					.setPositiveButton("Yes",new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.cancel();
							
							// The search form collapses and the button that reopens it appears
							// before the request starts.
							search_con_lay.setVisibility(View.GONE);
							show_search.setVisibility(View.VISIBLE);
							info_lay1.setVisibility(View.VISIBLE);
							if(Utils.connectivity(BugzillaSearchBugActivity.this))
							{
								// From Honeycomb on, AsyncTask.execute runs tasks one at a time on
								// a single background thread, so executeOnExecutor with the thread
								// pool is used to let this task run alongside others.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
								{
									// The status is lowercased and wrapped in double underscores,
									// so "Open" becomes "bug_status=__open__". Product and keyword
									// are percent-encoded. For example, the keyword "crash on start"
									// is sent as "crash%20on%20start".
									new BugSearchData(send_url + "/buglist.cgi?query_format=specific&bug_status=__"+ status_txt.toLowerCase() + "__&product=" + Uri.encode(product_txt)
											+ "&content=" + Uri.encode(keyword) + "&ctype=atom").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} 
								else 
								{
									new BugSearchData(send_url + "/buglist.cgi?query_format=specific&bug_status=__"+ status_txt.toLowerCase() + "__&product=" + Uri.encode(product_txt)
											+ "&content=" + Uri.encode(keyword) + "&ctype=atom").execute();
								}
							} 
							else
							{
								Toast.makeText(BugzillaSearchBugActivity.this.getBaseContext(),"Please connect to working internet connection.", Toast.LENGTH_SHORT).show();
							}
						}
					})
					.setNegativeButton("No",new DialogInterface.OnClickListener() 
					{
						@SuppressLint("NewApi")
						public void onClick(DialogInterface dialog, int id) 
						{
							// "No" only closes the dialog, which leaves the form open so a keyword
							// can be entered.
							dialog.cancel();
						}
					});
					
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
				}
				else
				{
					// This branch takes the same steps as the dialog's "Yes" handler, without
					// asking first.
					search_con_lay.setVisibility(View.GONE);
					show_search.setVisibility(View.VISIBLE);
					info_lay1.setVisibility(View.VISIBLE);
					if(Utils.connectivity(BugzillaSearchBugActivity.this))
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
						{
							new BugSearchData(send_url + "/buglist.cgi?query_format=specific&bug_status=__"+ status_txt.toLowerCase() + "__&product=" + Uri.encode(product_txt)
									+ "&content=" + Uri.encode(keyword) + "&ctype=atom").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} 
						else 
						{
							new BugSearchData(send_url + "/buglist.cgi?query_format=specific&bug_status=__"+ status_txt.toLowerCase() + "__&product=" + Uri.encode(product_txt)
									+ "&content=" + Uri.encode(keyword) + "&ctype=atom").execute();
						}
					} 
					else
					{
						Toast.makeText(BugzillaSearchBugActivity.this.getBaseContext(),"Please connect to working internet connection.", Toast.LENGTH_SHORT).show();
					}
				}

				
			}
		});

		// Brings the collapsed search form back and hides the button itself until the next search.
		show_search.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				search_con_lay.setVisibility(View.VISIBLE);
				show_search.setVisibility(View.GONE);
				
			}
		});

		// The spinners are looked up after the search listener is attached. This works because the
		// listener reads the fields only when it is clicked.
		product_spinner  = (Spinner) findViewById(R.id.search_product_spinner);
		status_spinner  = (Spinner) findViewById(R.id.search_status_spinner);

		ArrayAdapter status_adapter = new ArrayAdapter(BugzillaSearchBugActivity.this,android.R.layout.simple_spinner_item, status);
		status_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		status_spinner.setAdapter(status_adapter);
		// Position 0 selects "Open" as the default status.
		status_spinner.setSelection(0);

		product_list = new ArrayList<String>();
		component_list = new ArrayList<String>();

		// Looks up the password saved for the same login name and server URL that were read above.
		String select = "SELECT password FROM total_urls WHERE authenticate_username = ? AND urls = ?";
		Cursor c1 = db.rawQuery(select, new String[] { String.valueOf(send_name), String.valueOf(send_url) });

		// keeps the password of the last matching row
		String password = "";
		if (c1 != null ) 
		{
			if  (c1.moveToFirst()) 
			{
				do 
				{
					password = c1.getString(c1.getColumnIndex("password"));

				}while (c1.moveToNext());
			}
		}
		c1.close();

		// Bugzilla's User.login takes one struct, so the login and password go into a single map
		// that becomes the call's only parameter.
		final Map logmap = new HashMap();
		logmap.put("login",send_name);
		logmap.put("password",password);

		// Starts the login, which is the first step of the chain that loads the products.
		if(Utils.connectivity(BugzillaSearchBugActivity.this))
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			{
				new LoginData(send_url + "/xmlrpc.cgi",logmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} 
			else 
			{
				new LoginData(send_url + "/xmlrpc.cgi",logmap).execute();
			}
		} 
		else
		{
			Toast.makeText(BugzillaSearchBugActivity.this.getBaseContext(),"Please connect to working internet connection.", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Logs in with User.login. When the response has an "id" key, it starts ProductGetData with an
	 * empty argument map, so the product list is only fetched after a login the server accepted.
	 */
	@SuppressLint("NewApi") public class LoginData extends AsyncTask<String, Void, JSONObject> 
	{
		String url;
		Map inputMap;

		int total_length, current_length;

		public LoginData(String url,Map inputMap) 
		{
			this.url = url;
			this.inputMap = inputMap;
		}

		@SuppressLint("NewApi")
		protected void onPreExecute() {

			// Each task stores its dialog in the shared pDialog field, and onPostExecute dismisses
			// whichever dialog that field holds.
			pDialog = ProgressDialog.show(BugzillaSearchBugActivity.this,"Loading", "Please wait...", true);
		}

		@SuppressLint("NewApi")
		protected JSONObject doInBackground(String... args) 
		{
			JSONObject jObjOut = null;
			Object result = null;
			try 
			{
				// The result comes back as plain Java maps and arrays. Gson turns it into JSON
				// text so that it can be read as a JSONObject.
				result = client.callEx("User.login",new Object[] { inputMap });

				String json = gson.toJson(result);

				jObjOut = new JSONObject(json);

			} 
			catch (XMLRPCException e) 
			{
				e.printStackTrace();
				try 
				{
					// On either failure, a marker object with the "exception_Error" key is
					// returned; onPostExecute checks for that key instead of getting null.
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} 
				catch (JSONException e1) 
				{
					e1.printStackTrace();
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				try 
				{
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} 
				catch (JSONException e1) 
				{
					e1.printStackTrace();
				}
			}

			return jObjOut;

		}

		@SuppressLint("NewApi")
		protected void onPostExecute(JSONObject jObjOut) 
		{
			if (pDialog.isShowing())
				pDialog.dismiss();

			if(jObjOut.has("exception_Error"))
			{
				// An empty faultString leads to a generic toast; otherwise the server's fault text
				// is shown in an alert.
				if(XMLRPCClient.faultString.trim().equals(""))
				{
					Toast.makeText(BugzillaSearchBugActivity.this.getBaseContext(),"Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					alert.showAlertDialog(BugzillaSearchBugActivity.this, "Error", XMLRPCClient.faultString.trim(), false);
				}
			}
			else
			{
				// A response with an "id" key is treated as a successful login.
				if(jObjOut.has("id"))
				{
					// The empty map calls Product.get_enterable_products without arguments.
					Map getMap = new HashMap();
					if(Utils.connectivity(BugzillaSearchBugActivity.this))
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
						{
							new ProductGetData(send_url + "/xmlrpc.cgi",getMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} 
						else 
						{
							new ProductGetData(send_url + "/xmlrpc.cgi",getMap).execute();
						}
					} 
					else
					{
						Toast.makeText(BugzillaSearchBugActivity.this.getBaseContext(),"Please connect to working internet connection.", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(BugzillaSearchBugActivity.this.getBaseContext(),"Error Occured. Please try again", Toast.LENGTH_SHORT).show();
				}
			}


		}

	}

	/**
	 * Fetches the ids of the products the user may enter bugs in. A non-empty list is passed on to
	 * ProductDetailData; an empty list replaces the screen with a message.
	 */
	@SuppressLint("NewApi") public class ProductGetData extends AsyncTask<String, Void, JSONObject> 
	{
		String url;
		Map inputMap;

		public ProductGetData(String url,Map inputMap) 
		{
			this.url = url;
			this.inputMap = inputMap;
		}

		@SuppressLint("NewApi")
		protected void onPreExecute() 
		{
			pDialog = ProgressDialog.show(BugzillaSearchBugActivity.this,"Fetching Details..", "Please wait...", true);
		}

		@SuppressLint("NewApi")
		protected JSONObject doInBackground(String... args) 
		{
			JSONObject jObjOut = null;
			Object result = null;
			try 
			{
				result = client.callEx("Product.get_enterable_products",new Object[] { inputMap });

				String json = gson.toJson(result);

				jObjOut = new JSONObject(json);

			} 
			catch (XMLRPCException e) 
			{
				e.printStackTrace();
				try 
				{
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} 
				catch (JSONException e1) 
				{
					e1.printStackTrace();
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				try 
				{
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} 
				catch (JSONException e1) 
				{
					e1.printStackTrace();
				}
			}

			return jObjOut;

		}

		@SuppressLint("NewApi")
		protected void onPostExecute(JSONObject jObjOut) 
		{
			if (pDialog.isShowing())
				pDialog.dismiss();
			try 
			{
				if(jObjOut.has("exception_Error"))
				{
					if(XMLRPCClient.faultString.trim().equals(""))
					{
						Toast.makeText(BugzillaSearchBugActivity.this.getBaseContext(),"Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
					}
					else
					{
						alert.showAlertDialog(BugzillaSearchBugActivity.this, "Error", XMLRPCClient.faultString.trim(), false);
					}
				}
				else
				{
					if(jObjOut.has("ids"))
					{
						JSONArray ids = jObjOut.getJSONArray("ids");
						
						// Zero ids hides the form, the list and the info area, and shows only the
						// message text.
						if(ids.length()>0)
						{
							search_bug_inf_txt.setVisibility(View.GONE);
							search_con_lay.setVisibility(View.VISIBLE);
							
							// The JSON ids are copied into an Integer array, which is used as the
							// "ids" value in the map sent to Product.get.
							id_array = new Integer[ids.length()];
							
							for(int i=0;i<ids.length();i++)
							{
								id_array[i] = ids.getInt(i);
							}
							
							Map detailMap = new HashMap();
							detailMap.put("ids",id_array);
							
							if(Utils.connectivity(BugzillaSearchBugActivity.this))
							{
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
								{
									new ProductDetailData(send_url + "/xmlrpc.cgi",detailMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} 
								else 
								{
									new ProductDetailData(send_url + "/xmlrpc.cgi",detailMap).execute();
								}
							} 
							else
							{
								Toast.makeText(BugzillaSearchBugActivity.this.getBaseContext(),"Please connect to working internet connection.", Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							search_bug_inf_txt.setVisibility(View.VISIBLE);
							search_bug_inf_txt.setText("Sorry, you don't have any products!");
							info_lay1.setVisibility(View.GONE);
							search_layout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							search_con_lay.setVisibility(View.GONE);
						}
						
					}
					else
					{
						Toast.makeText(BugzillaSearchBugActivity.this.getBaseContext(),"Error Occured. Please try again", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) 
			{
				if(pDialog.isShowing())
					pDialog.dismiss();
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Calls Product.get for the collected ids and fills the product spinner with their names; this
	 * is the last step of the startup chain.
	 */
	@SuppressLint("NewApi") public class ProductDetailData extends AsyncTask<String, Void, JSONObject> 
	{
		String url;
		Map inputMap;

		public ProductDetailData(String url,Map inputMap) 
		{
			this.url = url;
			this.inputMap = inputMap;
		}

		@SuppressLint("NewApi")
		protected void onPreExecute() 
		{
			pDialog = ProgressDialog.show(BugzillaSearchBugActivity.this,"Fetching Details..", "Please wait...", true);
		}

		@SuppressLint("NewApi")
		protected JSONObject doInBackground(String... args) 
		{
			JSONObject jObjOut = null;
			Object result = null;
			try 
			{
				result = client.callEx("Product.get",new Object[] { inputMap });

				String json = gson.toJson(result);

				jObjOut = new JSONObject(json);

			} 
			catch (XMLRPCException e) 
			{
				e.printStackTrace();
				try 
				{
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} 
				catch (JSONException e1) 
				{
					e1.printStackTrace();
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				try 
				{
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} 
				catch (JSONException e1) 
				{
					e1.printStackTrace();
				}
			}

			return jObjOut;

		}

		@SuppressLint("NewApi")
		protected void onPostExecute(JSONObject jObjOut) 
		{
			if (pDialog.isShowing())
				pDialog.dismiss();
			try 
			{
				if(jObjOut.has("exception_Error"))
				{
					if(XMLRPCClient.faultString.trim().equals(""))
					{
						Toast.makeText(BugzillaSearchBugActivity.this.getBaseContext(),"Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
					}
					else
					{
						alert.showAlertDialog(BugzillaSearchBugActivity.this, "Error", XMLRPCClient.faultString.trim(), false);
					}
				}
				else
				{
					if(jObjOut.has("products"))
					{
						JSONArray products = jObjOut.getJSONArray("products");
						// "All" goes in first, so the server's products [{name:"Core "},
						// {name:"Docs"}] give the spinner ["All", "Core", "Docs"], with each name
						// trimmed.
						product_list.add("All");
						for(int i=0;i<products.length();i++)
						{
							String product_name = products.getJSONObject(i).getString("name").trim();
							product_list.add(product_name);
						}
						
						ArrayAdapter product_adapter = new ArrayAdapter(BugzillaSearchBugActivity.this,android.R.layout.simple_spinner_item, product_list);
						product_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						
						product_spinner.setAdapter(product_adapter);
						product_spinner.setSelection(0);
						// The search area becomes visible only after the products have loaded.
						search_layout.setVisibility(View.VISIBLE);
						
					}
					else
					{
						Toast.makeText(BugzillaSearchBugActivity.this.getBaseContext(),"Error Occured. Please try again", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) 
			{
				if(pDialog.isShowing())
					pDialog.dismiss();
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Binds each MyBugs in mybug to a row. Tapping a row's parts opens the comment or detail
	 * screen for that bug id.
	 */
	class ItemAdapter extends BaseAdapter 
	{
		final LayoutInflater mInflater; 

		public ItemAdapter() 
		{
			mInflater = (LayoutInflater) BugzillaSearchBugActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() 
		{
			return mybug.size();
		}

		public Object getItem(int position) 
		{
			// Returns the position itself; rows are read directly from mybug by position in
			// getView.
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{

			ViewHolder holder; 
			// A new row is inflated only when there is no recycled view. Its child views are
			// cached in a ViewHolder stored as the tag, so a recycled row skips the findViewById
			// calls.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.mybug_items, parent, false);
				holder = new ViewHolder(); 
				holder.bugid_text=(TextView) convertView.findViewById(R.id.bugid_text);
				holder.summary_text=(TextView) convertView.findViewById(R.id.summary_text);
				holder.product_text=(TextView) convertView.findViewById(R.id.product_text);
				holder.component_text=(TextView) convertView.findViewById(R.id.component_text);
				holder.sts_lay = (LinearLayout) convertView.findViewById(R.id.sts_lay);
				holder.img_book = (ImageView)convertView.findViewById(R.id.img_book);
				holder.con_lay_my = (LinearLayout)convertView.findViewById(R.id.con_lay_my);
				holder.cmt_lay = (LinearLayout)convertView.findViewById(R.id.cmt_lay);
				holder.mybug_lay = (LinearLayout)convertView.findViewById(R.id.mybug_lay);
				holder.edit_lay = (LinearLayout)convertView.findViewById(R.id.edit_lay);

				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}

			final MyBugs mybugs = mybug.get(position);

			// Bug id 42 is shown as "Bug 42 - ", with the product and component next to it.
			holder.bugid_text.setText("Bug " + mybugs.getBugid()+" - ");
			holder.summary_text.setText(mybugs.getSummary());
			holder.product_text.setText(mybugs.getProduct());
			holder.component_text.setText(" (" + mybugs.getComponent() + ")");
			
			// Each notifyDataSetChanged rebinds the visible rows, so the open row plays the
			// animation again. The scale runs from zero to full height over 200 ms.
			if(mybugs.getShow())
			{
				holder.con_lay_my.setVisibility(View.VISIBLE);
				ScaleAnimation animm = new ScaleAnimation(1, 1, 0, 1);      
				animm.setDuration(200);                          
				holder.con_lay_my.startAnimation(animm);
			}
			else
			{
				holder.con_lay_my.setVisibility(View.GONE);
			}
			
			final String severity = mybugs.getSeverity().trim();

			// Blocker, critical and major share one color, normal and minor share a second, and
			// any other severity text gets a third.
			if(severity.equals("blocker") || severity.equals("critical")|| severity.equals("major"))
			{
				holder.sts_lay.setBackgroundColor(Color.parseColor("#FF3A00"));
			}
			else if(severity.equals("normal") || severity.equals("minor"))
			{
				holder.sts_lay.setBackgroundColor(Color.parseColor("#696969"));
			}
			else
			{
				holder.sts_lay.setBackgroundColor(Color.parseColor("#FF00FF"));
			}

			// Tapping the colored bar shows the severity text, since the color alone does not name
			// it.
			holder.sts_lay.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Toast.makeText(BugzillaSearchBugActivity.this.getBaseContext(),"Severity - " + severity, Toast.LENGTH_SHORT).show(); 
				}
			});


			// The bookmark icon and the edit area are hidden for every search result.
			holder.img_book.setVisibility(View.GONE);
			holder.img_book.setImageResource(R.drawable.book_empty);

			holder.img_book.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					
				}
			});
			
			// Opens the comment screen for this row's bug. FLAG_ACTIVITY_CLEAR_TOP closes any
			// activities above an existing instance of that screen in the task instead of stacking
			// a new copy on top.
			holder.cmt_lay.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent ide = new Intent(BugzillaSearchBugActivity.this, BugzillaCommentBugActivity.class);
					ide.putExtra("bug_id", mybugs.getBugid());
					ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ide);
				}
			});
			
			// Tapping the row body opens the full bug view for this bug id.
			holder.mybug_lay.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent idee = new Intent(BugzillaSearchBugActivity.this, BugzillaIndividualBugActivity.class);
					idee.putExtra("bug_id", mybugs.getBugid());
					idee.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(idee);
				}
			});
			
			holder.edit_lay.setVisibility(View.GONE);
			
			holder.edit_lay.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent ide = new Intent(BugzillaSearchBugActivity.this, BugzillaEditBugActivity.class);
					ide.putExtra("bug_id", mybugs.getBugid());
					ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ide);
				}
			});

			return convertView;
		}

		/**
		 * Holds the row's child views so that recycled rows can be filled without looking them up
		 * again.
		 */
		private class ViewHolder 
		{ 
			public TextView bugid_text,product_text;
			public LinearLayout sts_lay,cmt_lay,mybug_lay;
			public LinearLayout con_lay_my,edit_lay;
			public TextView summary_text,component_text;
			public ImageView img_book;
		}
	}
	
	/**
	 * Downloads the buglist.cgi Atom feed for the query URL. The returned JSON is only checked for
	 * the "exception_Error" and "status" keys; the entries themselves are read from
	 * XMLRPCClient.title and XMLRPCClient.content.
	 */
	public class BugSearchData extends AsyncTask<String, Void, JSONObject> 
	{
		String urls;
		public BugSearchData(String url) 
		{
			this.urls = url;
		}

		protected void onPreExecute() {
			pDialog = ProgressDialog.show(BugzillaSearchBugActivity.this,"Fetching Details..", "Please wait...", true);
		}
		
		protected JSONObject doInBackground(String... args) 
		{
			Log.v("urls--",urls);
			// The client gets a "myfolder" location under the app's internal files directory
			// together with the URL.
			File path = new File(BugzillaSearchBugActivity.this.getFilesDir(), "myfolder");
			return client.execute(urls,path);
		}

		protected void onPostExecute(JSONObject json) 
		{
			if (pDialog.isShowing())
				pDialog.dismiss();

			
			if(json.has("exception_Error"))
			{
				if(XMLRPCClient.faultString.trim().equals(""))
				{
					Toast.makeText(BugzillaSearchBugActivity.this.getBaseContext(),"Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					alert.showAlertDialog(BugzillaSearchBugActivity.this, "Error", XMLRPCClient.faultString.trim(), false);
				}
			}
			else
			{
				// Results are parsed only when the response has a "status" key; any other response
				// only shows an error toast.
				if(json.has("status"))
				{
					try 
					{
						
							// The results are parsed into a new list that replaces mybug once
							// every entry is read. The new ItemAdapter created below reads the
							// mybug field, so it shows only this search's results.
							id_list  = new ArrayList<Integer>();
							ArrayList<MyBugs> parsed_bugs  = new ArrayList<MyBugs>();
							
							// title and content are read at the same index, so entry i's title
							// goes with entry i's content.
							for(int i=0;i<XMLRPCClient.title.size();i++)
							{
								// Each result is parsed by splitting its rendered text on field
								// labels. For "Product Foo Component Bar Assignee x ... Severity
								// normal Target Milestone --- Creation date ...", pro[0] is
								// "Product Foo ", and splitting it on "Product" gives ["", " Foo
								// "], so pro1[1] is "Foo". An entry missing any of these labels
								// throws an index error into the catch below, which shows an error
								// and leaves mybug and the list as they were.
								String values = Html.fromHtml(XMLRPCClient.content.get(i)).toString().trim();
								// The first part of a split on a label holds everything before
								// that label. The second part of the split on "Severity" holds
								// everything after it.
								String pro[] = values.split("Component");
								pro1 = pro[0].split("Product");
								String com[] = values.split("Assignee");
								com1 = com[0].split("Component");						
								String sev[] = values.split("Severity");
								sev1  = sev[1].split("Creation date");

								// For the title "[Bug 42] Crash on start", splitting once on "] "
								// gives ["[Bug 42", "Crash on start"]. Splitting the first part on
								// "Bug " then gives ["[", "42"], so the id is 42.
								String summary[] = XMLRPCClient.title.get(i).toString().trim().split("] ", 2);
								String id_comes[] = summary[0].trim().split("Bug ");
								
								// A second entry for bug 42 in the same feed is skipped, which
								// keeps one row per id.
								if(!id_list.contains(Integer.parseInt(id_comes[1])))
								{
								
								String smry = "";
								// Only the first "] " is split off, so a title "[Bug 5] a] b"
								// yields the summary "a] b".
								for(int k=1;k<summary.length;k++)
								{
									smry = smry + summary[k].trim();
								
								}

								id_list.add(Integer.parseInt(id_comes[1]));

								// The severity is the text between "Severity" and "Creation date",
								// cut again before "Target Milestone", so "Severity normal Target
								// Milestone ---" gives "normal". Each new row starts collapsed.
								MyBugs mybugs = new MyBugs(Integer.parseInt(id_comes[1].trim()),smry,pro1[1].trim(),com1[1].trim(),false,sev1[0].split("Target Milestone")[0].trim());
								parsed_bugs.add(mybugs);
							}
								}
							mybug = parsed_bugs;
								
							// An empty result shows the "no results" message in place of the list;
							// the search form stays collapsed and can be reopened with
							// show_search.
							if(mybug.size()>0)
							{
								search_bug_inf_txt.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
								info_lay1.setVisibility(View.VISIBLE);
								search_con_lay.setVisibility(View.GONE);
								show_search.setVisibility(View.VISIBLE);

								
								// SortMyBugadapter sets the order of the rows before they are
								// shown.
								Collections.sort(mybug,new SortMyBugadapter());

								// Resetting num makes the next tap on any row open it rather than
								// close it, since every new row starts collapsed.
								num = -1;
								// A new adapter is set instead of notifying the old one, so the
								// list binds to the list that was just assigned.
								adapter1 = new ItemAdapter();
								mListView.setAdapter(adapter1);
							}
							else
							{
								search_bug_inf_txt.setVisibility(View.VISIBLE);
								info_lay1.setVisibility(View.VISIBLE);
								search_bug_inf_txt.setText("No results found for this search!");

								mListView.setVisibility(View.GONE);
								show_search.setVisibility(View.VISIBLE);
								search_con_lay.setVisibility(View.GONE);
							}
					
					} 
					catch (Exception e) 
					{
						// Any parse failure, such as a missing label or a non-numeric id, ends
						// here and shows one generic toast.
						Log.v("Exception--", "" + e);
						Toast.makeText(BugzillaSearchBugActivity.this.getBaseContext(),"Error Occured. Please try again", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(BugzillaSearchBugActivity.this.getBaseContext(),"Error Occured. Please try again", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Closes the database opened in onCreate before the activity is torn down.
		db.close();
		super.onDestroy();
	}
}

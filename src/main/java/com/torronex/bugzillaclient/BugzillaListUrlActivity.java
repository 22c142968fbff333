/*
 * Shows the Bugzilla servers saved in the local total_urls table as a list, and lets the user
 * edit, delete or re-check each one from a long-press menu. Tapping a row makes it the current
 * server in bugzilla_url and expands its action bar, whose buttons open the create, my-bugs and
 * quick-search screens. Edits and checks go through XML-RPC tasks: LoginData first, then for edits
 * VersionData and then DetailData. The later tasks reuse the client, user id, edit fields, menu
 * info and progress dialog that earlier steps leave in activity fields, so the tasks must run in
 * that order. The in-memory servers list mirrors the table rows and is what ItemAdapter renders.
 */
package com.torronex.bugzillaclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class BugzillaListUrlActivity extends Activity
{
	/**
	 * Created in onCreate only when at least one server row was loaded; the delete handler and the
	 * task callbacks call notifyDataSetChanged on it.
	 */
	ItemAdapter adapter;
	Boolean isInternetPresent = false;
	/**
	 * User id taken from the User.login reply during an edit; VersionData puts it in the ids list
	 * sent to User.get.
	 */
	int id;
	/**
	 * The edit_* fields hold the trimmed dialog input of the current edit. VersionData and
	 * DetailData read them after LoginData finishes, so they must keep their values until that
	 * chain ends.
	 */
	String names, urls, username, password, version,edit_name,edit_url,edit_user,edit_pass;
	ListView servers_list;
	TextView inf_txt, server_line;
	ArrayList<Servers> servers;
	Bitmap bmp;
	/**
	 * Context-menu target stored by onContextItemSelected; DetailData later reads its position to
	 * find the row being edited, after the menu callback has returned.
	 */
	AdapterView.AdapterContextMenuInfo info;
	private SQLiteDatabase db;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Each entry's array index is also its menu item id, and onContextItemSelected branches on it:
	 * 0 edits, 1 deletes, 2 checks the server.
	 */
	private String[] MenuItems = { "Edit", "Delete", "Check Server" };
	/**
	 * True only while a Check Server login is in flight. LoginData.onPostExecute uses it to tell a
	 * check (store the status) from an edit (go on to the version step), and sets it back to false
	 * once it has handled the reply.
	 */
	boolean login_bool = false;
	/**
	 * The au_* fields hold the stored URL, login and password of the server being checked; the
	 * status UPDATE matches rows on au_url and au_usr_name.
	 */
	String usnam = "", au_url = "", au_usr_name = "", au_pswrd = "",ver_url="";
	/**
	 * num is the position of the expanded row, or -1 when no row is expanded. ch_sr is the list
	 * position whose status a check will update when its reply arrives.
	 */
	int ver_id=0,num=-1, ch_sr =0;
	/**
	 * Server versions refused after an edit. Matching is exact string equality, so a version must
	 * be spelled exactly as listed to be refused.
	 */
	ArrayList<String> unsupported_versions;
	Gson gson;
	ProgressDialog pDialog;
	private URI uri;
	/**
	 * Built by LoginData.doInBackground and reused by VersionData and DetailData, which therefore
	 * only work after a login has created it.
	 */
	private XMLRPCClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, so the title bar is removed first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		setContentView(R.layout.bugzilla_listurl_activity);

		unsupported_versions = new ArrayList<String>();
		servers = new ArrayList<Servers>();

		ImageView back_bug_main = (ImageView) findViewById(R.id.back_bug_main);
		TextView title_main = (TextView) findViewById(R.id.title_main);
		// The back arrow asks for confirmation before finishing. The dialog is not cancelable, so
		// only its two buttons close it.
		back_bug_main.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BugzillaListUrlActivity.this);

				alertDialogBuilder.setTitle("Exit!");
				alertDialogBuilder
						.setIcon(R.drawable.frgt_pswd)
						.setMessage("Are you sure you want to exit?")
						.setCancelable(false)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener()
						{
							@SuppressLint("NewApi")
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();

				               finish();

							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener()
						{
							@SuppressLint("NewApi")
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
							}
						});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});

		// Attaches the same confirm-then-finish dialog to the icon next to the back arrow.
		ImageView back_bug_main_icon = (ImageView) findViewById(R.id.back_bug_main_icon);
		back_bug_main_icon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BugzillaListUrlActivity.this);
				alertDialogBuilder.setTitle("Exit!");
				alertDialogBuilder
						.setIcon(R.drawable.frgt_pswd)
						.setMessage("Are you sure you want to exit?")
						.setCancelable(false)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener()
						{
							@SuppressLint("NewApi")
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								finish();
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener()
						{
							@SuppressLint("NewApi")
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
							}
						});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});

		ImageView info_url_menu = (ImageView) findViewById(R.id.info_url_menu);

		info_url_menu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent ide = new Intent(BugzillaListUrlActivity.this, BugzillaSettingsActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings back an existing settings instance and closes the
				// activities above it, rather than stacking a second copy.
				ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ide);

			}
		});

		Typeface type = Typeface.createFromAsset(getAssets(), "fonts/comicbd.ttf");
		title_main.setTypeface(type);
		title_main.setText("List URL");

		try
		{
			// The app's versionCode is passed to DatabaseHelper as the schema version. The
			// database is opened writable because this screen both reads server rows and updates
			// and deletes them.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			DatabaseHelper dbo = new DatabaseHelper(this, pInfo.versionCode);
			db = dbo.getWritableDatabase();
		} catch (PackageManager.NameNotFoundException e2)
		{
			e2.printStackTrace();
		}

		// Loads a banner ad into the adMob view; nothing else on this screen depends on it.
		AdRequest adRequest = new AdRequest();

		AdView adView = (AdView) findViewById(R.id.adMob);

		adView.loadAd(adRequest);

		// VersionData refuses every version in this list after an edit. The list is only queried
		// with contains, so the order of entries has no effect.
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

		/* UI drawables */
		LinearLayout main_listurl_lay = (LinearLayout) findViewById(R.id.main_listurl_lay);

		RelativeLayout re_lay_listurl = (RelativeLayout) findViewById(R.id.re_lay_listurl);

		// The bmp field is reused for the second background. Each BitmapDrawable holds its own
		// bitmap reference, so reassigning bmp leaves the first layout unchanged.
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bedge_grunge);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		// REPEAT on both axes tiles the image over the whole layout instead of stretching it.
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		main_listurl_lay.setBackgroundDrawable(bitmapDrawable);

		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.head_pt1);
		BitmapDrawable bit = new BitmapDrawable(bmp);
		bit.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		re_lay_listurl.setBackgroundDrawable(bit);

		inf_txt = (TextView) findViewById(R.id.inf_txt);
		server_line = (TextView) findViewById(R.id.server_line);
		servers_list = (ListView) findViewById(R.id.servers_list);
		// Registering the list makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(servers_list);

		// Every saved server is loaded once here. Later changes are applied to both the table and
		// the servers list, which keeps the two in step without reloading.
		Cursor c1 = db.rawQuery("SELECT id,names,urls,status,authenticate_username,version from total_urls", null);

		if (c1 != null)
		{
			while (c1.moveToNext())
			{
				int id = c1.getInt(c1.getColumnIndex("id"));
				String name1 = c1.getString(c1.getColumnIndex("names"));
				String url1 = c1.getString(c1.getColumnIndex("urls"));
				String status2 = c1.getString(c1.getColumnIndex("status"));
				String user2 = c1.getString(c1.getColumnIndex("authenticate_username"));
				// show starts false, so every row is collapsed when first displayed;
				// authenticate_username becomes the login shown after the server name.
				Servers server = new Servers(id, name1, url1, status2, user2,false);
				servers.add(server);
			}
		}
		c1.close();

		// When there are no rows, only the info text is shown and no adapter is created.
		if (servers.size() <= 0)
		{
			servers_list.setVisibility(View.GONE);
			server_line.setVisibility(View.GONE);
			inf_txt.setVisibility(View.VISIBLE);
		}
		else
		{
			servers_list.setVisibility(View.VISIBLE);
			server_line.setVisibility(View.VISIBLE);
			inf_txt.setVisibility(View.GONE);

			adapter = new ItemAdapter();
			servers_list.setAdapter(adapter);
			
			
		}

		servers_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int pos, long arg3)
			{
				
				// If one of the last two visible rows is tapped, the list scrolls to the last
				// visible position so the expanding action bar below it can come into view.
				if (pos == servers_list.getLastVisiblePosition() || pos == servers_list.getLastVisiblePosition()-1) 
				{
				    servers_list.smoothScrollToPosition(servers_list.getLastVisiblePosition());
				}
				// The branch depends on the row's displayed status text, so it relies on getView
				// writing "Error" for every status other than success.
				TextView status = (TextView) view.findViewById(R.id.status_text);
				String st = status.getText().toString().trim();

				if (st.equals("Error"))
				{
					// Collapses every row and clears num, so a server in the error state is never
					// expanded or made the current server.
					for (int i = 0; i < servers.size(); i++)
					{
						Servers hold = servers.get(i);
						hold.setShow(false);
						adapter.notifyDataSetChanged();
					}
					num = -1;
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BugzillaListUrlActivity.this);
					alertDialogBuilder.setTitle("Info");
					alertDialogBuilder
							.setIcon(R.drawable.frgt_pswd)
							.setMessage("Either the Bugzilla URL or its details you entered seems to mismatch on authentication. Please update if you have "
									+ "changed any detail or delete if it is outdated by using options which appear on long press in list item.")
							.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
							{
								@SuppressLint("NewApi")
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.cancel();

								}
							});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
				else
				{
					// For a working server, reads the stored login names and version by id and
					// saves them as the current server before toggling the action bar.
					Servers srvr = servers.get(pos);
					ver_id = srvr.getId();
					ver_url = srvr.getUrl();
					String nam = "", nam1 = "", version ="";
					// If no row matches, the three values stay empty strings and are written that
					// way.
					Cursor c = db.rawQuery("SELECT authenticate_username,username,version FROM total_urls WHERE id = " + ver_id, null);

					if (c != null && c.moveToFirst())
					{
						do
						{
							nam = c.getString(c.getColumnIndex("authenticate_username"));
							nam1 = c.getString(c.getColumnIndex("username"));
							 version = c.getString(c.getColumnIndex("version"));
						} while (c.moveToNext());
					}
					c.close();

					// This UPDATE has no WHERE clause, so every row in bugzilla_url is set to the
					// tapped server's id, names, URL and version.
					String update_info = "UPDATE bugzilla_url SET url_id = ?, name = ?, data_name = ?, url = ?, version = ?";
					db.execSQL(update_info, new Object[] { ver_id, nam, nam1, ver_url, version });

					// Tapping the row that is already expanded collapses everything; tapping
					// another row expands only that one. For example, with num -1, tapping 2
					// expands row 2 and sets num to 2. Tapping 2 again collapses it and num
					// returns to -1. Tapping 4 instead moves the expansion to row 4.
					if (num == pos)
					{
						for (int i = 0; i < servers.size(); i++)
						{
							Servers hold = servers.get(i);
							hold.setShow(false);
							adapter.notifyDataSetChanged();
						}
						num = -1;
					}
					else
					{
						for (int i = 0; i < servers.size(); i++)
						{
							Servers hold = servers.get(i);
							if (i == pos)
							{
								hold.setShow(true);
							}
							else
							{
								hold.setShow(false);
							}
							adapter.notifyDataSetChanged();
						}
						num = pos;
					}
				}
			}

		});

		
		TextView add_server = (TextView) findViewById(R.id.add_server);
		add_server.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				// Opens the add-server screen; rows added there are not in the servers list built
				// here.
				Intent ide = new Intent(BugzillaListUrlActivity.this, BugzillaAddUrlActivity.class);
				ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ide);

			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Only long presses on the server list get the menu. The item ids 0 to 2 are the MenuItems
		// indexes.
		if (v.getId() == R.id.servers_list)
		{
			menu.setHeaderTitle("Options");
			for (int i = 0; i < MenuItems.length; i++)
			{
				menu.add(Menu.NONE, i, i, MenuItems[i]);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The menu info is kept in a field because the edit chain's DetailData reads info.position
		// long after this method returns.
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex = item.getItemId();
		if (menuItemIndex == 0)
		{
			// Edit fills a dialog from the chosen row. On Update, it logs in again with the new
			// details before anything is saved, and the table is written only at the end of the
			// LoginData, VersionData, DetailData chain.
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.custom_dialog);
			dialog.setTitle("Edit ?");
			dialog.setCanceledOnTouchOutside(false);

			TextView dialog_txt = (TextView) dialog.findViewById(R.id.dialog_text);
			dialog_txt.setVisibility(View.GONE);
			
			final EditText dialog_edit_name = (EditText) dialog.findViewById(R.id.name_dialog);
			final EditText dialog_edit = (EditText) dialog.findViewById(R.id.url_dialog);
			final EditText dialog_edit_user = (EditText) dialog.findViewById(R.id.name_dialog1);
			final EditText dialog_edit_pass = (EditText) dialog.findViewById(R.id.url_dialog1);
			
			 // The three editor listeners move focus from name to URL to login to password on the
			 // keyboard's Next action. They return false for other actions so the default handling
			 // still runs.
			 dialog_edit_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				   @Override
				    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				     boolean handled = false;
				      if (actionId == EditorInfo.IME_ACTION_NEXT) {
				    	  dialog_edit.requestFocus();
				       handled = true;
				      }
				      return handled;
				    }
				  });
			 
			 dialog_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				   @Override
				    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				     boolean handled = false;
				      if (actionId == EditorInfo.IME_ACTION_NEXT) {
				    	  dialog_edit_user.requestFocus();
				       handled = true;
				      }
				      return handled;
				    }
				  });
			 
			 dialog_edit_user.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				   @Override
				    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				     boolean handled = false;
				      if (actionId == EditorInfo.IME_ACTION_NEXT) {
				    	  dialog_edit_pass.requestFocus();
				       handled = true;
				      }
				      return handled;
				    }
				  });
			 
			 Servers server = servers.get(info.position);
			dialog_edit_name.setText(server.getServername());
			dialog_edit.setText(server.getUrl());
			

			// Prefills the login field from the username column, which DetailData fills with the
			// account email. The password field is left empty, so the user must type it again to
			// pass the non-empty check.
			Cursor c = db.rawQuery("SELECT username FROM total_urls WHERE id = " + server.getId(), null);
			if (c != null && c.moveToFirst())
			{
				do
				{
					usnam = c.getString(c.getColumnIndex("username"));
				} while (c.moveToNext());
			}
			c.close();
			
			dialog_edit_user.setText(usnam);

			dialog_edit_pass.setText("");
			
			Button dialog_yes = (Button) dialog.findViewById(R.id.dialog_yes);
			dialog_yes.setText("Update");
			Button dialog_no = (Button) dialog.findViewById(R.id.dialog_no);

			 dialog_yes.setOnClickListener(new View.OnClickListener()
			 {
				 @SuppressLint("NewApi")
			 @Override
			 public void onClick(View v)
			 {
					edit_name = dialog_edit_name.getText().toString().trim();
					edit_url = dialog_edit.getText().toString().trim();
					edit_user = dialog_edit_user.getText().toString().trim();
					edit_pass = dialog_edit_pass.getText().toString().trim();
					
					// All four fields must be non-empty after trimming; otherwise the dialog stays
					// open and focus goes back to the name field.
					if (edit_url.length() > 0 && edit_name.length() > 0 && edit_pass.length() > 0 && edit_user.length() > 0)
					{
						// The form is dismissed before the request. If the login fails, nothing is
						// saved and the user must open Edit again.
						dialog.dismiss();
						// login_bool is left false here, so LoginData treats this reply as an edit
						// and goes on to the version step if the login succeeds.
						Map loginMap = new HashMap();
						loginMap.put("login", edit_user);
						loginMap.put("password", edit_pass);
						
						Boolean isInternetPresent = Utils.connectivity(BugzillaListUrlActivity.this);
						// check for Internet status
						if (isInternetPresent) 
						{
						// From Honeycomb on, execute runs tasks one at a time, so the thread-pool
						// executor is chosen explicitly; older releases already run execute in a
						// pool. The endpoint is the entered base URL plus /xmlrpc.cgi.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							new LoginData(edit_url + "/xmlrpc.cgi", loginMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
						} else {
							new LoginData(edit_url + "/xmlrpc.cgi", loginMap).execute(new String[] {});
						}
					} else {
						Toast.makeText(getBaseContext(),
								"Please connect to working internet connection.", Toast.LENGTH_SHORT).show();
					}
				} else
				{
					Toast.makeText(getBaseContext(), "Please fill all the details", Toast.LENGTH_SHORT).show();
					dialog_edit_name.requestFocus();
					dialog_edit_name.setFocusable(true);
				}
			 		}
			 	});

			 dialog_no.setOnClickListener(new View.OnClickListener() {
			 @SuppressLint("NewApi")
			 @Override
			 public void onClick(View v) {
			 dialog.dismiss();
			 } });

			dialog.show();
		}

		else if (menuItemIndex == 1)
		{
			// Delete removes the total_urls row with this id and the bookmark_bugs rows whose
			// bookmark_id equals it, then drops the item from the list and switches between the
			// list and the empty view.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BugzillaListUrlActivity.this);

			final Servers server = servers.get(info.position);
			alertDialogBuilder.setTitle(server.getServername());
			alertDialogBuilder
					.setIcon(R.drawable.frgt_pswd)
					.setMessage("Do you really want to delete this server and its related bookmarks(if any) ?")
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						@SuppressLint("NewApi")
						public void onClick(DialogInterface dialog, int id)
						{

							String delete_url = "DELETE FROM total_urls WHERE id = '" + server.getId() + "'";
							db.execSQL(delete_url);

							String delete_detail = "DELETE FROM bookmark_bugs WHERE bookmark_id = " + server.getId();
							db.execSQL(delete_detail);

							Toast.makeText(getBaseContext(), "Deleted Successfully.", Toast.LENGTH_SHORT).show();
							dialog.cancel();

							// Removing by info.position keeps the in-memory list aligned with the
							// row just deleted from the table.
							servers.remove(info.position);
							if (servers.size() <= 0)
							{
								servers_list.setVisibility(View.GONE);
								server_line.setVisibility(View.GONE);
								inf_txt.setVisibility(View.VISIBLE);
							}
							else
							{
								servers_list.setVisibility(View.VISIBLE);
								server_line.setVisibility(View.VISIBLE);
								inf_txt.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		else if (menuItemIndex == 2)
		{

			// Check Server logs in again with the stored credentials and records the outcome as
			// the row's status, without touching the other columns.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BugzillaListUrlActivity.this);

			final Servers server = servers.get(info.position);
			alertDialogBuilder.setTitle("Check Server ?");
			alertDialogBuilder
					.setIcon(R.drawable.frgt_pswd)
					.setMessage("Do you want to check server details?")
					.setCancelable(false)
					.setPositiveButton("Check", new DialogInterface.OnClickListener()
					{
						@SuppressLint("NewApi")
						public void onClick(DialogInterface dialog, int id)
						{
							// ch_sr records which list row to update when the asynchronous login
							// returns.
							ch_sr = info.position;
							// Only the last matching row's values are kept; with no match, the
							// au_* fields keep the values from the previous check.
							Cursor c2 = db.rawQuery("SELECT urls,authenticate_username,password from total_urls WHERE id = " + server.getId(), null);

							if (c2 != null)
							{
								while (c2.moveToNext())
								{
									au_url = c2.getString(c2.getColumnIndex("urls"));
									au_usr_name = c2.getString(c2.getColumnIndex("authenticate_username"));
									au_pswrd = c2.getString(c2.getColumnIndex("password"));

								}
							}
							c2.close();

							// Marks this login as a check, so onPostExecute only updates the
							// status and does not start the edit chain.
							login_bool = true;

							Map loginMap = new HashMap();
							loginMap.put("login", au_usr_name);
							loginMap.put("password", au_pswrd);
							dialog.dismiss();

							
							Boolean isInternetPresent = Utils.connectivity(BugzillaListUrlActivity.this);
							// check for Internet status
							if (isInternetPresent) 
							{
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
								new LoginData(server.getUrl() + "/xmlrpc.cgi", loginMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
							} else {
								new LoginData(server.getUrl() + "/xmlrpc.cgi", loginMap).execute(new String[] {});
							}
						} else {
							// Reset here because no task will run to clear it.
							login_bool = false;
							Toast.makeText(getBaseContext(),
									"Please connect to working internet connection.", Toast.LENGTH_SHORT).show();
						}
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{

							dialog.cancel();
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

		return true;
	}

	/**
	 * Calls User.login with the login and password map and returns the result as a JSONObject.
	 * Every failure is turned into a JSON object with the exception_Error key, so onPostExecute
	 * can branch on keys alone.
	 */
	@SuppressLint("NewApi")
	public class LoginData extends AsyncTask<String, Void, JSONObject>
	{
		String url;
		/**
		 * Map with login and password keys, built by the Edit or Check Server handler.
		 */
		Map inputMap;

		public LoginData(String url, Map inputMap)
		{
			this.url = url;
			this.inputMap = inputMap;
		}

		@Override
		protected void onPreExecute()
		{
			// Stored in the shared pDialog field, which each task's onPostExecute dismisses.
			pDialog = ProgressDialog.show(BugzillaListUrlActivity.this, "Authenticating", "Please wait...", true);
		}

		@Override
		protected JSONObject doInBackground(String... args)
		{
			JSONObject jObjOut = null;
			try
			{
				// URI.create throws IllegalArgumentException for a malformed URL; that is caught
				// together with XML-RPC failures and reported the same way.
				uri = URI.create(url);

				// Stored in the client field so VersionData and DetailData call the same server
				// afterwards.
				client = new XMLRPCClient(uri);
				Gson gson = new Gson();
				 // The XML-RPC result is converted to JSON text with Gson and parsed back, so
				 // callers read it through JSONObject keys such as id.
				 Object loginResult = client.callEx("User.login",new Object[] { inputMap });
				 String loginjson = gson.toJson(loginResult);
				 jObjOut = new JSONObject(loginjson);
				
			} catch (XMLRPCException | IllegalArgumentException e)
			{
				
				e.printStackTrace();
				try
				{
					// Error marker; onPostExecute only checks for the exception_Error key and
					// never reads its value.
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
					
				} catch (JSONException e1)
				{
					
					e1.printStackTrace();
				}
				
			}catch (JSONException e) {
				e.printStackTrace();
				try {
				jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				
			} catch (JSONException e1) {
				
				e1.printStackTrace();}}
			return jObjOut;
		}

		@Override
		protected void onPostExecute(JSONObject json)
		{

			// Dismissed before the reply is handled, so the follow-up task can show its own
			// dialog.
			if (pDialog.isShowing())
			{
				pDialog.dismiss();
			}


			try
			{
				// There are three outcomes: the error marker, a result containing id (login
				// accepted), or any other reply.
				if (json.has("exception_Error"))
				{
					

					// XMLRPCClient.faultString is read from the client class, not from this reply.
					// When it is blank a generic toast is shown; otherwise its text appears in an
					// alert.
					if (XMLRPCClient.faultString.trim().equals(""))
					{
						Toast.makeText(getBaseContext(), "Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
					}else
					{
						alert.showAlertDialog(BugzillaListUrlActivity.this, "Error", XMLRPCClient.faultString.trim(), false);
					}

					// Only a check stores the error status; a failed edit saves nothing.
					if (login_bool == true)
					{
						// Status is matched by URL and login name rather than id, so every row
						// with the same pair is updated together.
						String update_info = "UPDATE total_urls SET status = 'error' WHERE urls = ? AND authenticate_username = ?";
						db.execSQL(update_info, new Object[] { au_url, au_usr_name });

						login_bool = false;
						
						Servers server = servers.get(ch_sr);
						server.setStatus("error");
						adapter.notifyDataSetChanged();
					}

				}


			
				else if (json.has("id") )
				{
					// Edit path: keeps the user id for User.get and fetches the server version
					// next, using edit_url from the dialog.
					if (login_bool == false)
					{
						id = json.getInt("id");
						Boolean isInternetPresent = Utils.connectivity(BugzillaListUrlActivity.this);
						// check for Internet status
						if (isInternetPresent) 
						{
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							new VersionData(edit_url + "/xmlrpc.cgi").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
						} else {
							new VersionData(edit_url + "/xmlrpc.cgi").execute(new String[] {});
						}
						} else {
							Toast.makeText(getBaseContext(),
									"Please connect to working internet connection.", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						// Check path: marks matching rows as success in the table, then marks the
						// row at ch_sr in memory so the adapter shows it as Online.
						String update_info = "UPDATE total_urls SET status = 'success' WHERE urls = ? AND authenticate_username = ?";
						db.execSQL(update_info, new Object[] { au_url, au_usr_name });

						Toast.makeText(BugzillaListUrlActivity.this.getBaseContext(), "The server and its details are working fine and correct.", Toast.LENGTH_SHORT)
								.show();

						login_bool = false;
						
						servers.get(ch_sr).setStatus("success");
						adapter.notifyDataSetChanged();

					}

				}
				else
				{
					// A reply with neither key counts as a failure, and a check stores it as
					// error, the same as a fault.
					Toast.makeText(getBaseContext(), "Error Occured. Please try again", Toast.LENGTH_SHORT).show();
					if (login_bool == true)
					{
						String update_info = "UPDATE total_urls SET status = 'error' WHERE urls = ? AND authenticate_username = ?";
						db.execSQL(update_info, new Object[] { au_url, au_usr_name });

						login_bool = false;
						servers.get(ch_sr).setStatus("error");
						adapter.notifyDataSetChanged();
					}
				}

			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	// USER DETAIL DATA

	public class DetailData extends AsyncTask<String, Void, JSONObject>
	{
		/**
		 * Last step of the edit chain. It calls User.get through the shared client built by
		 * LoginData, so it must run after that task; the url passed in is kept but the call uses
		 * that client.
		 */
		String url;
		Map inputMap;

		public DetailData(String url, Map inputMap)
		{
			this.url = url;
			this.inputMap = inputMap;
		}

		@Override
		protected void onPreExecute()
		{
			pDialog = ProgressDialog.show(BugzillaListUrlActivity.this, "Authenticating", "Please wait...", true);
		}

		@Override
		protected JSONObject doInBackground(String... args)
		{
			JSONObject jObjOut = null;
			
			Gson gson = new Gson();
			try
			{
				// inputMap holds ids, a one-element array containing the id returned by the login.
				Object userResult = client.callEx("User.get",new Object[] {inputMap });
				String userjson = gson.toJson(userResult);
				jObjOut = new JSONObject(userjson);

			} catch (XMLRPCException e)
			{
				
				e.printStackTrace();
				try
				{
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e1)
				{	
					e1.printStackTrace();
				}
			}catch (JSONException e) {
				e.printStackTrace();
				try {
				jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
			} catch (JSONException e1) {
				
				e1.printStackTrace();}}
			return jObjOut;
		}

		@Override
		protected void onPostExecute(JSONObject json)
		{

			if (pDialog.isShowing())
			{
				pDialog.dismiss();
			}


			try
			{
				// Uses the same error display as LoginData; an edit that fails here leaves the
				// table unchanged.
				if (json.has("exception_Error"))
				{
					if (XMLRPCClient.faultString.trim().equals(""))
					{
						Toast.makeText(getBaseContext(), "Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
					}else
					{
						alert.showAlertDialog(BugzillaListUrlActivity.this, "Error", XMLRPCClient.faultString.trim(), false);
					}
				}
				else if (json.has("users"))
				{
					// info.position from the Edit menu selects the row to update, so the list must
					// not change between choosing Edit and this callback.
					Servers server = servers.get(info.position);
					
					JSONArray detailsarray = json.getJSONArray("users");
					
					// The same UPDATE is applied once for each returned user. Each one saves the
					// user's email as username and edit_user as authenticate_username for the
					// edited id.
					for (int i = 0; i < detailsarray.length(); i++)
					{
						String email = detailsarray.getJSONObject(i).getString("email");


							String update_info = "UPDATE total_urls SET names = ?, urls = ?, username = ?, password = ?, authenticate_username = ? WHERE id = ?";
							db.execSQL(update_info, new Object[] { edit_name, edit_url, email, edit_pass, edit_user, server.getId() });
							
							Toast.makeText(BugzillaListUrlActivity.this.getBaseContext(), "Updated Successfully.", Toast.LENGTH_SHORT).show();

							server.setServername(edit_name);
							server.setUrl(edit_url);
							// Status is set to success only on the in-memory row; the UPDATE above
							// does not write the status column.
							server.setStatus("success");
							server.setAutho_name(edit_user);
							
							

							adapter.notifyDataSetChanged();

						}
					
				}
				else
				{
					Toast.makeText(getBaseContext(), "Error Occured. Please try again", Toast.LENGTH_SHORT).show();
					
					}

			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Closes the database opened in onCreate.
		db.close();
		super.onDestroy();
	}

	public void onBackPressed()
	{
		// Finishes at once, without the exit confirmation used by the on-screen back controls.
		this.finish();
	    
	}
	// VERSION DATA

	@SuppressLint("NewApi")
	public class VersionData extends AsyncTask<String, Void, JSONObject>
	{
		/**
		 * Middle step of the edit chain. It calls Bugzilla.version through the shared client and,
		 * if the version is accepted, starts DetailData with the login id; the url field is kept,
		 * but the call uses that client.
		 */
		String url;

		public VersionData(String url)
		{
			this.url = url;
		}

		@Override
		protected void onPreExecute()
		{
			pDialog = ProgressDialog.show(BugzillaListUrlActivity.this, "Fetching Version", "Please wait...", true);
		}

		@Override
		protected JSONObject doInBackground(String... args)
		{
			JSONObject jObjOut = null;
			gson = new Gson();
			try
			{
				// Uses call with no parameters, unlike the callEx calls in the other tasks.
				Object versionResult = client.call("Bugzilla.version");
				String versionjson = gson.toJson(versionResult);
				jObjOut = new JSONObject(versionjson);

			} catch (XMLRPCException e)
			{
				
				try
				{
					jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				} catch (JSONException e1)
				{
					
					e1.printStackTrace();
				}
				
				e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
				try {
				jObjOut = new JSONObject("{\"exception_Error\":\"Error in getting data\"}");
				
			} catch (JSONException e1) {
				
				e1.printStackTrace();}
				}
			return jObjOut;
		}

		@Override
		protected void onPostExecute(JSONObject json)
		{

			if (pDialog.isShowing())
			{
				pDialog.dismiss();
			}

			try
			{
				if (json.has("exception_Error"))
				{
					if (XMLRPCClient.faultString.trim().equals(""))
					{
						Toast.makeText(getBaseContext(), "Error occured.Please check the details.", Toast.LENGTH_SHORT).show();
					}else
					{
						alert.showAlertDialog(BugzillaListUrlActivity.this, "Error", XMLRPCClient.faultString.trim(), false);
					}
				}
				else if (json.has("version"))
				{
					 // Writes the activity-level version field. The reply is compared verbatim
					 // with unsupported_versions: for example 3.2.4 is listed and refused, while
					 // 3.4 is not listed and goes on to User.get.
					 version = json.getString("version");
					if (unsupported_versions.contains(version))
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BugzillaListUrlActivity.this);
						alertDialogBuilder.setTitle("Info!");
						alertDialogBuilder
								.setIcon(R.drawable.frgt_pswd)
								.setMessage(
										"PocketBugz does not support the bugzilla server version (" + version + "). Version >=3.4 is required.").setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener()
								{
									@SuppressLint("NewApi")
									public void onClick(DialogInterface dialog, int id)
									{
										
										dialog.cancel();
									}
								});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
					else
					{
							
						// User.get is sent an ids entry holding a one-element Integer array with
						// the id from the login.
						Map detailMap = new HashMap();
						Integer[] id_array = new Integer[] { id };
						detailMap.put("ids", id_array);
						
						// The connectivity check is repeated before each step because the network
						// state may have changed since the previous task.
						Boolean isInternetPresent = Utils.connectivity(BugzillaListUrlActivity.this);
						// check for Internet status
						if (isInternetPresent) 
						{
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							new DetailData(edit_url + "/xmlrpc.cgi", detailMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
						} else {
							new DetailData(edit_url + "/xmlrpc.cgi", detailMap).execute(new String[] {});
						}
					} else {
						Toast.makeText(getBaseContext(),
								"Please connect to working internet connection.", Toast.LENGTH_SHORT).show();
					}
					}
				}
				
				
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	//SUPPORT CLASS
	
	public class Servers
	{
		/**
		 * Row model for one saved server: id is the total_urls key, status is the text stored in
		 * the table, and autho_name is the login name shown after the server name.
		 */
		String servername, url, status, autho_name;
		int id;
		/**
		 * Marks the single expanded row; the item click handler keeps at most one true at a time.
		 */
		boolean show;

		public Servers(int id, String servername, String url, String status, String autho_name,boolean show)
		{
			this.url = url;
			this.servername = servername;
			this.status = status;
			this.show = show;
			this.id = id;
			this.autho_name = autho_name;
		}

		public void setId(int id)
		{
			this.id = id;
		}

		public int getId()
		{
			return id;
		}
		
		public void setUrl(String url)
		{
			this.url = url;
		}

		public String getUrl()
		{
			return url;
		}

		public void setServername(String servername)
		{
			this.servername = servername;
		}

		public String getServername()
		{
			return servername;
		}

		public void setStatus(String status)
		{
			this.status = status;
		}

		public String getStatus()
		{
			return status;
		}

		public void setAutho_name(String autho_name)
		{
			this.autho_name = autho_name;
		}

		public String getAutho_name()
		{
			return autho_name;
		}

		public void setShow(boolean show)
		{
			this.show = show;
		}

		public boolean getShow()
		{
			return show;
		}
	}

	/**
	 * Renders the servers list using a view holder. getItem and getItemId both return the
	 * position, so callers look up servers by index.
	 */
	class ItemAdapter extends BaseAdapter {
		private class ViewHolder
		{
			public TextView status_text, username_text, url_text;

			public LinearLayout con_lay, vi_lay, ser_lay, cr_lay;

		}

		/**
		 * This initializer runs when the adapter is constructed inside onCreate, after the
		 * activity context is ready.
		 */
		final LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public ItemAdapter()
		{

		}

		@Override
		public int getCount()
		{
			return servers.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			ViewHolder holder;
			// A recycled row already carries its ViewHolder tag, so the findViewById lookups run
			// once per inflated row.
			if (convertView == null)
			{
				view = mInflater.inflate(R.layout.listurl_items, parent, false);

				holder = new ViewHolder();

				holder.username_text = (TextView) view.findViewById(R.id.user_text);
				holder.url_text = (TextView) view.findViewById(R.id.url_text);
				holder.status_text = (TextView) view.findViewById(R.id.status_text);
				
				holder.ser_lay = (LinearLayout) view.findViewById(R.id.ser_lay);
				holder.vi_lay = (LinearLayout) view.findViewById(R.id.vi_lay);
				 holder.cr_lay = (LinearLayout) view.findViewById(R.id.cr_lay);
				
				holder.con_lay = (LinearLayout) view.findViewById(R.id.con_lay);

				view.setTag(holder);

			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}

			Servers server = servers.get(position);
			
			// Shows the name and login together; for example, a server named Main with login user1
			// shows "Main - user1".
			holder.username_text.setText(server.getServername() + " - " + server.getAutho_name());
			holder.url_text.setText(server.getUrl());
			holder.status_text.setText(server.getStatus());
			
			// Any status other than exactly success, including error, is shown as Error, and the
			// item click handler branches on that text.
			if (server.getStatus().equals("success"))
			{
				holder.status_text.setText("Online");
				holder.status_text.setBackgroundColor(Color.parseColor("#2CA74D"));
			}
			else
			{
				holder.status_text.setText("Error");
				holder.status_text.setBackgroundColor(Color.parseColor("#942B2A"));
			}
			
			if (server.getShow())
			{
				holder.con_lay.setVisibility(View.VISIBLE);
				// Scales the height from 0 to full over 200 ms so the bar appears to unfold. This
				// reruns whenever an expanded row is bound, including after each
				// notifyDataSetChanged.
				ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
				animation.setDuration(200);
				holder.con_lay.startAnimation(animation);
				
			}
			else
			{
				
				holder.con_lay.setVisibility(View.GONE);
			
			}

			// Listeners are reattached on every bind because rows are recycled. None of them use
			// the position; each opens a screen that reads the current server saved on tap.
			holder.cr_lay.setOnClickListener(new View.OnClickListener()
			{
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v)
				{
					Intent ide = new Intent(BugzillaListUrlActivity.this, BugzillaCreateBugActivity.class);
					ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ide);
				}
			});
			
			holder.vi_lay.setOnClickListener(new View.OnClickListener()
			{
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v)
				{
					Intent ide = new Intent(BugzillaListUrlActivity.this, BugzillaMyBugActivity.class);
					ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ide);
				}
			});
			
			holder.ser_lay.setOnClickListener(new View.OnClickListener()
			{
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v)
				{
					Intent ide = new Intent(BugzillaListUrlActivity.this, BugzillaQuickSearchActivity.class);
					ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ide);
				}
			});

			return view;
		}

	}

}

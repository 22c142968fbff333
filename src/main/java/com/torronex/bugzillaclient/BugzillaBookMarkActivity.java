/*
 * Screen listing the bugs bookmarked for one server, read from the app's local SQLite database.
 * onCreate opens the database, takes the server id from bugzilla_url, loads that server's rows
 * from bookmark_bugs into mybug and binds ItemAdapter over that same list. Tapping a row expands
 * its action panel through each bug's show flag. The context menu's Delete removes the bookmark
 * from both the table and mybug. Back navigation compares the current count with the count at
 * load: when nothing was deleted the screen just finishes, and otherwise it restarts
 * BugzillaMyBugActivity with CLEAR_TOP.
 */
package com.torronex.bugzillaclient;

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
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.torronex.bugzillaclient.assist.AlertDialogManager;
import com.torronex.bugzillaclient.assist.ConnectionDetector;
import com.torronex.bugzillaclient.assist.DatabaseHelper;
import com.torronex.bugzillaclient.assist.MyBugs;

import java.util.ArrayList;

public class BugzillaBookMarkActivity extends Activity {

	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();

	ProgressDialog pDialog;
	TextView bug_inf_text;
	LinearLayout bug_main_lay;
	/**
	 * Number of bookmarks loaded in onCreate; comparing it with mybug.size() tells the back
	 * handlers whether any were deleted. It stays 0 when nothing loaded, which still equals an
	 * empty list's size.
	 */
	int total_book_bugs;

	/**
	 * Position of the row whose panel is expanded, or -1 when none is expanded.
	 */
	int num = -1;
	private String[] MenuItems = { "Delete" };
	RelativeLayout header_re_lay;
	LinearLayout head_lay;
	Bitmap bmp, bmp1;
	ItemAdapter adapter1;
	ListView list;
	AdapterView.AdapterContextMenuInfo info;
	ArrayList<MyBugs> mybug;
	String chk_getbug = "";
	private SQLiteDatabase db;

	/**
	 * Id of the server row read in onCreate; it scopes both the bookmark query and the delete
	 * statement, and stays 0 if bugzilla_url has no rows.
	 */
	int url_id = 0;
	String send_url;
	String send_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.bugzilla_bookmark_activity);
		header_re_lay = (RelativeLayout) findViewById(R.id.bookmark_header_re_lay);
		head_lay = (LinearLayout) findViewById(R.id.bookmark_head_lay);
		list = (ListView) findViewById(R.id.bookmark_list);

		bmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.head_pt1);
		final ImageView back_bug_main = (ImageView) findViewById(R.id.back_bug_bookmark);
		// The header bitmap is tiled in both directions so it fills the layout at any width.
		BitmapDrawable bitMapDrawable = new BitmapDrawable(bmp);
		bitMapDrawable.setTileModeXY(Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		head_lay.setBackgroundDrawable(bitMapDrawable);

		TextView title_main = (TextView) findViewById(R.id.title_bookmark);
		final Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/comicbd.ttf"); // create font object
		title_main.setTypeface(type); // put type-face to view
		title_main.setText("Bookmarks");
		PackageInfo pInfo;
		// The database helper is created with the app's versionCode as its schema version, so it
		// needs the package lookup to succeed first.
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			DatabaseHelper helper = new DatabaseHelper(
					BugzillaBookMarkActivity.this, pInfo.versionCode);
			db = helper.getWritableDatabase();

		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}
		AdRequest adRequest = new AdRequest();
		AdView adView = (AdView) findViewById(R.id.adMob);
		adView.loadAd(adRequest);

		bug_inf_text = (TextView) findViewById(R.id.bookmark_bug_inf_txt);

		mybug = new ArrayList<MyBugs>();
		// Every row overwrites url_id, send_name and send_url, so the last row returned wins; with
		// rows for ids 1 and 2, url_id ends as 2.
		Cursor c = db.rawQuery("SELECT url_id,name,url FROM bugzilla_url ",
				null);

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					url_id = c.getInt(c.getColumnIndex("url_id"));
					send_name = c.getString(c.getColumnIndex("name"));
					send_url = c.getString(c.getColumnIndex("url"));
				} while (c.moveToNext());
			}
		}
		c.close();

		Cursor bugid = db
				.rawQuery(
						"SELECT bug_id,bug_summary,bug_product,bug_component,bug_severity FROM bookmark_bugs WHERE bookmark_id = "
								+ url_id, null);

		if (bugid != null) {
			if (bugid.moveToFirst()) {
				do {
					// bug_id is read as a string and parsed to int; each bug starts with show set
					// to false so every row is collapsed.
					MyBugs mybugs = new MyBugs(Integer.parseInt(bugid
							.getString(bugid.getColumnIndex("bug_id"))),
							bugid.getString(bugid
									.getColumnIndex("bug_summary")),
							bugid.getString(bugid
									.getColumnIndex("bug_product")),
							bugid.getString(bugid
									.getColumnIndex("bug_component")), false,
							bugid.getString(bugid
									.getColumnIndex("bug_severity")));
					mybug.add(mybugs);
				} while (bugid.moveToNext());
			}
		}
		bugid.close();
		Log.v("bookmark--", "" + mybug.size());
		// Only a non-empty result records total_book_bugs and attaches the adapter; the empty case
		// shows the message and hides the list.
		if (mybug.size() > 0) {
			bug_inf_text.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			total_book_bugs = mybug.size();
			adapter1 = new ItemAdapter();
			list.setAdapter(adapter1);
		} else {
			bug_inf_text.setVisibility(View.VISIBLE);
			bug_inf_text
					.setText("You don't have any bookmark bugs for this server!");
			list.setVisibility(View.GONE);
		}

		back_bug_main.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Unchanged count means no deletion, so finishing is enough; after a deletion the
				// bug list screen is brought back with CLEAR_TOP instead.
				if (total_book_bugs == mybug.size()) {
					finish();
				} else {
					Intent ide = new Intent(BugzillaBookMarkActivity.this,
							BugzillaMyBugActivity.class);
					ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ide);
				}
			}
		});

		ImageView back_bug_main_icon = (ImageView) findViewById(R.id.back_bug_bookmark_icon);
		back_bug_main_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (total_book_bugs == mybug.size()) {
					finish();
				} else {
					Intent ide = new Intent(BugzillaBookMarkActivity.this,
							BugzillaMyBugActivity.class);
					ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ide);
				}
			}
		});

		bug_main_lay = (LinearLayout) findViewById(R.id.main_bookmark_lay);
		bmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.bedge_grunge);
		BitmapDrawable bitMapDrawable1 = new BitmapDrawable(bmp);
		bitMapDrawable1.setTileModeXY(Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		bug_main_lay.setBackgroundDrawable(bitMapDrawable1);

		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// When the tapped row is the last or second-to-last visible one, the list scrolls
				// so the expanding panel comes into view; with the last visible position at 9,
				// tapping 8 or 9 scrolls to 9.
				if (pos == list.getLastVisiblePosition()
						|| pos == list.getLastVisiblePosition() - 1) {
					list.smoothScrollToPosition(list.getLastVisiblePosition());
				}

				// Tapping the already expanded row collapses all rows; tapping any other row
				// expands only that one. With num 3, tapping 3 sets every flag false and num to
				// -1, while tapping 5 leaves only row 5 true and sets num to 5.
				if (num == pos) {
					for (int i = 0; i < mybug.size(); i++) {
						MyBugs bug = mybug.get(i);
						bug.setShow(false);
						adapter1.notifyDataSetChanged();
					}
					num = -1;
				} else {
					for (int i = 0; i < mybug.size(); i++) {
						MyBugs bug = mybug.get(i);
						if (i == pos) {
							bug.setShow(true);
						} else {
							bug.setShow(false);
						}
						adapter1.notifyDataSetChanged();
					}
					num = pos;
				}
			}

		});

	}

	@Override
	protected void onDestroy() {
		// The database opened in onCreate is closed before the activity is torn down.
		db.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (total_book_bugs == mybug.size()) {
			finish();
		} else {
			Intent ide = new Intent(BugzillaBookMarkActivity.this,
					BugzillaMyBugActivity.class);
			ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(ide);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is built only for the bookmark list; each item id equals its index in
		// MenuItems, so id 0 is Delete.
		if (v.getId() == R.id.bookmark_list) {
			menu.setHeaderTitle("Options");
			for (int i = 0; i < MenuItems.length; i++) {
				menu.add(Menu.NONE, i, i, MenuItems[i]);
			}
		} else {
			return;
		}
	}

	/**
	 * info.position indexes mybug directly, because the adapter shows mybug in order. The delete
	 * matches both the bug id and the current server id. Removing the entry makes mybug.size()
	 * smaller than total_book_bugs, so later back navigation goes to the bug list screen.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex = item.getItemId();

		if (menuItemIndex == 0) {
			MyBugs mybugs = mybug.get(info.position);
			String to_delete_bug_id = "" + mybugs.getBugid();
			String delete_bookmark = "DELETE FROM bookmark_bugs WHERE bug_id = '"
					+ to_delete_bug_id + "' AND bookmark_id = " + url_id;
			db.execSQL(delete_bookmark);
			Toast.makeText(getBaseContext(), "Bookmark successfully deleted.",
					Toast.LENGTH_SHORT).show();
			mybug.remove(info.position);
			if (mybug.size() > 0) {
				bug_inf_text.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
			} else {
				bug_inf_text.setVisibility(View.VISIBLE);
				bug_inf_text.setText("You don't have any bookmark bugs!");
				list.setVisibility(View.GONE); 
			}
			adapter1.notifyDataSetChanged(); 
		}
		return true;

	}

	/**
	 * The adapter reads the activity's mybug list directly, so list changes appear after
	 * notifyDataSetChanged. getItem and getItemId both return the position itself.
	 */
	class ItemAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		public ItemAdapter() {
			super();
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mybug.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled row reuses the ViewHolder stored in its tag; a new row is inflated and its
		 * child views are looked up once.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			ViewHolder holder;

			if (convertView == null) {
				view = mInflater.inflate(R.layout.mybug_items, parent, false);
				holder = new ViewHolder();
				holder.bugid_text = (TextView) view
						.findViewById(R.id.bugid_text);
				holder.summary_text = (TextView) view
						.findViewById(R.id.summary_text);
				holder.product_text = (TextView) view
						.findViewById(R.id.product_text);
				holder.component_text = (TextView) view
						.findViewById(R.id.component_text);
				holder.sts_lay = (LinearLayout) view.findViewById(R.id.sts_lay);
				holder.img_book = (ImageView) view.findViewById(R.id.img_book);
				holder.con_lay_my = (LinearLayout) view
						.findViewById(R.id.con_lay_my);
				holder.cmt_lay = (LinearLayout) view.findViewById(R.id.cmt_lay);
				holder.mybug_lay = (LinearLayout) view
						.findViewById(R.id.mybug_lay);
				holder.edit_lay = (LinearLayout) view
						.findViewById(R.id.edit_lay);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final MyBugs mybugs = mybug.get(position);

			holder.bugid_text.setText("Bug " + mybugs.getBugid() + " - ");
			holder.summary_text.setText(mybugs.getSummary());
			holder.product_text.setText(mybugs.getProduct());
			holder.component_text.setText(" (" + mybugs.getComponent() + ")");

			// An expanded row's panel plays a 200 ms vertical grow from zero height each time the
			// row is bound, including redraws after notifyDataSetChanged.
			if (mybugs.getShow()) {

				holder.con_lay_my.setVisibility(View.VISIBLE);
				ScaleAnimation anim = new ScaleAnimation(1, 1, 0, 1);
				anim.setDuration(200);
				holder.con_lay_my.startAnimation(anim);
			} else {
				holder.con_lay_my.setVisibility(View.GONE);
			}
			// The colour match is on the trimmed, case-sensitive severity. Blocker, critical and
			// major share one colour, normal and minor share a second, and any other value, such
			// as "Major", gets a third.
			final String severity = mybugs.getSeverity().trim();
			Log.v("severity--", "" + severity);
			if (severity.equals("blocker") || severity.equals("critical")
					|| severity.equals("major")) {
				holder.sts_lay.setBackgroundColor(Color.parseColor("#FF3A00"));
			} else if (severity.equals("normal") || severity.equals("minor")) {
				holder.sts_lay.setBackgroundColor(Color.parseColor("#696969"));
			} else {
				holder.sts_lay.setBackgroundColor(Color.parseColor("#FF00FF"));
			}
			holder.sts_lay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Toast.makeText(getBaseContext(), "Severity - " + severity,
							Toast.LENGTH_SHORT).show();
				}
			});
			// The bookmark icon is hidden on every row of this list.
			holder.img_book.setVisibility(View.GONE);
			// The comment, detail and edit targets each start their own activity with the bug id
			// and the extra "My" set to "Bug", using CLEAR_TOP.
			holder.cmt_lay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent ide = new Intent(BugzillaBookMarkActivity.this,
							BugzillaCommentBugActivity.class);
					ide.putExtra("bug_id", mybugs.getBugid());
					ide.putExtra("My", "Bug");
					ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ide);
				}
			});
			holder.mybug_lay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent idee = new Intent(BugzillaBookMarkActivity.this,
							BugzillaIndividualBugActivity.class);
					idee.putExtra("bug_id", mybugs.getBugid());
					idee.putExtra("My", "Bug");
					idee.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(idee);
				}
			});
			holder.edit_lay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent ide = new Intent(BugzillaBookMarkActivity.this,
							BugzillaEditBugActivity.class);
					ide.putExtra("bug_id", mybugs.getBugid());
					ide.putExtra("My", "Bug");
					ide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ide);
				}
			});
			return view;
		}

		/**
		 * Holds a row's child views so getView can rebind them without searching the view tree
		 * again.
		 */
		private class ViewHolder {
			public TextView bugid_text;
			public TextView summary_text;
			public TextView component_text;
			public TextView product_text;
			public LinearLayout sts_lay;
			public ImageView img_book;
			public LinearLayout con_lay_my;
			public LinearLayout cmt_lay;
			public LinearLayout mybug_lay;
			public LinearLayout edit_lay;

		}

	}

}

/*
 * Shows and edits the stored bug-list filter. onCreate reads the status and bug count from the
 * show_status table into fields, checks the matching radio button and fills the count box. The
 * radio listener keeps radio_status in step with the chosen button. The update button writes both
 * values back to every row of show_status and then relaunches this activity, so the screen reloads
 * from the database. The other rows open a feedback email or a market page, each only when
 * Utils.connectivity reports a connection. The database opened in onCreate stays open until
 * onDestroy closes it.
 */
package com.torronex.bugzillaclient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.torronex.bugzillaclient.assist.AlertDialogManager;
import com.torronex.bugzillaclient.assist.DatabaseHelper;
import com.torronex.bugzillaclient.assist.Utils;

import java.util.List;

public class BugzillaSettingsActivity extends Activity {
	/**
	 * Holds the most recently decoded bitmap; it is reused, first for the page background and then
	 * for the header background.
	 */
	Bitmap bmp;
	private SQLiteDatabase db;
	Boolean isInternetPresent = false;
	// Alert Dialog Manager
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Status text read from show_status, or the label of the radio button picked since. Only
	 * "Open", "Closed" and "Both" map to a button when the screen is built.
	 */
	String radio_status = "";
	int radio_count = 0;
	/**
	 * Kept as text: it is copied straight from the table column and from the edit box, and written
	 * back as a string.
	 */
	String bug_count = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.bugzilla_settings_activity);
		LinearLayout add_main_lay = (LinearLayout) findViewById(R.id.setting_main_lay);
		bmp = BitmapFactory.decodeResource(getResources(),R.drawable.bedge_grunge);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		// Repeating on both axes tiles the small bitmap over the whole layout instead of
		// stretching it.
		bitmapDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		add_main_lay.setBackgroundDrawable(bitmapDrawable);
		RelativeLayout re_lay_setting = (RelativeLayout) findViewById(R.id.re_lay_setting);
		bmp = BitmapFactory.decodeResource(getResources(),R.drawable.head_pt1);
		BitmapDrawable head_pt = new BitmapDrawable(bmp);
		head_pt.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		re_lay_setting.setBackgroundDrawable(head_pt);
		TextView title_main = (TextView) findViewById(R.id.title_setting);
		Typeface type = Typeface.createFromAsset(getAssets(), "fonts/comicbd.ttf");
		title_main.setTypeface(type);
		title_main.setText("Settings");
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			// The installed versionCode is passed to DatabaseHelper along with this context; the
			// resulting writable handle is used by the query below and by the update button.
			db = new DatabaseHelper(this, pInfo.versionCode)
					.getWritableDatabase();
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		AdRequest adRequest = new AdRequest();
		AdView adView = (AdView) this.findViewById(R.id.adMob);
		adView.loadAd(adRequest);
		// The loop leaves the values of the last row in the fields. An empty table leaves both
		// fields at "", so no radio button is checked and the count box starts blank.
		Cursor c = db.rawQuery("SELECT status,bug_count FROM show_status ", null);

		if (c != null && c.moveToFirst()) {
			do {
				radio_status = c.getString(c.getColumnIndex("status"));
				bug_count = c.getString(c.getColumnIndex("bug_count"));
			} while (c.moveToNext());
		}
		c.close();
		ImageView back_bug_main = (ImageView) findViewById(R.id.back_bug_setting);
		back_bug_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		ImageView back_bug_main_icon = (ImageView) findViewById(R.id.back_bug_setting_icon);
		back_bug_main_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		LinearLayout feed_lay = (LinearLayout) findViewById(R.id.feed_lay);
		feed_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Utils.connectivity(BugzillaSettingsActivity.this)) {
					try {
						final Intent emailIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						String aEmailList[] = { "feedback@mail.example" };
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
								aEmailList);
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
								"App Feedback");
						emailIntent.setType("plain/text");
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
						List<ResolveInfo> matches = getPackageManager()
								.queryIntentActivities(emailIntent, 0);
						ResolveInfo best = null;
						// prefer a Gmail client when one is installed
						for (final ResolveInfo info : matches) {
							if (info.activityInfo.packageName.endsWith(".gm")
									|| info.activityInfo.name.toLowerCase()
											.contains("gmail")) {
								best = info;
							}
						}

						if (best != null) {
							// Naming the package and class turns the intent explicit, so it goes
							// straight to that activity without a chooser.
							emailIntent.setClassName(best.activityInfo.packageName,
									best.activityInfo.name);
						}

						startActivity(emailIntent);
					} catch (ActivityNotFoundException e) {
						// Raised by startActivity when no installed activity accepts the
						// ACTION_SEND intent.
						Toast.makeText(getBaseContext(),
								"No Email Clients found or else you might not have logged in any of them.",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getBaseContext(),
							"Please connect to working internet connection.",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		final EditText count_edit = (EditText) findViewById(R.id.count_edit);
		count_edit.setText(bug_count);
		final TextView update_settings = (TextView) findViewById(R.id.settings_bug);
		update_settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Trimmed before the check, so input made only of spaces counts as empty and is
				// rejected.
				bug_count = count_edit.getText().toString().trim();
				if (!bug_count.equals("")) {
					// With no WHERE clause every row of show_status receives the same status and
					// count. radio_status is whatever the radio listener last set, or the value
					// loaded in onCreate if no button was changed.
					String update_info = "UPDATE show_status SET status = ?,bug_count = ?";
					db.execSQL(update_info, new Object[] { radio_status, bug_count });
					Toast.makeText(getBaseContext(), "Successfully Updated",
							Toast.LENGTH_SHORT).show();
					// Starting this same class again makes onCreate run anew, so the radio group
					// and count box are rebuilt from the row just written. The zero transitions
					// and NO_ANIMATION make the reload look instant.
					Intent in = new Intent(BugzillaSettingsActivity.this,
							BugzillaSettingsActivity.class);
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NO_ANIMATION);
					overridePendingTransition(0, 0);
					startActivity(in);
					overridePendingTransition(0, 0);
				} else {
					Toast.makeText(getBaseContext(),
							"Please fill the bug count.", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		LinearLayout rate_lay = (LinearLayout) findViewById(R.id.rate_lay);
		rate_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Utils.connectivity(BugzillaSettingsActivity.this)) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The market: scheme is handled by a store app; when none is installed,
						// startActivity throws ActivityNotFoundException, which is caught below.
						intent.setData(Uri
								.parse("market://details?id=com.torronex.bugzillaclient"));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(getBaseContext(),
								"Sorry, Google Play Store not found.",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getBaseContext(),
								"Error occured. Please try again.",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getBaseContext(),
							"Please connect to working internet connection.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		LinearLayout app_lay = (LinearLayout) findViewById(R.id.app_lay);
		app_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Utils.connectivity(BugzillaSettingsActivity.this)) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri
								.parse("market://search?q=pub:ExamplePublisher"));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(getBaseContext(),
								"Sorry, Google Play Store not found.",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getBaseContext(),
								"Error occured. Please try again.",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getBaseContext(),
							"Please connect to working internet connection.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		final RadioGroup status_group = (RadioGroup) findViewById(R.id.status_group);
		// Any other stored value, including the empty default, leaves every button unchecked until
		// the user picks one.
		if (radio_status.equals("Open")) {
			status_group.check(R.id.open_radio);
		} else if (radio_status.equals("Closed")) {
			status_group.check(R.id.close_radio);
		} else if (radio_status.equals("Both")) {
			status_group.check(R.id.all_radio);
		}
		status_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// The counter is incremented on every change.
						radio_count++;
						RadioButton selected = (RadioButton) BugzillaSettingsActivity.this
								.findViewById(checkedId);
						status_group.check(checkedId);
						// The label text becomes the status that the update button saves. Nothing
						// is written to the database until that button is pressed.
						radio_status = selected.getText().toString().trim();

					}
				});
	}

	@Override
	protected void onDestroy() {
		// Releases the handle opened in onCreate, which the click listeners used while the screen
		// was open.
		db.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}

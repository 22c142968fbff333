/*
 * Checks the settings screen. It stores a status filter and a bug count in the show_status table,
 * and it launches mail and market intents. The screen is reached either from the list screen's
 * info menu or by opening it directly. Saving restarts the screen, so stored values are checked
 * both in the database and in the reloaded widgets.
 */
package com.torronex.bugzillaclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends BugzillaTestBase {

	/**
	 * Joins status and count with a pipe, for example "Both|25", so one string comparison checks
	 * both.
	 */
	private static final String SAVED = "SELECT status||'|'||bug_count FROM show_status";

	private static String count(BugzillaSettingsActivity settings) {
		return ((EditText) settings.findViewById(R.id.count_edit)).getText().toString();
	}

	@Test
	public void savesStatusFilterAndBugCount() {
		BugzillaListUrlActivity list = open(BugzillaListUrlActivity.class);
		list.findViewById(R.id.info_url_menu).performClick();
		// The activity is built from the intent the list screen started, which proves the menu
		// opens this screen.
		BugzillaSettingsActivity settings = open(BugzillaSettingsActivity.class, shadowOf(list).getNextStartedActivity());
		assertTrue(((RadioButton) settings.findViewById(R.id.open_radio)).isChecked());
		// Defaults before any save are Open and 200.
		assertEquals("200", count(settings));

		// The All radio is stored as Both, as the later query shows.
		settings.findViewById(R.id.all_radio).performClick();
		((EditText) settings.findViewById(R.id.count_edit)).setText("25");
		settings.findViewById(R.id.settings_bug).performClick();
		assertEquals("Successfully Updated", ShadowToast.getTextOfLatestToast());
		assertEquals("Both|25", query(SAVED));

		// The test opens the restart intent to see that the values come back from storage, not
		// from the old widgets.
		Intent reload = shadowOf(settings).getNextStartedActivity();
		assertEquals(BugzillaSettingsActivity.class.getName(), reload.getComponent().getClassName());
		BugzillaSettingsActivity again = open(BugzillaSettingsActivity.class, reload);
		assertTrue(((RadioButton) again.findViewById(R.id.all_radio)).isChecked());
		assertEquals("25", count(again));
	}

	@Test
	public void emptyCountIsRefused() {
		BugzillaSettingsActivity settings = open(BugzillaSettingsActivity.class);
		settings.findViewById(R.id.close_radio).performClick();
		((EditText) settings.findViewById(R.id.count_edit)).setText(" ");
		// A count of a single space counts as empty, so the text must be trimmed before the check.
		settings.findViewById(R.id.settings_bug).performClick();
		assertEquals("Please fill the bug count.", ShadowToast.getTextOfLatestToast());
		// The Closed choice was not saved either: the row still holds the defaults Open|200.
		assertEquals("Open|200", query(SAVED));
		// A refused save starts no reload.
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void feedbackRateAndMoreAppsStartTheirIntents() {
		BugzillaSettingsActivity settings = open(BugzillaSettingsActivity.class);
		// Each layout click starts one intent, read back in order with getNextStartedActivity.
		settings.findViewById(R.id.feed_lay).performClick();
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "feedback@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("App Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		settings.findViewById(R.id.rate_lay).performClick();
		Intent rate = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.torronex.bugzillaclient", rate.getDataString());

		settings.findViewById(R.id.app_lay).performClick();
		Intent more = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("market://search?q=pub:ExamplePublisher", more.getDataString());
	}
}

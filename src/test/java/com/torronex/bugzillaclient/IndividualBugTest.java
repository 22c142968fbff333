/*
 * Opens the bug details screen for ids on the test server and compares the shown fields. details
 * builds the launching intent with the bug_id extra and adds My=Bug only when asked; that extra
 * decides whether the edit buttons appear. shown waits until the content layout is visible, then
 * joins eight fields, each followed by a bar.
 */
package com.torronex.bugzillaclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class IndividualBugTest extends BugzillaTestBase {

	private static BugzillaIndividualBugActivity details(int id, boolean my) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BugzillaIndividualBugActivity.class).putExtra("bug_id", id);
		// putExtra returns the same intent, so both branches hand over one intent object, with or
		// without the My extra.
		return open(BugzillaIndividualBugActivity.class, my ? i.putExtra("My", "Bug") : i);
	}

	private static String shown(BugzillaIndividualBugActivity a) {
		// Waiting for total_layout keeps the texts from being read before the bug has arrived,
		// when they would still be empty.
		waitUntil(() -> a.findViewById(R.id.total_layout).getVisibility() == View.VISIBLE);
		String s = "";
		for (int id : new int[] { R.id.bug_id_sum_txt, R.id.product_txt, R.id.component_txt, R.id.creator_txt, R.id.assigned_to_txt,
				R.id.status_txt, R.id.severity_txt, R.id.version_txt })
			s += ((TextView) a.findViewById(id)).getText() + "|";
		return s;
	}

	@Test
	public void showsTheBugsFieldsAndOffersEditOnlyWithMy() {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		BugzillaIndividualBugActivity mine = details(1, true);
		assertEquals("Bug 1 - Alarm stays silent after midnight|Kitchen Timer|Alarm|bob@example.com|alice@example.com|NEW|major|1.0|",
				shown(mine));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.edit_btn_lay).getVisibility());
		mine.findViewById(R.id.edit_bug).performClick();
		Intent edit = shadowOf(mine).getNextStartedActivity();
		assertEquals(BugzillaEditBugActivity.class.getName(), edit.getComponent().getClassName());
		// Edit starts the edit screen with the same bug_id that this screen was opened with.
		assertEquals(1, edit.getIntExtra("bug_id", 0));

		BugzillaIndividualBugActivity other = details(2, false);
		assertEquals("Bug 2 - Search box loses focus|Web Portal|Search Box|alice@example.com|bob@example.com|RESOLVED|minor|unspecified|",
				shown(other));
		// Without the My extra the edit row stays GONE.
		assertEquals(View.GONE, other.findViewById(R.id.edit_btn_lay).getVisibility());
	}

	@Test
	public void anUnknownIdShowsThatTheBugDoesNotExist() {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		BugzillaIndividualBugActivity a = details(999, false);
		// Both checks are needed: another dialog may be the latest one before the error appears,
		// so the test waits for the one titled Error.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Error".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bug #999 does not exist.", shadowOf(dialog).getMessage());
		// For an id the server does not know, the details layout stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.total_layout).getVisibility());
	}
}

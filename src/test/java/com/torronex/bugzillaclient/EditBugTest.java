/*
 * Checks that the edit screen fills its fields from a bug created on the server, and that Update
 * writes changes back without losing fields that were not touched. openEdit opens the screen for a
 * bug id and waits for the version spinner's adapter. It then idles the main looper so that
 * selections made after loading are applied before the test reads them. update presses the button,
 * accepts the confirmation and returns the intent of the next screen. The second test reads the
 * bug back with XML-RPC Bug.get instead of through the app's screens.
 */
package com.torronex.bugzillaclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.xmlrpc.android.XMLRPCClient;

import java.net.URI;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EditBugTest extends BugzillaTestBase {

	/**
	 * Reads any field the same way: a Spinner yields its selected item and every other view is
	 * cast to TextView. A view of another type would throw ClassCastException.
	 */
	private static String text(Activity a, int id) {
		View v = a.findViewById(id);
		return v instanceof Spinner ? ((Spinner) v).getSelectedItem().toString() : ((TextView) v).getText().toString();
	}

	private static BugzillaEditBugActivity openEdit(int id) {
		BugzillaEditBugActivity a = open(BugzillaEditBugActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BugzillaEditBugActivity.class).putExtra("bug_id", id));
		// A loaded adapter only means the option lists have arrived; the idle that follows runs
		// the tasks already queued on the main thread, which set the bug's own values.
		waitUntil(() -> ((Spinner) a.findViewById(R.id.version_spinner)).getAdapter() != null);
		shadowOf(a.getMainLooper()).idle();
		return a;
	}

	/** Presses Update, confirms, and returns the screen it opens. */
	private static Intent update(BugzillaEditBugActivity a) {
		a.findViewById(R.id.create_bug).performClick();
		// The press only raises a confirmation; without pressing its positive button the update is
		// never sent and nextScreen would have nothing to return.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return nextScreen(a);
	}

	/** A bug on its product's second version is edited with that version selected, and Update keeps it. */
	@Test
	public void prefillsTheBugAndUpdatesItKeepingItsVersion() throws Exception {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		// createBug takes alternating field names and values and returns the new bug's id. Version
		// 2.0 is chosen so that keeping a non-default version can be checked.
		int id = createBug("product", "Kitchen Timer", "component", "Display", "version", "2.0", "summary", "Display dims too early",
				"priority", "P2", "severity", "minor");

		BugzillaEditBugActivity a = openEdit(id);
		assertEquals("Kitchen Timer", text(a, R.id.product_spinner));
		assertEquals("Display", text(a, R.id.component_spinner));
		assertEquals("2.0", text(a, R.id.version_spinner));
		assertEquals("Display dims too early", text(a, R.id.summary_edit1));
		assertEquals("P2", text(a, R.id.priority_spinner));
		assertEquals("minor", text(a, R.id.severity_spinner));
		// No status was passed to createBug, yet the screen shows CONFIRMED for the new bug.
		assertEquals("CONFIRMED", text(a, R.id.status_spinner));

		((TextView) a.findViewById(R.id.summary_edit1)).setText("Display dims after ten seconds");
		Intent next = update(a);
		assertEquals("Bug updated successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals(BugzillaIndividualBugActivity.class.getName(), next.getComponent().getClassName());
		// The details intent started after an update carries the edit extra.
		assertTrue(next.hasExtra("edit"));

		BugzillaIndividualBugActivity d = open(BugzillaIndividualBugActivity.class, next);
		// Waiting for total_layout to become visible keeps the texts from being read before the
		// updated bug has loaded.
		waitUntil(() -> d.findViewById(R.id.total_layout).getVisibility() == View.VISIBLE);
		assertEquals("Bug " + id + " - Display dims after ten seconds", text(d, R.id.bug_id_sum_txt));
		assertEquals("Display", text(d, R.id.component_txt));
		assertEquals("2.0", text(d, R.id.version_txt));
	}

	/** A RESOLVED / WONTFIX bug keeps WONTFIX after an Update that changes only its priority. */
	@Test
	public void updateKeepsTheResolutionOfAResolvedBug() throws Exception {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		int id = createBug("product", "Kitchen Timer", "component", "Alarm", "version", "1.0", "summary", "Alarm too loud",
				"status", "RESOLVED", "resolution", "WONTFIX");

		BugzillaEditBugActivity a = openEdit(id);
		assertEquals("WONTFIX", text(a, R.id.resolution_spinner));
		((TextView) a.findViewById(R.id.priority_spinner)).setText("P1");
		update(a);
		// Reading the bug straight from the server shows what Update sent: the new priority
		// alongside the unchanged WONTFIX resolution.
		Object[] bugs = (Object[]) ((Map<?, ?>) new XMLRPCClient(URI.create(url + "/xmlrpc.cgi"))
				.callEx("Bug.get", new Object[] { Map.of("ids", new Object[] { id }) })).get("bugs");
		assertEquals("P1", ((Map<?, ?>) bugs[0]).get("priority"));
		assertEquals("WONTFIX", ((Map<?, ?>) bugs[0]).get("resolution"));
	}
}

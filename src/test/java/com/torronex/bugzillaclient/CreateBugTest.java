/*
 * Checks the create bug screen against the local server. Its spinners must load products,
 * components and versions, and choosing a component changes the default assignee. A created bug
 * must show the chosen values on its details screen. An empty summary is refused, typed priority
 * or severity needs confirmation, and a server older than 4.2 gets only an info dialog. Created
 * bugs are found again by summary through the server's Atom bug list.
 */
package com.torronex.bugzillaclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CreateBugTest extends BugzillaTestBase {

	private static BugzillaCreateBugActivity createScreen() {
		BugzillaCreateBugActivity a = open(BugzillaCreateBugActivity.class);
		Spinner versions = (Spinner) a.findViewById(R.id.version_spinner);
		// Waits for the version spinner's adapter, then idles so that selection callbacks posted
		// while the lists filled have run.
		waitUntil(() -> versions.getAdapter() != null);
		shadowOf(a.getMainLooper()).idle();
		return a;
	}

	private static String items(Activity a, int spinner) {
		// Builds a space-separated list with "*" before the selected item, e.g. "*1.0 2.0" when
		// 1.0 is selected.
		Spinner s = (Spinner) a.findViewById(spinner);
		String l = "";
		for (int i = 0; i < s.getCount(); i++)
			l += (i == s.getSelectedItemPosition() ? "*" : "") + s.getItemAtPosition(i) + " ";
		return l.trim();
	}

	private static TextView field(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	/** The details screen of the bug with this summary; its id is read from the server's bug list. */
	private static BugzillaIndividualBugActivity detailsOf(String summary) throws Exception {
		String feed = new Scanner(new URL(url + "/buglist.cgi?ctype=atom&short_desc=" + URLEncoder.encode(summary, "UTF-8"))
				.openStream()).useDelimiter("\\A").next();
		// (?s) lets . cross line ends, and the reluctant .*? stops at the first "[Bug N]", so the
		// first matching entry's id is kept: "...[Bug 7] Display..." gives 7.
		int id = Integer.parseInt(feed.replaceFirst("(?s).*?\\[Bug (\\d+)\\].*", "$1"));
		BugzillaIndividualBugActivity d = open(BugzillaIndividualBugActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BugzillaIndividualBugActivity.class).putExtra("bug_id", id));
		// total_layout becoming visible is taken as the sign that the details have loaded.
		waitUntil(() -> d.findViewById(R.id.total_layout).getVisibility() == View.VISIBLE);
		return d;
	}

	@Test
	public void createsABugWithTheChosenComponentAndVersion() throws Exception {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		BugzillaCreateBugActivity a = createScreen();
		assertEquals("*Kitchen Timer Web Portal", items(a, R.id.product_spinner));
		assertEquals("*Alarm Display", items(a, R.id.component_spinner));
		assertEquals("*1.0 2.0", items(a, R.id.version_spinner));
		// Before any change, the default assignee field shows ALICE for the first component.
		assertEquals(ALICE, field(a, R.id.default_asini).getText().toString());

		((Spinner) a.findViewById(R.id.component_spinner)).setSelection(1);
		((Spinner) a.findViewById(R.id.version_spinner)).setSelection(1);
		// Idling runs the selection listeners, which update the default assignee for the Display
		// component.
		shadowOf(a.getMainLooper()).idle();
		assertEquals("bob@example.com", field(a, R.id.default_asini).getText().toString());
		field(a, R.id.summary_edit1).setText("Display digits flicker");
		field(a, R.id.description_edit1).setText("The digits flicker at night.");
		a.findViewById(R.id.create_bug).performClick();

		assertEquals(BugzillaMyBugActivity.class.getName(), nextScreen(a).getComponent().getClassName());
		assertEquals("Bug Created Successfully.", ShadowToast.getTextOfLatestToast());
		BugzillaIndividualBugActivity d = detailsOf("Display digits flicker");
		String shown = "";
		for (int id : new int[] { R.id.product_txt, R.id.component_txt, R.id.version_txt, R.id.assigned_to_txt, R.id.creator_txt, R.id.status_txt })
			shown += field(d, id).getText() + "|";
		assertEquals("Kitchen Timer|Display|2.0|bob@example.com|alice@example.com|CONFIRMED|", shown);
	}

	@Test
	public void requiresASummaryAndConfirmsOptionalFields() throws Exception {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		BugzillaCreateBugActivity a = createScreen();
		// An empty summary is refused with a toast.
		a.findViewById(R.id.create_bug).performClick();
		assertEquals("Please enter Summary", ShadowToast.getTextOfLatestToast());

		field(a, R.id.summary_edit1).setText("Louder alarm wanted");
		// priority_spinner and severity_spinner take typed text here, and filling them triggers
		// the confirmation dialog below.
		field(a, R.id.priority_spinner).setText("P2");
		field(a, R.id.severity_spinner).setText("enhancement");
		a.findViewById(R.id.create_bug).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please make sure that the Priority,Severity which you have entered is supported & available in your server.",
				shadowOf(confirm).getMessage());
		// Cancel must leave the screen in place; idling first lets any posted activity start run.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(a.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.create_bug).performClick();
		// Confirming submits the bug, and the typed severity must reach the server as shown on the
		// details screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(BugzillaMyBugActivity.class.getName(), nextScreen(a).getComponent().getClassName());
		assertEquals("enhancement", field(detailsOf("Louder alarm wanted"), R.id.severity_txt).getText().toString());
	}

	@Test
	public void aServerBelow42GetsTheInfoDialogAndNoSubmit() {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		// Lowering the current server's stored version below 4.2 makes the screen refuse creation
		// as soon as it opens.
		db().execSQL("UPDATE bugzilla_url SET version = '4.0'");
		BugzillaCreateBugActivity a = open(BugzillaCreateBugActivity.class);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your bugzilla server version (4.0) does not support create bug feature on mobile. Version >=4.2 is required for this facility.",
				shadowOf(info).getMessage());
		assertEquals(View.GONE, a.findViewById(R.id.create_btn_lay).getVisibility());
		// OK on the info dialog closes the screen.
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(a.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}

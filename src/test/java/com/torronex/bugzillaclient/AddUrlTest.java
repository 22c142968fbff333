/*
 * Drives the Add server screen end to end against the local Bugzilla server: a successful add from
 * the server list, three refused inputs and a rejected login. Each check reads the outcome from
 * toasts, dialogs, the next started activity and the total_urls table.
 */
package com.torronex.bugzillaclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AddUrlTest extends BugzillaTestBase {

	/**
	 * Opens a fresh Add server screen, fills the name, URL, login and password fields in that
	 * order, and taps submit; the caller checks the outcome.
	 */
	private static BugzillaAddUrlActivity submit(String name, String address, String login, String password) {
		BugzillaAddUrlActivity add = open(BugzillaAddUrlActivity.class);
		((EditText) add.findViewById(R.id.srvr_name_edit)).setText(name);
		((EditText) add.findViewById(R.id.srvr_url_edit)).setText(address);
		((EditText) add.findViewById(R.id.usr_name_edit)).setText(login);
		((EditText) add.findViewById(R.id.usr_pass_edit)).setText(password);
		add.findViewById(R.id.submit_txt).performClick();
		return add;
	}

	@Test
	public void addsTheServerFromTheListAndReturnsToIt() {
		BugzillaListUrlActivity list = open(BugzillaListUrlActivity.class);
		list.findViewById(R.id.add_server).performClick();
		// The Add button must start the Add server screen; its intent is reused so the screen
		// opens just as the list would open it.
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(BugzillaAddUrlActivity.class.getName(), next.getComponent().getClassName());

		BugzillaAddUrlActivity add = open(BugzillaAddUrlActivity.class, next);
		((EditText) add.findViewById(R.id.srvr_name_edit)).setText("Work");
		((EditText) add.findViewById(R.id.srvr_url_edit)).setText(url);
		((EditText) add.findViewById(R.id.usr_name_edit)).setText("bob@example.com");
		((EditText) add.findViewById(R.id.usr_pass_edit)).setText("bob-pass");
		add.findViewById(R.id.submit_txt).performClick();

		assertEquals(BugzillaListUrlActivity.class.getName(), nextScreen(add).getComponent().getClassName());
		// The SQL joins the stored columns with '|', so one string checks the whole row, including
		// the status, login and version that were not typed in.
		assertEquals("Work|" + url + "|bob@example.com|bob-pass|success|bob@example.com|4.4.1",
				query("SELECT names||'|'||urls||'|'||username||'|'||password||'|'||status||'|'||authenticate_username||'|'||version FROM total_urls"));
	}

	@Test
	public void refusesAMissingFieldAMalformedUrlAndAStoredServer() {
		// An empty password counts as a missing field.
		submit("Work", url, ALICE, "");
		assertEquals("Please fill all the fields.", ShadowToast.getTextOfLatestToast());

		// The '|' in the address makes the URL malformed, and nothing may be stored.
		submit("Work", url + "/bugs|old", ALICE, ALICE_PASSWORD);
		assertEquals("Error occured.Please check the details.", ShadowToast.getTextOfLatestToast());
		assertEquals("0", query("SELECT count(*) FROM total_urls"));

		// The same URL and login as the stored row, under a different name, is refused as a
		// duplicate.
		storeServer(ALICE, ALICE_PASSWORD, "success");
		submit("Other", url, ALICE, ALICE_PASSWORD);
		assertEquals("Given Server URL and Username already exists. Please change.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordShowsTheServerFaultInAnErrorDialog() {
		BugzillaAddUrlActivity add = submit("Work", url, ALICE, "wrong");
		// ProgressDialog is itself an AlertDialog, so the wait skips the progress dialog shown
		// during the login and stops at the error dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(dialog).getTitle().toString());
		assertEquals("The username or password you entered is not valid.", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(add).getNextStartedActivity());
		assertEquals("0", query("SELECT count(*) FROM total_urls"));
	}
}

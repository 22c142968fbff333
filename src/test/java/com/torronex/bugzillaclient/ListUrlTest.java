/*
 * Exercises the list of saved servers: each row shows a stored server's name, address and status,
 * and taps, the long-press menu (edit, delete, check) and their dialogs change both the tables and
 * the rows. storeServer adds servers, and its last argument is the stored status. Results are
 * checked by querying total_urls, bugzilla_url and bookmark_bugs directly. row asks the adapter
 * for a fresh view each time, so it reflects the data after a change. longPress calls
 * onContextItemSelected directly instead of opening the menu.
 */
package com.torronex.bugzillaclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ListUrlTest extends BugzillaTestBase {

	/**
	 * The message expected when a row whose stored status is error is tapped.
	 */
	private static final String ERROR_INFO = "Either the Bugzilla URL or its details you entered seems to mismatch on authentication. "
			+ "Please update if you have changed any detail or delete if it is outdated by using options which appear on long press in list item.";

	private static ListView list(BugzillaListUrlActivity screen) {
		return (ListView) screen.findViewById(R.id.servers_list);
	}

	/** The row as the list draws it now. */
	private static View row(BugzillaListUrlActivity screen, int position) {
		// Passing null as convertView makes the adapter build a new row on every call, so nothing
		// drawn earlier is reused.
		return list(screen).getAdapter().getView(position, null, list(screen));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Long press on a row, then the context menu's item (0 Edit, 1 Delete, 2 Check Server). */
	private static void longPress(BugzillaListUrlActivity screen, int position, int item) {
		// The position is also passed as the item id; the menu item then carries this info, as a
		// real long press would.
		ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(screen, position), position, position);
		// getMenuInfo is overridden so that the screen receives the pressed row's info with the
		// chosen item number.
		screen.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper carries out the work posted by the positive button, so the
		// following assertions see the result of the confirmation.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void listsServersAndTapMakesOneCurrentWithItsActions() {
		// storeServer returns the stored row's id, which is compared later with bugzilla_url.
		int alice = storeServer(ALICE, ALICE_PASSWORD, "success");
		storeServer("bob@example.com", "bob-pass", "error");
		BugzillaListUrlActivity screen = open(BugzillaListUrlActivity.class);
		assertEquals(2, list(screen).getAdapter().getCount());
		// The user line is the server's name, a dash and the login.
		assertEquals("Stand-in - " + ALICE, text(row(screen, 0), R.id.user_text));
		assertEquals(url, text(row(screen, 0), R.id.url_text));
		// A stored status of success shows as Online, and error shows as Error.
		assertEquals("Online", text(row(screen, 0), R.id.status_text));
		assertEquals("Error", text(row(screen, 1), R.id.status_text));

		// Tapping an online row records that server as the current one in bugzilla_url, with its
		// id, login and address.
		list(screen).performItemClick(row(screen, 0), 0, 0);
		assertEquals(alice + "|" + ALICE + "|" + url, query("SELECT url_id||'|'||name||'|'||url FROM bugzilla_url"));
		// con_lay is the action row under the tapped row; vi_lay in it opens the user's bug list.
		View actions = row(screen, 0).findViewById(R.id.con_lay);
		assertEquals(View.VISIBLE, actions.getVisibility());
		actions.findViewById(R.id.vi_lay).performClick();
		assertEquals(BugzillaMyBugActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tappingAnErrorRowShowsTheInfoDialog() {
		storeServer(ALICE, ALICE_PASSWORD, "error");
		BugzillaListUrlActivity screen = open(BugzillaListUrlActivity.class);
		list(screen).performItemClick(row(screen, 0), 0, 0);
		assertEquals(ERROR_INFO, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Tapping an error row shows the info dialog and keeps its action row hidden.
		assertEquals(View.GONE, row(screen, 0).findViewById(R.id.con_lay).getVisibility());
	}

	@Test
	public void editUpdatesTheRowWithTheNewDetails() {
		int id = storeServer(ALICE, ALICE_PASSWORD, "error");
		BugzillaListUrlActivity screen = open(BugzillaListUrlActivity.class);
		longPress(screen, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Stand-in", ((EditText) dialog.findViewById(R.id.name_dialog)).getText().toString());
		((EditText) dialog.findViewById(R.id.name_dialog)).setText("Home");
		((EditText) dialog.findViewById(R.id.name_dialog1)).setText("bob@example.com");
		((EditText) dialog.findViewById(R.id.url_dialog1)).setText("bob-pass");
		dialog.findViewById(R.id.dialog_yes).performClick();

		// The save does not finish at once, so the test waits for the new name before checking the
		// other columns.
		waitUntil(() -> "Home".equals(query("SELECT names FROM total_urls")));
		// After saving, both username and authenticate_username hold the new login, and the
		// address is unchanged.
		assertEquals("Home|" + url + "|bob@example.com|bob-pass|bob@example.com",
				query("SELECT names||'|'||urls||'|'||username||'|'||password||'|'||authenticate_username FROM total_urls WHERE id = " + id));
		assertEquals("Home - bob@example.com", text(row(screen, 0), R.id.user_text));
		// The row shows Online once the edit has been saved.
		assertEquals("Online", text(row(screen, 0), R.id.status_text));
	}

	/** A Check Server run offline does not turn a later edit into a check. */
	@Test
	public void editAfterAnOfflineCheckIsStillSaved() {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		BugzillaListUrlActivity screen = open(BugzillaListUrlActivity.class);
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the screen treats itself as offline. The saved NetworkInfo
		// restores the connection later.
		shadowOf(cm).setActiveNetworkInfo(null);
		longPress(screen, 0, 2);
		confirm();
		assertEquals("Please connect to working internet connection.", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(online);
		longPress(screen, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.name_dialog)).setText("Home");
		((EditText) dialog.findViewById(R.id.url_dialog1)).setText(ALICE_PASSWORD);
		dialog.findViewById(R.id.dialog_yes).performClick();
		// This wait times out unless the edit, made after the offline check, reaches the table.
		waitUntil(() -> "Home".equals(query("SELECT names FROM total_urls")));
	}

	@Test
	public void editRefusesAMissingField() {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		BugzillaListUrlActivity screen = open(BugzillaListUrlActivity.class);
		longPress(screen, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.name_dialog)).setText("Home");
		dialog.findViewById(R.id.dialog_yes).performClick();
		// With only the name filled, saving is refused: a toast appears, the dialog stays open and
		// total_urls keeps the old name.
		assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());
		assertEquals(true, dialog.isShowing());
		assertEquals("Stand-in", query("SELECT names FROM total_urls"));
	}

	@Test
	public void deleteRemovesTheServerAndItsBookmarks() {
		int alice = storeServer(ALICE, ALICE_PASSWORD, "success");
		int bob = storeServer("bob@example.com", "bob-pass", "success");
		// Each server gets one bookmark row, so deleting can be seen removing only the rows that
		// belong to the deleted server.
		db().execSQL("INSERT INTO bookmark_bugs (bookmark_id, bug_id) VALUES (?, 1), (?, 2)", new Object[] { alice, bob });
		BugzillaListUrlActivity screen = open(BugzillaListUrlActivity.class);
		longPress(screen, 0, 1);
		confirm();

		assertEquals(1, list(screen).getAdapter().getCount());
		assertEquals("Stand-in - bob@example.com", text(row(screen, 0), R.id.user_text));
		// group_concat returns only the remaining server's id in both tables, so the first server
		// and its bookmark are both gone.
		assertEquals(String.valueOf(bob), query("SELECT group_concat(id) FROM total_urls"));
		assertEquals(String.valueOf(bob), query("SELECT group_concat(bookmark_id) FROM bookmark_bugs"));
	}

	@Test
	public void checkServerStoresOnlineOrError() {
		storeServer(ALICE, ALICE_PASSWORD, "error");
		// The second server is stored as success but with a wrong password, so the check has to
		// turn it to error.
		storeServer("bob@example.com", "wrong", "success");
		BugzillaListUrlActivity screen = open(BugzillaListUrlActivity.class);
		longPress(screen, 0, 2);
		confirm();
		waitUntil(() -> "Online".equals(text(row(screen, 0), R.id.status_text)));
		assertEquals("success", query("SELECT status FROM total_urls WHERE authenticate_username = ?", ALICE));

		longPress(screen, 1, 2);
		confirm();
		// Each check updates its own row's status; the second one fails because of the wrong
		// password.
		waitUntil(() -> "Error".equals(text(row(screen, 1), R.id.status_text)));
		assertEquals("error", query("SELECT status FROM total_urls WHERE authenticate_username = ?", "bob@example.com"));
		AlertDialog fault = ShadowAlertDialog.getLatestAlertDialog();
		// After a failed check, the latest dialog shows the server's fault text, the same login
		// fault that FeedReaderTest sees in faultString.
		assertEquals("The username or password you entered is not valid.", shadowOf(fault).getMessage().toString());
	}
}

/*
 * Checks a bug's comment screen. Its list shows comments as "#id author: text" rows, and the
 * drawer toggles the bug's details. Adding a comment reopens the screen with one new row, and
 * blank comments are skipped on display and refused on entry. Rows are read only after
 * indu_con_lay has become visible.
 */
package com.torronex.bugzillaclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xmlrpc.android.XMLRPCClient;

import java.net.URI;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommentBugTest extends BugzillaTestBase {

	private static BugzillaCommentBugActivity comments(Intent intent) {
		BugzillaCommentBugActivity a = open(BugzillaCommentBugActivity.class, intent);
		waitUntil(() -> a.findViewById(R.id.indu_con_lay).getVisibility() == View.VISIBLE);
		return a;
	}

	private static Intent commentsOf(int id) {
		return new Intent(RuntimeEnvironment.getApplication(), BugzillaCommentBugActivity.class).putExtra("bug_id", id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The comment list's rows as shown, each "#id author: text". */
	private static String rows(BugzillaCommentBugActivity a) {
		ListView list = (ListView) a.findViewById(R.id.comment_list);
		String rows = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convert view gives a fresh row for each position.
			View v = list.getAdapter().getView(i, null, list);
			rows += text(v, R.id.id_cmt_text) + " " + text(v, R.id.email_cmt_text) + ": " + text(v, R.id.comment_cmt_text) + "\n";
		}
		return rows;
	}

	/** Taps Add comment, types the text and taps Add in the dialog. */
	private static Dialog addComment(BugzillaCommentBugActivity a, String comment) {
		a.findViewById(R.id.cmt_create_bug).performClick();
		// The latest dialog is the one the Add comment tap just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.edit_comment)).setText(comment);
		dialog.findViewById(R.id.dialog_add).performClick();
		return dialog;
	}

	@Test
	public void listsCommentsShowsDetailsInTheDrawerAndAddsAComment() {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		BugzillaCommentBugActivity a = comments(commentsOf(1));
		assertTrue(rows(a).startsWith("#1 bob@example.com: The alarm set for 00:30 never rings.\n"));

		// The drawer starts closed, and two taps on info_bug_cmt_down open it and close it again.
		View drawer = a.findViewById(R.id.content);
		assertEquals(View.GONE, drawer.getVisibility());
		a.findViewById(R.id.info_bug_cmt_down).performClick();
		assertEquals(View.VISIBLE, drawer.getVisibility());
		assertEquals("Bug 1 - Alarm stays silent after midnight", text(drawer, R.id.bug_id_sum_txt));
		assertEquals("Kitchen Timer", text(drawer, R.id.product_txt));
		assertEquals("NEW", text(drawer, R.id.status_txt));
		a.findViewById(R.id.info_bug_cmt_down).performClick();
		assertEquals(View.GONE, drawer.getVisibility());

		String before = rows(a);
		// The new row must show this text without its surrounding spaces.
		addComment(a, "  Still silent at 00:45.  ");
		// A successful add restarts the comment screen, and that intent is opened again to read
		// the new list.
		Intent reload = nextScreen(a);
		assertEquals("Added successfully.", ShadowToast.getTextOfLatestToast());
		String after = rows(comments(reload));
		// Earlier rows must stay unchanged and exactly one row must follow; \d+ matches the
		// comment id, which the server assigns.
		assertTrue(after, after.startsWith(before) && after.substring(before.length()).matches("#\\d+ alice@example.com: Still silent at 00:45.\n"));
	}

	@Test
	public void skipsBlankCommentsAndRefusesAnEmptyOne() throws Exception {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		// No description is given, so the bug is created with an empty description.
		int id = createBug("product", "Web Portal", "component", "Login Page", "version", "unspecified",
				"summary", "Created without a description");
		// This new client never logs in; the call depends on the login cookie that createBug left
		// in the shared cookie store.
		new XMLRPCClient(URI.create(url + "/xmlrpc.cgi")).callEx("Bug.add_comment",
				new Object[] { Map.of("id", id, "comment", "Only this one shows.") });

		BugzillaCommentBugActivity a = comments(commentsOf(id));
		// Only the added comment shows, because the empty description is not listed.
		assertTrue(rows(a).matches("#\\d+ alice@example.com: Only this one shows.\n"));

		Dialog dialog = addComment(a, "   ");
		assertEquals("Please enter your comment.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// Idling lets any posted work run before the check that no screen was started.
		shadowOf(a.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}

/*
 * Checks the bookmark screen. It must list only the current server's bookmarks, and each row's
 * three actions must open the comment, details and edit screens for that bug. A long-press delete
 * must remove one bookmark from both the table and the list. Rows are seeded straight into
 * bookmark_bugs.
 */
package com.torronex.bugzillaclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class BookMarkTest extends BugzillaTestBase {

	private static void bookmark(int server, int bug, String summary) {
		// Values go in column order: server id, bug id, summary, then a fixed product, component
		// and severity.
		db().execSQL("INSERT INTO bookmark_bugs VALUES (?, ?, ?, 'Kitchen Timer', 'Alarm', 'major')", new Object[] { server, bug, summary });
	}

	private static View row(BugzillaBookMarkActivity screen, int position) {
		// Passing null as the convert view makes the adapter build a fresh row on each call.
		return screen.list.getAdapter().getView(position, null, screen.list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheCurrentServersBookmarksWithRowActions() {
		int server = storeServer(ALICE, ALICE_PASSWORD, "success");
		bookmark(server, 1, "Alarm stays silent after midnight");
		// server + 1 belongs to no stored server, so this bookmark must not show.
		bookmark(server + 1, 2, "Search box loses focus");

		BugzillaBookMarkActivity screen = open(BugzillaBookMarkActivity.class);
		assertEquals(1, screen.list.getAdapter().getCount());
		View row = row(screen, 0);
		assertEquals("Bug 1 - ", text(row, R.id.bugid_text));
		assertEquals("Alarm stays silent after midnight", text(row, R.id.summary_text));
		assertEquals(" (Alarm)", text(row, R.id.component_text));

		Object[][] actions = { { R.id.cmt_lay, BugzillaCommentBugActivity.class }, { R.id.mybug_lay, BugzillaIndividualBugActivity.class },
				{ R.id.edit_lay, BugzillaEditBugActivity.class } };
		for (Object[] a : actions) {
			row.findViewById((Integer) a[0]).performClick();
			// nextScreen consumes each started intent, so each pass checks only the screen its own
			// tap started.
			Intent next = nextScreen(screen);
			assertEquals(((Class<?>) a[1]).getName(), next.getComponent().getClassName());
			assertEquals(1, next.getIntExtra("bug_id", -1));
		}
		screen.findViewById(R.id.back_bug_bookmark).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void longPressDeleteRemovesTheBookmark() {
		int server = storeServer(ALICE, ALICE_PASSWORD, "success");
		bookmark(server, 1, "Alarm stays silent after midnight");
		bookmark(server, 3, "Password field accepts spaces");
		BugzillaBookMarkActivity screen = open(BugzillaBookMarkActivity.class);

		// A menu item whose info points at position 1 plays the long-press on the second row, bug
		// 3.
		screen.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row(screen, 1), 1, 1);
			}
		});
		assertEquals("Bookmark successfully deleted.", ShadowToast.getTextOfLatestToast());
		// group_concat of the remaining bug ids is "1", so only bug 3 was removed.
		assertEquals("1", query("SELECT group_concat(bug_id) FROM bookmark_bugs"));
		assertEquals(1, screen.list.getAdapter().getCount());
		assertEquals("Bug 1 - ", text(row(screen, 0), R.id.bugid_text));

		screen.findViewById(R.id.back_bug_bookmark).performClick();
		assertEquals(BugzillaMyBugActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
	}
}

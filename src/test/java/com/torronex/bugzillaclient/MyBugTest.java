/*
 * Tests the user's bug list screen: loading and default order, the sort options, the role filter
 * stored in show_bugs, the status choice in show_status, live search, bookmarking, and the row and
 * popup actions. createBugs runs once for the class and adds two bugs on the server, so every
 * expected id string here depends on them. Each screen is used only after loaded has seen its
 * progress dialog close. ids rebuilds each row through the adapter and keeps just the digits of
 * its label.
 */
package com.torronex.bugzillaclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyBugTest extends BugzillaTestBase {

	/** Alice's open bugs become 1 (Kitchen Timer/Alarm, assigned), 3 (Web Portal/Login Page) and 4 (Kitchen Timer/Display), both reported. */
	@BeforeClass
	public static void createBugs() throws Exception {
		createBug("product", "Web Portal", "component", "Login Page", "version", "unspecified",
				"summary", "Password field accepts spaces", "severity", "enhancement", "description", "d");
		createBug("product", "Kitchen Timer", "component", "Display", "version", "2.0",
				"summary", "Digits flicker when dimmed", "severity", "normal", "description", "d");
	}

	private static BugzillaMyBugActivity loaded(BugzillaMyBugActivity my) {
		// The load counts as finished when pDialog is no longer showing; the filter test also
		// calls this after a reload.
		waitUntil(() -> !my.pDialog.isShowing());
		return my;
	}

	private static BugzillaMyBugActivity open() {
		return loaded(open(BugzillaMyBugActivity.class));
	}

	private static View row(BugzillaMyBugActivity my, int position) {
		// Builds a fresh row from the current adapter, so the result reflects the latest sort,
		// filter or search.
		return my.list.getAdapter().getView(position, null, my.list);
	}

	/** The bug ids of the shown rows, top to bottom. */
	private static String ids(BugzillaMyBugActivity my) {
		ListAdapter a = my.list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++)
			sb.append(((TextView) row(my, i).findViewById(R.id.bugid_text)).getText().toString().replaceAll("\\D", "")).append(' ');
		return sb.toString().trim();
	}

	private static void click(BugzillaMyBugActivity my, int id) {
		my.findViewById(id).performClick();
	}

	@Test
	public void listsOpenBugsOfTheUserWithRowActionsAndMenu() {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		BugzillaMyBugActivity my = open();

		assertEquals("(" + url + ")", ((TextView) my.findViewById(R.id.sub_title)).getText().toString());
		// By default the rows come newest id first: 4 3 1.
		assertEquals("4 3 1", ids(my));
		View bug1 = row(my, 2);
		assertEquals("Alarm stays silent after midnight", ((TextView) bug1.findViewById(R.id.summary_text)).getText().toString());
		assertEquals("Kitchen Timer", ((TextView) bug1.findViewById(R.id.product_text)).getText().toString());
		assertEquals(" (Alarm)", ((TextView) bug1.findViewById(R.id.component_text)).getText().toString());
		// The sts_lay background colour of each row follows its bug's severity, and colours[i]
		// matches row i.
		String[] colours = { "#696969", "#FF00FF", "#FF3A00" }; // normal, enhancement, major
		for (int i = 0; i < 3; i++)
			assertEquals(Color.parseColor(colours[i]), ((ColorDrawable) row(my, i).findViewById(R.id.sts_lay).getBackground()).getColor());

		// Each pair is a view on bug 1's row and the screen it must start; nextScreen is called
		// after every click, so each intent and its bug_id of 1 is checked alone.
		Object[][] actions = { { R.id.cmt_lay, BugzillaCommentBugActivity.class }, { R.id.mybug_lay, BugzillaIndividualBugActivity.class },
				{ R.id.edit_lay, BugzillaEditBugActivity.class } };
		for (Object[] a : actions) {
			bug1.findViewById((Integer) a[0]).performClick();
			Intent next = nextScreen(my);
			assertEquals(((Class<?>) a[1]).getName(), next.getComponent().getClassName());
			assertEquals(1, next.getIntExtra("bug_id", -1));
		}

		click(my, R.id.info_bug_cmt);
		// The info button opens a popup window, and its content view holds the four menu entries
		// checked below.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Object[][] menu = { { R.id.create_txt, BugzillaCreateBugActivity.class }, { R.id.search_txt, BugzillaSearchBugActivity.class },
				{ R.id.query, BugzillaCustomQuerySearchActivity.class }, { R.id.bookmark, BugzillaBookMarkActivity.class } };
		for (Object[] m : menu) {
			popup.findViewById((Integer) m[0]).performClick();
			assertEquals(((Class<?>) m[1]).getName(), nextScreen(my).getComponent().getClassName());
		}
	}

	@Test
	public void sortLabelsGiveTheirOrders() {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		BugzillaMyBugActivity my = open();

		click(my, R.id.product_radio);
		// Product order puts both Kitchen Timer bugs before Web Portal; component order Alarm,
		// Display, Login Page gives 1 4 3; the bug option restores the id order.
		assertEquals("4 1 3", ids(my));
		click(my, R.id.component_radio);
		assertEquals("1 4 3", ids(my));
		click(my, R.id.bug_radio);
		assertEquals("4 3 1", ids(my));
	}

	@Test
	public void filterNeedsOneRoleAndSavesTheFlags() {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		BugzillaMyBugActivity my = open();
		click(my, R.id.showbug_lay);
		click(my, R.id.assign_check);
		click(my, R.id.report_check);
		click(my, R.id.cc_check);
		click(my, R.id.dialog_filter);
		// All three boxes start checked, so the three clicks clear them. Filtering with none
		// checked is refused, and show_bugs keeps yes for each.
		assertEquals("Please check any option to filter.", ShadowToast.getTextOfLatestToast());
		assertEquals("yes yes yes", query("SELECT assigned || ' ' || reported || ' ' || cced FROM show_bugs"));

		click(my, R.id.assign_check);
		click(my, R.id.dialog_filter);
		// With only assigned checked, the flags are saved as yes no no and the list reloads; only
		// bug 1 is assigned.
		assertEquals("yes no no", query("SELECT assigned || ' ' || reported || ' ' || cced FROM show_bugs"));
		assertEquals("1", ids(loaded(my)));

		// A new screen reads the saved flags, so the filter and its checkbox states carry over.
		BugzillaMyBugActivity again = open();
		assertEquals("1", ids(again));
		click(again, R.id.showbug_lay);
		assertTrue(((CheckBox) again.findViewById(R.id.assign_check)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.report_check)).isChecked());
	}

	@Test
	public void closedStatusShowsOnlyResolvedBugs() {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		// Setting show_status before the screen opens makes it load closed bugs, and bug 2 is the
		// only resolved one.
		db().execSQL("UPDATE show_status SET status = 'Closed'");
		assertEquals("2", ids(open()));
	}

	@Test
	public void liveSearchKeepsPrefixMatches() {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		BugzillaMyBugActivity my = open();
		click(my, R.id.quick_search);
		assertEquals(View.VISIBLE, my.findViewById(R.id.search_mybug_lay).getVisibility());

		my.quick_search_edit.setText("kit");
		// A field matches only when it starts with the typed text, ignoring case: kit finds
		// Kitchen Timer, timer finds nothing, 3 finds the id and log finds the Login Page
		// component.
		assertEquals("4 1", ids(my));
		my.quick_search_edit.setText("timer");
		assertEquals("", ids(my));
		my.quick_search_edit.setText("3");
		assertEquals("3", ids(my));
		my.quick_search_edit.setText("log");
		assertEquals("3", ids(my));
		click(my, R.id.back_search_mybug);
		// Leaving search brings back the full list in its default order.
		assertEquals("4 3 1", ids(my));
	}

	@Test
	public void bookmarkToggleStoresAndRemovesTheRow() {
		int server = storeServer(ALICE, ALICE_PASSWORD, "success");
		BugzillaMyBugActivity my = open();
		// Row 2 is bug 1 in the default order.
		row(my, 2).findViewById(R.id.img_book).performClick();
		assertEquals("Bug bookmarked", ShadowToast.getTextOfLatestToast());
		// The bookmark row copies the server id and the bug's summary, product, component and
		// severity.
		assertEquals(server + " 1 Alarm stays silent after midnight Kitchen Timer Alarm major", query(
				"SELECT bookmark_id || ' ' || bug_id || ' ' || bug_summary || ' ' || bug_product || ' ' || bug_component || ' ' || bug_severity FROM bookmark_bugs"));

		BugzillaMyBugActivity again = open();
		ImageView icon = row(again, 2).findViewById(R.id.img_book);
		// A freshly opened screen draws bug 1 with the bookmarked icon, read from the stored row;
		// clicking it again deletes that row.
		assertEquals(R.drawable.bookmark_icon_30, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		assertEquals("Bug Unbookmarked", ShadowToast.getTextOfLatestToast());
		assertEquals("0", query("SELECT count(*) FROM bookmark_bugs"));
	}
}

/*
 * Drives the quick search screen through its widgets only. Text typed in edit_search_quick is
 * searched with quick_search_bug and the results land in quick_search_list1. A second box, opened
 * by quick_search_img, narrows the rows shown. Each test first stores ALICE's server with status
 * success. Results arrive asynchronously, so search() waits for a non-empty adapter before
 * anything reads the list.
 */
package com.torronex.bugzillaclient;

import static com.torronex.bugzillaclient.SearchBugTest.ids;
import static com.torronex.bugzillaclient.SearchBugTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class QuickSearchTest extends BugzillaTestBase {

	/**
	 * Returns the live ListView, not its rows, so a caller can read it again after filtering.
	 */
	private static ListView search(BugzillaQuickSearchActivity a, String words) {
		ListView list = a.findViewById(R.id.quick_search_list1);
		((EditText) a.findViewById(R.id.edit_search_quick)).setText(words);
		a.findViewById(R.id.quick_search_bug).performClick();
		// Login clears the filter text first, which puts an empty filtered adapter in place.
		waitUntil(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		return list;
	}

	@Test
	public void searchesTextInBugsAndListsThemByIdDescending() {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		ListView list = search(open(BugzillaQuickSearchActivity.class), "the");
		// "2 1" means two bugs match, with the higher id listed first.
		assertEquals("2 1", ids(list));
		// Position 1 holds the second id in "2 1", so this row is bug 1.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Alarm stays silent after midnight", text(row, R.id.summary_text));
		assertEquals("Kitchen Timer", text(row, R.id.product_text));
		assertEquals(" (Alarm)", text(row, R.id.component_text));
	}

	@Test
	public void refusesEmptyTextAndFiltersResultsByPrefix() {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		BugzillaQuickSearchActivity a = open(BugzillaQuickSearchActivity.class);
		// A search with the box still empty must query nothing: only a toast comes, and the list
		// keeps its null adapter.
		a.findViewById(R.id.quick_search_bug).performClick();
		waitUntil(() -> "Please enter content for quick search.".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = a.findViewById(R.id.quick_search_list1);
		assertNull(list.getAdapter());
		// With no results yet, the filter button answers only with a toast.
		a.findViewById(R.id.quick_search_img).performClick();
		assertEquals("Sorry, you don't have any searched bugs for live search.", ShadowToast.getTextOfLatestToast());

		search(a, "e");
		assertEquals("2 1", ids(list));
		a.findViewById(R.id.quick_search_img).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.search_quick_lay).getVisibility());
		EditText filter = a.findViewById(R.id.search_quick_edit);
		// The list narrows on each change of text, with no button press: "web" keeps bug 2 and "1"
		// keeps bug 1.
		filter.setText("web");
		assertEquals("2", ids(list));
		filter.setText("1");
		assertEquals("1", ids(list));
		// Leaving the filter restores both rows.
		a.findViewById(R.id.back_quick_mybug).performClick();
		assertEquals("2 1", ids(list));
	}
}

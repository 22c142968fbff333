/*
 * Tests the advanced search screen. A product spinner is filled from the server, and together with
 * a status spinner and a keyword box it drives a search that fills search_bug_list. ids, text and
 * answer are package-level helpers that QuickSearchTest imports too. createBugs adds one more bug,
 * once for the whole class, which the tests meet as bug 3. Searches run asynchronously, so every
 * check of the list first waits for the adapter it expects.
 */
package com.torronex.bugzillaclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class SearchBugTest extends BugzillaTestBase {

	/** The bug ids the list shows, in row order, e.g. "2 1". */
	static String ids(ListView list) {
		StringBuilder s = new StringBuilder();
		// Every non-digit in a row's bugid_text is dropped, so only the number counts. Ids are
		// joined by single spaces and the trailing one is trimmed, which gives an empty string for
		// an empty adapter.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(text(list.getAdapter().getView(i, null, list), R.id.bugid_text).replaceAll("\\D", "")).append(' ');
		return s.toString().trim();
	}

	static String text(View v, int id) {
		// The view under id must be a TextView, or the cast fails.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Presses a button of the dialog shown last and waits for the list the search fills. */
	static void answer(String message, int button, ListView list) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		// The adapter is taken before the click so that a positive answer waits for a different
		// adapter, not merely a non-null one. An earlier search may already have set one.
		ListAdapter before = list.getAdapter();
		d.getButton(button).performClick();
		// Idling the main looper lets the dialog's click handling run before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the positive button starts a search. After the negative one the adapter never
		// changes, so there is nothing to wait for.
		if (button == DialogInterface.BUTTON_POSITIVE)
			waitUntil(() -> list.getAdapter() != before);
	}

	@BeforeClass
	public static void createBugs() throws Exception {
		createBug("product", "Kitchen Timer", "component", "Display", "version", "2.0",
				"summary", "[meta] Crash in the C++ exporter", "description", "R&D build only.");
	}

	private static BugzillaSearchBugActivity openSearch() {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		BugzillaSearchBugActivity a = open(BugzillaSearchBugActivity.class);
		// The product spinner gets its adapter asynchronously after the screen opens, and the
		// tests touch the form only after that.
		waitUntil(() -> ((Spinner) a.findViewById(R.id.search_product_spinner)).getAdapter() != null);
		return a;
	}

	@Test
	public void searchesProductStatusAndKeyword() {
		BugzillaSearchBugActivity a = openSearch();
		Spinner products = a.findViewById(R.id.search_product_spinner);
		// Three entries: "All" is selected first, and Web Portal sits at position 2.
		assertEquals(3, products.getCount());
		assertEquals("All", products.getSelectedItem());
		assertEquals("Web Portal", products.getItemAtPosition(2));
		// With Web Portal, status position 1 and keyword "cursor", only bug 2 is left.
		products.setSelection(2);
		((Spinner) a.findViewById(R.id.search_status_spinner)).setSelection(1);
		((EditText) a.findViewById(R.id.keyword_edit)).setText("cursor");
		a.findViewById(R.id.search_bug).performClick();

		ListView list = a.findViewById(R.id.search_bug_list);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals("2", ids(list));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Search box loses focus", text(row, R.id.summary_text));
		assertEquals("Web Portal", text(row, R.id.product_text));
		assertEquals(" (Search Box)", text(row, R.id.component_text));
	}

	@Test
	public void emptyKeywordAsksFirstAndStatusPicksOpenOrClosedBugs() {
		BugzillaSearchBugActivity a = openSearch();
		Spinner status = a.findViewById(R.id.search_status_spinner);
		ListView list = a.findViewById(R.id.search_bug_list);
		// Must equal the dialog text exactly, since answer compares the message before pressing.
		String ask = "Some bugzilla server versions may require keywords and will not show any bugs without keyword. Do you want to continue without keyword?";

		status.setSelection(1);
		a.findViewById(R.id.search_bug).performClick();
		// Declining keeps search_con_lay visible and starts no search, so the adapter stays null.
		answer(ask, DialogInterface.BUTTON_NEGATIVE, list);
		assertEquals(View.VISIBLE, a.findViewById(R.id.search_con_lay).getVisibility());
		assertNull(list.getAdapter());

		a.findViewById(R.id.search_bug).performClick();
		answer(ask, DialogInterface.BUTTON_POSITIVE, list);
		assertEquals("2", ids(list));

		// show_search is pressed before a new status is chosen for the next search.
		a.findViewById(R.id.show_search).performClick();
		status.setSelection(0);
		a.findViewById(R.id.search_bug).performClick();
		answer(ask, DialogInterface.BUTTON_POSITIVE, list);
		// Status position 0 gives bugs 3 and 1 instead of bug 2, higher id first.
		assertEquals("3 1", ids(list));
	}

	/** When the product details never come, no search form is offered with no product to read. */
	@Test
	public void noSearchFormWhenTheProductDetailsFail() {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network goes as the second task, the product list request, starts, so the details request never runs.
		AtomicInteger tasks = new AtomicInteger();
		// Every AsyncTask passes through this executor. The network is removed just before the
		// second task reaches the real pool, so the first task ran while connected.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			if (tasks.incrementAndGet() == 2)
				shadowOf(cm).setActiveNetworkInfo(null);
			AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		});
		BugzillaSearchBugActivity a = open(BugzillaSearchBugActivity.class);
		waitUntil(() -> "Please connect to working internet connection.".equals(ShadowToast.getTextOfLatestToast()));
		// search_layout stays GONE because no product details arrived to fill it.
		assertEquals(View.GONE, a.findViewById(R.id.search_layout).getVisibility());
	}

	/** Typed text goes out whole, and a summary holding "] " is listed whole. */
	@Test
	public void keywordIsSentEncodedAndSummaryStaysWhole() {
		BugzillaSearchBugActivity a = openSearch();
		((EditText) a.findViewById(R.id.keyword_edit)).setText("R&D");
		// The & has to reach the server percent-encoded. BugzillaStandIn splits its query string
		// at each raw &, which would cut the keyword down to R.
		a.findViewById(R.id.search_bug).performClick();
		ListView list = a.findViewById(R.id.search_bug_list);
		waitUntil(() -> list.getAdapter() != null);
		// Only bug 3 holds R&D, in its description.
		assertEquals("3", ids(list));
		// The feed titles this entry "[Bug 3] [meta] Crash in the C++ exporter", so only the first
		// "] " may be cut off.
		assertEquals("[meta] Crash in the C++ exporter", text(list.getAdapter().getView(0, null, list), R.id.summary_text));
	}
}

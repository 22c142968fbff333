/*
 * Drives the custom query search screen through its summary-word, other-info and people modes, and
 * checks which bug ids it lists. Every test first calls openQuery, which stores a logged-in
 * server, opens the screen and waits until the product spinner has an adapter. Only after that are
 * the a and list fields set and selections meaningful. run presses search, accepts the 200-bug
 * limit dialog through SearchBugTest's answer helper, and then presses the show button. The rows
 * are read with SearchBugTest's ids and text helpers.
 */
package com.torronex.bugzillaclient;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.torronex.bugzillaclient.SearchBugTest.answer;
import static com.torronex.bugzillaclient.SearchBugTest.ids;
import static com.torronex.bugzillaclient.SearchBugTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CustomQueryTest extends BugzillaTestBase {

	/**
	 * The confirmation text expected before every custom search; answer receives it with the
	 * button to press, so any change to the screen's wording fails each test here.
	 */
	private static final String LIMIT = "To avoid too much load from server custom query search bugs is limited to 200 bugs(if it exceeds 200).";

	private BugzillaCustomQuerySearchActivity a;
	private ListView list;

	/**
	 * Must run before the other helpers, because the a and list fields stay null until it does.
	 * Waiting for the spinner's adapter keeps the test from selecting a product before the product
	 * list has arrived.
	 */
	private void openQuery() {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		a = open(BugzillaCustomQuerySearchActivity.class);
		list = a.findViewById(R.id.query_search_bug_list);
		waitUntil(() -> ((Spinner) a.findViewById(R.id.product_search_spinner1)).getAdapter() != null);
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * The order is required: search raises the limit dialog, the positive answer lets the query go
	 * ahead, and only then does show_query_search fill list.
	 */
	private void run() {
		click(R.id.query_search_bug);
		answer(LIMIT, BUTTON_POSITIVE, list);
		click(R.id.show_query_search);
	}

	@Test
	public void summaryWordsOfAProductWithAMatchTypeAfterConfirming() {
		openQuery();
		assertEquals("Kitchen Timer", ((Spinner) a.findViewById(R.id.product_search_spinner1)).getSelectedItem());
		((EditText) a.findViewById(R.id.word_edit1)).setText("silent nothing");
		((Spinner) a.findViewById(R.id.contains_spinner)).setSelection(1);
		// Declining the limit dialog must leave list without an adapter and keep the query form
		// visible, showing that nothing was searched.
		click(R.id.query_search_bug);
		answer(LIMIT, BUTTON_NEGATIVE, list);
		assertNull(list.getAdapter());
		assertEquals(View.VISIBLE, a.findViewById(R.id.query_con_lay).getVisibility());

		// The same form, confirmed this time, returns only bug 1; its row shows the product and
		// the component in parentheses with a leading space.
		run();
		assertEquals("1", ids(list));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Kitchen Timer", text(row, R.id.product_text));
		assertEquals(" (Alarm)", text(row, R.id.component_text));
	}

	@Test
	public void otherInfoSearchesBugIdsAndDeadlines() {
		openQuery();
		click(R.id.radio_info);
		click(R.id.query_search_bug);
		// With neither an id nor a date entered, the other-info search stops at this toast and no
		// limit dialog appears.
		assertEquals("Please enter content for search.", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.info_id_edit)).setText("1");
		((Spinner) a.findViewById(R.id.info_include_search_spinner)).setSelection(1);
		run();
		// Id 1 combined with the second include option yields bug 2, not bug 1.
		assertEquals("2", ids(list));

		((EditText) a.findViewById(R.id.info_id_edit)).setText("");
		// With the id cleared, the date picked next is the only criterion for the following run.
		click(R.id.from_date1);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 11 is December; the label then shows the
		// date without zero padding, 2026-12-1.
		picker.updateDate(2026, 11, 1);
		picker.getButton(BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the date-set callback update the label before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2026-12-1", text(a.getWindow().getDecorView(), R.id.from_date_txt1).trim());
		run();
		assertEquals("1", ids(list));
	}

	@Test
	public void peopleNeedAWordAndARoleAndUseTheMatchType() {
		openQuery();
		click(R.id.radio_people);
		click(R.id.query_search_bug);
		// People mode checks first for a word and then for at least one role box; each missing
		// piece gives its own toast and no search runs.
		assertEquals("Please fill the details to search.", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.people_word_edit)).setText(ALICE);
		click(R.id.query_search_bug);
		assertEquals("Please check atleast one type of people to search.", ShadowToast.getTextOfLatestToast());

		click(R.id.people_assin_check);
		((Spinner) a.findViewById(R.id.people_contains_spinner)).setSelection(2);
		run();
		assertEquals("2", ids(list));
	}
}

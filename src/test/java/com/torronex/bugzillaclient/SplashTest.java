/*
 * Covers the start screen, which logs in to every stored server, records each outcome in
 * total_urls.status, and then starts BugzillaListUrlActivity. With no network it shows a toast and
 * starts nothing.
 */
package com.torronex.bugzillaclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends BugzillaTestBase {

	@Test
	public void logsInToEachStoredServerAndOpensTheList() {
		// Each stored status is the opposite of what login will give. The asserts pass only if the
		// splash screen rewrote both rows: ALICE's real password succeeds and bob's wrong one
		// fails.
		storeServer(ALICE, ALICE_PASSWORD, "error");
		storeServer("bob@example.com", "wrong", "success");

		BugzillaSplashActivity splash = open(BugzillaSplashActivity.class);
		Intent next = nextScreen(splash);
		assertEquals(BugzillaListUrlActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("success", query("SELECT status FROM total_urls WHERE authenticate_username = ?", ALICE));
		assertEquals("error", query("SELECT status FROM total_urls WHERE authenticate_username = ?", "bob@example.com"));
	}

	@Test
	public void withNoStoredServerOpensTheListAfterItsWait() {
		// With no stored server there is nothing to log in to, yet the list screen still starts.
		Intent next = nextScreen(open(BugzillaSplashActivity.class));
		assertEquals(BugzillaListUrlActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void offlineStaysOnTheSplashWithAToast() {
		storeServer(ALICE, ALICE_PASSWORD, "success");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);

		BugzillaSplashActivity splash = open(BugzillaSplashActivity.class);

		assertEquals("Please connect to working internet connection.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}

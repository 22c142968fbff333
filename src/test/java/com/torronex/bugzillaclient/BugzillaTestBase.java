/*
 * Base class for the screen tests: one local Bugzilla server per test class, started on a free
 * port and seeded from a file. It adds helpers that seed the app's database, create bugs over
 * XML-RPC, query tables, open activities and wait for their background work. Tests call
 * storeServer first, so the screens have a current server to talk to.
 */
package com.torronex.bugzillaclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import bugzilla.standin.BugzillaStandIn;

import com.torronex.bugzillaclient.assist.DatabaseHelper;
import com.xmlrpc.android.XMLRPCClient;

import java.net.URI;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the screens under Robolectric against the Bugzilla stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class BugzillaTestBase {

	protected static final String ALICE = "alice@example.com";
	protected static final String ALICE_PASSWORD = "alice-pass";

	protected static BugzillaStandIn server;
	protected static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and url is built from the port actually bound.
		server = BugzillaStandIn.start(0, Paths.get("stubs/bugzilla/seed.txt"));
		url = "http://127.0.0.1:" + server.port();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	protected static SQLiteDatabase db() {
		// Each call opens the database through a new helper at version 1, which runs the schema on
		// first use.
		return new DatabaseHelper(RuntimeEnvironment.getApplication(), 1).getWritableDatabase();
	}

	/** A stored server row, as Add server leaves it, made the current server as a tap on its row does. */
	protected static int storeServer(String login, String password, String status) {
		ContentValues row = new ContentValues();
		row.put("names", "Stand-in");
		row.put("urls", url);
		row.put("username", login);
		row.put("password", password);
		row.put("status", status);
		row.put("authenticate_username", login);
		row.put("version", "4.4.1");
		// insert returns the new row id, which becomes url_id in bugzilla_url.
		int id = (int) db().insert("total_urls", null, row);
		// There is no WHERE clause, so every row of bugzilla_url points at this server; if the
		// table has no row, nothing becomes current.
		db().execSQL("UPDATE bugzilla_url SET url_id = ?, name = ?, data_name = ?, url = ?, version = ?",
				new Object[] { id, login, login, url, "4.4.1" });
		return id;
	}

	/** Creates a bug as alice on the stand-in; fields are name, value pairs. Returns its id. */
	protected static int createBug(String... fields) throws Exception {
		XMLRPCClient client = new XMLRPCClient(URI.create(url + "/xmlrpc.cgi"));
		// The login cookie goes into the shared cookie store, so Bug.create runs as ALICE, and
		// later clients in the same run carry the cookie too.
		client.callEx("User.login", new Object[] { Map.of("login", ALICE, "password", ALICE_PASSWORD) });
		Map<String, Object> bug = new HashMap<>();
		// Pairs by index: ("product", "Web Portal", "summary", "x") gives {product=Web Portal,
		// summary=x}; an odd count throws on the last name.
		for (int i = 0; i < fields.length; i += 2) {
			bug.put(fields[i], fields[i + 1]);
		}
		return (Integer) ((Map<?, ?>) client.callEx("Bug.create", new Object[] { bug })).get("id");
	}

	protected static String query(String sql, String... args) {
		Cursor c = db().rawQuery(sql, args);
		try {
			// Returns the first column of the first row as text, or null when the query returns no
			// row.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start and resume, so onCreate's work has begun
		// on return.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Runs the main looper, where the screens' AsyncTasks post their results, until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) {
		// A 15 s budget; once it has passed, the assertion fails the test with "timed out".
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the screen to start another one and returns the intent it started. */
	protected static Intent nextScreen(Activity from) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}
}

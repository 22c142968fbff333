/*
 * Tests two library pieces the app relies on: the Atom reader that turns a feed file into titles
 * and contents, and the static faultString that XMLRPCClient keeps. The feed test writes a small
 * feed into a temporary folder and checks that entries stay aligned by index even when one has no
 * content. The fault test alternates a real login fault with calls to a closed port. Because
 * faultString is static, every failing call overwrites the value that all other callers read.
 */
package com.torronex.bugzillaclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torronex.atomfeedreader.RssAtomItem;
import com.torronex.atomfeedreader.RssAtomReader;
import com.xmlrpc.android.XMLRPCClient;
import com.xmlrpc.android.XMLRPCException;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FeedReaderTest extends BugzillaTestBase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsEntryTitlesAndContentsIndexAligned() throws Exception {
		File feed = tmp.newFile("feed.xml");
		// The content is escaped HTML that is decoded once, so &amp;amp; ends up as &amp;. The
		// middle entry has no content element at all.
		Files.writeString(feed.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Bug List</title>"
				+ "<entry><title>[Bug 7] Tea &amp; toast</title><content type=\"html\">&lt;td&gt;Product&lt;/td&gt; &lt;td&gt;A &amp;amp; B&lt;/td&gt;</content></entry>"
				+ "<entry><title>[Bug 8] No content</title><author><name>bob</name></author></entry>"
				+ "<entry><title>[Bug 9] Last</title><content type=\"html\">&lt;b&gt;C&lt;/b&gt;</content></entry></feed>");
		RssAtomReader reader = new RssAtomReader(feed);
		List<String> titles = new ArrayList<>(), contents = new ArrayList<>();
		for (RssAtomItem item : reader.getItems()) {
			titles.add(item.getTitle());
			contents.add(item.getContent());
		}
		assertEquals(Arrays.asList("[Bug 7] Tea & toast", "[Bug 8] No content", "[Bug 9] Last"), titles);
		// The entry without content gives an empty string and keeps its slot, so the three titles
		// and contents still pair by index; getcontentItem returns the same list.
		List<String> html = Arrays.asList("<td>Product</td> <td>A &amp; B</td>", "", "<b>C</b>");
		assertEquals(html, contents);
		assertEquals(html, reader.getcontentItem());
	}

	/**
	 * A wrong password makes the server answer with a fault, which sets faultString. The following
	 * assertions then check whether the next failure replaces it.
	 */
	private static void loginFault() {
		try {
			new XMLRPCClient(URI.create(url + "/xmlrpc.cgi")).callEx("User.login", new Object[] { Map.of("login", ALICE, "password", "wrong") });
			fail();
		} catch (XMLRPCException e) {
			assertEquals("The username or password you entered is not valid.", XMLRPCClient.faultString);
		}
	}

	@Test
	public void faultStringHoldsTheServerFaultAndIsEmptyAfterAConnectionFailure() throws Exception {
		String closed;
		// Port 0 lets the system pick a free loopback port. Closing the socket when the try block
		// ends leaves an address where nothing listens, so calls to it fail to connect.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = "http://127.0.0.1:" + s.getLocalPort();
		}
		XMLRPCClient offline = new XMLRPCClient(URI.create(closed + "/xmlrpc.cgi"));

		loginFault();
		try {
			offline.callEx("User.login", new Object[] { Map.of("login", ALICE, "password", ALICE_PASSWORD) });
			fail();
		} catch (XMLRPCException e) {
			// A connection failure also throws, but it leaves faultString empty instead of keeping
			// the earlier login fault.
			assertEquals("", XMLRPCClient.faultString);
		}

		loginFault();
		// execute does not throw here; it reports the failure under exception_Error in the
		// returned object and still clears faultString.
		assertTrue(offline.execute(closed + "/buglist.cgi?ctype=atom", tmp.getRoot()).has("exception_Error"));
		assertEquals("", XMLRPCClient.faultString);
	}
}

/*
 * Serves two kinds of requests: XML-RPC method calls through callEx, which reports server faults
 * in the static faultString, and a plain HTTP download of a feed in execute, which saves it to a
 * file and parses it into the static title and content lists. These static fields are overwritten
 * by every call, so read them right after the call they belong to.
 */
package com.xmlrpc.android;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.json.JSONObject;

import com.torronex.atomfeedreader.RssAtomItem;
import com.torronex.atomfeedreader.RssAtomReader;

/**
 * XML-RPC calls go through Apache XML-RPC over HttpURLConnection. The session cookie that
 * User.login sets is kept by the JVM-wide CookieHandler, so later calls and the feed fetch in
 * execute() are made as the logged-in user.
 */
public class XMLRPCClient {

	/** The server's fault text after a call answered with an XML-RPC fault, otherwise "". */
	public static String faultString = "";

	/** Titles and contents of the entries of the last feed fetched by execute(), index-aligned. */
	public static ArrayList<String> title = new ArrayList<String>();
	public static ArrayList<String> content = new ArrayList<String>();

	private URI uri;
	private XmlRpcClient client;

	public XMLRPCClient(URI uri) {
		// Installs a cookie store only if none exists, so every client after the first reuses the
		// same cookies.
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		}
		this.uri = uri;
		this.client = new XmlRpcClient();
	}

	public Object call(String method) throws XMLRPCException {
		return callEx(method, new Object[] {});
	}

	public Object callEx(String method, Object[] params) throws XMLRPCException {
		// Cleared first, so a fault from an earlier call is never reported for this one.
		faultString = "";
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(uri.toURL());
			return client.execute(config, method, params);
		} catch (XmlRpcException e) {
			// A fault reply is the only XmlRpcException of the base class that has no cause.
			if (e.getClass() == XmlRpcException.class && e.getCause() == null && e.getMessage() != null) {
				faultString = e.getMessage();
			}
			throw new XMLRPCException(e.getMessage(), e);
		} catch (Exception e) {
			throw new XMLRPCException(e.getMessage(), e);
		}
	}

	/**
	 * Fetches the feed at url into a file under dir and fills title and content from its entries.
	 * The result has the key "status" on success and "exception_Error" on failure.
	 */
	public JSONObject execute(String url, File dir) {
		faultString = "";
		// New lists replace the old ones instead of clearing them, so lists read from an earlier
		// fetch keep their entries.
		title = new ArrayList<String>();
		content = new ArrayList<String>();
		try {
			dir.mkdirs();
			File file = new File(dir, "buglist.xml");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					// Copies the response in 8 KB chunks; read returns -1 at the end of the
					// stream.
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			for (RssAtomItem item : new RssAtomReader(file).getItems()) {
				title.add(item.getTitle());
				content.add(item.getContent());
			}
			return new JSONObject(Collections.singletonMap("status", "success"));
		} catch (Exception e) {
			e.printStackTrace();
			// String.valueOf(e) gives the exception class name followed by its message, if it has
			// one.
			return new JSONObject(Collections.singletonMap("exception_Error", String.valueOf(e)));
		}
	}
}

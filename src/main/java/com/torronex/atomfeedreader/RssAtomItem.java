/*
 * Holds one feed entry's title and content text, set once in the constructor and only read
 * afterwards.
 */
package com.torronex.atomfeedreader;

public class RssAtomItem {

	private String title;
	private String content;

	public RssAtomItem(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}

/*
 * SAX callbacks drive a small state machine: an entry or item start opens an item, a title,
 * content or description start inside it begins buffering text, the matching end stores the
 * buffer, and the entry or item end appends the item to both lists. The getters return the live
 * lists, so read them after parsing.
 */
package com.torronex.atomfeedreader;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one RssAtomItem per Atom entry (or RSS item), with the text of its title and of its
 * content (RSS: description). Escaped HTML in the content comes out as the HTML markup.
 */
public class RssAtomParseHandler extends DefaultHandler {

	private List<RssAtomItem> items = new ArrayList<RssAtomItem>();
	private ArrayList<String> contents = new ArrayList<String>();

	private boolean inItem;
	private String field;
	private StringBuilder text = new StringBuilder();
	private String itemTitle;
	private String itemContent;

	public List<RssAtomItem> getItems() {
		return items;
	}

	public ArrayList<String> getcontentItem() {
		return contents;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Drops any prefix, so "atom:entry" and "entry" both give "entry"; without a colon indexOf
		// is -1 and the whole name stays.
		String name = qName.substring(qName.indexOf(':') + 1);
		if (name.equals("entry") || name.equals("item")) {
			inItem = true;
			itemTitle = "";
			itemContent = "";
		} else if (inItem && field == null
				&& (name.equals("title") || name.equals("content") || name.equals("description"))) {
			// The field == null test means an element nested inside a field never starts a new
			// field, and its text is buffered into the outer one.
			field = name;
			text.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (field != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = qName.substring(qName.indexOf(':') + 1);
		if (field != null && name.equals(field)) {
			if (field.equals("title")) {
				itemTitle = text.toString();
			} else {
				// Both content and description land here, so if an entry has both, the one that
				// ends later wins.
				itemContent = text.toString();
			}
			field = null;
		} else if (inItem && (name.equals("entry") || name.equals("item"))) {
			items.add(new RssAtomItem(itemTitle, itemContent));
			contents.add(itemContent);
			inItem = false;
		}
	}
}

/*
 * Reads a feed file through SAX and hands the whole document to a new RssAtomParseHandler,
 * returning either its item list or its content strings. Each of the two getters builds its own
 * factory and parser and parses the file again. Any parse failure is printed, and the getter then
 * returns the empty list it started with.
 */
package com.torronex.atomfeedreader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class RssAtomReader {
	
	/* Variables */
	private File rssFile;
	
	public RssAtomReader(File rssFile) {
		super();
		this.rssFile = rssFile;
	}
	
	public List<RssAtomItem> getItems(){

		List<RssAtomItem> rss_data = new ArrayList<RssAtomItem>();

		try { 
			SAXParserFactory spf = newParserFactory();
			SAXParser sp = spf.newSAXParser(); 
			RssAtomParseHandler rp = new RssAtomParseHandler();
			sp.parse(rssFile, rp);

			rss_data = rp.getItems();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rss_data; 
	}

	public ArrayList<String> getcontentItem() throws Exception{
		ArrayList<String> rss_str = new ArrayList<String>();
		try { 
			SAXParserFactory spf = newParserFactory();
			SAXParser sp = spf.newSAXParser(); 
			RssAtomParseHandler rp = new RssAtomParseHandler();
			sp.parse(rssFile, rp);

			rss_str = rp.getcontentItem();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rss_str; 
	}

	/**
	 * Builds a factory with external general entities, external parameter entities and external
	 * DTD loading all turned off, so parsing reads only the given file.
	 */
	private static SAXParserFactory newParserFactory() {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		setFeatureIfSupported(spf, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureIfSupported(spf, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureIfSupported(spf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return spf;
	}

	/**
	 * A feature name that the underlying parser rejects is skipped silently, so the factory is
	 * still returned with whichever features were accepted.
	 */
	private static void setFeatureIfSupported(SAXParserFactory spf, String name, boolean value) {
		try {
			spf.setFeature(name, value);
		} catch (Exception e) {
			// feature not recognised by this parser implementation
		}
	}
	
}

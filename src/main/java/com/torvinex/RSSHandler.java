/*
 * SAX handler that collects character data into one buffer and keeps a snapshot of it. Every text
 * chunk is appended to the buffer, and the buffer is emptied whenever a div with class "col1"
 * starts. The end of a description element copies the current buffer into strDescription.
 * startDocument creates a fresh hotKeys list and buffer for each parse, and the getters read that
 * list. The handler must therefore be used for a parse before any getter is called.
 */
package com.torvinex;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSHandler extends DefaultHandler {
	private List<String> hotKeys;

	private String strDescription;

	private StringBuilder builder;

	public int getCount() {
		return hotKeys.size();

	}

	public List<String> getHotKeys() {
		return hotKeys;

	}

	public String getHotKey(int index) {
		return hotKeys.get(index);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Both collections are created here rather than at construction, so getCount or getHotKey
		// before a parse starts would throw NullPointerException.
		hotKeys = new ArrayList<String>();
		builder = new StringBuilder();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		Log.v("tmlog", localName);
		// Matching is on localName, so the parser must report local names (namespace-aware SAX);
		// otherwise localName may be empty and neither check matches.
		if (localName.equals("div")) {
			String className = attributes.getValue("class");
			Log.v("tmlog", "className:" + className);
			// The class value is compared ignoring case, and an element without a class attribute
			// is skipped.
			if (className != null && className.equalsIgnoreCase("col1")){
				builder.setLength(0);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("description")) {

			// The snapshot holds all text since the last col1 div began, or since the document
			// started, including text of nested elements. Each later description end overwrites
			// it.
			strDescription = builder.toString();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text is appended from every element, not only inside description, because SAX can
		// deliver one text node in several chunks.
		builder.append(ch, start, length);
	}

	public void makeHotKeys() {

		Log.v("tmlog", "strDescription  :" + strDescription);

	}

}

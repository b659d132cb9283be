package com.zalralor.xml;

import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills the root PlistProperties from the dict under plist. A dict becomes a PlistProperties, an
 * array a Vector, and every scalar (string, integer, real, date, data, true, false) a String.
 */
public class ReaderXMLHandler extends DefaultHandler {

	public static final String TAG = ReaderXMLHandler.class.getName();

	private PlistProperties root;

	/**
	 * The open dicts and arrays, innermost on top.
	 */
	private Stack<Object> containers = new Stack<Object>();
	private String key;
	private StringBuilder text = new StringBuilder();

	public ReaderXMLHandler(PlistProperties root) {
		this.root = root;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName.length() > 0 ? localName : qName;
		// Text is gathered per element, as it may come in several characters() calls.
		text.setLength(0);
		if (name.equals("dict")) {
			// The outermost dict is the root itself.
			PlistProperties dict = containers.isEmpty() ? root : new PlistProperties();
			add(dict);
			containers.push(dict);
		} else if (name.equals("array")) {
			Vector<Object> array = new Vector<Object>();
			add(array);
			containers.push(array);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("key")) {
			key = text.toString();
		} else if (name.equals("dict") || name.equals("array")) {
			containers.pop();
		} else if (name.equals("true") || name.equals("false")) {
			add(name);
		} else if (!name.equals("plist")) {
			add(text.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	/**
	 * Puts a value under the last key of the open dict, or at the end of the open array. Nothing
	 * is open for the root dict, which needs no adding.
	 */
	@SuppressWarnings("unchecked")
	private void add(Object value) {
		if (containers.isEmpty()) {
			return;
		}
		Object top = containers.peek();
		if (top instanceof PlistProperties) {
			((PlistProperties) top).setProperty(key, value);
		} else {
			((Vector<Object>) top).add(value);
		}
	}
}

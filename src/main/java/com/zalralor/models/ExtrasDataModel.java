package com.zalralor.models;

import android.content.Context;

import com.zalralor.framework.MoroBaseModel;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * One extra: its own page (title, HTML body, header image) and the extras listed under it. An
 * extra with children is shown as a list, one without as a page.
 */
public class ExtrasDataModel extends MoroBaseModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = ExtrasDataModel.class.getName();

	public static final String EXTRA = "extra";
	public static final String CHILDREN = "children";

	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String BODY = "body";
	public static final String HEADER_IMG = "header_img";
	public static final String URL = "url";

	private static final String[] extraKeys = {ID, TITLE, BODY, HEADER_IMG};
	private static final String[] childKeys = {ID, TITLE, URL};

	private ArrayList<Hashtable<String, String>> extra = new ArrayList<Hashtable<String, String>>();

	/**
	 * Maps the extra's id to its children, each a map of id, title and url. An extra without
	 * children has no entry.
	 */
	private Hashtable<String, ArrayList<Hashtable<String, String>>> children =
		new Hashtable<String, ArrayList<Hashtable<String, String>>>();

	@SuppressWarnings("unchecked")
	public ExtrasDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(url, context);

		PlistProperties dict = (PlistProperties) props.getProperty(EXTRA);
		Vector<PlistProperties> dicts = (Vector<PlistProperties>) props.getProperty(CHILDREN);

		// Hashtable takes no nulls, so absent fields are left out.
		Hashtable<String, String> h = new Hashtable<String, String>();
		for (String key : extraKeys) {
			try {
				h.put(key, (String) dict.getProperty(key));
			} catch (PlistReaderException e) {
			}
		}
		if (!h.isEmpty()) {
			extra.add(h);
		}

		ArrayList<Hashtable<String, String>> items = new ArrayList<Hashtable<String, String>>();
		for (int i = 0; i < dicts.size(); i++) {
			Hashtable<String, String> child = new Hashtable<String, String>();
			for (String key : childKeys) {
				try {
					child.put(key, (String) dicts.get(i).getProperty(key));
				} catch (PlistReaderException e) {
				}
			}
			items.add(child);
		}
		if (items.size() > 0) {
			children.put((String) dict.getProperty(ID), items);
		}
	}

	public ArrayList<Hashtable<String, String>> getExtra() {
		return extra;
	}

	public Hashtable<String, ArrayList<Hashtable<String, String>>> getChildren() {
		return children;
	}
}

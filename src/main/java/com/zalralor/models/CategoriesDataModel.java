package com.zalralor.models;

import android.content.Context;

import com.zalralor.framework.MoroBaseModel;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * The category tree of one section as a flat list: every row names its parent, and the screens
 * pick the rows under one parent.
 */
public class CategoriesDataModel extends MoroBaseModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = CategoriesDataModel.class.getName();

	public static final String CATEGORIES = "categories";

	public static final String ID = "id";
	public static final String PARENT_ID = "parent_id";
	public static final String NAME = "name";
	public static final String CHILDREN = "children";
	public static final String FEATURED = "featured";
	public static final String ROW_IMAGE = "row_image";
	public static final String FEATURED_IMAGE = "featured_image";

	private static final String[] keys = {ID, PARENT_ID, NAME, CHILDREN, FEATURED, ROW_IMAGE, FEATURED_IMAGE};

	private ArrayList<DataRow> items = new ArrayList<DataRow>();

	@SuppressWarnings("unchecked")
	public CategoriesDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(url, context);

		Vector<PlistProperties> dicts = (Vector<PlistProperties>) props.getProperty(CATEGORIES);

		if (dicts.size() <= 0) throw new EmptyPlistException();

		for (int i = 0; i < dicts.size(); i++) {
			items.add(row(dicts.get(i), keys));
		}
	}

	/**
	 * The rows directly under parentId ("0" for the top level), in feed order.
	 */
	public ArrayList<DataRow> getCategories(String parentId) {
		ArrayList<DataRow> result = new ArrayList<DataRow>();
		for (DataRow item : items) {
			if (parentId.equals(item.getValue(PARENT_ID))) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * The rows under parentId whose featured flag is "1"; their featured_image is shown in the
	 * header switcher.
	 */
	public ArrayList<DataRow> getFeatured(String parentId) {
		ArrayList<DataRow> result = new ArrayList<DataRow>();
		for (DataRow item : getCategories(parentId)) {
			if ("1".equals(item.getValue(FEATURED))) {
				result.add(item);
			}
		}
		return result;
	}
}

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
 * A fan's profile: the user dictionary in one DataRow, as the own account sees it (counts,
 * settings) or as another fan sees it (friend and block state), plus whom the fan follows and who
 * follows the fan.
 */
public class UserProfileDataModel extends MoroBaseModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = UserProfileDataModel.class.getName();

	public static final String USER = "user";
	public static final String FOLLOWING = "following";
	public static final String FOLLOWERS = "followers";

	public static final String GUID = "guid";
	public static final String DEVICE_ID = "device_id";
	public static final String NICKNAME = "nickname";
	public static final String PROFILE_IMAGE = "profile_image";
	public static final String CREATED = "created";
	public static final String STATUS = "status";
	public static final String BLOCKED = "blocked";
	public static final String TOTAL_POINTS = "total_points";
	public static final String TOTAL_COMMENTS = "total_comments";
	public static final String TOTAL_LIKES = "total_likes";
	public static final String TOTAL_FANWALL = "total_fanwall";
	public static final String TOTAL_SHARED = "total_shared";
	public static final String TOTAL_MESSAGES = "total_messages";
	public static final String TOTAL_SENT = "total_sent";
	public static final String EMAIL = "email";
	public static final String DIRECT_MESSAGING = "direct_messaging";
	public static final String EMAIL_UPDATES = "email_updates";
	public static final String SAVE_LOCATION = "save_location";
	public static final String TWITTER_ID = "twitter_id";
	public static final String FOURSQUARE_ID = "foursquare_id";
	public static final String FACEBOOK_ID = "facebook_id";
	public static final String IS_FRIEND = "is_friend";
	public static final String IS_BLOCKED = "is_blocked";

	/** In the user dictionary, following and followers are the two counts. */
	private static final String[] keys = {GUID, NICKNAME, PROFILE_IMAGE, CREATED, STATUS, FOLLOWING,
		FOLLOWERS, BLOCKED, TOTAL_POINTS, TOTAL_COMMENTS, TOTAL_LIKES, TOTAL_FANWALL, TOTAL_SHARED,
		TOTAL_MESSAGES, TOTAL_SENT, EMAIL, DIRECT_MESSAGING, EMAIL_UPDATES, SAVE_LOCATION, TWITTER_ID,
		FOURSQUARE_ID, FACEBOOK_ID, IS_FRIEND, IS_BLOCKED};

	private static final String[] friendKeys = {DEVICE_ID, GUID, NICKNAME, PROFILE_IMAGE};

	private DataRow data;
	private ArrayList<DataRow> following;
	private ArrayList<DataRow> followers;

	public UserProfileDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(url, context);

		PlistProperties dict = (PlistProperties) props.getProperty(USER);
		data = row(dict, keys);

		following = friends(props, FOLLOWING);
		followers = friends(props, FOLLOWERS);
	}

	/**
	 * The list under the root key; a missing list gives an empty one.
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<DataRow> friends(PlistProperties props, String key) {
		ArrayList<DataRow> items = new ArrayList<DataRow>();
		try {
			Vector<PlistProperties> dicts = (Vector<PlistProperties>) props.getProperty(key);
			for (int i = 0; i < dicts.size(); i++) {
				items.add(row(dicts.get(i), friendKeys));
			}
		} catch (PlistReaderException e) {
		}
		return items;
	}

	public DataRow getItem() {
		return data;
	}

	public ArrayList<DataRow> getsFollowing() {
		return following;
	}

	public ArrayList<DataRow> getsFollowers() {
		return followers;
	}
}

/*
 * Parses a plist from the given stream into one DataRow per entry of its friends list, using ten
 * fixed keys. The appUser and following flags are stored as strings, like every other value. An
 * empty list aborts construction with EmptyPlistException. getExternalFriendsFiltered narrows the
 * rows in two passes, first on appUser and then on following. Each pass compares the flag
 * case-insensitively with "true" or "false".
 */
package com.zalralor.models;

import com.zalralor.helpers.Utils;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.SAXException;

public class FriendsExternalDataModel implements Serializable {

    private static final long serialVersionUID = 1L;
    
    public static final String TAG = FriendsExternalDataModel.class.getName();
    
    public static final String TWITTER_ID = "twitter_id";
    public static final String NICKNAME = "nickname";
    public static final String PIC = "pic";
    public static final String URL = "url";
    public static final String APP_USER = "appUser";
    public static final String DEVICE_ID = "device_id";
    public static final String FOLLOWING = "following";
    public static final String FOLLOWER = "follower";
    public static final String FRIEND = "friend";
    public static final String BLOCKED =  "blocked";

    public static final String FRIENDS = "friends";

    /**
     * Key order fixes value positions in each row; APP_USER and FOLLOWING are the two keys the
     * filter reads.
     */
    private String[] keys = {TWITTER_ID, NICKNAME, PIC, URL, APP_USER,
            DEVICE_ID, FOLLOWING, FOLLOWER, FRIEND, BLOCKED};

    private ArrayList<DataRow> items = new ArrayList<DataRow>();

    @SuppressWarnings("unchecked")
    public FriendsExternalDataModel(InputStream is) throws PlistReaderException,
            IOException, SAXException, EmptyPlistException {
        AbstractReader reader = PlistFactory.createReader();
        Vector<PlistProperties> dicts;

        PlistProperties props = reader.parse(is);
        // Not guarded by a try, so a failure finding or casting the friends vector leaves the
        // constructor.
        dicts = (Vector<PlistProperties>) props
                .getPropertyRecursive(FRIENDS);

        // Guarantees a constructed model holds at least one row.
        if (dicts.size() <= 0)
            throw new EmptyPlistException();

        for (int i = 0; i < dicts.size(); i++) {
            DataRow data = new DataRow();
            data.values = new String[keys.length];
            data.keys = new String[keys.length];

            for (int k = 0; k < keys.length; k++) {
                data.keys[k] = keys[k];
                try {
                    // A value that throws on read or cast becomes null, while its key is still
                    // recorded, so every row has all ten keys.
                    data.values[k] = (String) dicts.get(i).getProperty(keys[k]);
                } catch (Exception e) {
                    data.values[k] = null;
                }
            }
            items.add(data);
        }
    }

    /**
     * Returns the full, unfiltered internal list, not a copy.
     */
    public ArrayList<DataRow> getExternalFriends() {
        return items;
    }

    /**
     * withDevice true keeps rows whose appUser is non-empty and equals "true" ignoring case, while
     * false keeps rows where it is empty or "false". withFollow applies the same rule to
     * following. A flag with any other text, such as "yes", passes neither branch. For example,
     * appUser "TRUE" with following "False" is returned only for (true, false).
     */
    public ArrayList<DataRow> getExternalFriendsFiltered(boolean withDevice,
            boolean withFollow) {
        ArrayList<DataRow> deviceSet = new ArrayList<DataRow>();
        for (DataRow item : items) {
            String deviceString = item.getValue(APP_USER);
            if (withDevice) {
                if (!Utils.isEmpty(deviceString)
                        && deviceString.equalsIgnoreCase("true")) {
                    deviceSet.add(item);
                }
            } else {
                if (Utils.isEmpty(deviceString)
                        || deviceString.equalsIgnoreCase("false")) {
                    deviceSet.add(item);
                }
            }

        }
        // The second pass runs over the survivors of the first, so the result keeps the original
        // row order.
        ArrayList<DataRow> resultSet = new ArrayList<DataRow>();
        for (DataRow item : deviceSet) {
            String followString = item.getValue(FOLLOWING);
            if (withFollow) {
                if (!Utils.isEmpty(followString)
                        && followString.equalsIgnoreCase("true")) {
                    resultSet.add(item);
                }
            } else {
                if (Utils.isEmpty(followString)
                        || followString.equalsIgnoreCase("false")) {
                    resultSet.add(item);
                }
            }

        }
        return resultSet;
    }
}

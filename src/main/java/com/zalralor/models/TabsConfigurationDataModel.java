/*
 * Reads a property-list stream once, in the constructor, and stores the result as plain fields, a
 * mailing-list settings table, one launcher DataRow and one DataRow per tab; the getters then only
 * hand these out. Most entries are read inside their own try block, so a missing or wrongly typed
 * entry leaves that field at its default instead of stopping the parse. Launcher and tab rows are
 * parallel key/value arrays whose order comes from LAUNCHER_KEYS and TAB_KEYS. Their RGBA entries
 * are nested dictionaries that getColor turns into a decimal integer string. The section getters
 * all walk tabData in the same order, so their results line up by index.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Class to abstract a tabs plist.
 */
public class TabsConfigurationDataModel {
    
	public static final String TAG = TabsConfigurationDataModel.class.getName();
	
    public static final String K_URL = "kUrl";
    
    public static final String CLEAR_CACHES = "clearCaches";
    public static final String USE_DYNAMIC_TABS = "useDynamicTabs";
    public static final String CF_BUNDLE_DISPLAY_NAME = "CFBundleDisplayName";
    public static final String K_ARTIST_NAME = "kArtistName";
    public static final String K_ROADIE_LINK = "kRoadieLink";
    public static final String K_BAND_ID = "kBandID";
	public static final String K_APP_STORE_URL = "kAppStoreURL";

    public static final String K_LAUNCHER_DATA = "kLauncherData";
    public static final String K_TAB_DATA = "kTabData";
    public static final String K_MAILING_LIST = "mailinglist";
    
    public static final String K_TAB_CONTROLLER = "kTabController";
    public static final String K_TAB_DISPLAY_NAME = "kTabDisplayName";
    public static final String TAB_ICON_TEXT = "icon_text";
    public static final String TAB_ICON_IMAGE_URL = "icon_image_url";
    public static final String TAB_BUTTON_IMAGE_URL = "button_image_url";
    public static final String TAB_CORNER_RADIUS = "corner_radius";
    public static final String TAB_ICON_TEXT_RGBA = "icon_text_rgba";
    public static final String TAB_ICON_SHADOW_RGBA = "icon_shadow_rgba";
    public static final String TAB_BUTTON_OVERLAY_RGBA = "button_overlay_rgba";
    
    public static final String K_HAS_GENRE_LIST = "kHasGenreList";
    public static final String K_HAS_MOZES = "kHasMozes";
    public static final String K_HAS_RADIO_INPUT = "kHasRadioInput";
    public static final String K_CUSTOM_TERMS_REQUIRED = "custom_terms_required";
    public static final String K_FORCE_BIRTHDAY = "force_birthday";
    
    public static final String K_CUSTOM_MESSAGE = "custom_message";
    public static final String K_CUSTOM_TERMS = "custom_terms";
    public static final String K_CUSTOM_FIELD_NAME = "custom_field_name";

    /**
     * Only the values "pro" and "plus" are recognised; any other value, or a failed read, gives
     * TIER_BASIC.
     */
    public static final String TIER = "tier";
    public static final int TIER_NO_DEBUG = -1;
    public static final int TIER_BASIC = 0;
    public static final int TIER_PLUS = 1;
    public static final int TIER_PRO = 2;

    public static final String RED = "red";
    public static final String GREEN = "green";
    public static final String BLUE = "blue";
    public static final String ALPHA = "alpha";
    /**
     * getColor looks each component up by name, so the order here only decides the array slot, not
     * the resulting color.
     */
    private static final String[] COLOR_KEYS = { RED, GREEN, BLUE, ALPHA };
    
    
    public static final String ROWS = "rows";
    public static final String COLUMNS = "columns";
    public static final String BUTTON_WIDTH = "button_width";
    public static final String BUTTON_HEIGHT = "button_height";
    public static final String BUTTON_MARGIN_X = "button_margin_x";
    public static final String BUTTON_MARGIN_Y = "button_margin_y";
    public static final String INSET_TOP = "inset_top";
    public static final String INSET_BOTTOM = "inset_bottom";
    public static final String ICON_TEXT = "icon_text";
    public static final String ICON_WIDTH = "icon_width";
    public static final String ICON_HEIGHT = "icon_height";
    public static final String FONT = "font";
    public static final String HEADER_IMAGE_SMALL = "header_image_small";
    public static final String HEADER_IMAGE_LARGE = "header_image_large";
    public static final String FOOTER_RGBA = "footer_rgba";
    public static final String GRID_BACK_RGBA = "grid_back_rgba";

    /**
     * Each key's index here is also its index in launcherData.keys and launcherData.values;
     * FOOTER_RGBA and GRID_BACK_RGBA are read as color dictionaries, all others as strings.
     */
    private static final String[] LAUNCHER_KEYS = 
    new String[]{ROWS, COLUMNS, BUTTON_WIDTH, BUTTON_HEIGHT, BUTTON_MARGIN_X, BUTTON_MARGIN_Y, INSET_TOP, INSET_BOTTOM, ICON_TEXT, ICON_WIDTH, ICON_HEIGHT, FONT, HEADER_IMAGE_SMALL, HEADER_IMAGE_LARGE, FOOTER_RGBA, GRID_BACK_RGBA};
    
    public static final String CATEGORY_ID = "category_id";
    /**
     * Each tab row uses these keys in this order; the three RGBA keys go through getColor, and
     * adding a key here adds a slot to every tab row.
     */
    private static final String[] TAB_KEYS = 
    new String[]{K_TAB_CONTROLLER, K_TAB_DISPLAY_NAME, TAB_ICON_IMAGE_URL, TAB_ICON_TEXT, 
    	TAB_CORNER_RADIUS, TAB_BUTTON_IMAGE_URL, TAB_ICON_TEXT_RGBA, TAB_ICON_SHADOW_RGBA, 
    	TAB_BUTTON_OVERLAY_RGBA, CATEGORY_ID, K_URL};
    
    

    private boolean useDynamicTabs = false;
    private boolean clearCaches = false;
    private String appName;
    private String artistName;
    private String roadieLink;
    /**
     * Starts at 0, which equals TIER_BASIC, and is always set by the constructor's tier block.
     */
    private int tier;
    private String appId;
    
    /**
     * Always holds the three has-flags; the five mailinglist entries are present only as far as
     * the nested dictionary could be read.
     */
    private Hashtable<String, String> mailingListConfig = new Hashtable<String, String>();
    
    /**
     * The arrays are allocated only when the launcher entry was fetched and cast without error;
     * otherwise this row keeps whatever DataRow starts with.
     */
    private DataRow launcherData = new DataRow();
    /**
     * One row per element of the tab array, in plist order, including rows whose values are all
     * null.
     */
    private ArrayList<DataRow> tabData = new ArrayList<DataRow>();
    
    
    /**
     * Errors from parsing the stream propagate out of the constructor; after that, the reads below
     * mostly swallow their own failures.
     */
    public TabsConfigurationDataModel(Context appContext, final InputStream stream) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
        
        AbstractReader reader = PlistFactory.createReader();
        PlistProperties props = reader.parse(stream);
        
        // The cast is inside the try, so a value that is not a string throws ClassCastException
        // and the field stays null.
        try {
            this.appName = (String) props.getProperty(CF_BUNDLE_DISPLAY_NAME);
        } catch (Exception e) { }
        
        try {
            this.artistName = (String) props.getProperty(K_ARTIST_NAME);
        } catch (Exception e) { }
        
        try {
            this.roadieLink = (String) props.getProperty(K_ROADIE_LINK);
        } catch (Exception e) { }
        
        try {
            this.appId = (String) props.getProperty(K_BAND_ID);
        } catch (Exception e) { }
        
        try {
        	// Comparison is case sensitive: "plus" gives 1, "Plus" falls to basic; a null value
        	// makes equals throw and the catch also picks basic.
        	String sTier = (String) props.getProperty(TIER);
        	if (sTier.equals("pro")) {
        		this.tier = TIER_PRO;
        	}
        	else if (sTier.equals("plus")) {
        		this.tier = TIER_PLUS;
        	}
        	else {
        		this.tier = TIER_BASIC; 
        	}
        	 
        } catch (Exception e) { 
        	this.tier = TIER_BASIC; 
        }
        
        try {
        	// Only the exact string "1" turns the flag on; "true" or "yes" leave it false.
        	String dynamicTabs = (String) props.getProperty(USE_DYNAMIC_TABS);
        	if (dynamicTabs.equals("1")) {
        		this.useDynamicTabs = true;
        	}
        } catch (Exception e) { }
        
        try {
        	String clearCache = (String) props.getProperty(CLEAR_CACHES);
        	if (clearCache.equals("1")) {
        		this.clearCaches = true;
        	}
        } catch (Exception e) { }
        
        // These three reads are outside any try, so an exception here ends the constructor; an
        // absent key reads as "0".
        String genreBit = (String) props.getProperty(K_HAS_GENRE_LIST, "0");
        mailingListConfig.put(K_HAS_GENRE_LIST, StringHelper.convertBooleanBit(genreBit));
        
        String mozesBit = (String) props.getProperty(K_HAS_MOZES, "0");
        mailingListConfig.put(K_HAS_MOZES, StringHelper.convertBooleanBit(mozesBit));
        
        String radioBit = (String) props.getProperty(K_HAS_RADIO_INPUT, "0");
        mailingListConfig.put(K_HAS_RADIO_INPUT, StringHelper.convertBooleanBit(radioBit));
        
        try {
        	
        	// If the mailinglist entry is absent or not a dictionary, the first access throws and
        	// none of the five entries below are added.
        	PlistProperties mailingListProps = (PlistProperties) props.getProperty(K_MAILING_LIST);
        	
        	// custom_terms_required defaults to "1" when absent, while force_birthday defaults to
        	// "0".
        	radioBit = (String) mailingListProps.getProperty(K_CUSTOM_TERMS_REQUIRED, "1");
        	mailingListConfig.put(K_CUSTOM_TERMS_REQUIRED, StringHelper.convertBooleanBit(radioBit));
        	
       		radioBit = (String) mailingListProps.getProperty(K_FORCE_BIRTHDAY, "0");
        	mailingListConfig.put(K_FORCE_BIRTHDAY, StringHelper.convertBooleanBit(radioBit));
            
            // Entries are added one by one, so a failure here, such as a non-string value, keeps
            // the earlier entries and skips the rest.
            String val = (String) mailingListProps.getProperty(K_CUSTOM_MESSAGE, "");
            mailingListConfig.put(K_CUSTOM_MESSAGE, val.trim());
            
            String val1 = (String) mailingListProps.getProperty(K_CUSTOM_TERMS, "");
            mailingListConfig.put(K_CUSTOM_TERMS, val1.trim());
            
            String val2 = (String) mailingListProps.getProperty(K_CUSTOM_FIELD_NAME, "");
            mailingListConfig.put(K_CUSTOM_FIELD_NAME, val2.trim());
            
        } catch (Exception e) {
            // swallow...
        }
        
        
        try {
            // If this cast or lookup fails, the outer catch leaves launcherData without allocated
            // arrays.
            PlistProperties launcherDict = (PlistProperties) props.getPropertyRecursive(K_LAUNCHER_DATA);
            launcherData.values = new String[LAUNCHER_KEYS.length];
            launcherData.keys = new String[LAUNCHER_KEYS.length];
            for (int k = 0; k < LAUNCHER_KEYS.length; k++) {

                try {
                    
                	// The key is stored before its value is read, so keys stays complete even when
                	// a value read fails and that value stays null.
                	launcherData.keys[k] =  LAUNCHER_KEYS[k];
                    
                    // Color entries are nested dictionaries; an empty or incomplete one makes
                    // getColor throw, and the value is left null.
                    if (LAUNCHER_KEYS[k].equals(FOOTER_RGBA) || LAUNCHER_KEYS[k].equals(GRID_BACK_RGBA)) {
                        PlistProperties pp = (PlistProperties) launcherDict.getPropertyRecursive(LAUNCHER_KEYS[k]);
                        launcherData.values[k] = getColor(pp);
                    }
                    else {
                        launcherData.values[k] = (String) launcherDict.getProperty(LAUNCHER_KEYS[k]); 
                    }
                    
                } catch (Exception e) {
                    // Swallow
                }
            }
        }
        catch (Exception e) {
            // Swallow
        }
        
        try {
            
            // An unchecked cast: a non-list value throws here and tabData stays empty; an element
            // that is not a dictionary only nulls that row's values.
            Vector<PlistProperties> tabs = (Vector<PlistProperties>) props.getPropertyRecursive(K_TAB_DATA);
            
            for (int i = 0; i < tabs.size(); i++) {
                DataRow data = new DataRow();
                data.keys = new String[TAB_KEYS.length];
                data.values = new String[TAB_KEYS.length];
                for (int k = 0; k < TAB_KEYS.length; k++) {
                    data.keys[k] = TAB_KEYS[k];
                    // A failure on one key nulls just that slot and moves on to the next key of
                    // the same tab.
                    try {
                    	if (TAB_KEYS[k].equals(TAB_ICON_TEXT_RGBA) || TAB_KEYS[k].equals(TAB_BUTTON_OVERLAY_RGBA) || TAB_KEYS[k].equals(TAB_ICON_SHADOW_RGBA)) {
                    		PlistProperties pp = (PlistProperties) tabs.get(i).getPropertyRecursive(TAB_KEYS[k]);
                    		data.values[k] = getColor(pp);
                    	}
                    	else {
                            data.values[k] = (String) tabs.get(i).getProperty(TAB_KEYS[k]); 
                    	}
                    }
                    catch (Exception e) {
                        data.values[k] = null;
                    }
                }
                tabData.add(data);
            }
        }
        catch (Exception e) {
            // Swallow
        }
        
    }
    

    /**
     * Returns the application's name
     * @return
     */
    public String getAppName() {
        return appName;
    }
    
    
    /**
     * Returns the application's id
     * @return
     */
    public String getAppId() {
        return appId;
    }
    
    
    /**
     * Returns the launcher configuration data
     * @return
     */
    public DataRow getLauncherData() {
        return launcherData;
    }
    
    
    /**
     * Returns a collection of data rows representing the data required for each tab
     * @return
     */
    public ArrayList<DataRow> getTabData() {
        return tabData;
    }
    
    
    /**
     * Determines if the caches should be cleared
     * @return
     */
    public boolean isClearCaches() {
    	return clearCaches;
    }
    
    
    /**
     * Determines if dynamic tabs are enabled
     * @return
     */
    public boolean isDynamicTabs() {
    	return useDynamicTabs;
    }
    
    
    /**
     * Returns the artist name
     * @return
     */
    public String getArtistName() {
    	return artistName;
    }
    
    
    public int getTier() {
    	return tier;
    }
    
    
    public String getRoadieLink() {
    	return roadieLink;
    }
    
    public Hashtable<String, String> getMailingListConfig() {
        return mailingListConfig;
    }
    
    
    /**
     * Returns all tabs that the application supports
     * @return
     */
    public String[] getAllSections() {
        // Entry i is the controller of tab i, so it lines up with getAllSectionsNames at the same
        // index.
        int size = tabData.size();
        String[] sections = new String[size];
        for (int i = 0; i < size; i++) {
            sections[i] = tabData.get(i).getValue(K_TAB_CONTROLLER);
        }
        return sections;
    }

    
    /**
     * Returns the names representing the tabs that the application supports
     * @return
     */
    public String[] getAllSectionsNames() {
        int size = tabData.size();
        String[] sections = new String[size];
        for (int i = 0; i < size; i++) {
            sections[i] = tabData.get(i).getValue(K_TAB_DISPLAY_NAME);
        }
        return sections;
    }
    
    
    /**
     * Returns a hash of the tab data where the key is the controller name and 
     * the value the display name
     * @return
     */
    public Hashtable<String, String> getAllSectionsHash() {
        // Hashtable rejects null keys and values, so a tab with no controller or no display name
        // makes put throw and is left out; a repeated controller name keeps the last tab's display
        // name.
        Hashtable<String, String> result = new Hashtable<String, String>();
        int size = tabData.size();
        for (int i = 0; i < size; i++) {
            try {
            	result.put(tabData.get(i).getValue(K_TAB_CONTROLLER), tabData.get(i).getValue(K_TAB_DISPLAY_NAME));
            } catch (Exception e) {
            	//Swallow
            }
        }
        return result;
    }
    
    
    /**
     * Gathers the color from the plist RGBA attributes 
     * @param pp
     * @return
     */
    private String getColor(PlistProperties pp) throws EmptyPlistException {
        
    	DataRow colors = new DataRow();
        
        // An empty dictionary is rejected up front; every caller catches this, so that color value
        // ends up null.
        if (pp.getKeys().size() == 0) {
            throw new EmptyPlistException();
        }
        
        colors.keys = new String[COLOR_KEYS.length];
        colors.values = new String[COLOR_KEYS.length];
        
        // Key and value are only stored together after a successful read, so a failed component
        // leaves both slots null.
        for (int i = 0; i < COLOR_KEYS.length; i++) {
            try {
                colors.values[i] = (String) pp.getProperty(COLOR_KEYS[i]);
                colors.keys[i] = COLOR_KEYS[i];
            }
            catch (Exception e) {
                // swallow
            }
        }

        // A missing or non-numeric component makes parseInt throw NumberFormatException, which the
        // calling loop catches, leaving that color null.
        int alpha = Integer.parseInt(colors.getValue(ALPHA));
        int red = Integer.parseInt(colors.getValue(RED));
        int green = Integer.parseInt(colors.getValue(GREEN));
        int blue = Integer.parseInt(colors.getValue(BLUE));
        
        // GraphicsHelper.RgbToInt takes the components in alpha, red, green, blue order; the int
        // it returns is written out as a signed decimal string.
        Integer color = new Integer(GraphicsHelper.RgbToInt(alpha, red, green, blue));
        
        return color.toString();
    }
    
}

/*
 * Reads a theme property-list stream into one flat string table that holds hex colors for the UI
 * keys and the background image names that are present, plus a dynamic-theme flag. Every UI key
 * always gets an entry, with "#00000000" standing in when its color can't be read. getColor turns
 * an RGBA dictionary into a hex string through GraphicsHelper.RgbToHex unless all four components
 * are zero. getTheme returns the table itself.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.xml.sax.SAXException;

/**
 * Class that abstracts the theme plist configuration data.
 *
 */
public class ThemeConfigurationDataModel {
    
	public static final String TAG = ThemeConfigurationDataModel.class.getName();
	
	public static final String USE_DYNAMIC_THEME = "useDynamicTheme";
	
	public static final String RED = "red";
    public static final String GREEN = "green";
    public static final String BLUE = "blue";
    public static final String ALPHA = "alpha";
    /**
     * Components are looked up by name in getColor, so this order only sets array slots.
     */
    private static final String[] COLOR_KEYS = new String[]{ RED, GREEN, BLUE, ALPHA };
    
    public static final String K_NAVIGATION_BAR_COLOR = "kNavigationBarColor";
    public static final String K_NAVIGATION_ITEM_TITLE_COLOR = "kNavigationItemTitleColor";
    public static final String K_MORE_TABLE_SEPARATOR_COLOR = "kMoreTableSeparatorColor";
    public static final String K_TABLE_BACKGROUND_COLOR = "kTableBackgroundColor";
    public static final String K_MUSIC_TABLE_ODD_COLOR = "kMusicTableOddColor";
    public static final String K_MUSIC_TABLE_EVEN_COLOR = "kMusicTableEvenColor";
    public static final String K_MUSIC_TABLE_SEPARATOR_COLOR = "kMusicTableSeparatorColor";
    public static final String K_GLOBAL_TEXT_COLOR = "kGlobalTextColor";
    public static final String K_ALT_TEXT_COLOR = "kAltTextColor";
    public static final String K_DARK_BACKGROUND_COLOR = "kDarkBackgroundColor";
    public static final String K_HIGHLIGHT_COLOR = "kHighlightColor";
    public static final String K_LIGHT_BACKGROUND_COLOR = "kLightBackgroundColor";
    public static final String K_TAB_BACKGROUND_COLOR = "kTabBackgroundColor";
    
    /**
     * Every key listed here ends up in configs, either as a color or as the default.
     */
    private static final String[] UI_KEYS =
    	new String[]{K_NAVIGATION_BAR_COLOR, K_NAVIGATION_ITEM_TITLE_COLOR, K_MORE_TABLE_SEPARATOR_COLOR, 
    		K_TABLE_BACKGROUND_COLOR, K_MUSIC_TABLE_ODD_COLOR, K_MUSIC_TABLE_EVEN_COLOR, 
    		K_MUSIC_TABLE_SEPARATOR_COLOR, K_GLOBAL_TEXT_COLOR, K_ALT_TEXT_COLOR, 
    		K_DARK_BACKGROUND_COLOR, K_HIGHLIGHT_COLOR, K_LIGHT_BACKGROUND_COLOR, K_TAB_BACKGROUND_COLOR};
	
    public static final String BACKGROUND_IMAGES = "backgroundImages";
	public static final String LAUNCHER_BACKGROUND = "launcher_bg";
	public static final String VIDEOS_BACKGROUND = "videos_bg";
	public static final String CATEGORIES_BACKGROUND = "categories_bg";
	public static final String MAILINGLIST_BACKGROUND = "mailinglist_bg";
	public static final String MUSIC_BACKGROUND = "music_bg";
	public static final String NEWS_BACKGROUND = "news_bg";
	public static final String EVENTS_BACKGROUND = "events_bg";
	public static final String WALL_BACKGROUND = "wall_bg";
	public static final String MORE_BACKGROUND = "more_bg";
	public static final String MENUS_BACKGROUND = "menus_bg";
	public static final String LOCATIONS_BACKGROUND = "locations_bg";
	public static final String GRID_BACKGROUND = "grid_bg";
	public static final String COMMENTS_BACKGROUND = "comments_bg";
	public static final String TOPUSER_BACKGROUND = "topuser_bg";
	public static final String FAVORITES_BACKGROUND = "favorites_bg";
	public static final String TIPCALC_BACKGROUND = "tipcalc_bg";
	    
	/**
	 * Only names whose value is present and non-null are added, so lookups for the others return
	 * null from getTheme.
	 */
	private static final String[] BACKGROUNDS = new String[]{ LAUNCHER_BACKGROUND, VIDEOS_BACKGROUND, 
		CATEGORIES_BACKGROUND, MAILINGLIST_BACKGROUND, MUSIC_BACKGROUND, NEWS_BACKGROUND, 
		EVENTS_BACKGROUND, WALL_BACKGROUND, MORE_BACKGROUND, MENUS_BACKGROUND, 
		LOCATIONS_BACKGROUND, GRID_BACKGROUND, COMMENTS_BACKGROUND, TOPUSER_BACKGROUND,
		FAVORITES_BACKGROUND, TIPCALC_BACKGROUND};
	
	public static final String HEADER_IMAGE = "headerImage";
    
	// Dynamic theme flag
	private boolean useDynamicTheme = false;
	
	/**
	 * Colors and background image names share this table, keyed by the constants above.
	 */
	private Hashtable<String, String> configs = new Hashtable<String, String>();
	
	public ThemeConfigurationDataModel(Context ctx, final InputStream stream) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
        
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(stream); 
		
		try {
			// Only the exact string "1" enables the dynamic theme; a missing or non-string value
			// leaves it false.
			String bit = (String) props.getProperty(USE_DYNAMIC_THEME);
			if (bit.equals("1")) {
				this.useDynamicTheme = true;
			}
		} catch (Exception e) {
			// swallow assume false
		}
		
		// Any failure, including an empty dictionary or a component that is not a number, falls
		// back to "#00000000", so a getTheme lookup for a UI key never returns null.
		for (int i = 0; i < UI_KEYS.length; i++) {
			try {
				PlistProperties pp = (PlistProperties) props.getProperty(UI_KEYS[i]);
				configs.put(UI_KEYS[i], getColor(pp));
			} catch (Exception e) {
				configs.put(UI_KEYS[i], "#00000000");
			}
		}
		
		// Defaults to an empty dictionary, so the loop runs even when backgroundImages is absent.
		PlistProperties bgs = (PlistProperties) props.getProperty(BACKGROUND_IMAGES, new PlistProperties());
		for (int k = 0; k < BACKGROUNDS.length; k++) {
			
			try {
				// The null check matters because Hashtable.put rejects null values.
				if (bgs.getProperty(BACKGROUNDS[k]) != null) {
					configs.put(BACKGROUNDS[k], (String) bgs.getProperty(BACKGROUNDS[k]));
				}
			} catch (PlistReaderException e) {
				continue;
			}
		}
	}
	
	/**
	 * Determines if the dynamic theme is enabled
	 * @return
	 */
	public boolean isDynamicTheme() {
		return useDynamicTheme;
	}
	
	/**
	 * Returns the theme configuration object
	 * @return
	 */
	public Hashtable<String, String> getTheme() {
		return configs;
	}

	/**
     * Gathers the color from the plist RGBA attributes 
     * @param pp
     * @return
     */
    private String getColor(PlistProperties pp) throws EmptyPlistException {
        
    	DataRow colors = new DataRow();
        
        // Thrown for an empty dictionary and caught by the constructor, which stores the default
        // color.
        if (pp.getKeys().size() == 0) {
            throw new EmptyPlistException();
        }
        
        colors.keys = new String[COLOR_KEYS.length];
        colors.values = new String[COLOR_KEYS.length];
        
        for (int i = 0; i < COLOR_KEYS.length; i++) {
            try {
                colors.values[i] = (String) pp.getProperty(COLOR_KEYS[i]);
                colors.keys[i] = COLOR_KEYS[i];
            }
            catch (Exception e) {
                // swallow
            }
        }
        
        // All four components at 0 skip RgbToHex and return this default, the same string used for
        // unreadable colors.
        String hex = "#00000000";
        // A missing or non-numeric component throws NumberFormatException, which the constructor
        // turns into the default color.
        int alpha = Integer.parseInt(colors.getValue(ALPHA));
        int red = Integer.parseInt(colors.getValue(RED));
        int green = Integer.parseInt(colors.getValue(GREEN));
        int blue = Integer.parseInt(colors.getValue(BLUE));
        
        if (alpha != 0 || red != 0 || green != 0 || blue != 0) {
        	hex = GraphicsHelper.RgbToHex(alpha, red, green, blue);
        }
        
        return hex;
    }
    
}

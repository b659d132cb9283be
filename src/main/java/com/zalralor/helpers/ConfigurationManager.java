/*
 * Process-wide configuration for the app. A lazily created singleton reads the bundled plist
 * asset, and any local dynamic tab or theme file, to fill the tab sections, theme colors and
 * background references. It also loads endpoint path fragments from string resources. Callers ask
 * it for full request URLs, which the getters build by joining baseUrl, a fragment, bandId and
 * call arguments with slashes. Two index-matched arrays translate the controller names found in
 * the tab config into Android activity keys. The constructor runs in a fixed order: the section
 * maps are built, then tabs and theme are read, then the URL fragments.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.zalralor.DrakeApp.R;
import com.zalralor.models.DataRow;
import com.zalralor.models.EmptyPlistException;
import com.zalralor.models.TabsConfigurationDataModel;
import com.zalralor.models.ThemeConfigurationDataModel;
import com.zalralor.xml.PlistReaderException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.xml.sax.SAXException;

public class ConfigurationManager {
	
	public static final String TAG = ConfigurationManager.class.getName();
	
	/**
	 * Fixed absolute links kept as constants; unlike the endpoint fragments loaded in the
	 * constructor, they are never joined to baseUrl.
	 */
	public static final String MOZES_TOS_LINK = "http://www.mozes.com/go/tos";
	public static final String MORO_PRIVACY_LINK = "http://appmaker.example/home/privacy";
	
	/**
	 * Names of the local tab and theme config files in the app's private files directory.
	 * configureSections and configureTheme create each file empty if it is absent, then open it by
	 * this same name with openFileInput.
	 */
	public final static String DYNAMIC_TABS_CONFIG_FILENAME = "dynamic_tab_config";
	/**
	 * Service paths for the same two configs; getDynamicTabsUrl and getDynamicThemeUrl build them
	 * as baseUrl, this path, a slash and bandId rather than reading a string resource.
	 */
	public final static String DYNAMIC_TABS_CONFIG_URL = "/services/builder/tabs";
	public final static String DYNAMIC_THEME_CONFIG_FILENAME = "dynamic_theme_config";
	public final static String DYNAMIC_THEME_CONFIG_URL = "/services/builder/theme";
	/**
	 * Separator placed between every URL part by the getters, so a fragment resource should not
	 * end with its own slash or the URL gets a double one.
	 */
	public final static String DS = "/";
	
	// table view navigation strings
	public final static String EDIT = "EDIT";
	public final static String SAVE = "SAVE";
	public final static String DONE = "DONE";
	
	/**
	 * Joined to a section key with an underscore, this gives the category-list key, e.g.
	 * Categories_Music. ANDROID_ACTIVITIES and isMusicSection build their keys this way, so both
	 * must agree on the separator.
	 */
	public final static String CATEGORIES = "Categories";
	public final static String ITEM_INFO = "Info";
	/**
	 * Same text as ZERO, which getMusicUrl and getNewsUrl compare against to decide that no
	 * category segment is wanted.
	 */
	public final static String ROOT_CATEGORY_ID = "0";
	public final static int PHOTOS_GRID_COL = 3;
	public final static int PHOTOS_GRID_COL_HOR = 5;
	
	
	public final static String GEO_LOCATIONS = "GeoLocations";
	public final static String USTREAM_PROTOCOL = "ustream://tv.ustream.player";
	
	/**
	 * Android-side section keys. Many of them are values in ANDROID_ACTIVITIES, so changing one of
	 * these strings changes what a configured tab controller resolves to.
	 */
	public final static String HOME = "Home";
	public final static String BAND = "Band";
	public final static String ACCOUNTS = "User Accounts";
	public final static String PHOTOS = "Photos";
	public final static String PHOTOS_PREVIEW = "PhotosGallery";
	public final static String MUSIC = "Music";
	public final static String MUSIC_PREVIEW = "MusicPreview";
	public final static String NEWS = "News";
	public final static String NEWS_PREVIEW = "NewsPreview";
	public final static String TWITTER = "Twitter";
	public final static String TWITTER_PREVIEW = "TwitterPreview";
	public final static String TOUR = "Tour";
	public final static String TOUR_PREVIEW = "TourPreview";
	public final static String TOUR_GOING_USERS = "TourGoingUsers";
	public final static String TOUR_GOING = "Going";
	public final static String TOUR_INFO = "Info";
	public final static String TOUR_PHOTOS = "Show Photos";
	public final static String VIDEOS = "Videos";
	public final static String VIDEOS_PREVIEW = "VideosPreview";
	public final static String DISCOGRAPHY = "Discography";
	public final static String DISCOGRAPHY_PREVIEW = "DiscographyPreview";
	public final static String SESSIONS = "Sessions";
	/**
	 * Holds the same text as TOUR_PREVIEW, so code keyed by either constant reaches the same
	 * entry; mapSections also sends session details to TOUR_PREVIEW.
	 */
	public final static String SESSIONS_PREVIEW = "TourPreview";	
	public final static String SPEAKERS = "Speakers";
	public final static String ITEMS = "Items";
	public final static String ITEMS_PREVIEW = "ItemsPreview";	
	public final static String DIRECTORY = "Directory";
	public final static String EXTRAS = "Extras";
	public final static String EXTRAS_CHILDREN_LIST = "ExtrasChildrenList";
	public final static String FACEBOOK = "Facebook";
	public final static String MAILING_LIST = "Mailing List";
	public final static String STORE = "Store";
	public final static String FAN_WALL = "Fan Wall";
	public final static String BIOGRAPHY = "Biography";
	public final static String ATTENDEES = "AttendeesCacheProxy";
	public final static String MESSAGES = "Messages";
	public final static String FRIENDS = "Friends";
	public final static String FRIENDS_EXTERNAL = "FriendsExternal";
	public final static String LINKS = "Links";
	public final static String UPDATES = "Updates";
	public final static String ABOUT = "About";
	public final static String MORE = "More";
	public final static String BROWSER_INTENT = "BrowserIntent";
	
	/**
	 * Menu section keys. The three MENUS_ACTION values below are the action segment for
	 * getMenusUrl, which appends a section id only for section and itemDetail.
	 */
	public final static String MENUS = "Menus";
	public final static String MENUS_ITEM = "MenusSectionList";
	public final static String MENUS_ITEM_PREVIEW = "MenusItemPreview";
	public final static String MENUS_ACTION_LIST = "index";
	public final static String MENUS_ACTION_SECTION = "section";
	public final static String MENUS_ACTION_ITEM = "itemDetail";
	public final static String LOCATIONS = "Locations";
	public final static String LOCATIONS_PREVIEW = "LocationsPreview";
	public final static String VENUES = "Venues";
	public final static String TOP_USERS = "TopUsers";
	public final static String TOP_USERS_PREVIEW = "TopUserPreview";
	public final static String USER_PROFILE = "UserProfile";
	public final static String USER_ACCOUNT = "UserAccount";
	public final static String FAVORITES = "Favorites";
	public final static String USTREAM = "Ustream";
	public final static String PLAY_LIST = "Play List";
	public final static String PLAYLIST = "Playlist";
	public final static String TIP_CALC = "TipCalculator";
	public final static String QR_LAUNCH = "QRLaunch";
	
	/**
	 * Controller names as they appear in the tab config's kTabController values. initTabs
	 * translates them through iphoneToAndroidSectionMap, and the constructor keys activity_icons
	 * by them.
	 */
	public static final String CTRL_HOME = "BandViewController";
	public static final String CTRL_PHOTOS = "PhotosViewController";
	public static final String CTRL_NEWS = "NewsViewController";
	public static final String CTRL_MUSIC = "MusicViewController";
	public static final String CTRL_TOUR = "TourBusViewController";
	public static final String CTRL_VIDEOS = "VideosViewController";
	public static final String CTRL_MAILINGLIST = "FeedbackViewController";
	public static final String CTRL_STORE = "StoreViewController";
	public static final String CTRL_FANWALL = "FanWallViewController";
	public static final String CTRL_BIO = "BioViewController";
	public static final String CTRL_DISCOGRAPHY = "DiscViewController";
	public static final String CTRL_USER_ACCOUNT = "MRUserViewController";
	public static final String CTRL_ABOUT = "AboutViewController";
	public static final String CTRL_LINKS = "ProfileViewController";
	/**
	 * Just the text More, mapped to the activity key More; initTabs fetches that key to fill the
	 * fifth tab slot when there are more than five tabs.
	 */
	public static final String CTRL_MORE = "More";
	public static final String CTRL_ATTENDEES = "AttendeesViewController";
	public static final String CTRL_ITEMS = "ItemsViewController";
	public static final String CTRL_SESSIONS = "SessionsViewController";
	public static final String CTRL_PLAYLISTS = "PlaylistsViewController";
	public static final String CTRL_SPEAKERS = "SpeakersViewController";
	public static final String CTRL_DIRECTORY = "DirectoryViewController";
	public static final String CTRL_USTREAM = "UstreamViewController";
	public static final String CTRL_EXTRAS = "ExtrasViewController";
	public static final String CTRL_TOP_USERS = "TopUsersViewController";
	public static final String CTRL_FAVORITES = "FavoritesViewController";
	public static final String CTRL_LOCATIONS = "LocationsViewController";
	public static final String CTRL_MENUS = "MenusViewController";
	public static final String CTRL_FRIENDS = "FriendsViewController";
	public static final String CTRL_FRIENDS_EXTERNAL = "FriendsExternalViewController";
	public static final String CTRL_QR_LAUNCH = "QRCodeViewController";
	public static final String CTRL_TIP_CALC = "TipCalcViewController";
	public static final String CTRL_MR_WEB_CONTROLLER = "MRWebController";
	
	/**
	 * Category-list controller names, paired by position with the Categories_-prefixed keys at the
	 * end of ANDROID_ACTIVITIES.
	 */
	public static final String CTRL_CAT_HOME = "BandCategoriesViewController";	
	public static final String CTRL_CAT_PHOTOS = "PhotosCategoriesViewController";
	public static final String CTRL_CAT_NEWS = "NewsCategoriesViewController";
	public static final String CTRL_CAT_MUSIC = "MusicCategoriesViewController";
	public static final String CTRL_CAT_TOUR = "ShowsCategoriesViewController";
	public static final String CTRL_CAT_VIDEOS = "VideosCategoriesViewController";	
	public static final String CTRL_CAT_MAILINGLIST = "FeedbackCategoriesViewController";	
	public static final String CTRL_CAT_STORE = "StoreCategoriesViewController";
	public static final String CTRL_CAT_FANWALL = "FanWallCategoriesViewController";	
	public static final String CTRL_CAT_BIO = "BioCategoriesViewController";	
	public static final String CTRL_CAT_DISCOGRAPHY = "DiscCategoriesViewController";
	public static final String CTRL_CAT_USER_ACCOUNT = "AccountCategoriesViewController";
	public static final String CTRL_CAT_ABOUT = "AboutCategoriesViewController";
	public static final String CTRL_CAT_LINKS = "ProfileCategoriesViewController";
	public static final String CTRL_CAT_ATTENDEES = "AttendeesCategoriesViewController";
	public static final String CTRL_CAT_ITEMS = "ItemsCategoriesViewController";
	public static final String CTRL_CAT_SESSIONS = "SessionsCategoriesViewController";
	public static final String CTRL_CAT_PLAYLISTS = "PlaylistsCategoriesViewController";
	public static final String CTRL_CAT_SPEAKERS = "SpeakersCategoriesViewController";
	public static final String CTRL_CAT_DIRECTORY = "DirectoryCategoriesViewController";
	public static final String CTRL_CAT_USTREAM = "UstreamCategoriesViewController";
	public static final String CTRL_CAT_EXTRAS = "ExtrasCategoriesViewController";
	public static final String CTRL_CAT_TOPUSERS = "TopUsersCategoriesViewController";
	public static final String CTRL_CAT_FAVORITES = "FavoritesCategoriesViewController";
	public static final String CTRL_CAT_LOCATIONS = "LocationsCategoriesViewController";
	public static final String CTRL_CAT_MENUS = "MenusCategoriesViewController";
	
	/**
	 * Detail controllers are not part of the paired arrays; mapSections maps them separately into
	 * detailControllersToAndroidMap.
	 */
	public static final String CTRL_DETAIL_NEWS = "NewsDetailViewController";
	public static final String CTRL_DETAIL_VIDEO = "VideoDetailViewController";
	public static final String CTRL_DETAIL_ITEM = "ItemDetailViewController";
	public static final String CTRL_DETAIL_LOCATIONS = "LocationsDetailViewController";
	public static final String CTRL_DETAIL_DISC = "DiscDetailViewController";
	public static final String CTRL_DETAIL_TOUR = "TourBusDetailViewController";
	public static final String CTRL_DETAIL_MUSIC = "MusicDetailViewController";
	public static final String CTRL_DETAIL_PHOTO = "PhotoViewController";
	public static final String CTRL_DETAIL_SESSION = "SessionsDetailViewController";
	public static final String CTRL_DETAIL_SPEAKERS = "SpeakersDetailViewController";
	public static final String CTRL_DETAIL_MENUS = "MenusDetailViewController";
	public static final String CTRL_DETAIL_DIRECTORY = "DirectoryDetailViewController";	
	public static final String CTRL_DETAIL_TOPUSER = "TopUserDetailViewController";
	public static final String CTRL_DETAIL_TWITTER = "TwitterDetailViewController";
	public static final String CTRL_DETAIL_REVIEWS = "ReviewsDetailViewController";	
	
	// the two arrays below are matched by position
	public static final String IPHONE_CONTROLLERS[] = new String[] {
		CTRL_HOME, CTRL_PHOTOS, CTRL_NEWS, CTRL_MUSIC, CTRL_TOUR, CTRL_VIDEOS,
		CTRL_MAILINGLIST, CTRL_STORE, CTRL_FANWALL, CTRL_BIO, CTRL_DISCOGRAPHY,
		CTRL_USER_ACCOUNT, CTRL_ABOUT, CTRL_LINKS, CTRL_MORE, CTRL_ATTENDEES, CTRL_ITEMS,
		CTRL_SESSIONS, CTRL_PLAYLISTS, CTRL_SPEAKERS, CTRL_DIRECTORY, CTRL_USTREAM, CTRL_EXTRAS,
		CTRL_TOP_USERS, CTRL_FAVORITES, CTRL_LOCATIONS, CTRL_MENUS, CTRL_FRIENDS, CTRL_FRIENDS_EXTERNAL,
		CTRL_QR_LAUNCH,CTRL_TIP_CALC,CTRL_MR_WEB_CONTROLLER,
		
		CTRL_CAT_HOME, CTRL_CAT_PHOTOS, CTRL_CAT_NEWS, CTRL_CAT_MUSIC, CTRL_CAT_TOUR, CTRL_CAT_VIDEOS, 
		CTRL_CAT_MAILINGLIST, CTRL_CAT_STORE, CTRL_CAT_FANWALL, CTRL_CAT_BIO, CTRL_CAT_DISCOGRAPHY, 
		CTRL_CAT_LINKS, CTRL_CAT_ABOUT, CTRL_CAT_ATTENDEES, CTRL_CAT_ITEMS, CTRL_CAT_SESSIONS,
		CTRL_CAT_PLAYLISTS, CTRL_CAT_SPEAKERS, CTRL_CAT_DIRECTORY, CTRL_CAT_USTREAM, CTRL_CAT_EXTRAS,
		CTRL_CAT_TOPUSERS, CTRL_CAT_FAVORITES, CTRL_CAT_LOCATIONS, CTRL_CAT_MENUS
		
	};
	/**
	 * Paired by index with IPHONE_CONTROLLERS: each holds 32 section entries followed by 25
	 * category entries, 57 in all. Entry 0 maps BandViewController to Home, and entry 35 maps
	 * MusicCategoriesViewController to Categories_Music. mapSections walks
	 * IPHONE_CONTROLLERS.length, so an entry added to one array without one at the same position
	 * in the other shifts every later pairing.
	 */
	public static final String ANDROID_ACTIVITIES[] = new String[] {
		HOME, PHOTOS,NEWS, MUSIC, TOUR, VIDEOS,				//5
		MAILING_LIST, STORE, FAN_WALL, BIOGRAPHY, DISCOGRAPHY,	//10
		USER_ACCOUNT, ABOUT, LINKS, MORE, ATTENDEES,			//15
		ITEMS, SESSIONS,PLAYLIST, SPEAKERS, DIRECTORY,				//20
		USTREAM, EXTRAS_CHILDREN_LIST, TOP_USERS, FAVORITES, LOCATIONS,//25
		MENUS, FRIENDS, FRIENDS_EXTERNAL, QR_LAUNCH,TIP_CALC,BROWSER_INTENT,//31
		
		CATEGORIES+"_"+HOME, CATEGORIES+"_"+PHOTOS, CATEGORIES+"_"+NEWS, CATEGORIES+"_"+MUSIC, CATEGORIES+"_"+TOUR, CATEGORIES+"_"+VIDEOS,	//37
		CATEGORIES+"_"+MAILING_LIST, CATEGORIES+"_"+STORE, CATEGORIES+"_"+FAN_WALL, CATEGORIES+"_"+BIOGRAPHY, CATEGORIES+"_"+DISCOGRAPHY,
		CATEGORIES+"_"+LINKS, CATEGORIES+"_"+ABOUT, CATEGORIES+"_"+ATTENDEES, CATEGORIES+"_"+ITEMS, CATEGORIES+"_"+SESSIONS,
		CATEGORIES+"_"+PLAYLIST, CATEGORIES+"_"+SPEAKERS, CATEGORIES+"_"+DIRECTORY, CATEGORIES+"_"+USTREAM, CATEGORIES+"_"+EXTRAS_CHILDREN_LIST,
		CATEGORIES+"_"+TOP_USERS, CATEGORIES+"_"+FAVORITES, CATEGORIES+"_"+LOCATIONS, CATEGORIES+"_"+MENUS
	};
	
	public final static String LYRICS = "lyrics";
	public final static String NOTES = "notes";
	public final static String COMMENTS = "comments";	
		
	/**
	 * Action segments for getFavoritesUrl; only remove gets an item id appended after deviceId.
	 */
	public static final String FAVORITE_ACTION_LIST = "index";
	public static final String FAVORITE_ACTION_ADD = "add";
	public static final String FAVORITE_ACTION_DELETE = "remove";
	
	/**
	 * Fixed header color in #AARRGGBB form with full alpha, parsed by getHeaderColor instead of
	 * being read from the theme.
	 */
	public static final String HEADER_COLOR = "#FFF5F5F5";
	
	/**
	 * The text 0, used as the default category by getMusicUrl(device_id) and as the no-filter
	 * category value in the URL getters.
	 */
	public static final String ZERO = "0";
	public final static int NUM_ROWS_PER_PAGE = 30;
	
	public static final int IMAGE_ORIENTATION_0 = 0;
	public static final int IMAGE_ORIENTATION_90 = 90;
	public static final int IMAGE_ORIENTATION_180 = 180;
	public static final int IMAGE_ORIENTATION_270 = 270;
	
	public static final int ITEM_TYPE_DISCOGRAPHY = 0;
	public static final int ITEM_TYPE_BOOKS = 1;
	public static final int ITEM_TYPE_SPEAKERS = 5;
	public static final int ITEM_TYPE_DIRECTORY = 6;
	
	public static final int LOGIN_OPTION_TWITTER = 0;
	public static final int LOGIN_OPTION_FACEBOOK = 1;
	
	/**
	 * 12 hours in milliseconds: 12*60*60*1000 = 43,200,000, the same figure getPushServiceSchedule
	 * falls back to when no preference is stored.
	 */
	public static final int PUSH_SERVICE_DEFAULT_CHECK_INTERVAL = 43200000;
	
	/**
	 * Kept after construction for resource lookups, such as the player container colors read on
	 * each call.
	 */
	private Context context;
	/**
	 * Shared instance handed out by getConfig; destroy clears it so the next getConfig call builds
	 * and reads a new one.
	 */
	private static ConfigurationManager confMan;
	/**
	 * Preference store used to record connectivity at construction and later to read the
	 * music-at-startup flag and the push check interval.
	 */
	private PreferenceManager prefMan;
	
	/**
	 * When set, the local tab or theme file is still parsed but not applied, so the bundled
	 * defaults stay in effect.
	 */
	private boolean dynamicTabsOff = false;
	private boolean dynamicThemeOff = false;
	
	/**
	 * A value of 0, 1 or 2 makes getTier return it in place of the configured tier; the initial -1
	 * matches none of these, so no override happens.
	 */
	private int debugTier = -1;
	
	/**
	 * Static, so shared by every instance and filled again by each construction. destroy does not
	 * clear it, and a rebuilt instance rewrites the same pairs over the old ones.
	 */
	static public Hashtable<String,String> detailControllersToAndroidMap = new Hashtable<String,String>();
	/**
	 * Controller name to drawable id for tab icons. Not every controller has an entry
	 * (CTRL_FRIENDS and CTRL_CAT_TOPUSERS are absent), so a lookup can return null.
	 */
	static public Hashtable<String,Integer> activity_icons = new Hashtable<String,Integer>();
	
	
	/**
	 * Set only from the bundled asset in useDefaultSectionConfig, never from the local tab file;
	 * they stay null if that parse fails.
	 */
	private String appName;
	private String roadieLink;
	private String bandId;
	/**
	 * Copied from the tab config by initTabs; the value 2 is what keeps launcherData non-null.
	 */
	private int tier;
	
	/**
	 * Built once by mapSections from the paired arrays. initTabs translates tab controllers
	 * through the first map, and the second gives the reverse lookup from activity key to
	 * controller name.
	 */
	private Hashtable<String,String> iphoneToAndroidSectionMap = new Hashtable<String,String>();
	private Hashtable<String,String> androidToIPhoneSectionMap = new Hashtable<String,String>();
	
	/**
	 * Replaced wholesale by initTabs. The all* arrays and the hash come straight from the config
	 * model. sections and sectionNames are the visible tabs, and moreSections and moreSectionNames
	 * hold the overflow shown under More.
	 */
	private Hashtable<String, String> sectionsHash = new Hashtable<String, String>();
	private String[] allSections;
	private String[] allSectionNames;
	private String[] sections;
	private String[] sectionNames;
	private String[] moreSections;
	private String[] moreSectionNames;
	
	private ArrayList<String> moreSectionArrayList = new ArrayList<String>();
	
	/**
	 * Starts as an empty row, but initTabs sets it to null unless the tier is 2, so callers must
	 * handle null.
	 */
	private DataRow launcherData = new DataRow();
	private ArrayList<DataRow> tabData = new ArrayList<DataRow>();
	
	/**
	 * Filled from the comment_types resource array. commentTypesHash maps each type to itself, so
	 * it works as a membership test, and duplicate entries collapse into one key.
	 */
	private String[] commentTypes;
	private Hashtable<String,String> commentTypesHash = new Hashtable<String,String>();
	
	private Hashtable<String,String> loginTypesHash = new Hashtable<String,String>();
	/**
	 * Mailing-list settings replaced by initTabs from the config model. The is* accessors treat a
	 * missing key as false and accept only the exact text true.
	 */
	private Hashtable<String,String> mailingListConfig = new Hashtable<String, String>();
	
	private String extrasId;
	/**
	 * Prefix of nearly every URL built here. twitterUrl and grabMusicUrl are the exceptions: their
	 * getters use them without it.
	 */
	private String baseUrl;
	private String bandUrl;
	private String grabMusicUrl;
	private String musicDetailUrl;
	private String commentsUrl;
	private String commentsLoginTwitterUrl;
	private String commentsLoginTwitterResetUrl;
	private String foursquareVerifyUrl;
	private String foursquareResetUrl;
	private String commentsPostUrl;
	private String homePicturesUrl;
	private String newsUrl;
	/**
	 * The *Real fragments feed the category-aware overloads of the news, videos and photos
	 * getters; the plain fragments feed the shorter overloads.
	 */
	private String newsUrlReal;
	private String videosUrl;
	private String videosUrlReal;
	private String videosDetailUrl;
	private String musicUrl;
	private String photosUrl;
	private String photosUrlReal;
	private String discographyUrl;
	private String discographyDetailUrl;
	private String shareUrl;
	private String locationLoggerUrl;
	private String toursUrl;
	private String toursDetailUrl;
	private String toursGoingUsersUrl;
	private String postGoingUrl;
	private String socialAccountUrl;
	private String postShowPhotoUrl;
	private String showPhotosUrl;
	private String mailingListPostUrl;
	private String storeUrl;
	private String linksUrl;
	private String updatesUrl;
	private String twitterUrl;
	private String attendeesUrl;
	private String itemsUrl;
	private String itemsDetailUrl;
	private String itemLikeUrl;
	private String musicLikeUrl;
	private String extrasUrl;
	private String pushServiceUrl;
	private String playlistUrl;
	private String videoClickUrl;
	private String ustreamUrl;
	private String flagCommentUrl;
	private String categoriesUrl;
	private String searchUrl;
	private String newsDetailUrl;
	private String topUsersUrl;
	private String topUsersLookupUrl;
	private String favoritesUrl;
	private String appDownloadUrl;
	private String locationsUrl;
	private String locationsGeoUrl;
	private String locationsDetailUrl;
	private String menusUrl;
	private String userAccountUrl;
	private String userProfileUrl;
	private String userProfileUpdateUrl;
	private String userProfileSocialUrl;
	private String statusPostUrl;
	private String friendsFollowingListUrl;
	private String friendsFollowersListUrl;
	private String friendsBlockedListUrl;
	private String friendsFindUrl;
	private String friendsInviteUrl;
	private String friendsAddUrl;
	private String friendsBlockUrl;
	private String friendsUnblockUrl;
	private String friendsDeleteUrl;
	private String messagesGetUrl;
	private String messagesSentUrl;
	private String messagesPostUrl;
	private String checkinCheckinUrl;
	private String checkinLocationsUrl;
	
	/**
	 * Background references looked up by theme key in initTheme and returned unparsed by the
	 * get*BackgroundUrl methods; each is null when the theme lacks its key.
	 */
	private String launcherBackground;
	private String videosBackground;
	private String categoriesBackground;
	private String mailinglistBackground;
	private String musicBackground;
	private String newsBackground;
	private String eventsBackground;
	private String wallBackground;
	private String moreBackground;
	private String commentsBackground;
	private String menusBackground;
	private String locationsBackground;
	private String gridBackground; 
	private String tipcalcBackground;
	private String topuserBackground;
	private String favoritesBackground;
	
	/**
	 * Theme colors are stored as strings and parsed with Color.parseColor on each getter call, so
	 * a bad value throws only when that getter is used.
	 */
	private String playButtonOuterColor;
	private String playButtonInnerColor;
	private String playButtonCenterColor;
	private String listGroupColor;
	private String listGroupTextColor;
	private String listColorEven;
	private String listColorOdd;
	private String listTextTitleColor;
	private String listTextColorBody;
	private String listTextColorInfo;
	private String buttonTextColor;
	private String navigationTabColor;
	private String navigationTabTextColor;
	private String windowBackground;
	private String tabBackground;
	private String tabBackgroundInactive;
	private String listSeparatorColor;
	private String bubbleAddCommentColor;
	private String bubbleNumberOfCommentsColor;	
	private String buttonColor;
	
	/**
	 * Get singleton
	 */
	public static synchronized ConfigurationManager getConfig(Context c) {
		// Later calls return the existing instance and ignore c. synchronized keeps two threads
		// from both seeing null and building two instances.
		if(confMan ==null){
			confMan = new ConfigurationManager(c);
		}
		return confMan;
	}
	
	/**
	 * Get new instance
	 */
	public static synchronized ConfigurationManager getConfig(Context c, boolean isFresh) {
		// With isFresh the old reference is dropped first, so the asset, local files and resources
		// are read again into a new instance.
		if(isFresh) {
			destroy();
		}
		return getConfig(c);
	}
	
	/**
	 * Call to destroy singleton
	 */
	public static void destroy(){
		// Only clears the static reference. The static maps keep their entries, and callers still
		// holding the old instance go on using its state.
		if(confMan!=null){
			confMan=null;
		}
	}
	
	/**
	 * Linear scan of moreSections; it returns false when the array is empty, which is the case
	 * with five or fewer tabs. It needs initTabs to have run, because moreSections is only
	 * assigned there. A null section_name throws once there is an entry to compare.
	 */
	public boolean isSectionMore(String section_name){
		boolean match = false;
		for (int i=0;i<moreSections.length;i++){
			if(section_name.equals(moreSections[i])){
				match = true;
				break;
			}
		}
		return match;
	}
	
	public Hashtable<String,String> getCommentTypesHash(){
		return commentTypesHash;
	}
	public String getCommentType(String key){
		return commentTypesHash.get(key);
	}
	public String[] getCommentTypes() {return commentTypes;}
	
	public String getAppName() {return appName;}
	public String getRoadieLink() {return roadieLink;}
	public String getBandId() {return bandId;}
	
	public String getExtrasId() {return extrasId;}
	
	public String getBaseUrl() {return baseUrl;}
	
	public boolean isMusicAtStartUp(){
		return prefMan.getBooleanPreference("is_music_at_startup");
	}
	
	/**
	 * True when Music or Categories_Music is a visible tab or an overflow tab. Any exception, such
	 * as null arrays when no tab config was read or a null entry from an unmapped controller, is
	 * caught and yields false. That entry is compared before any later one, so a music tab after
	 * it is not seen.
	 */
	public boolean isMusicSection(){
		boolean flag = false;
		try{
			for(int i=0; i<sections.length; i++){
				if(sections[i].equals(MUSIC) || sections[i].equals(CATEGORIES+"_"+MUSIC)){
					flag = true;
					return true;
				}
			}
			
			for(int j=0; j<moreSections.length; j++){
				if (moreSections[j].equals(MUSIC) || moreSections[j].equals(CATEGORIES+"_"+MUSIC)){
					flag = true;
					return true;
				}
			}
		}catch (Exception e){
			flag = false;
		}
		return flag;
	}
	
	public String[] getSections() {return sections;}
	public String[] getMoreSections() {return moreSections;}
	
	public String[] getSectionNames() {return sectionNames;}
	public String[] getMoreSectionNames() {return moreSectionNames;}
	
	public String[] getAllSections(){ return allSections; }
	public String[] getAllSectionNames(){ return allSectionNames; }
	
	public Hashtable<String, String> getSectionsHash(){
		return sectionsHash;
	}
	public ArrayList<String> getMoreSectionsArrayList(){
		return moreSectionArrayList;
	}
	
	public Hashtable<String,String> getIPhoneToAndroidSectionMap(){ return iphoneToAndroidSectionMap; }
	public Hashtable<String,String> getAndroidToIPhoneSectionMap(){ return androidToIPhoneSectionMap; }
	
	public DataRow getLauncherData(){return launcherData;}
	public ArrayList<DataRow> getTabData(){return tabData;}
	
	/**
	 * appName doubles as the band name, so the result is baseUrl, then the download_link fragment,
	 * then a slash and appName.
	 */
	public String getAppDownloadUrl(){
		return baseUrl + appDownloadUrl + DS + getBandName();
	}
	
	/**
	 * A category other than null or 0 adds a final segment after the fixed 0 segment; otherwise
	 * the URL ends at that 0. The one-argument overload passes ZERO and so always gets the shorter
	 * form.
	 */
	public String getMusicUrl(String device_id, String category_id){
		if(category_id != null && !category_id.equals(ZERO)){
			return StringHelper.buildString(baseUrl, musicUrl, DS, bandId, DS, device_id, DS, "0", DS, category_id);
		}
		else{
			return StringHelper.buildString(baseUrl, musicUrl, DS, bandId, DS, device_id, DS, "0");
		}
	}
	public String getMusicUrl(String device_id){
		return getMusicUrl(device_id, ZERO);
	}
	/**
	 * Segment order is bandId, guid, device_id, the reverse of getNewsDetailUrl, which puts
	 * device_id before guid.
	 */
	public String getMusicDetailUrl(String device_id, String guid) { 
		return baseUrl+musicDetailUrl+DS+bandId+DS+guid+DS+device_id;
		}
	/**
	 * Ends in the literal plist segment after device_id, like several other list getters below.
	 */
	public String getBandUrl(String device_id){
		return baseUrl+bandUrl+DS+bandId+DS+device_id+DS+"plist";
	}
	public String getGrabMusicUrl(){
		return grabMusicUrl;
	}	
	/**
	 * pageNum doubles as a selector. -1, -2 and -3 become the literal segments location,
	 * photoslocation and photos. Any other value is written as its decimal digits, so 2 gives
	 * .../parentCMGuid/2/device_id. commentType is lower-cased and must be non-null.
	 */
	public String getCommentsUrl(String commentType, String itemGuid, String parentCMGuid, int pageNum, String device_id){
		String pageNumStr = ZERO;
		if(pageNum==-1) pageNumStr = "location";
		else if(pageNum==-2) pageNumStr = "photoslocation";
		else if(pageNum==-3) pageNumStr = "photos";
		else{
			try{ pageNumStr=(new Integer(pageNum)).toString(); }
			catch(Exception e){}
		}
		return baseUrl+commentsUrl+DS+bandId+DS+commentType.toLowerCase()+DS+itemGuid+DS+parentCMGuid+DS+pageNumStr+DS+device_id;
	}
	
	/**
	 * Login Types - simple hash list
	 */
	public Hashtable<String,String> getLoginTypesHash() {
		return loginTypesHash;
	}
	
	/**
	 * The screen name, token and uuid are appended in that order without encoding, so a slash
	 * inside any of them adds an extra path segment.
	 */
	public String getCommentsLoginTwitterUrl(String screen_name, String twitterOauth, String uuid) {
		return baseUrl+commentsLoginTwitterUrl+DS+screen_name+DS+twitterOauth+DS+uuid ;
	}

	public String getCommentsLoginResetTwitterUrl(String uuid) {
		return baseUrl+commentsLoginTwitterResetUrl+DS+uuid;
	}

	/**
	 * Same layout as the login URL above: nick_name, token and uuid appended unencoded after the
	 * fragment.
	 */
	public String getFoursquareVerifyUrl(String nick_name, String oauth_token, String uuid) {
		return baseUrl+foursquareVerifyUrl+DS+nick_name+DS+oauth_token+DS+uuid ;
	}

	public String getFoursquareResetUrl(String uuid) {
		return baseUrl+foursquareResetUrl+DS+uuid;
	}
	
	/**
	 * Uses literal slashes instead of DS, with the same result. commentType is lower-cased as in
	 * getCommentsUrl, but no page segment is added.
	 */
	public String getCommentsPostUrl(String commentType, String itemGuid, String parentCMGuid, String uuid){
		return baseUrl+commentsPostUrl+"/"+bandId+"/"+commentType.toLowerCase()+"/"+itemGuid+"/"+parentCMGuid+"/"+uuid;
	}
	
	public String getHomePicturesUrl(String device_id){
		return baseUrl+homePicturesUrl + DS +bandId+DS+device_id+DS+"plist";
	}
	
	/**
	 * Example: bandId 7, pageNum 2 and device d give baseUrl + newsUrl + /7/2/d; the page comes
	 * before the device here, unlike the category overload.
	 */
	public String getNewsUrl(String device_id, int pageNum){
		return baseUrl+newsUrl+DS+bandId+DS+pageNum+DS+device_id;
	}
	
	public String getNewsDetailUrl(String device_id, String guid){
		return baseUrl+newsDetailUrl+DS+bandId+DS+device_id +DS + guid ;
	}
	
	/**
	 * Only a non-null 0 leaves the category off, giving .../plist/pageNum. Any other value, null
	 * included, is appended after the page, and string concatenation writes null as the text null.
	 */
	public String getNewsUrl(String device_id, int pageNum, String category_id){
		if(category_id!=null && category_id.equals(ZERO))
			return baseUrl+newsUrlReal+DS+bandId+DS+device_id+DS+"plist/"+pageNum;
		else
			return baseUrl+newsUrlReal+DS+bandId+DS+device_id+DS+"plist/"+pageNum+DS+category_id;
	}
	
	/**
	 * Uses a literal slash rather than DS, with the same result.
	 */
	public String getVideosUrl(String device_id){
		return baseUrl+videosUrl+"/"+bandId+"/"+device_id;
	}
	
	/**
	 * Unlike the music and news getters, the category is always appended here, even when it is 0.
	 */
	public String getVideosUrl(String device_id, String category_id){
		return baseUrl+videosUrlReal+DS+bandId+DS+device_id+DS+"plist"+DS+category_id; 
	}
	
	public String getVideosDetailUrl(String device_id, String guid) { 
		return baseUrl+videosDetailUrl+DS+bandId+DS+guid+DS+device_id;
	}
	
	public String getPhotosUrl(String device_id){ 
		return baseUrl+photosUrl+DS+bandId+DS+device_id+DS+"plist"; 
	}

	public String getPhotosUrl(String device_id, String category_id){ 
		return baseUrl+photosUrlReal+DS+bandId+DS+device_id+DS+"plist"+DS+category_id; 
	}

	/**
	 * The fixed 1 sits before device_id. The category overload instead puts device_id, plist and
	 * the category after bandId, still using discographyUrl.
	 */
	public String getDiscographyUrl(String device_id){ 
		return baseUrl+discographyUrl + DS+bandId+DS+"1"+DS+device_id; 
	}
	
	public String getDiscographyUrl(String device_id, String category_id){
		return baseUrl+discographyUrl + DS + bandId + DS + device_id + DS + "plist" + DS +category_id;
	}

	public String getDiscographyDetailUrl(String device_id, String raphyId){ 
		return baseUrl+discographyDetailUrl+DS+bandId+DS+raphyId+DS+device_id; 
	}
	
	public String getShareUrl(String device_id){
		return baseUrl+shareUrl+DS+bandId+DS+device_id;
	}
	
	public String getBandName(){ return appName; }
	
	public String getLocationLoggerUrl(){
		return baseUrl+locationLoggerUrl;
	}
	
	/**
	 * The fixed 1 ends the URL. The category overload puts it after plist and before the category.
	 */
	public String getToursUrl(String device_id){
		return baseUrl+toursUrl+DS+bandId+DS+device_id+DS+"1";
	}

	public String getToursUrl(String device_id, String category_id){
		return baseUrl+toursUrl+DS+bandId+DS+device_id+DS+"plist"+DS+"1"+DS+category_id;
	}

	public String getToursDetailUrl(String device_id, String guid) { 
		return baseUrl+toursDetailUrl+DS+bandId+DS+guid+DS+device_id;
	}
	
	/**
	 * No device id here; the tour id follows bandId directly.
	 */
	public String getToursGoingUsers(String tour_id) {
		return baseUrl+toursGoingUsersUrl+DS+bandId+DS+tour_id;
	}
	
	/**
	 * No bandId: the URL is the fragment, device_id and tour_id only.
	 */
	public String getPostGoingUrl(String device_id, String tour_id) { 
		return baseUrl+postGoingUrl+DS+device_id+DS+tour_id;
		}
	
	/**
	 * Utils.isEmpty decides whether the type segment is added; when type is empty the URL ends at
	 * uuid.
	 */
	public String getSocialAccountUrl(String uuid, String type){
		if (!Utils.isEmpty(type))
			return baseUrl+socialAccountUrl+DS+uuid+DS+type;
		else
			return baseUrl+socialAccountUrl+DS+uuid;
	}
	
	public String getPostShowUrl(String showId, String phone_uuid){
		return baseUrl+postShowPhotoUrl+DS+getBandId()+DS+showId+DS+phone_uuid;
	}
	
	public String getShowPhotosUrl(String showId, String phone_uuid){
		return baseUrl+showPhotosUrl+DS+bandId+DS+showId+DS+phone_uuid;
	}
	
	public String getAttendeesUrl(){
		return baseUrl+attendeesUrl+DS+bandId;
	}

	/**
	 * A missing key reads as false, and only the exact text true reads as true, so TRUE or 1 read
	 * as false. The other boolean mailing-list accessors follow the same rule.
	 */
	public boolean isMaillingListGenreField(){
		if(mailingListConfig.get("kHasGenreList")!=null) return mailingListConfig.get("kHasGenreList").equals("true");
		else return false;
	}
	public boolean isMailingListRadioField(){
		if(mailingListConfig.get("kHasRadioInput")!=null) return mailingListConfig.get("kHasRadioInput").equals("true");
		else return false;
	}
	public boolean isMailingListMozes(){
		if(mailingListConfig.get("kHasMozes")!=null) return mailingListConfig.get("kHasMozes").equals("true");
		else return false;
	}
	/**
	 * Return the raw stored value, or null when the config had no such key.
	 */
	public String getMailingListCustomTerms(){
		return mailingListConfig.get("custom_terms");
	}
	public String getMailingListCustomMessage(){
		return mailingListConfig.get("custom_message");
	}
	public String getMailingListCustomField(){
		return mailingListConfig.get("custom_field_name");
	}
	public boolean isMailingListCustomTermsRequired(){
		if(mailingListConfig.get("custom_terms_required")!=null) return mailingListConfig.get("custom_terms_required").equals("true");
		else return false;
	}
	public boolean isMailingListForceBirthdayCheck(){
		if(mailingListConfig.get("force_birthday")!=null) return mailingListConfig.get("force_birthday").equals("true");
		else return false;
	}
	
	public String getMailingListPostUrl(String uuid){
		return baseUrl+mailingListPostUrl+DS+bandId+DS+uuid;
	}
	
	/**
	 * A null ctry_code throws inside the try, and the method then returns null. Otherwise the code
	 * is lower-cased, e.g. US gives baseUrl + /img/flags/png/us.png.
	 */
	public String getFlagUrl(String ctry_code){
		String flagUrl = null;
		try{
			flagUrl = baseUrl + "/img/flags/png/" + ctry_code.toLowerCase() + ".png";
		}catch(Exception e){
			//do nothing
		}
		return flagUrl;
	}
	
	public String getStoreUrl(String device_id){ return baseUrl+storeUrl+"/"+bandId+"/"+device_id; }
	public String getLinksUrl(String device_id){ return baseUrl+linksUrl+DS+bandId+DS+device_id+DS+"plist"; }
	public String getUpdatesUrl(String device_id){ return baseUrl+updatesUrl+DS+bandId+DS+device_id+DS+"1"; }
	/**
	 * Built from twitterUrl alone, without baseUrl, so that resource must hold a complete address.
	 */
	public String getTwitterAccountUrlByUsername(String user_name){ return twitterUrl+DS+user_name; }
	public String getItemsUrl(String userKey, int itemType){ return baseUrl+itemsUrl+DS+bandId+DS+userKey+DS+itemType; }
	public String getItemsUrl(String userKey, int itemType, String categoryId){ return baseUrl+itemsUrl+DS+bandId+DS+userKey+DS+itemType+DS+categoryId; }
	public String getItemsDetailUrl(String userKey, String itemGuid) { return baseUrl+itemsDetailUrl+DS+bandId+DS+itemGuid+DS+userKey; }
	public String getItemLikeUrl(String device_id, String plistLink){ return baseUrl+itemLikeUrl+DS+device_id+DS+plistLink; }
	public String getMusicLikeUrl(String device_id, String audio_id){ return baseUrl+musicLikeUrl+DS+device_id+DS+audio_id; }
	public String getExtrasUrl(String device_id, String extra_id){ return baseUrl+extrasUrl+DS+bandId+DS+device_id+DS+extra_id; }
	/**
	 * Segment order for this group is fragment, bandId and the device id, which most of the
	 * remaining one-line getters share.
	 */
	public String getPushServiceUrl(String device_id){	return baseUrl+pushServiceUrl+DS+bandId+DS+device_id; }
	public String getPlaylistUrl(String device_id){ return baseUrl+playlistUrl+DS+bandId+DS+device_id; }
	/**
	 * video_id comes before device_id here, unlike most getters where the device id follows
	 * bandId.
	 */
	public String getVideoClickUrl(String device_id, String video_id){ return baseUrl+videoClickUrl+DS+bandId+DS+video_id+DS+device_id; }
	public String getUstreamUrl(){ return baseUrl + ustreamUrl + DS + bandId; }
	public String getFlagCommentUrl(String id){ return baseUrl+flagCommentUrl+DS+bandId+DS+id; }
	/**
	 * Built from the constant paths rather than string resources, each ending in bandId.
	 */
	public String getDynamicTabsUrl(){ return baseUrl + DYNAMIC_TABS_CONFIG_URL + DS + bandId; }
	public String getDynamicThemeUrl(){ return baseUrl + DYNAMIC_THEME_CONFIG_URL + DS + bandId; }
	public String getCategoriesUrl(String controller){ return baseUrl+categoriesUrl+DS+bandId+DS+controller; }
	/**
	 * A null item becomes all. The search text is percent-encoded by Uri.encode, so a b becomes
	 * a%20b; no other segment is encoded.
	 */
	public String getSearchUrl(String string, String item){ return baseUrl+searchUrl+DS+bandId+DS+(item==null?"all":item)+DS+Uri.encode(string); }
	public String getTopUsersUrl(String device_id){ return baseUrl+topUsersUrl+DS+bandId+DS+device_id; }
	public String getTopUsersLookupUrl(String device_id){ return baseUrl+topUsersLookupUrl+DS+bandId+DS+device_id; }
	public String getUserAccountUrl(String device_id){ return baseUrl+userAccountUrl+DS+bandId+DS+device_id; }
	public String getUserProfileUrl(String guid, String device_id){ return baseUrl+userProfileUrl+DS+bandId+DS+guid+DS+device_id; }
	public String getUserProfileUpdateUrl(String device_id){ return baseUrl+userProfileUpdateUrl+DS+bandId+DS+device_id; }
	/**
	 * The boolean light is written as the text true or false, and device_id comes before bandId,
	 * unlike most getters.
	 */
	public String getUserProfileSocialUrl(String device_id, String userName, boolean light){ return baseUrl+userProfileSocialUrl+DS+device_id+DS+bandId+DS+userName+DS+light; }
	public String getStatusPostUrl(String deviceId){ return baseUrl+statusPostUrl+DS+bandId+DS+deviceId; }
	public String getFriendsFollowingListUrl(String deviceId){ return baseUrl+friendsFollowingListUrl+DS+bandId+DS+deviceId; }
	public String getFriendsFollowersListUrl(String deviceId){ return baseUrl+friendsFollowersListUrl+DS+bandId+DS+deviceId; }
	public String getFriendsBlockedListUrl(String deviceId){ return baseUrl+friendsBlockedListUrl+DS+bandId+DS+deviceId; }
	public String getFriendsFindUrl(String deviceId, String userName){ return baseUrl+friendsFindUrl+DS+bandId+DS+deviceId+DS+userName; }
	public String getFriendsInviteUrl(String deviceId, String userName){ return baseUrl+friendsInviteUrl+DS+bandId+DS+deviceId+DS+userName; }
	public String getFriendsAddUrl(String deviceId, String id){ return baseUrl+friendsAddUrl+DS+bandId+DS+deviceId+DS+id; }
	public String getFriendsBlockUrl(String deviceId, String id){ return baseUrl+friendsBlockUrl+DS+bandId+DS+deviceId+DS+id; }
	public String getFriendsUnblockUrl(String deviceId, String id){ return baseUrl+friendsUnblockUrl+DS+bandId+DS+deviceId+DS+id; }
	public String getFriendsDeleteUrl(String deviceId, String id){ return baseUrl+friendsDeleteUrl+DS+bandId+DS+deviceId+DS+id; }
	/**
	 * This overload stops at deviceId, the other one appends an id.
	 */
	public String getFriendsDeleteUrl(String deviceId){ return baseUrl+friendsDeleteUrl+DS+bandId+DS+deviceId; }
	public String getMessagesGetUrl(String deviceId, String threadId){ return baseUrl+messagesGetUrl+DS+bandId+DS+deviceId+DS+threadId; }
	public String getMessagesPostUrl(String deviceId, String id, String threadId){ return baseUrl+messagesPostUrl+DS+bandId+DS+deviceId+DS+id+DS+threadId; }
	public String getMessagesSentUrl(String deviceId, String page){ return baseUrl+messagesSentUrl+DS+bandId+DS+deviceId+DS+page; }
	public String getCheckinLocationsUrl(String deviceId, String type, String limit){ return baseUrl+checkinLocationsUrl+DS+bandId+DS+deviceId+DS+type+DS+limit; }
	public String getCheckinCheckinUrl(String deviceId, String type, String id){ return baseUrl+checkinCheckinUrl+DS+bandId+DS+deviceId+DS+type+DS+id; }
	
	/**
	 * id is appended only for the remove action and only when it is non-null; index and add always
	 * end at deviceId. action must be non-null.
	 */
	public String getFavoritesUrl(String action, String deviceId, String id){ 
		String ret = baseUrl+favoritesUrl+DS+action+DS+bandId+DS+deviceId; 
		if(action.equals(FAVORITE_ACTION_DELETE) && id!=null){
			ret += DS+id;
		}
		return ret;
	}
	/**
	 * Both coordinates must be non-null for them to be added; if either is null the URL stops at
	 * deviceId.
	 */
	public String getLocationsUrl(String deviceId, String latitude, String longitude){ 
		if(latitude!=null && longitude!=null) return baseUrl+locationsUrl+DS+bandId+DS+deviceId+DS+latitude+DS+longitude; 
		else return baseUrl+locationsUrl+DS+bandId+DS+deviceId;
	}
	/**
	 * address is appended as given, without encoding, so spaces or slashes in it reach the URL
	 * unchanged.
	 */
	public String getLocationsGeoUrl(String deviceId, String address){ 
		return baseUrl+locationsGeoUrl+DS+bandId+DS+deviceId+DS+address; 
	}
	public String getLocationsDetailUrl(String deviceId, String guid) { 
		return baseUrl+locationsDetailUrl+DS+bandId+DS+guid+DS+deviceId;
	}
	
	/**
	 * sectionId is appended only for the section and itemDetail actions; the index action never
	 * gets it, even when one is passed.
	 */
	public String getMenusUrl(String action, String sectionId){ 
		String ret = baseUrl+menusUrl+DS+action+DS+bandId; 
		if( (action.equals(MENUS_ACTION_SECTION) || 
				action.equals(MENUS_ACTION_ITEM)) && 
				sectionId!=null
		){
			ret += DS+sectionId;
		}
		return ret;
	}
	
	/**
	 * The default is 12*60*60*1000 = 43,200,000 ms, 12 hours. A stored push_service_check_interval
	 * overrides it: the value is cast to String and parsed, so a non-numeric string throws
	 * NumberFormatException and a non-String value throws ClassCastException.
	 */
	public int getPushServiceSchedule(){
		int res = 12*60*60*1000;
		Map<String, ?> prefs = prefMan.getGeneralPreferences();
		if(prefs.containsKey("push_service_check_interval")){
			String str = (String) prefs.get("push_service_check_interval");
			res = Integer.parseInt(str); 
		}
		return res;
	}
	
	/**
	 * The String variants return the raw theme text for callers that need it unparsed. The int
	 * variants throw IllegalArgumentException from Color.parseColor on an unknown color format.
	 */
	public int getListColorEven() { return Color.parseColor(listColorEven); }
	public String getListColorEvenString(){ return listColorEven; }
	public int getListColorOdd() { return Color.parseColor(listColorOdd); }
	public String getListColorOddString(){ return listColorOdd; }
	public int getListColorTextTitle() { return Color.parseColor(listTextTitleColor); }
	public int getListColorTextBody() { return Color.parseColor(listTextColorBody); }
	public String getListcolorTextBodyString(){ return listTextColorBody; }
	public int getListColorTextInfo() { return Color.parseColor(listTextColorInfo); }
	public int getButtonColor() { return Color.parseColor(buttonColor); }
	public int getBubbleAddCommentColor() {	return Color.parseColor(bubbleAddCommentColor);}
	public int getBubbleNumberOfCommentsColor() {return Color.parseColor(bubbleNumberOfCommentsColor);}
	public int getButtonTextColor() { return Color.parseColor(buttonTextColor); }
	public int getNavigationTabColor() { return Color.parseColor(navigationTabColor); }
	public int getNavigationTabTextColor() { return Color.parseColor(navigationTabTextColor); }
	public int getPlayButtonOuterColor() { return Color.parseColor(playButtonOuterColor); }
	public int getPlayButtonInnerColor() { return Color.parseColor(playButtonInnerColor); }
	public int getPlayButtonCenterColor() { return Color.parseColor(playButtonCenterColor); }
	public int getListGroupColor() { return Color.parseColor(listGroupColor); }
	public int getListGroupTextColor() { return Color.parseColor(listGroupTextColor); }
	public int getWindowBackground() { return Color.parseColor(windowBackground); }
	/**
	 * These two read the strings as adjusted by makeColorCorrection, not as they came from the
	 * theme.
	 */
	public int getTabBackground() { return Color.parseColor(tabBackground); }
	public int getTabBackgroundIntactive() { return Color.parseColor(tabBackgroundInactive); }
	
	public String getLauncherBackgroundUrl() {return launcherBackground;}
	public String getVideosBackgroundUrl() {return videosBackground;}
	public String getCategoriesBackgroundUrl() {return categoriesBackground;}
	public String getMailinglistBackgroundUrl() {return mailinglistBackground;}
	public String getMusicBackgroundUrl() {return musicBackground;}
	public String getNewsBackgroundUrl() {return newsBackground;}
	public String getEventsBackgroundUrl() {return eventsBackground;}
	public String getWallBackgroundUrl() {return wallBackground;}
	public String getMoreBackgroundUrl() {return moreBackground;}
	public String getMenusBackgroundUrl() {return menusBackground;}
	public String getLocationsBackgroundUrl() {return locationsBackground;}
	public String getGridBackgroundUrl() {return gridBackground;}
	public String getTopuserBackgroundUrl() {return topuserBackground;}
	public String getTipcalcBackgroundUrl() {return tipcalcBackground;}
	public String getFavoritesBackgroundUrl() {return favoritesBackground;}
	public String getCommentsBackgroundUrl() {return commentsBackground;}
	/**
	 * A custom_player_feedback_container_color resource of exactly false falls back to the theme's
	 * even list color. Any other text is parsed as a color and must be valid.
	 */
	public int getPlayerFeedbackContainerColor(){
		if(context.getString(R.string.custom_player_feedback_container_color).equals("false"))
			return Color.parseColor(listColorEven);
		else
			return Color.parseColor(context.getString(R.string.custom_player_feedback_container_color)); 
	}
	/**
	 * Same rule as above, falling back to the odd list color instead.
	 */
	public int getPlayerControlsContainerColor(){ 
		if(context.getString(R.string.custom_player_controls_container_color).equals("false"))
			return Color.parseColor(listColorOdd);
		else
			return Color.parseColor(context.getString(R.string.custom_player_controls_container_color)); 
	}	
	
	public int getListSeparatorColor() { return Color.parseColor(listSeparatorColor); }
	
	public int getHeaderColor() { return Color.parseColor(HEADER_COLOR); }
	
	public boolean isNotificaitonEnabled(){ 
		return true;
	}
	
	/**
	 * A debugTier of 0, 1 or 2 is written into tier itself, so the field holds the override
	 * afterwards. Any other value returns the tier set by initTabs.
	 */
	public int getTier(){ 
		if(debugTier==0 || debugTier==1 || debugTier==2)
			tier = debugTier;
		return tier; 
		}
	
	
	/**
	 * Connectivity is sampled once here and stored as is_connected; no active network is recorded
	 * as not connected, and later network changes are not tracked.
	 */
	public ConfigurationManager(Context c){
		context = c;
		
		prefMan = new PreferenceManager(c);
		ConnectivityManager connMan = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connMan.getActiveNetworkInfo();
		if(netInfo != null) {
			prefMan.setBooleanPreference("is_connected", netInfo.isConnected() );
		}else {
			prefMan.setBooleanPreference("is_connected", false);
		}
	
		//get the view controller icons map
		activity_icons.put(CTRL_HOME, R.drawable.home);
		// Category controllers share their section's icon. Because the map is static, these puts
		// repeat on every construction and overwrite the same keys.
		activity_icons.put(CTRL_CAT_HOME, R.drawable.home);
		activity_icons.put(CTRL_PHOTOS, R.drawable.photos);
		activity_icons.put(CTRL_CAT_PHOTOS, R.drawable.photos);
		activity_icons.put(CTRL_NEWS, R.drawable.news);
		activity_icons.put(CTRL_CAT_NEWS, R.drawable.news);
		activity_icons.put(CTRL_MUSIC, R.drawable.music);
		activity_icons.put(CTRL_CAT_MUSIC, R.drawable.music);
		activity_icons.put(CTRL_TOUR, R.drawable.tour);
		activity_icons.put(CTRL_CAT_TOUR, R.drawable.tour);
		activity_icons.put(CTRL_VIDEOS, R.drawable.video);
		activity_icons.put(CTRL_CAT_VIDEOS, R.drawable.video);
		activity_icons.put(CTRL_MAILINGLIST, R.drawable.mailing);
		activity_icons.put(CTRL_CAT_MAILINGLIST, R.drawable.mailing);
		activity_icons.put(CTRL_STORE, R.drawable.store);
		activity_icons.put(CTRL_CAT_STORE, R.drawable.store);
		activity_icons.put(CTRL_FANWALL, R.drawable.fanwall);
		activity_icons.put(CTRL_CAT_FANWALL, R.drawable.fanwall);
		activity_icons.put(CTRL_BIO, R.drawable.bio);
		activity_icons.put(CTRL_CAT_BIO, R.drawable.bio);
		activity_icons.put(CTRL_DISCOGRAPHY, R.drawable.discogs);
		activity_icons.put(CTRL_CAT_DISCOGRAPHY, R.drawable.discogs);
		activity_icons.put(CTRL_LINKS, R.drawable.links);
		activity_icons.put(CTRL_CAT_LINKS, R.drawable.links);
		activity_icons.put(CTRL_ABOUT, R.drawable.info);
		activity_icons.put(CTRL_CAT_ABOUT, R.drawable.info);
		activity_icons.put(CTRL_USER_ACCOUNT, R.drawable.accounts);
		activity_icons.put(CTRL_CAT_USER_ACCOUNT, R.drawable.accounts);
		// CTRL_MORE gets an icon but has no category counterpart.
		activity_icons.put(CTRL_MORE, R.drawable.more);
	
		activity_icons.put(CTRL_ATTENDEES, R.drawable.attendees);
		activity_icons.put(CTRL_CAT_ATTENDEES, R.drawable.attendees);
		
		activity_icons.put(CTRL_EXTRAS, R.drawable.books);
		activity_icons.put(CTRL_CAT_EXTRAS, R.drawable.books);
	
		activity_icons.put(CTRL_SESSIONS, R.drawable.sessions);
		activity_icons.put(CTRL_CAT_SESSIONS, R.drawable.sessions);
		
		activity_icons.put(CTRL_PLAYLISTS, R.drawable.video);
		activity_icons.put(CTRL_CAT_PLAYLISTS, R.drawable.video);	
		
		activity_icons.put(CTRL_SPEAKERS, R.drawable.speakers);
		activity_icons.put(CTRL_CAT_SPEAKERS, R.drawable.speakers);
		
		activity_icons.put(CTRL_DIRECTORY, R.drawable.directory);
		activity_icons.put(CTRL_CAT_DIRECTORY, R.drawable.directory);
		
		activity_icons.put(CTRL_USTREAM, R.drawable.ustream);
		activity_icons.put(CTRL_CAT_USTREAM, R.drawable.ustream);
		
		activity_icons.put(CTRL_TOP_USERS, R.drawable.topusers);
		
		activity_icons.put(CTRL_FAVORITES, R.drawable.favorites);
		
		activity_icons.put(CTRL_LOCATIONS, R.drawable.locations);
		activity_icons.put(CTRL_CAT_LOCATIONS, R.drawable.locations);
	
		activity_icons.put(CTRL_MENUS, R.drawable.menus);
		activity_icons.put(CTRL_CAT_MENUS, R.drawable.menus);
		
		activity_icons.put(CTRL_QR_LAUNCH, R.drawable.qrcodeicon);
		
		activity_icons.put(CTRL_TIP_CALC, R.drawable.tip);
		
		activity_icons.put(CTRL_ITEMS, R.drawable.books);
		activity_icons.put(CTRL_CAT_ITEMS, R.drawable.books);
		
		// Must run before configureSections, because initTabs translates tab controllers through
		// iphoneToAndroidSectionMap; with empty maps every section entry would be null.
		mapSections();
		
		
		configureSections();
		// Theme after tabs. Both steps read the same bundled asset, each through its own model.
		configureTheme();
		//custom resources xml
		commentTypes = context.getResources().getStringArray(R.array.comment_types);
		// Each type is stored as both key and value.
		for(int i=0; i<commentTypes.length; i++) commentTypesHash.put(commentTypes[i], commentTypes[i]);
		extrasId = context.getString(R.string.custom_extras_id);
		// The URL fragments are read only after sections and theme. Once the constructor returns,
		// bandId from the tab config and baseUrl from resources are both set, and every getter
		// joins the two.
		baseUrl = context.getString(R.string.base_url);
		bandUrl = context.getString(R.string.band_url);
		grabMusicUrl = context.getString(R.string.grab_music_url);
		musicDetailUrl = context.getString(R.string.music_detail_url);
		commentsUrl = context.getString(R.string.comments_url);
		commentsLoginTwitterUrl = context.getString(R.string.comments_login_twitter_url);
		commentsLoginTwitterResetUrl = context.getString(R.string.comments_login_twitter_reset_url);
		foursquareVerifyUrl = context.getString(R.string.foursquare_verify_url);
		foursquareResetUrl = context.getString(R.string.foursquare_reset_url);
		commentsPostUrl = context.getString(R.string.comments_post_url);
		homePicturesUrl = context.getString(R.string.home_pictures_url);
		newsUrl = context.getString(R.string.news_page_url);
		newsUrlReal = context.getString(R.string.news_page_url_real);
		videosUrl = context.getString(R.string.videos_page_url);
		videosUrlReal = context.getString(R.string.videos_page_url_real);
		videosDetailUrl = context.getString(R.string.videos_detail_url);
		musicUrl = context.getString(R.string.music_url);
		photosUrl = context.getString(R.string.photos_page_url);
		photosUrlReal = context.getString(R.string.photos_page_url_real);
		discographyUrl = context.getString(R.string.discography_url);
		discographyDetailUrl = context.getString(R.string.discography_detail_url);
		shareUrl = context.getString(R.string.share_url);
		locationLoggerUrl = context.getString(R.string.location_logger_url);
		toursUrl = context.getString(R.string.tours_url);
		toursDetailUrl = context.getString(R.string.tours_detail_url);
		toursGoingUsersUrl = context.getString(R.string.tours_going_users_url);
		postGoingUrl = context.getString(R.string.post_going_url);
		socialAccountUrl = context.getString(R.string.social_account_url);
		postShowPhotoUrl = context.getString(R.string.post_show_photos_url);
		showPhotosUrl = context.getString(R.string.show_photos_url);
		mailingListPostUrl = context.getString(R.string.mailing_list_post_url);
		storeUrl = context.getString(R.string.store_url);
		linksUrl = context.getString(R.string.links_url);
		updatesUrl = context.getString(R.string.updates_url);
		twitterUrl = context.getString(R.string.twitter_url);
		attendeesUrl = context.getString(R.string.attendees_url);
		itemsUrl = context.getString(R.string.items_url);
		itemsDetailUrl = context.getString(R.string.items_detail_url);
		itemLikeUrl = context.getString(R.string.item_like_url);
		musicLikeUrl = context.getString(R.string.music_like_url);
		extrasUrl = context.getString(R.string.extras_url);
		pushServiceUrl = context.getString(R.string.push_service_url);
		playlistUrl = context.getString(R.string.playlist_url);
		videoClickUrl = context.getString(R.string.video_click_url);
		ustreamUrl = context.getString(R.string.ustream_url);
		flagCommentUrl = context.getString(R.string.flag_comment_url);
		categoriesUrl = context.getString(R.string.categories_url);
		searchUrl = context.getString(R.string.search_url);
		newsDetailUrl = context.getString(R.string.news_detail_url);
		topUsersUrl = context.getString(R.string.top_users_url);
		topUsersLookupUrl = context.getString(R.string.top_users_lookup_url);
		favoritesUrl = context.getString(R.string.favorites_url);
		appDownloadUrl = context.getString(R.string.download_link);
		locationsUrl = context.getString(R.string.locations_url);
		locationsGeoUrl = context.getString(R.string.locations_geo_url);
		locationsDetailUrl = context.getString(R.string.locations_detail_url);
		menusUrl = context.getString(R.string.menus_url);
		userAccountUrl = context.getString(R.string.account_url);
		userProfileUrl = context.getString(R.string.profile_url);
		userProfileUpdateUrl = context.getString(R.string.profile_update_url);
		userProfileSocialUrl = context.getString(R.string.profile_social_url);
		statusPostUrl = context.getString(R.string.status_post_url);
		friendsFollowingListUrl = context.getString(R.string.friends_following_url);
		friendsFollowersListUrl = context.getString(R.string.friends_followers_url);
		friendsBlockedListUrl = context.getString(R.string.friends_blocked_url);
		friendsFindUrl = context.getString(R.string.friends_find_url);
		friendsInviteUrl = context.getString(R.string.friends_invite_url);
		friendsAddUrl = context.getString(R.string.friends_add_url);
		friendsBlockUrl = context.getString(R.string.friends_block_url);
		friendsUnblockUrl = context.getString(R.string.friends_unblock_url);
		friendsDeleteUrl = context.getString(R.string.friends_delete_url);
		messagesGetUrl = context.getString(R.string.messages_get_url);
		messagesSentUrl = context.getString(R.string.messages_sent_url);
		messagesPostUrl = context.getString(R.string.messages_post_url);
		checkinCheckinUrl = context.getString(R.string.checkin_checkin_url);
		checkinLocationsUrl = context.getString(R.string.checkin_locations_url);
	}
	
	private void configureSections(){
		
		// Defaults are applied first, so a missing, empty or unparsable local file leaves the
		// bundled tabs in place. Every exception below is printed and then swallowed.
		useDefaultSectionConfig();
		try{
			String path = context.getFilesDir().toString();
			String fullPath = path + "/" + DYNAMIC_TABS_CONFIG_FILENAME;
			File config = new File(fullPath);
			// Creating an empty file keeps openFileInput from throwing FileNotFoundException on
			// first run. The parser then receives an empty stream, and any exception it throws is
			// caught below.
			if(!config.exists()) config.createNewFile();
			
			FileInputStream in = context.openFileInput(DYNAMIC_TABS_CONFIG_FILENAME);
			
			TabsConfigurationDataModel configModel = new TabsConfigurationDataModel(context, in);
			// The local tabs replace the defaults only when the file itself marks them dynamic and
			// dynamicTabsOff is false. appName, roadieLink and bandId are never taken from this
			// file.
			if(configModel.isDynamicTabs() && !dynamicTabsOff){
				initTabs(configModel);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void useDefaultSectionConfig(){
			
		try {
		// Reads the bundled configuration/infoplist.xml asset. Only the four listed checked
		// exceptions are caught. On any of them the identity fields and sections keep their
		// previous values, which are null on a first construction.
		InputStream is = context.getResources().getAssets().open("configuration/infoplist.xml");
		TabsConfigurationDataModel configModel = new TabsConfigurationDataModel(context, is);
		appName = configModel.getAppName();
		roadieLink = configModel.getRoadieLink();
		bandId = configModel.getAppId();
		
		initTabs(configModel);
				
		}catch (PlistReaderException e) {
		}catch (IOException e) {
		}catch (SAXException e) {
		}catch (EmptyPlistException e) {
		}
	}
	
	private void configureTheme(){
		// Mirrors configureSections for the theme file, except that exceptions are dropped without
		// printing.
		useDefaultThemeConfig();
		try {
			String path = context.getFilesDir().toString();
			String fullPath = path + "/" + DYNAMIC_THEME_CONFIG_FILENAME;
			File config = new File(fullPath);
			if (!config.exists())
				config.createNewFile();

			FileInputStream in = context.openFileInput(DYNAMIC_THEME_CONFIG_FILENAME);

			ThemeConfigurationDataModel configModel = new ThemeConfigurationDataModel(
					context, in);
			// Applied only when the file marks itself dynamic and dynamicThemeOff is false;
			// otherwise the bundled theme stays.
			if (configModel.isDynamicTheme() && !dynamicThemeOff) {
				initTheme(configModel);
			}
		} catch (Exception e) {
			// do nothing
		}
	}
	
	private void useDefaultThemeConfig(){
		
		try {
			// The same asset the tab defaults come from, parsed here by the theme model. Any
			// exception is swallowed. That includes one from makeColorCorrection when a tab color
			// is missing or unparsable, and fields initTheme assigned before the failure keep
			// those values.
			InputStream is = context.getResources().getAssets()
					.open("configuration/infoplist.xml");
			ThemeConfigurationDataModel configModel = new ThemeConfigurationDataModel(
					context, is);
			initTheme(configModel);
		} catch (Exception e) {
			// do nothing
		}
	}
	
	private void initTabs(TabsConfigurationDataModel configModel){
		
		// Replaces every piece of tab state from one config model; nothing is merged with the
		// previous values.
		tier = configModel.getTier();
		tabData = configModel.getTabData();
		// launcherData exists only for tier 2; callers of getLauncherData get null for any other
		// tier.
		if(tier==2) launcherData = configModel.getLauncherData();
		else launcherData = null;
		allSections = configModel.getAllSections();
		allSectionNames = configModel.getAllSectionsNames();
		sectionsHash = configModel.getAllSectionsHash();
		mailingListConfig = configModel.getMailingListConfig();
		
		// with more than 5 tabs, 4 are shown and the 5th becomes "More"
		int splitIndex = tabData.size();
		// splitIndex is the array size and switcher the number of tabs copied directly. With 7
		// tabs, splitIndex is 5 and switcher 4, so sections[0..3] are tabs 0-3 and sections[4] is
		// More. With exactly 5 tabs both values are 5 and no More slot is made; with 3 tabs both
		// are 3.
		int switcher = splitIndex;
		if(splitIndex>5){
			splitIndex = 5;
			switcher = 4;
		}
		
		sections = new String[splitIndex];
		sectionNames = new String[splitIndex];
		
		for(int i=0; i<switcher; i++){
			// A controller name absent from the map yields a null section entry; the display name
			// is copied regardless.
			sections[i] = iphoneToAndroidSectionMap.get(tabData.get(i).getValue("kTabController"));
			sectionNames[i] = tabData.get(i).getValue("kTabDisplayName");
		}
		// In the More case only sections[4] is set; sectionNames[4] stays null.
		if(switcher==4 && splitIndex==5){
			sections[4] = iphoneToAndroidSectionMap.get("More");
		}
		
		// Reset to empty so isSectionMore and isMusicSection work with five or fewer tabs.
		// moreSectionNames is replaced only in the overflow case, so otherwise it keeps its
		// previous value or null.
		moreSections = new String[0];
		if(tabData.size()>5){
			moreSections = new String[tabData.size()-4];
			moreSectionNames = new String[tabData.size()-4];
			// The overflow starts at tab 4, the first one not shown directly. 7 tabs give 3
			// overflow entries taken from tabs 4, 5 and 6.
			for(int i=0; i<moreSections.length; i++){
				moreSections[i] = iphoneToAndroidSectionMap.get(tabData.get(i+4).getValue("kTabController"));
				moreSectionNames[i] = tabData.get(i+4).getValue("kTabDisplayName");
			}
		}
	}
	
	private void initTheme(ThemeConfigurationDataModel configModel) {
		// Several fields share one theme key. kNavigationBarColor feeds listGroupColor,
		// buttonColor, both bubble colors and navigationTabColor, so changing that key recolors
		// all of them. Missing keys leave the fields null.
		Hashtable<String,String> theme = configModel.getTheme();
		
		listColorEven = theme.get("kMusicTableEvenColor");
		
		listColorOdd = theme.get("kMusicTableOddColor");
		
		listTextTitleColor = theme.get("kGlobalTextColor");
		listTextColorBody = theme.get("kGlobalTextColor");
		
		listTextColorInfo = theme.get("kAltTextColor");
		listGroupColor = theme.get("kNavigationBarColor");
		
		listGroupTextColor = theme.get("kNavigationItemTitleColor");
		buttonColor = theme.get("kNavigationBarColor");
		
		bubbleAddCommentColor = theme.get("kNavigationBarColor");
		
		bubbleNumberOfCommentsColor = theme.get("kNavigationBarColor");
		
		buttonTextColor = theme.get("kNavigationItemTitleColor");
		navigationTabColor = theme.get("kNavigationBarColor");
		navigationTabTextColor = theme.get("kNavigationItemTitleColor");
		playButtonOuterColor = theme.get("kGlobalTextColor");
		playButtonInnerColor = theme.get("kTableBackgroundColor");
		playButtonCenterColor = theme.get("kGlobalTextColor");	
		windowBackground = theme.get("kTableBackgroundColor");
		listSeparatorColor = theme.get("kMusicTableSeparatorColor");
		
		launcherBackground = theme.get("launcher_bg"); 
		videosBackground = theme.get("videos_bg");
		categoriesBackground = theme.get("categories_bg");
		mailinglistBackground  = theme.get("mailinglist_bg");
		musicBackground = theme.get("music_bg");
		newsBackground = theme.get("news_bg");
		eventsBackground = theme.get("events_bg");
		wallBackground = theme.get("wall_bg");
		moreBackground = theme.get("more_bg");
		menusBackground = theme.get("menus_bg");
		locationsBackground = theme.get("locations_bg");
		gridBackground = theme.get("grid_bg");
		commentsBackground = theme.get("comments_bg");
		topuserBackground = theme.get("topuser_bg");
		favoritesBackground = theme.get("favorites_bg");
		tipcalcBackground = theme.get("tipcalc_bg");
		
		// The tab backgrounds start as the even and odd list colors and are then adjusted in place
		// by makeColorCorrection.
		tabBackground = listColorEven;
		tabBackgroundInactive = listColorOdd;

		makeColorCorrection();
	}
	
	private void makeColorCorrection(){
		
		// Both tab color strings must parse, or Color.parseColor throws and the adjustment below
		// is skipped; when called from initTheme, that exception ends initTheme and is caught by
		// its caller.
		int c_active = Color.parseColor(tabBackground);
		int c_inactive = Color.parseColor(tabBackgroundInactive);
		// Alpha values from GraphicsHelper.getAlpha; after the two checks below, both alpha_a and
		// alpha_i are 255.
		int alpha_i = GraphicsHelper.getAlpha(c_inactive);
		int alpha_a = GraphicsHelper.getAlpha(c_active);
		String hex_i;
		String hex_a;
		
		// force both tab colors to be fully opaque
		if(alpha_a<255){
			alpha_a = 255;
			c_active = GraphicsHelper.changeAlpha(c_active, alpha_a);
			hex_a = GraphicsHelper.RgbToHex(alpha_a, Color.red(c_active), Color.green(c_active), Color.blue(c_active));
			tabBackground = hex_a;
		}
		
		if(alpha_i<255){
			alpha_i = 255;
			c_inactive = GraphicsHelper.changeAlpha(c_inactive, alpha_i);
			hex_i = GraphicsHelper.RgbToHex(alpha_i, Color.red(c_inactive), Color.green(c_inactive), Color.blue(c_inactive));
			tabBackgroundInactive = hex_i;
		}
		
		// Index 2 of each HSV array is the value component, from 0 to 1, used below as brightness.
		float[] aHSV = new float[3];
		float[] iHSV = new float[3];

		Color.colorToHSV(c_active, aHSV);
		Color.colorToHSV(c_inactive, iHSV);

		// Compared after the alpha change, so two colors that differ only in alpha count as equal
		// here.
		if(c_active == c_inactive){
			int r = Color.red(c_active);
			int g = Color.green(c_active);
			int b = Color.blue(c_active);
			// Bright case: AND with 0xC8 clears bits in each channel of the inactive tab, e.g. 255
			// becomes 200 and 240 (0xF0) becomes 192 (0xC0). A channel whose set bits all lie
			// within 0xC8 is unchanged, e.g. 200 stays 200.
			if(aHSV[2]>0.5){ // darker inactive color
				r = ((r & 0x000000FF) & 0xC8); //200
				g = ((g & 0x000000FF) & 0xC8); //200
				b = ((b & 0x000000FF) & 0xC8); //200
				hex_i = GraphicsHelper.RgbToHex(alpha_i, r, g, b);
				tabBackgroundInactive = hex_i;
			}else{
				// Dark case: the active tab is changed instead. XOR with 0x32 flips those bits in
				// each channel, e.g. 0 becomes 50, 16 (0x10) becomes 34 (0x22) and 112 (0x70)
				// becomes 66 (0x42).
				r = ((r & 0x000000FF) ^ 0x32); //50
				g = ((g & 0x000000FF) ^ 0x32); //50
				b = ((b & 0x000000FF) ^ 0x32); //50
				hex_a = GraphicsHelper.RgbToHex(alpha_a, r, g, b);
				tabBackground = hex_a;
			}
		}else{
			// Different colors: the two swap only when the active one has lower value, so the
			// brighter color becomes the active tab; equal value keeps the order.
			if(aHSV[2]<iHSV[2]){
				// need to swap
				c_active = c_active ^ c_inactive;
				c_inactive = c_active ^ c_inactive;
				c_active = c_active ^ c_inactive;
				
				int r = Color.red(c_active);
				int g = Color.green(c_active);
				int b = Color.blue(c_active);
				
				// Both strings are rewritten with alpha 255 from the swapped ints.
				hex_a = GraphicsHelper.RgbToHex(255, r, g, b);
				tabBackground = hex_a;
				
				r = Color.red(c_inactive);
				g = Color.green(c_inactive);
				b = Color.blue(c_inactive);
				
				hex_i = GraphicsHelper.RgbToHex(255, r, g, b);
				tabBackgroundInactive = hex_i;
			}
		}
	}
	
	private void mapSections(){
		//iphone to android
		for(int i=0; i<IPHONE_CONTROLLERS.length; i++){
			// Both maps are filled by index from the paired arrays. Their lengths must match,
			// since each loop reads ANDROID_ACTIVITIES at every index of IPHONE_CONTROLLERS.
			iphoneToAndroidSectionMap.put(IPHONE_CONTROLLERS[i], ANDROID_ACTIVITIES[i]);
		}
		//android to iphone
		for(int i=0; i<IPHONE_CONTROLLERS.length; i++){
			// The values of ANDROID_ACTIVITIES are distinct, so this reverse map has one entry per
			// pair and a round trip returns the original controller name.
			androidToIPhoneSectionMap.put(ANDROID_ACTIVITIES[i], IPHONE_CONTROLLERS[i]);
		}
		
		// Hashtable.put replaces an existing value, so the later put wins and CTRL_DETAIL_SPEAKERS
		// ends up mapped to ITEMS_PREVIEW, not SPEAKERS.
		detailControllersToAndroidMap.put(CTRL_DETAIL_SPEAKERS, SPEAKERS);
		detailControllersToAndroidMap.put(CTRL_DETAIL_DIRECTORY, ITEMS_PREVIEW);
		detailControllersToAndroidMap.put(CTRL_DETAIL_SPEAKERS, ITEMS_PREVIEW);
		detailControllersToAndroidMap.put(CTRL_DETAIL_DISC, DISCOGRAPHY_PREVIEW);
		detailControllersToAndroidMap.put(CTRL_DETAIL_ITEM, ITEMS_PREVIEW);
		detailControllersToAndroidMap.put(CTRL_DETAIL_LOCATIONS, LOCATIONS_PREVIEW);
		detailControllersToAndroidMap.put(CTRL_DETAIL_MENUS, MENUS_ITEM_PREVIEW);
		detailControllersToAndroidMap.put(CTRL_DETAIL_MUSIC, MUSIC_PREVIEW);
		detailControllersToAndroidMap.put(CTRL_DETAIL_NEWS, NEWS_PREVIEW);
		detailControllersToAndroidMap.put(CTRL_DETAIL_TWITTER, TWITTER_PREVIEW);
		detailControllersToAndroidMap.put(CTRL_DETAIL_SESSION, TOUR_PREVIEW);
		detailControllersToAndroidMap.put(CTRL_DETAIL_TOPUSER, TOP_USERS_PREVIEW);
		detailControllersToAndroidMap.put(CTRL_DETAIL_TOUR, TOUR_PREVIEW);
		detailControllersToAndroidMap.put(CTRL_DETAIL_VIDEO, VIDEOS_PREVIEW);
		detailControllersToAndroidMap.put(CTRL_DETAIL_PHOTO, PHOTOS_PREVIEW);
	}

}

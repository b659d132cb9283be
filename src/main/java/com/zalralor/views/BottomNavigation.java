/*
 * Builds a row of navigation tabs, one per name returned by ConfigurationManager.getSections(), in
 * that order. init must run after construction, with a Context that is an Activity, because it
 * loads the configuration and casts the context before makeButton inflates each tab. makeButton
 * picks each tab's label through two configuration maps, its icon from the section type, and its
 * background from whether it stands for the current section. Tabs other than the current one get a
 * NavTabsClickListener, which starts the activity class matching the tab's type.
 */
package com.zalralor.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.DrakeApp.About;
import com.zalralor.DrakeApp.AttendeesCacheProxy;
import com.zalralor.DrakeApp.Biography;
import com.zalralor.DrakeApp.Categories;
import com.zalralor.DrakeApp.Directory;
import com.zalralor.DrakeApp.Discography;
import com.zalralor.DrakeApp.FanWall;
import com.zalralor.DrakeApp.Items;
import com.zalralor.DrakeApp.Links;
import com.zalralor.DrakeApp.Locations;
import com.zalralor.DrakeApp.MailingList;
import com.zalralor.DrakeApp.Menus;
import com.zalralor.DrakeApp.More;
import com.zalralor.DrakeApp.Music;
import com.zalralor.DrakeApp.News;
import com.zalralor.DrakeApp.Photos;
import com.zalralor.DrakeApp.Playlist;
import com.zalralor.DrakeApp.QRLaunch;
import com.zalralor.DrakeApp.R;
import com.zalralor.DrakeApp.Sessions;
import com.zalralor.DrakeApp.Speakers;
import com.zalralor.DrakeApp.Store;
import com.zalralor.DrakeApp.TipCalculator;
import com.zalralor.DrakeApp.TopUsers;
import com.zalralor.DrakeApp.Tour;
import com.zalralor.DrakeApp.UserAccount;
import com.zalralor.DrakeApp.Ustream;
import com.zalralor.DrakeApp.Videos;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

import java.util.Hashtable;

public class BottomNavigation extends LinearLayout {

	public static final String TAG = BottomNavigation.class.getName();

	/**
	 * Section of the hosting screen; stays Home until init replaces it, and both makeButton and
	 * the click listener compare tab types against it.
	 */
	private String currSection = "Home";
	private LayoutInflater mInflater;
	private Context context;
	private ConfigurationManager confMan;
		
	/**
	 * Class constructor called by inflater
	 */
	public BottomNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mInflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public BottomNavigation(Context context) {
		super(context);
		this.context = context;
		mInflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}
		
	/**
	 * Each call appends a full set of tabs after any already present, since no children are
	 * removed here.
	 */
	public void init(String currentSection) {	
		currSection = currentSection;		
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);		
		setLayoutParams(layout);		
		confMan = ConfigurationManager.getConfig(context);
		// The cast fails unless the view was built with an Activity context, which the listeners
		// need to finish and start activities.
		Activity activity = ((Activity)context);
		for(int i = 0; i < confMan.getSections().length;i++) {
			makeButton(confMan.getSections()[i], activity, i);
		}
	}
	
	/**
	 * Create button
 	 */
	private void makeButton(String type, Activity activity, int index) {		
		// The bar is passed as parent only to resolve layout params; with attachToRoot false the
		// button is added later inside its own container.
		LinearLayout buttonView = (LinearLayout)mInflater.
			inflate(R.layout.navbar_button, this, false);	
		TextView indicator = (TextView)buttonView.
				findViewById(R.id.indicator);	
		TextView text = (TextView)buttonView.findViewById(R.id.text);	
		ImageView image = (ImageView)buttonView.findViewById(R.id.icon);
		
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		image.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));		
		// Width 45 pixels plus weight 0.2; in a horizontal bar with five tabs the weights sum to
		// 1, so each tab gets an equal fifth of the leftover width.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				45,
				LinearLayout.LayoutParams.FILL_PARENT,
				0.2f);
		
		LinearLayout container = new LinearLayout(context);
		Hashtable<String, String> sectionsHash = confMan.getSectionsHash();
		Hashtable<String, String> iPhoneMaps = confMan.getAndroidToIPhoneSectionMap();
		// The type is mapped through the Android-to-iPhone table, and that key is looked up in the
		// sections table for the label; when the sections table has no entry, the label falls back
		// to More.
		String n = sectionsHash.get(iPhoneMaps.get(type));
		if(n == null) n = "More";
		Resources res = context.getResources();		
		// Generic icon, kept for any type that none of the branches below match.
		Drawable drawable = res.getDrawable(R.drawable.icon);
		text.setTextColor(Color.parseColor("#FFDDDDDD"));
		text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		text.setLines(1);
		text.setSingleLine();
		text.setTextSize(10.5f);
		container.setLayoutParams(layout);
		text.setText(n);		
		indicator.setBackgroundDrawable(ThemeManager.
				getIndicatorBackground(confMan, true));
		// Home is matched exactly, while every other branch goes through typeEquals, so a type
		// such as Categories_News gets the same icon as News.
		if(type.equals("Home")) {
			drawable = res.getDrawable(R.drawable.home);
		} else if(typeEquals(type, "Music")) {
			drawable = res.getDrawable(R.drawable.music);
		} else if(typeEquals(type, "News")) {
			drawable = res.getDrawable(R.drawable.news);
		} else if(typeEquals(type, "Videos")) {
			drawable = res.getDrawable(R.drawable.video);
		} else if(typeEquals(type, "More")) {
			drawable = res.getDrawable(R.drawable.more);
		} else if(typeEquals(type, "Photos")) {
			drawable = res.getDrawable(R.drawable.photos);
		} else if(typeEquals(type, "Discography")) {
			drawable = res.getDrawable(R.drawable.discogs);
		} else if(typeEquals(type, "Biography")) {
			drawable = res.getDrawable(R.drawable.bio);
		}  else if(typeEquals(type, "Fan Wall")) {
			drawable = res.getDrawable(R.drawable.fanwall);
		}  else if(typeEquals(type, "Tour")) {
			drawable = res.getDrawable(R.drawable.shows);
		}  else if(typeEquals(type, "Mailing List")) {
			drawable = res.getDrawable(R.drawable.mailing);
		}  else if(typeEquals(type, "Store")) {
			drawable = res.getDrawable(R.drawable.store);
		}  else if(typeEquals(type, "Links")) {
			drawable = res.getDrawable(R.drawable.links);
		} else if(typeEquals(type, "AttendeesCacheProxy")) {
			drawable = res.getDrawable(R.drawable.accounts);
		} else if(typeEquals(type, "Items")) {
			drawable = res.getDrawable(R.drawable.books);
		} else if(typeEquals(type, "Sessions")) {
			drawable = res.getDrawable(R.drawable.sessions);
		} else if(typeEquals(type, "Playlist")) {
			drawable = res.getDrawable(R.drawable.video);
		} else if(typeEquals(type, "About")) {
			drawable = res.getDrawable(R.drawable.bio);
		} else if(typeEquals(type, "User Accounts")) {
			drawable = res.getDrawable(R.drawable.accounts);
		} else if(typeEquals(type, "Speakers")) {
			drawable = res.getDrawable(R.drawable.bio);
		} else if(typeEquals(type, "Directory")) {
			drawable = res.getDrawable(R.drawable.directory);
		} else if(typeEquals(type, "Ustream")) {
			drawable = res.getDrawable(R.drawable.video);
		} else if(typeEquals(type, "TopUsers")) {
			drawable = res.getDrawable(R.drawable.topusers);
		} else if (typeEquals(type, "Locations")) {
			drawable = res.getDrawable(R.drawable.locations);
			
		} else if(typeEquals(type, "Menus")) {
			drawable = res.getDrawable(R.drawable.menus);
		} else if(typeEquals(type, "QRLaunch")) {
			drawable = res.getDrawable(R.drawable.qrcodeicon);
		} else if(typeEquals(type, "TipCalculator")) {
			drawable = res.getDrawable(R.drawable.tip);
		} 
		image.setImageDrawable(drawable);
		
		// The More tab gets a listener only when the current screen is neither More nor a section
		// the configuration lists under More, plain or with the Categories_ prefix. Any other tab
		// gets one unless it is exactly the current section.
		if (type.equals("More") && !currSection.equals("More")) {
			if (!confMan.isSectionMore(currSection) && !confMan.isSectionMore("Categories_" + currSection)) {
				buttonView.setOnClickListener(new NavTabsClickListener(type, activity, index));
			}

		} else if (!type.equals(currSection)) {
			buttonView.setOnClickListener(new NavTabsClickListener(type, activity, index));
		}
			
		// A tab is drawn selected when it is the current section or its Categories_ form, or when
		// it is More while the current section lives under More. For example, with currSection
		// News listed under More, the More tab is highlighted and, by the rule above, not
		// clickable.
		if(type.equals(currSection) 
			|| type.equals("Categories_" + currSection) 
		    || (confMan.isSectionMore(currSection) && type.equals("More"))
		    || (confMan.isSectionMore("Categories_" + currSection) && type.equals("More")) ) {

			buttonView.setBackgroundDrawable(ThemeManager.
					getNavigationBackground(confMan, true));
			indicator.setBackgroundDrawable(ThemeManager.
					getIndicatorBackground(confMan, true));
			
		} else {		
			
			buttonView.setBackgroundDrawable(ThemeManager.
					getNavigationColorStates(context, 255));
			indicator.setBackgroundDrawable(ThemeManager.
					getNavigationColorStates(context, 255));
		}
		// Each button sits in its own weighted container, and the container is the bar's direct
		// child.
		container.addView(buttonView);
		addView(container);
	}
	
	/**
	 * Created per tab in makeButton; holds the tab type, the hosting activity and the tab position
	 * so onClick can pick and start the target screen.
	 */
	private class NavTabsClickListener implements OnClickListener {
		
		private String tabType;
		private Activity activity;
		private int index;
		
		public NavTabsClickListener(String tabType, Activity activity, int index) {
			this.tabType = tabType;
			this.activity = activity;
			this.index = index;
		}
		
		public void onClick (View v) {
			// Tapping Home only finishes the current activity and starts nothing.
			if (tabType.equals("Home")) {
				activity.finish();
			} else {
				Class<?> c = null;
				// From any screen other than Home, the current activity finishes before the next
				// one starts, so it leaves the back stack; from Home, Home stays beneath the new
				// screen.
				if (!currSection.equals("Home"))
					activity.finish();
				if (tabType.equals("Music")) {					
					c = Music.class;
				} else if (tabType.equals("News")) {
					c = News.class;
				} else if (tabType.equals("Videos")) {
					c = Videos.class;
				} else if (tabType.equals("More")) {
					c = More.class;
				} else if (tabType.equals("Photos")) {
					c = Photos.class;
				} else if (tabType.equals("Discography")) {
					c = Discography.class;
				} else if (tabType.equals("Biography")) {
					c = Biography.class;
				} else if (tabType.equals("Fan Wall")) {						
					c = FanWall.class;
				} else if (tabType.equals("Tour")) {
					c = Tour.class;
				} else if (tabType.equals("Mailing List")) {
					c = MailingList.class;
				} else if (tabType.equals("Store")) {
					c = Store.class;
				} else if (tabType.equals("Links")) {
					c = Links.class;
				} else if (tabType.equals("AttendeesCacheProxy")) {
					c = AttendeesCacheProxy.class;
				} else if (tabType.equals("Items")) {
					c = Items.class;
				} else if (tabType.equals("Sessions")) {
					c = Sessions.class;
				} else if (tabType.equals("Playlist")) {
					c = Playlist.class;
				} else if (tabType.equals("UserAccount")) {
					c = UserAccount.class;
				} else if (tabType.equals("About")) {
					c = About.class;
				} else if (tabType.equals("Speakers")) {
					c = Speakers.class;
				} else if (tabType.equals("Directory")) {
					c = Directory.class;
				} else if (tabType.equals("Ustream")) {
					c = Ustream.class;
				} else if (tabType.equals("TopUsers")) {
					c = TopUsers.class;
				} else if (tabType.equals("Locations")) {
					c = Locations.class;
				}else if (tabType.equals("Menus")) {
					c = Menus.class;
				}  else if (tabType.equals("QRLaunch")) {
					c = QRLaunch.class;
				}  else if (tabType.equals("TipCalculator")) {
					c = TipCalculator.class;
				}  else if (tabType.contains("Categories_")) {						
					c = Categories.class;
				}
				if (c != null) {
					
					// The tab position is sent as activityIndex; Categories also receives the full
					// tab type and parentId "0".
					Intent i = new Intent(context.getApplicationContext(), c);
					i.putExtra("com.zalralor.application.activityIndex", index);
					if (c.getName().equals(Categories.TAG)) {
						i.putExtra("com.zalralor.application.tabType", tabType);
						i.putExtra("com.zalralor.application.parentId", "0");
					}
				
					// A negative request code makes this act like startActivity, so no result
					// comes back.
					activity.startActivityForResult(i, -1);
				}
			}

		}
	}
	
	/**
	 * True when type equals qualifyType or equals qualifyType prefixed with Categories_; for
	 * example, both Tour and Categories_Tour match Tour.
	 */
	private boolean typeEquals(String type, String qualifyType) {
		StringBuffer categorized = new StringBuffer("Categories").append(
			"_").append(qualifyType);
		return type.equals(qualifyType)
			|| type.equals(categorized.toString());
	}
	
}

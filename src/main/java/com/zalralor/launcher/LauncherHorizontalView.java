/*
 * Lays out the launcher's tabs as a horizontally paged grid and snaps scrolling to whole pages.
 * Construction reads the launcher settings for insets, background colour and grid size, then
 * builds one page per cols*rows tabs. Each page is as wide as the shorter screen side and holds a
 * table of LauncherButtons whose taps open the tab's activity. A touch listener feeds each event
 * to a GestureDetector that records swipe direction and fling speed; on release it picks the
 * target page and scrolls there, and an optional PageControl mirrors and drives the same page
 * index.
 */
package com.zalralor.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zalralor.DrakeApp.Categories;
import com.zalralor.DrakeApp.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.models.DataRow;
import com.zalralor.views.PageControl;

import java.util.ArrayList;
import java.util.Hashtable;

public class LauncherHorizontalView extends HorizontalScrollView {
	public static final String TAG = LauncherHorizontalView.class.getName();
	
	private static final int DIRECTION_NONE = 0;
	private static final int DIRECTION_LEFT = 1;
	private static final int DIRECTION_RIGHT = -1;
	/**
	 * Fling speed, in pixels per second, at or above which a release turns exactly one page
	 * instead of snapping to the nearest page.
	 */
	private static final float VELOCITY_CRITICAL_POINT = 700;

	private Context context;
	private LayoutInflater mInflater;
	private GestureDetector mGestureDetector;
	private ArrayList<DataRow> tabsData;
	private ConfigurationManager confMan;
	private DataRow launcherData;
	private int page = 0;
	private int numPages;
	private int displayWidth;
	private int direction;
	private float velocity;
	private int cols;
	private int rows;
	private int pageNumButtons;
	private int totalNumButtons;
	private int numAdditionalButtons;
	private int scrollX;
	
	private PageControl mPageControl = null;
	private OnPageChangedListener mOnPageChangedListener = null;
	
	public LauncherHorizontalView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public LauncherHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public LauncherHorizontalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	private void init() {
		mGestureDetector = new GestureDetector( new GestureDetector.OnGestureListener() {

			@Override
		    public boolean onDown(MotionEvent e) {
				return false;
			}
			
			@Override
		    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// GestureDetector passes distanceX as previous X minus current X. A positive value
				// therefore means the finger moved left, which scrolls toward the next page.
				if (distanceX > 0) {
					direction = DIRECTION_LEFT;
				}
				else if (distanceX < 0){
					direction = DIRECTION_RIGHT;
				}
				else {
					direction = DIRECTION_NONE;
				}
				
				if (e2.getAction() == android.view.MotionEvent.ACTION_UP) {
					if (page != (scrollX + (displayWidth/2)) / displayWidth) {
						fling(700);
					}
				}
				
				return false;
			}
			
			@Override
		    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only the speed is kept; the direction comes from the last onScroll call.
				velocity = Math.abs(velocityX);
				return false;
			}
			
			@Override
		    public void onLongPress(MotionEvent e) {
				
			}
			
			@Override
		    public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			
			@Override
		    public void onShowPress(MotionEvent e) {
				
			}
		});
		
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		winMgr.getDefaultDisplay().getMetrics(dm);
		// Pages are sized to the shorter side of the display, so in landscape a page is narrower
		// than the screen.
		if (dm.widthPixels < dm.heightPixels) {
			displayWidth = dm.widthPixels;
		}
		else {
			displayWidth = dm.heightPixels;
		}
		
		confMan = ConfigurationManager.getConfig(context);
		launcherData = confMan.getLauncherData();

		try {
			int insetTop = GraphicsHelper.getScaledSizeBasedOnDensity(Integer.parseInt(launcherData.getValue("inset_top")), context);
			int insetBottom = GraphicsHelper.getScaledSizeBasedOnDensity(Integer.parseInt(launcherData.getValue("inset_bottom")), context);
			setPadding(0,insetTop,0,insetBottom);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		tabsData = confMan.getTabData();
		
		try {
			setBackgroundColor( Integer.parseInt(launcherData.getValue("grid_back_rgba")) );
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			cols = Integer.parseInt( launcherData.getValue("columns") );
		}
		catch (Exception e) {
			//Defaults to 3 columns
			cols = 3;			
		}
		
		try {
			rows = Integer.parseInt( launcherData.getValue("rows") );
		}
		catch (Exception e) {
			//Defaults to 3 rows
			rows = 3;			
		}
		pageNumButtons = cols * rows;
		totalNumButtons = tabsData.size();
		// Example: 10 tabs on a 3x3 grid give 9 per page and ceil(10 / 9) = 2 pages. With 10 % 9 =
		// 1 icon on the last page, 2 empty buttons finish its row, making 12.
		numPages = (int)Math.ceil(totalNumButtons / (double)pageNumButtons);
		int lastPageNumIcons = totalNumButtons % pageNumButtons;
		// Pad the last row with empty buttons
		if (lastPageNumIcons < cols) {
			numAdditionalButtons = cols - lastPageNumIcons;
		}
		
		totalNumButtons = totalNumButtons + numAdditionalButtons;

		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams( new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) );

		for (int i = 0; i < numPages; i++ ) {
			RelativeLayout rl = new RelativeLayout(context);
			rl.setLayoutParams( new FrameLayout.LayoutParams(
					displayWidth, LayoutParams.WRAP_CONTENT) );

			TableLayout tl = (TableLayout) mInflater.inflate(R.layout.launcher_grid, rl, false);
			tl.setShrinkAllColumns(true);
			
			int m = i * ( (cols * rows) );
			
			TableRow tr = new TableRow( context );
			// A new TableRow starts after every cols buttons. The row in progress is added after
			// the loop, so a page that ends on a row boundary also gets one trailing row with no
			// buttons.
			for (int n = m; n < m + pageNumButtons && n < totalNumButtons; n++) {
				LauncherButton lb = new LauncherButton(context, n);
				// Indices at or beyond the real tab count are padding and become placeholder cells
				// with no click listener.
				if (n < (totalNumButtons-numAdditionalButtons)) {
					lb.setOnClickListener( new OnLauncherClickListener(tabsData.get(n).getValue("kTabController"), n) );
					lb.init(tabsData.get(n));
				}
				else {
					lb.init();
				}

				tr.addView(lb);
				if (((n+1) % cols) == 0) {
					tl.addView(tr);
					tr = new TableRow( context );
				}
			}
			tl.addView(tr);
			
			rl.addView(tl);
			ll.addView(rl);
		}

		addView(ll);
		
		setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Velocity is cleared before each event, so only a fling that GestureDetector
				// reports for this very event, which it does on release, counts toward a page
				// turn.
				velocity = 0;
				mGestureDetector.onTouchEvent(event);

				// Returning true on release keeps HorizontalScrollView from running its own fling,
				// so the scroll ends on the page boundary chosen here. Other events return false
				// and scroll normally.
				if(event.getAction() == android.view.MotionEvent.ACTION_UP || event.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
					scrollX = getScrollX();

					if (velocity >= VELOCITY_CRITICAL_POINT) {
						if (direction == DIRECTION_LEFT) {
							if (page < (numPages - 1)) {
								page++;
							}
						}
						else if (direction == DIRECTION_RIGHT) {
							if (page > 0) {
								page--;
							}
						}
					}
					else {
						// A slow release snaps to the nearest page: with a 480-pixel page and
						// scrollX 300, (300 + 240) / 480 = 1; with scrollX 200 it is 440 / 480 =
						// 0.
						if (page != (scrollX + (displayWidth/2)) / displayWidth) {
							page = (scrollX + (displayWidth/2)) / displayWidth;
						}
					}
					smoothScrollTo(page*displayWidth, 0);

					if (mPageControl != null) {
						mPageControl.setCurrentPage(page);
					}

					return true;
				}
				return false;
			}
		});
	}

	public void setPageControl(PageControl pageControl) {
		// With a single page the control is neither kept nor set up, so touch releases never
		// update it.
		if (numPages > 1) {
			mPageControl = pageControl;
			pageControl.setPageCount(numPages);
			pageControl.setCurrentPage(page);
			
			pageControl.setOnPageControlClickListener(new PageControl.OnPageControlClickListener() {
				public void goForwards() {
					if (page < numPages - 1) {
						page++;
					}
					smoothScrollTo(page * displayWidth, 0);
				}

				public void goBackwards() {
					if (page > 0) {
						page--;
					}
					smoothScrollTo(page * displayWidth, 0);
				}
			});
		}
	}

	public PageControl getPageControl() {
		return mPageControl;
	}

	public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
		mOnPageChangedListener = onPageChangedListener;
	}

	public OnPageChangedListener getOnPageChangedListener() {
		return mOnPageChangedListener;
	}

	private class OnLauncherClickListener implements OnClickListener {
		private String controller;
		private int index;
		
		public OnLauncherClickListener(String controller, int position) {
			this.controller = controller;
			this.index = position;
		}
		
		public void onClick(View v) {
			// The tab's controller name is mapped to an activity name. If no mapping exists,
			// activity is null, the contains call throws, and the catch leaves the tap with no
			// effect.
			Hashtable<String, String> secMap = confMan.getIPhoneToAndroidSectionMap();
			String activity = secMap.get(controller);
			ArrayList<DataRow> tabData = confMan.getTabData();
			try {
				ArrayList<DataRow> tabs = tabData; 
				Class<?> c = null;
				if(activity.contains("Categories_")) {
					c = Categories.class;
				}
				else if(controller.equals("MRWebController")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tabs.get(index).getValue("kUrl")));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return;
				}
				else {
					// Other activities are loaded by name, as the app package plus the activity
					// name with spaces removed. An unknown class throws and is swallowed.
					c = (Class<?>) Class.forName(context.getPackageName()+"."+StringHelper.removeSpaces(activity));
				}

				if (c != null) {
					Intent intent = new Intent(context, c);
					intent.putExtra("com.zalralor.application.activityIndex", index);
					if(tabs.get(index).getValue("category_id") != null) {
						intent.putExtra("com.zalralor.application.categoryId", tabs.get(index).getValue("category_id"));
					}
					if(activity.contains("Categories_")) {
						intent.putExtra("com.zalralor.application.tabType", activity);
						intent.putExtra("com.zalralor.application.parentId", "0");
					}
					context.startActivity(intent);
				}
			}
			catch (Exception e) { }
		}
	}
	
	public interface OnPageChangedListener {
		public void onPageChanged(int previous, int current);
	}
}

/*
 * Builds one launcher grid cell: a padded LinearLayout holding a fixed-size container whose
 * background, overlay, icon and label come from a tab's DataRow. Construction reads the shared
 * launcher settings to size the icon, the container and the margins. Afterwards one of the init
 * methods must be called, once: either to add an empty placeholder cell or to fill the cell from
 * data. Both add the single container to this view, so a second call would try to give it a second
 * parent.
 */
package com.zalralor.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.DrakeApp.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.models.DataRow;

public class LauncherButton extends LinearLayout {
	public static final String TAG = LauncherButton.class.getName();
	
	private Context context;
	private int iconHeight;
	private int iconWidth;
	private int buttonWidth;
	private int buttonHeight;
	private int buttonMarginX;
	private int buttonMarginY;
	private String buttonImage;
	private int overlayColor;
	private LauncherButtonContainerLayout container;
	private ConfigurationManager confMan;
	private DataRow launcherData;
	private LayoutInflater mInflater;
	private TextView tv;

	public LauncherButton(Context context, int buttonPos) {
		super(context);
		this.context = context;
		initialize();
	}
	
	public LauncherButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}
	
	public void init() {
		addView(container);
	}
	
	/**
	 * Each styling step sits in its own try block, so a bad or missing value for the label,
	 * background or overlay only skips that step and the rest of the cell is still built.
	 */
	public void init(DataRow data) {
		LinearLayout buttonView = (LinearLayout) mInflater.inflate(R.layout.launcher_button, this, false);
		
		tv = (TextView) buttonView.findViewById(R.id.text);
		try {
			String text = data.getValue("icon_text").trim();
			if (text.length() > 0) {
				// Colours are stored as decimal integer strings and parsed with Integer.parseInt.
				// A missing label value throws on trim and is caught below, which hides the label.
				tv.setTextColor(Integer.parseInt(data.getValue("icon_text_rgba")));
				tv.setShadowLayer(1, 1, 1, Integer.parseInt(data.getValue("icon_shadow_rgba")));
				tv.setText(data.getValue("icon_text"));
			}
			else {
				tv.setVisibility(View.GONE);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			tv.setVisibility(View.GONE);
		}
		
		LauncherImageView iv = (LauncherImageView) buttonView.findViewById(R.id.icon);
		iv.setLayoutParams( new LinearLayout.LayoutParams(iconWidth, iconHeight));
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setImageUrl(data.getValue("icon_image_url"), data.getValue("kTabController"));

		buttonImage = data.getValue("button_image_url");
		try {
			container.setBackgroundUrl(buttonImage);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			overlayColor = Integer.parseInt(data.getValue("button_overlay_rgba"));
			// The overlay is added to the container before buttonView, so it is drawn beneath the
			// icon and label rather than over them.
			container.setOverlay(overlayColor);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		container.addView(buttonView);
		addView(container);
	}
	
	private void initialize() {
		confMan = ConfigurationManager.getConfig(context);
		launcherData = confMan.getLauncherData();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		try {
			iconWidth = GraphicsHelper.getScaledSizeBasedOnDensity( Integer.parseInt(launcherData.getValue("icon_width")), context);
			iconHeight = GraphicsHelper.getScaledSizeBasedOnDensity( Integer.parseInt(launcherData.getValue("icon_height")), context);

			buttonWidth = Integer.parseInt(launcherData.getValue("button_width"));
			buttonHeight = Integer.parseInt(launcherData.getValue("button_height"));
			int newButtonWidth = GraphicsHelper.getScaledWidthBasedOnDisplay(buttonWidth, context);
			// Height keeps the configured aspect ratio: a configured 100x80 button scaled to 150
			// pixels wide gets a height of 80 * 150 / 100 = 120.
			int newButtonHeight = (buttonHeight * newButtonWidth) / buttonWidth;
			
			buttonMarginX = GraphicsHelper.getScaledSizeBasedOnDensity( Integer.parseInt(launcherData.getValue("button_margin_x")), context);
			buttonMarginY = GraphicsHelper.getScaledSizeBasedOnDensity( Integer.parseInt(launcherData.getValue("button_margin_y")), context);
			
			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(newButtonWidth, newButtonHeight);
			container = new LauncherButtonContainerLayout(context);
			container.setLayoutParams(containerParams);
			container.setGravity(Gravity.CENTER);
	
			setPadding(buttonMarginX, buttonMarginY, buttonMarginX, buttonMarginY);
		}
		catch (Exception e) {
			e.printStackTrace();
			// If a value fails to parse, fields set before the failure keep their values, and a
			// container without size parameters is created so that init can still add it.
			if (container == null) {
				container = new LauncherButtonContainerLayout(context);
				container.setGravity(Gravity.CENTER);
			}
		}
	}
}

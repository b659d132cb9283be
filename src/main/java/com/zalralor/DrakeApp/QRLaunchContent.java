/*
 * Shows the scan screen and drives a QR scan. Pressing the themed scan button swaps its
 * background, and releasing it starts the scanner through IntentIntegrator. The scanner's answer
 * returns in onActivityResult, which passes the scanned text to QRActivityStarter or shows a toast
 * when nothing was read.
 */
package com.zalralor.DrakeApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.browserscanner.IntentIntegrator;
import com.zalralor.browserscanner.IntentResult;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

public class QRLaunchContent extends MoroActivity {

	public static final String TAG = QRLaunchContent.class.getName();

	private ConfigurationManager confMan;
	/**
	 * Kept for the inner touch listener, which must start the scan from this activity so that the
	 * result comes back here.
	 */
	private Activity thisActivity;
	private Context context;
	private GradientDrawable buttonNormal;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_launch_content);
		thisActivity = this;
		context = getApplicationContext();
		confMan = ConfigurationManager.getConfig(context);

		// Normal-state background, reused when the button is released or the touch is cancelled.
		buttonNormal = ThemeManager.getButtonBackground(confMan, false);

		TextView scanButton = (TextView) findViewById(R.id.qr_scan_button);
		scanButton.setBackgroundDrawable(buttonNormal);
		scanButton.setTextColor(ThemeManager.getButtonTextColor(confMan));
		scanButton.setOnTouchListener(new OnScanButtonTouchListener());

		TextView title = (TextView)findViewById(R.id.qr_scan_title);
		title.setTextColor(confMan.getListColorTextTitle());

		TextView desc = (TextView)findViewById(R.id.qr_desc);
		desc.setTextColor(confMan.getListColorTextBody());
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled scan ends silently, and any other result is parsed.
		if (resultCode != RESULT_CANCELED) {
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			if (scanResult != null && scanResult.getContents() != null) {
				// The constructor does all the work of resolving the text, parsing it and starting
				// the target.
				new QRActivityStarter(scanResult.getContents(), context);
			} else {
				Toast.makeText(context, R.string.qr_code_dead, Toast.LENGTH_LONG).show();
			}
		}
	}


	private class OnScanButtonTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, true));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// The scan starts on release rather than on press, so a cancelled touch only
				// restores the background.
				v.setBackgroundDrawable(buttonNormal);
				IntentIntegrator.initiateQRCodeScan(thisActivity);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(buttonNormal);
			}
			// Returning true consumes the gesture, so this listener also receives the later UP or
			// CANCEL events.
			return true;
		}

	}

}

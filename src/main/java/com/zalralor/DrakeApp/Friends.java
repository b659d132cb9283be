package com.zalralor.DrakeApp;

import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Utils;

/**
 * The Friends section (FriendsViewController): FriendsList on this device's following list, with
 * the extras that UserAccount's following row passes.
 */
public class Friends extends FriendsList {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		getIntent().putExtra("com.zalralor.application.deviceId", deviceId);
		getIntent().putExtra("com.zalralor.application.url", ConfigurationManager.getConfig(getApplicationContext()).getFriendsFollowingListUrl(deviceId));
		getIntent().putExtra("com.zalralor.application.title", Utils.getTitle(ConfigurationManager.CTRL_FRIENDS, getApplicationContext()));
		super.onCreate(savedInstanceState);
	}
}

package com.zalralor.DrakeApp;

import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Utils;

/**
 * The FriendsExternal section (FriendsExternalViewController): FriendsAccountTypes, which leads
 * to FriendsInvite, with the title and device id extras it reads.
 */
public class FriendsExternal extends FriendsAccountTypes {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("com.zalralor.application.deviceId", ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId());
		getIntent().putExtra("com.zalralor.application.title", Utils.getTitle(ConfigurationManager.CTRL_FRIENDS_EXTERNAL, getApplicationContext()));
		super.onCreate(savedInstanceState);
	}
}

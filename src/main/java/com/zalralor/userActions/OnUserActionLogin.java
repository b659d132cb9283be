package com.zalralor.userActions;

public interface OnUserActionLogin {

	public void onUserLoginSuccessfully(String deviceId);
	public void onUserLogoutSuccessfully(String deviceId);
}

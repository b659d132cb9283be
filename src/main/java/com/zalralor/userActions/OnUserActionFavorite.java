package com.zalralor.userActions;

public interface OnUserActionFavorite {

	public void onFavoriteSuccess(String deviceId, String guid, String controller, String response);
}

package com.zalralor.userActions;

/**
 * The last argument is the saved image's file name or the server's answer, depending on how the
 * item was shared.
 */
public interface OnUserActionSharing {

	public void onItemShared(String deviceId, String guid, String parentId, String commentType, String result);
}

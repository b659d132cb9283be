package com.zalralor.userActions;

public interface OnUserActionCommentPost {

	public void onCommentPostedSuccessfully(String deviceId, String guid, String parentId, String commentType);
}

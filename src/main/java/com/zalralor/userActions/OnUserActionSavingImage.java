package com.zalralor.userActions;

public interface OnUserActionSavingImage {
}

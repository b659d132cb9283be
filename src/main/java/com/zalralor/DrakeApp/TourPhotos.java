package com.zalralor.DrakeApp;

import android.os.Bundle;

import com.zalralor.helpers.ConfigurationManager;

/**
 * The photos tab of a tour date: Photos in its "Show Photos" mode. TourPreview passes the show's
 * id as "com.zalralor.application.id", which becomes the showId that Photos reads.
 */
public class TourPhotos extends Photos {

	public static final String TAG = TourPhotos.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("com.zalralor.application.initiator", ConfigurationManager.TOUR_PHOTOS);
		getIntent().putExtra("com.zalralor.application.showId", getIntent().getStringExtra("com.zalralor.application.id"));
		super.onCreate(savedInstanceState);
	}
}

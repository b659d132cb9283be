package com.zalralor.host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host only: on a device the media scanner connects and scans a saved image into the media
 * store, which the host doesn't have. Here connect() tells the client that it is connected and
 * scanFile() gives it a content URI for a file that exists (none for a missing one).
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

	private MediaScannerConnectionClient client;
	private int scanned;

	@Implementation
	protected void __constructor__(Context context, MediaScannerConnectionClient client) {
		this.client = client;
	}

	@Implementation
	protected void connect() {
		client.onMediaScannerConnected();
	}

	@Implementation
	protected void disconnect() {
	}

	@Implementation
	protected void scanFile(String path, String mimeType) {
		client.onScanCompleted(path, new File(path).isFile() ? Uri.parse("content://media/external/images/media/" + ++scanned) : null);
	}
}

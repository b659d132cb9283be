package com.zalralor.browserscanner;

import android.app.Activity;
import android.content.Intent;

/**
 * Scans a QR code through the barcode scanner app. initiateQRCodeScan asks the scanner for a scan
 * and the activity gets the answer in onActivityResult, which it reads with parseActivityResult.
 */
public final class IntentIntegrator {

  static final int REQUEST_CODE = 0x0000c0de;

  private IntentIntegrator() { }

  /**
   * Starts the scanner in QR code mode; its answer comes back with REQUEST_CODE.
   */
  public static void initiateQRCodeScan(Activity activity) {
    Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
    intentScan.putExtra("SCAN_MODE", "QR_CODE_MODE");
    activity.startActivityForResult(intentScan, REQUEST_CODE);
  }

  /**
   * Returns null when the result is not the scanner's answer. A scan that did not finish with
   * RESULT_OK gives a result without contents.
   */
  public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
    if (requestCode != REQUEST_CODE) {
      return null;
    }
    if (resultCode == Activity.RESULT_OK) {
      return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
    }
    return new IntentResult(null);
  }

}

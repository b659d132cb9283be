/*
 * Static-only helper for ZXing scan results. The private constructor blocks instances, and
 * parseResult hands a raw Result to ResultParser to get a typed ParsedResult.
 */
package com.zalralor.browserscanner;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory {

  private ResultHandlerFactory() { }


  public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
    return null;
  }

  private static ParsedResult parseResult(Result rawResult) {
    return ResultParser.parseResult(rawResult);
  }

}

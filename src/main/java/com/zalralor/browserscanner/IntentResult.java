package com.zalralor.browserscanner;

/**
 * The scanner's answer: the text of the code, null when nothing was scanned.
 */
public final class IntentResult {

  private final String contents;

  IntentResult(String contents) {
    this.contents = contents;
  }

  public String getContents() {
    return contents;
  }

}

package com.zalralor.browserscanner;

/**
 * Handles one kind of scanned result. ResultHandlerFactory makes none yet.
 */
public abstract class ResultHandler {
}

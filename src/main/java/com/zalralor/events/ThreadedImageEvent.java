package com.zalralor.events;

public class ThreadedImageEvent {

	//Represents the current state of the Thread
	public static final int IMAGE_READY = 0;
	
	/**
	 * Public and unchecked. An unset field is 0, which equals IMAGE_READY.
	 */
	public int state;
}

package com.zalralor.events;

public class ThreadEvent {

	//Represents the current state of the Thread
	public static final int STARTED = 0;
	public static final int INTERRUPTED = 1;
	public static final int STOPPED = 2;
	
	/**
	 * Public and unchecked. An unset field is 0, which equals STARTED.
	 */
	public int state;
}

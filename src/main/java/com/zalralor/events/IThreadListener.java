package com.zalralor.events;

/**
 * The event's state field says which lifecycle point was reached.
 */
public interface IThreadListener {
	//Generic event interface for all threads
	
	void handleEvent(ThreadEvent e);
}

package com.zalralor.events;

/**
 * Implementations read the event's state, currently only IMAGE_READY.
 */
public interface IThreadedImageListener {
	//Notified when a threaded image load is ready
	
	void imageReady(ThreadedImageEvent e);
}

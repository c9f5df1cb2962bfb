package com.meltelin.fm;

/**
 * Events arrive on the looper of the handler given at registration, otherwise on the main looper.
 */
public interface FmEventListener {
	
	/**
	 *  Called when the fm module reports an event
	 *  @param fmevent The fm event object that changed;better not to operate directly this object
	 */
	void onEventChanged(FmEvent fmevent);
	
}

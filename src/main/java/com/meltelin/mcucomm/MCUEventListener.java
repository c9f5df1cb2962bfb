package com.meltelin.mcucomm;

public interface MCUEventListener {

	/**
	 *  Called when the mcu reports an event for the registered business type
	 *  @param mcuevent The mcu event object that changed;better not to operate directly this object
	 */
	void onEventChanged(MCUEvent mcuevent);
	
	/**
	 * McuManagerBase delivers through onEventChanged only; nothing there calls this method.
	 */
	void onEventChanged2(MCUEvent mcuevent);
	
}

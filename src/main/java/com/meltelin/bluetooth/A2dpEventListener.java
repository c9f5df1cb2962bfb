/*
 * Callbacks that A2dpManager posts to a listener's handler thread for A2DP and AVRCP events.
 */
package com.meltelin.bluetooth;

public interface  A2dpEventListener{
	public void onA2dpCbkEvent(int status);
	public void onA2dpStatusChange(int status);
    public void onAvrcpStatusChange(int arg1);
}

/*
 * Callbacks for hands-free state: connection, phone, call, sound and ringtone status arrive as
 * ints, and incoming, outgoing and third-party call numbers arrive as strings.
 */
package com.meltelin.bluetooth;

public interface HfpEventListener {
	public void onHfpConnectStatusChange(int status);
	public void onBluePhoneStatusChange(int status);
	public void onHfpStatusChange(int status);
	public void onCallStatusChange(int status);
	public void onIncomingCallNumberDisplay(String number);
	public void onOutgoingOrCallingNumber(String number);
	public void onSoundStatusChange(int status);
	public void onLocalRingtoneStatusChange(int status);
	public void onThirdPartyInComing(String phoneNumber);
}

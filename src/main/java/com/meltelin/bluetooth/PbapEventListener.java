/*
 * Callback contract: name-and-number entries for phonebook and call records, plus sync type and
 * status.
 */
package com.meltelin.bluetooth;

public interface PbapEventListener {
	
	public void onPhoneBookSync(String name, String number);
	public void onCallRecordSync(String name, String number);
	public void onPbapSyncInfoNotify(int sync_type, int sync_status);
}

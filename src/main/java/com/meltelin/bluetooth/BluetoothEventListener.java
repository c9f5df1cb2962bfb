/*
 * Callbacks for Bluetooth start-up, device discovery, paired-device listing, and sending or
 * receiving files; each paired-device entry arrives with its no, name and mac.
 */
package com.meltelin.bluetooth;

public interface BluetoothEventListener {
	
	public void onBtInitializeFinished();	//蓝牙初始化完成

	public void onBluetoothDeviceFound(String name, String address);//扫描完一个设备回调
	
	public void onBluetoothDiscoveryFinished(); //设备扫描完成

	public void onReceivedPairedDeviceListInfo(int no,String name, String mac); //收到已配对设备信息
	
	public void onReceivedOppSendFileResult(boolean state);//发送文件结果
	
	public void onReceiveOppFile(String path);					// 接收到新文件
}

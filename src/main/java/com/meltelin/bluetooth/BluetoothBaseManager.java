/*
 * Wraps a native Bluetooth module driver in two styles of call: plain commands that return the
 * native boolean directly, and blocking queries that send a request and then wait on a shared
 * monitor for the native side to answer through bluetoothSyncCallback. Asynchronous events from
 * the native side arrive on the private on* methods. Each of those passes the event to every
 * registered listener through a ListenerDelegate, whose Handler replays it on a chosen Looper.
 * Query state, the listener list and the native setup flag are static, so all instances share one
 * pending query slot and one set of listeners. Power on and off run on short-lived worker threads
 * so the caller does not block on the native call.
 */
package com.meltelin.bluetooth;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BluetoothBaseManager
{
    private static final String TAG = "BluetoothBaseMananger";

	/**
	 * Monitor shared by the blocking queries and the callback: a query holds it while it sends its
	 * request and gives it up inside wait, and the callback must hold it to deliver the reply.
	 */
	protected static Object lockObj = new Object();
	/**
	 * Set true by the callback once the reply for the pending id is stored; each query resets it
	 * to false before leaving the monitor.
	 */
	protected static boolean lockCondition = false;
	/**
	 * Reply payload for the pending query, or null when no reply arrived or the reply was four
	 * values of 255.
	 */
	protected static short []queryValues;
	/**
	 * Id of the query now waiting, taken from RequestID; -1 means none, and because the callback
	 * also demands an id above zero, replies while idle are ignored.
	 */
	protected static int currentQueryId = -1;
	private static int mNativeContext;
	private EnableThread mEnableThread;
    private DisableThread mDisableThread;
	/**
	 * Guards native_setup so it runs once until release clears it; checkBluetoothManager repeats
	 * the setup after that.
	 */
	private static boolean mBluetoothInitialized = false;
	/** The manager given to native_setup, on which the native side raises events. */
	private static WeakReference<BluetoothBaseManager> sNativeRef;
	/**
	 * Shared by all instances, so an event raised on whichever manager native code holds reaches
	 * every listener registered through any instance.
	 */
	private static final ArrayList<ListenerDelegate> sListeners = new ArrayList<ListenerDelegate>();
    Looper mMainLooper;
    private final static boolean  DBG = true;
	private static final String BLUETOOTH_ADMIN_PERM = "android.permission.BLUETOOTH_ADMIN";
	private static final String BLUETOOTH_PERM = "android.permission.BLUETOOTH";
	private enum PowerState {
		POWER_STATE_SCREEN_ON,
		POWER_STATE_SCREEN_OFF,
		POWER_STATE_SUSPEND,
		POWER_STATE_RESUME;
	}

	/**
	 * Ids that tag a blocking query: the query stores getValue in currentQueryId and passes it to
	 * native code, and the callback's requestid must equal it.
	 */
	public enum RequestID
	{
		BLUETOOTH_SYNC_REQUEST_AUTO_PICKUP_SETTING(0x01),          //获取自动接听设置
	    BLUETOOTH_SYNC_REQUEST_RE_CONNECT_SETTING(0x02),	     //获取断开后自动重新连接设置
	    BLUETOOTH_SYNC_REQUEST_MODULE_VERSION_INFO(0x03),		//获取蓝牙芯片软件版本
	    BLUETOOTH_SYNC_REQUEST_MODULE_DEVICE_NAME(0x04),       //获取蓝牙芯片设备名字
	    BLUETOOTH_SYNC_REQUEST_MODULE_PINCODE_INFO(0x05),		//获取配对密码
	    BLUETOOTH_SYNC_REQUEST_MODULE_ADDRESS_INFO(0x06),		//获取本地蓝牙地址
	    BLUETOOTH_SYNC_REQUEST_PHONE_SIGNAL_INFO(0x07),		//获取手机信号强度信息
	    BLUETOOTH_SYNC_REQUEST_PHONE_BATTERY_INFO(0x08),		//获取手机电池电量信息
	    BLUETOOTH_SYNC_REQUEST_CONNECTED_DEVICE_ADDRESS(0x09),	//获取当前连接的设备地址
	    BLUETOOTH_SYNC_REQUEST_CONNECTED_DEVICE_NAME(0x0a);	   //获取当前连接的设备名字

			
		private final int value;
		public int getValue()  
	    {  
	        return value;  
	    }  
	  
	    RequestID(int value)  
	    {  
	        this.value = value;  
	    }  
		
	}
	//when c Jni code want to call this callback funcion, the thread must be attached and the VM of Java must be cacheed
	private static void bluetoothSyncCallback(Object bluetoothmanager_ref,int requestid,int length,short[] values) {

		Log.d(TAG, "###########  bluetoothSyncCallback");
		Log.d(TAG, "###########  requestid = " + requestid + "; length = " + length);
		for(int i = 0;i<length;i++)
		{
			Log.d(TAG, "###########  values" + i + " = " + values[i]);
		}

		// A reply of exactly four values, each 255, is turned into null, so the waiting query sees
		// no data and returns its default; four values with any other content pass through
		// unchanged.
		if( values != null && values.length == 4){
			if(values[0] == 0xff && values[1] == 0xff && values[2] == 0xff && values[3] == 0xff){
				values = null;
			}
		}
		
		// The id is checked under lockObj, so a reply to a query that has already timed out and
		// reset is dropped.
		synchronized(lockObj)
		{
			// For example, while getPinCode waits, currentQueryId is 5, so only a callback with
			// requestid 5 stores its values and wakes the waiter; any other id leaves the query to
			// time out.
			if(requestid > 0 && requestid == currentQueryId)
			{
				queryValues = values;
				lockCondition = true; 
				lockObj.notify();
			}
		}
		
	}

	
	static {
		
		// Runs once when the class loads, before any constructor, so native_init always precedes
		// native_setup.
		native_init();

	}
	/**
	 * Name and address pair carried in Message.obj for device-found and paired-list events.
	 */
	private class BluetoothItem {  
        private String mName;  
        private String mAddress;  
   
        public BluetoothItem(String name, String address) {  
            this.mName = name;  
            this.mAddress = address;  
        }  
   
        public String getName() {  
            return mName;  
        }  
   
        public String getAddress() {  
            return mAddress;  
        }  
    } 

	/**
	 * Binds one listener to a Handler so native events are replayed on the listener's Looper
	 * instead of the thread native code calls in on: the given handler's Looper, or else the outer
	 * manager's mMainLooper.
	 */
	private class ListenerDelegate {
		private final BluetoothEventListener mBluetoothEventListener;
		private final Handler mHandler;	
		/**
		 * Message codes; each onEventChangedLocked overload packs its arguments into arg1 or obj,
		 * and handleMessage below unpacks them by the same code.
		 */
		public static final int BLUETOOTH_ASYN_BLUETOOTH_DEVICE_FOUND             = 1;// 发现新设备的消息  
    	public static final int BLUETOOTH_ASYN_BLUETOOTH_SEARCH_COMPLETE           = 2;// 周边蓝牙搜索完成的消息 
    	public static final int BLUETOOTH_ASYN_OPP_SEND_FILE_RESULT                = 3;//文件发送结果返回
    	public static final int BLUETOOTH_ASYN_OPP_RECEIVE_FILE_INFO               = 4;//接收到文件
    	public static final int BLUETOOTH_ASYN_PAIRED_DEVICE_LIST_INFO            = 5;//配对设备列表响应消息
    	public static final int BLUETOOTH_ASYN_BLUETOOTH_INITIAL_COMPLETE          = 6;//初始化完成消息
    	
		
		ListenerDelegate(BluetoothEventListener listener, Handler handler) {
			mBluetoothEventListener = listener;
			Looper looper = (handler != null) ? handler.getLooper() : mMainLooper;
			mHandler = new Handler(looper){
				public void handleMessage(Message msg) {
				int what = msg.what;
                switch(what) {
                // obj is the BluetoothItem built by the name and address overload.
                case BLUETOOTH_ASYN_BLUETOOTH_DEVICE_FOUND:  
                    BluetoothItem info = (BluetoothItem)msg.obj; 
					mBluetoothEventListener.onBluetoothDeviceFound(info.getName(),info.getAddress());
                    break;  
                case BLUETOOTH_ASYN_BLUETOOTH_SEARCH_COMPLETE:  
					mBluetoothEventListener.onBluetoothDiscoveryFinished();
                    break;
				// arg1 carries the boolean as 1 or 0, set by the boolean overload.
				case BLUETOOTH_ASYN_OPP_SEND_FILE_RESULT:
					boolean result = false;
					if(msg.arg1 == 1)
						result = true;
					mBluetoothEventListener.onReceivedOppSendFileResult(result);
					break;	
				case BLUETOOTH_ASYN_OPP_RECEIVE_FILE_INFO:
					mBluetoothEventListener.onReceiveOppFile((String)msg.obj);
					break;
				// arg1 is the list position and obj the BluetoothItem, both set by the
				// four-argument overload.
				case BLUETOOTH_ASYN_PAIRED_DEVICE_LIST_INFO:
					BluetoothItem pairedinfo = (BluetoothItem)msg.obj; 
					mBluetoothEventListener.onReceivedPairedDeviceListInfo(msg.arg1,pairedinfo.getName(),pairedinfo.getAddress());
					break; 
				case BLUETOOTH_ASYN_BLUETOOTH_INITIAL_COMPLETE:
					mBluetoothEventListener.onBtInitializeFinished();
					break;
				default:
					break;
				}    
				}
			};
		}

		/**
		 * Returned as Object so registration and removal can match listeners by identity.
		 */
		Object getListener() {
			return mBluetoothEventListener;
		}

		/**
		 * Each overload only queues a Message; the listener runs later on the Handler's Looper,
		 * outside the caller's sListeners lock.
		 */
		void onEventChangedLocked(boolean intValue, int messageID) {
			Message msg = Message.obtain();
    		msg.what = messageID;
			if(intValue) msg.arg1 = 1;
			else msg.arg1 = 0;
	    	mHandler.sendMessage(msg);

		}
		void onEventChangedLocked(String strValue, int messageID) {
	    	Message msg = Message.obtain();
    		msg.what = messageID;
			msg.obj = strValue;
	    	mHandler.sendMessage(msg);

		}
    	void onEventChangedLocked(int messageID) {
			Message msg = Message.obtain();
			msg.what = messageID;
			mHandler.sendMessage(msg);
    	}
		void onEventChangedLocked(String name,String address, int messageID) {
			Message msg = Message.obtain();
			BluetoothItem info = new BluetoothItem(name,address);
			msg.what = messageID;
			msg.obj = info;
			mHandler.sendMessage(msg);
    	}
		void onEventChangedLocked(int index,String name,String address, int messageID) {
	    	Message msg = Message.obtain();
    		BluetoothItem info = new BluetoothItem(name,address);
			msg.what = messageID;
			msg.obj = info;
			msg.arg1 = index;
	    	mHandler.sendMessage(msg);
    	}
	};
	/**
	 * Adds a delegate unless this exact listener object is already present, compared with ==, so
	 * registering twice keeps the first Handler. Returns false only for a null listener and true
	 * otherwise, including when nothing was added.
	 */
	public boolean registerListener(BluetoothEventListener listener, Handler handler) {

		if( listener == null ) return false;
		Log.e(TAG,"*********************** registerListener()");
		synchronized(sListeners) {
			ListenerDelegate l = null;
			for (ListenerDelegate i : sListeners) {
				if (i.getListener() == listener) {
					l = i;
					break;
				}
			}
			if (l == null) {
				l = new ListenerDelegate(listener,handler);
				sListeners.add(l);
			}
		}
		return true;
	}
	
	/**
	 * Removes the first delegate whose listener is this object; registration never adds
	 * duplicates, so that is the only one. Breaking right after remove also stops the loop from
	 * reading past the shortened list.
	 */
	public void unregisterListener(Object listener) {
		
		if( listener == null ) return ;
		Log.e(TAG,"*********************** excute unregisterListener");
		synchronized(sListeners) {
			int size = sListeners.size();
			for (int i = 0; i < size; i++) {
				final ListenerDelegate l = sListeners.get(i);
				if (l.getListener() == listener) {
					sListeners.remove(i);
					break;
				}
			}
		}
	}
	/**
	 * With no Handler, events for this listener are delivered on this instance's mMainLooper.
	 */
	public boolean registerListener(BluetoothEventListener listener) {

		return registerListener(listener, null); 
	}
	public void unregisterListener(BluetoothEventListener listener) {
		unregisterListener((Object)listener);
	}

	/**
	 * Runs the native start off the caller's thread, then clears mEnableThread so StartBluetooth
	 * accepts a new request.
	 */
	private class EnableThread extends Thread {
        	public void run() {
        		boolean res = startBluetoothNative();
        		if(res) Log.d(TAG,"BT EnableThread --- startBluetoothNative() send AT command to uart successfully.");
			mEnableThread = null;
        	}
        }   
	/**
	 * After a successful native stop it sleeps 2000 ms before clearing mDisableThread, so
	 * StopBluetooth keeps refusing new requests during that time.
	 */
	private class DisableThread extends Thread {
        	public void run() {
        		boolean res = stopBluetoothNative();
        		if(res) {
				Log.d(TAG,"BT DisableThread --- StopBluetoothNative send AT command to uart successfully.");
				try {
				    Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}
			mDisableThread = null;
        	}
        } 
        //constructor
        public BluetoothBaseManager(Looper mainLooper) {
		// Kept per instance and used by delegates registered through this instance without a
		// Handler.
		mMainLooper = mainLooper;
                // Only an instance built while the flag is false adds the power actions and hands
                // itself to native_setup. Later instances share that setup, and events go to the
                // instance given to native_setup.
                if (!mBluetoothInitialized) {
                        mBluetoothInitialized = true;
                        IntentFilter filter = new IntentFilter();
                        registerPowerManagement(filter);
                        native_setup(sNativeRef = new WeakReference<BluetoothBaseManager>(this));
                }

        }
	/**
	 * Redoes native_setup with this instance after release has cleared the flag; runs before each
	 * query id change.
	 */
	private void checkBluetoothManager() {
		if (!mBluetoothInitialized) {
                        mBluetoothInitialized = true;
                        native_setup(sNativeRef = new WeakReference<BluetoothBaseManager>(this));
                }
	}

        /** @hide */
        protected synchronized void setCurrentRequestId(int requestId) {
        	// Ensures native setup exists before the id reaches the native side, because release
        	// may have torn the setup down.
        	checkBluetoothManager();
        	setCurrentRequestIdNative(requestId);
        }
        public void release() {
                // _release and the flag are static, so releasing any instance clears native setup
                // for every instance until checkBluetoothManager runs again.
                _release();
		mBluetoothInitialized = false;
        }
        protected void finalize() throws Throwable{
                try{
                        // Only once the manager that the native side calls back is gone;
                        // collecting another manager leaves the shared setup in place.
                        if (mBluetoothInitialized && sNativeRef.get() == null)
                                release();
                }finally{
                        super.finalize();
                }
        }

        /** @hide */
        private void registerPowerManagement(IntentFilter mPMFilter) {
                        // Adds the screen-on and screen-off actions to the caller's filter.
                        mPMFilter.addAction(Intent.ACTION_SCREEN_ON);
                        mPMFilter.addAction(Intent.ACTION_SCREEN_OFF);
        }
        //will be called by native side via callback.
	private void onBtInitializeFinished() {
		// Holding sListeners while queuing keeps the list fixed during the loop, so register and
		// unregister wait until every delegate has its message.
		synchronized(sListeners) {
			int size = sListeners.size();
			for (int i = 0; i < size; i++) {
				final ListenerDelegate listener = sListeners.get(i);
				listener.onEventChangedLocked(ListenerDelegate.BLUETOOTH_ASYN_BLUETOOTH_INITIAL_COMPLETE);
			}
		}
	}
	/**
	 * Native code passes address before name; the delegate and the listener take name first.
	 */
	private void onBluetoothDeviceFound(String mAddress, String mName) {
        	synchronized(sListeners) {
			int size = sListeners.size();
			for (int i = 0; i < size; i++) {
				final ListenerDelegate listener = sListeners.get(i);
				listener.onEventChangedLocked(mName,mAddress,ListenerDelegate.BLUETOOTH_ASYN_BLUETOOTH_DEVICE_FOUND);
			}
		}
    	}
	private void onBluetoothDiscoveryFinished() {
        	synchronized(sListeners) {
			int size = sListeners.size();
			for (int i = 0; i < size; i++) {
				final ListenerDelegate listener = sListeners.get(i);
				listener.onEventChangedLocked(ListenerDelegate.BLUETOOTH_ASYN_BLUETOOTH_SEARCH_COMPLETE);
			}
		}
    	}
	/**
	 * Native order is position, address, name; the delegate receives position, name, address.
	 */
	private void onReceivedPairedDeviceListInfo(int position,String mAddress, String mName) {
        	synchronized(sListeners) {
			int size = sListeners.size();
			for (int i = 0; i < size; i++) {
				final ListenerDelegate listener = sListeners.get(i);
				listener.onEventChangedLocked(position,mName,mAddress,ListenerDelegate.BLUETOOTH_ASYN_PAIRED_DEVICE_LIST_INFO);
			}
		}
    	}
	/**
	 * The boolean travels as arg1 set to 1 or 0 and becomes a boolean again in handleMessage.
	 */
	private void onReceivedOppSendFileResult(boolean result) {
        	synchronized(sListeners) {
			int size = sListeners.size();
			for (int i = 0; i < size; i++) {
				final ListenerDelegate listener = sListeners.get(i);
				listener.onEventChangedLocked(result,ListenerDelegate.BLUETOOTH_ASYN_OPP_SEND_FILE_RESULT);
			}
		}
    	}
	/**
	 * The path string rides in Message.obj.
	 */
	private void onReceiveOppFile(String filepath) {
        	synchronized(sListeners) {
			int size = sListeners.size();
			for (int i = 0; i < size; i++) {
				final ListenerDelegate listener = sListeners.get(i);
				listener.onEventChangedLocked(filepath,ListenerDelegate.BLUETOOTH_ASYN_OPP_RECEIVE_FILE_INFO);
			}
		}
    	}

	// native methods
        private static final native void native_init();

        private final native void native_setup(Object bluetoothmanager_this);

        private static final native void native_setbtpower(int onoff);

        /*--------------------The following commands are published ---------------------------*/

        public synchronized int SetBluetoothPower(int onoff) {

		Log.d(TAG, "+++++++SetBluetoothPower:  " +onoff);
		native_setbtpower(onoff);		
		// Returns 1 whatever the hardware does, since native_setbtpower reports nothing back.
		return 1;
        }

	private static native void native_setOpenBlueMIC();

        public synchronized void OpenBluetoothMic() {

		Log.d(TAG, "!--->+++++++OpenBluetoothMic");		
		Log.d(TAG, "!--->+++++++OpenBluetoothMic");
		Log.d(TAG, "!--->+++++++OpenBluetoothMic");
		native_setOpenBlueMIC();		
        }

        private static native void native_setBluetoothVolume(int value);
	
        public synchronized void SetBluetoothVolume(int value) {
	
            Log.d(TAG, "!--->+++++++SetBluetoothVolum " + value);
            Log.d(TAG, "!--->+++++++SetBluetoothVolum");
		Log.d(TAG, "!--->+++++++SetBluetoothVolum");
		native_setBluetoothVolume(value);
		
        }	
	private native boolean startBluetoothNative();
	/**
	 * Returns false while an earlier enable thread is still alive. True means a thread was
	 * started, not that the module is on, since the native result is only logged.
	 */
	public synchronized boolean StartBluetooth() {

        	if(mEnableThread != null && mEnableThread.isAlive()) {
		    	return false;
		}
		mEnableThread = new EnableThread();
		mEnableThread.start();
		return true;
	}

	private native boolean stopBluetoothNative();
        public synchronized boolean StopBluetooth() {

		// Same guard as StartBluetooth; the 2000 ms sleep in DisableThread lengthens the busy
		// window.
		if(mDisableThread != null && mDisableThread.isAlive()){
			return false;
		}
		mDisableThread = new DisableThread();
		mDisableThread.start();
		return true;
	}
	private native boolean enterPairingModeNative();
        /**
         * Plain commands like this return the native result directly and use neither the query
         * state nor lockObj.
         */
        public boolean enterPairingMode() {

		return enterPairingModeNative();
	}
	
	private native boolean exitPairingModeNative();
        public boolean exitPairingMode() {

		return exitPairingModeNative();
	}
	private native boolean startDiscoveryNative();
        public boolean startDiscovery() {

		return startDiscoveryNative();
	}
	private native boolean stopDiscoveryNative();
        public boolean stopDiscovery() {

		return stopDiscoveryNative();
	}	
	private native boolean resetBluetoothModuleNative();
        public boolean resetBluetoothModule() {

		return resetBluetoothModuleNative();
	}
	private native boolean clearPairingRecordsByIndexNative(int position);
        public boolean clearPairingRecordsByIndex(int position) {

		return clearPairingRecordsByIndexNative(position);
	}

	private native boolean clearAllPairingRecordsNative();
        public boolean clearAllPairingRecords() {

		return clearAllPairingRecordsNative();
	}

	/**
	 * Static, so it acts on the shared native setup rather than on one instance.
	 */
	private static native void _release();
	private static native void setCurrentRequestIdNative(int requestId);
	
	/*--------------------The following commands are sync , should block current thread ---------------------------*/

	private native boolean getBluetoothModuleVersionNative();
	/**
	 * Blocking query: tags the request with the version id, asks native code, and waits up to 2000
	 * ms for the callback. It then copies at most 8 values into chars and resets the shared state
	 * before leaving the monitor. The result is null on timeout, on an empty reply or on the
	 * all-255 reply.
	 */
	public String getBluetoothModuleVersion() {

		String result = null;
		
		try{	
        		synchronized(lockObj)
			{
				// The id is set before the native request so the callback already finds it; the
				// callback cannot enter its synchronized block until wait releases lockObj.
				currentQueryId = RequestID.BLUETOOTH_SYNC_REQUEST_MODULE_VERSION_INFO.getValue();
				setCurrentRequestId(currentQueryId);
				getBluetoothModuleVersionNative();
				// wait gives up lockObj so the callback can enter; it returns on notify or after
				// 2000 ms, and lockCondition tells which one happened.
				if(lockCondition == false) lockObj.wait(2000);
				if(lockCondition == true && queryValues != null && queryValues.length > 0)
				{
					
					// Each short becomes one char, capped at the buffer size. For example, 10
					// values give length 8 and an 8-char string, while 3 values give
					// substring(0,3), which drops the unfilled zero chars.
					int length = queryValues.length;
					char []softInfo = new char[8];
					if (length >8) length = 8;
					for(int i = 0;i < length;i++)
					{
						softInfo[i] = (char)queryValues[i];
					}
					
					result = new String(softInfo).substring(0,length);
				}
				// Resetting the id before leaving the monitor makes the callback reject a late
				// reply to this request. Clearing queryValues and lockCondition keeps this reply
				// from being read by the next query.
				currentQueryId = -1;
				setCurrentRequestId(currentQueryId);
				queryValues = null;
				lockCondition = false;
			}
		}
		catch (InterruptedException e){

		}
		
		return result;
	}
	private native boolean getDeviceNameNative();
	/**
	 * Same pattern as getBluetoothModuleVersion with a 20-char cap.
	 */
	public String getDeviceName() {

		String result = null;
		
		try{	
        		synchronized(lockObj)
			{
				currentQueryId = RequestID.BLUETOOTH_SYNC_REQUEST_MODULE_DEVICE_NAME.getValue();
				setCurrentRequestId(currentQueryId);
				getDeviceNameNative();
				if(lockCondition == false) lockObj.wait(2000);
				if(lockCondition == true && queryValues != null && queryValues.length > 0)
				{
					
					int length = queryValues.length;
					// Example: a 25-value reply keeps its first 20 chars; a 6-value reply yields
					// 6.
					char []devicename = new char[20];
					if (length > 20) length = 20;
					for(int i = 0;i < length;i++)
					{
						devicename[i] = (char)queryValues[i];
					}
					result = new String(devicename).substring(0,length);
				}
				currentQueryId = -1;
				setCurrentRequestId(currentQueryId);
				queryValues = null;
				lockCondition = false;
			}
		}
		catch (InterruptedException e){

		}
		
		return result;
	}

 	/**
 	 * Plain command; the name goes straight to native code and no callback is awaited.
 	 */
 	private native boolean setDeviceNameNative(String deviceName);
	public boolean setDeviceName(String deviceName) {

		return setDeviceNameNative(deviceName);
	}

	private native boolean getPinCodeNative();
	/**
	 * Same pattern with a 4-char cap; a 5-value reply gives its first four chars.
	 */
	public String getPinCode() {

		String result = null;
		
		try{	
        		synchronized(lockObj)
			{
				currentQueryId = RequestID.BLUETOOTH_SYNC_REQUEST_MODULE_PINCODE_INFO.getValue();
				setCurrentRequestId(currentQueryId);
				getPinCodeNative();
				if(lockCondition == false) lockObj.wait(2000);
				if(lockCondition == true && queryValues != null && queryValues.length > 0)
				{
					
					int length = queryValues.length;
					char []pincode = new char[4];
					if (length > 4) length = 4;
					for(int i = 0;i < length;i++)
					{
						pincode[i] = (char)queryValues[i];
					}
					result = new String(pincode).substring(0,length);
				}
				currentQueryId = -1;
				setCurrentRequestId(currentQueryId);
				queryValues = null;
				lockCondition = false;
			}
		}
		catch (InterruptedException e){

		}
		
		return result;
	}

	private native boolean setPinCodeNative(String pincode);
	public boolean setPinCode(String pincode) {

		return setPinCodeNative(pincode);
	}

	private native boolean pairDeviceNative(String address);
	public boolean pairDevice(String address) {

		return pairDeviceNative(address);
	}

	private native boolean getLocalBluetoothAddressNative();
	/**
	 * Same pattern with a 12-char cap, plus logging of the state after the wait and of each copied
	 * char.
	 */
	public String getLocalBluetoothAddress() {

		String result = null;
		
		try{	
        		synchronized(lockObj)
			{
				currentQueryId = RequestID.BLUETOOTH_SYNC_REQUEST_MODULE_ADDRESS_INFO.getValue();
				setCurrentRequestId(currentQueryId);
				getLocalBluetoothAddressNative();
				if(lockCondition == false) lockObj.wait(2000);
				Log.d(TAG, "lockCondition:  " +lockCondition + " queryValues: " + queryValues);
				// Logged separately because the length can only be read when the array is not
				// null.
				if(queryValues != null){
					Log.d(TAG, "queryValues.length:  " +queryValues.length);
				}
				if(lockCondition == true && queryValues != null && queryValues.length > 0)
				{
					
					int length = queryValues.length;
					char []address = new char[12];
					if (length > 12) length = 12;
					for(int i = 0;i < length;i++)
					{
						address[i] = (char)queryValues[i];
						Log.d(TAG, "address:  " +address[i]);
					}
					result = new String(address).substring(0,length);
				}
				currentQueryId = -1;
				setCurrentRequestId(currentQueryId);
				queryValues = null;
				lockCondition = false;
			}
		}
		catch (InterruptedException e){

		}
		
		return result;
	}

	private native boolean getPairedDeviceListNative();
	/**
	 * Only asks native code; the entries come back as paired-device-list events through the
	 * listeners, not in the return value.
	 */
	public boolean getPairedDeviceList() {

		return getPairedDeviceListNative();
	}

	private native boolean getAutoPickupSettingNative();
	/**
	 * Blocking query that is true only when a reply came and its first value is 1; a timeout, an
	 * empty reply or any other first value all give false.
	 */
	public boolean getAutoPickupSetting() {

		boolean result = false;
		
		try{	
        		synchronized(lockObj)
			{
				currentQueryId = RequestID.BLUETOOTH_SYNC_REQUEST_AUTO_PICKUP_SETTING.getValue();
				setCurrentRequestId(currentQueryId);
				getAutoPickupSettingNative();
				if(lockCondition == false) lockObj.wait(2000);
				if(lockCondition == true && queryValues != null && queryValues.length > 0)
				{
					if(queryValues[0] == 0x01) result = true;
				}
				currentQueryId = -1;
				setCurrentRequestId(currentQueryId);
				queryValues = null;
				lockCondition = false;
			}
		}
		catch (InterruptedException e){

		}
		
		return result;
	}

	private native boolean getReconnectSettingNative();
	/**
	 * Same as getAutoPickupSetting, using the reconnect id.
	 */
	public boolean getReconnectSetting() {

		boolean result = false;
		
		try{	
        		synchronized(lockObj)
			{
				currentQueryId = RequestID.BLUETOOTH_SYNC_REQUEST_RE_CONNECT_SETTING.getValue();
				setCurrentRequestId(currentQueryId);
				getReconnectSettingNative();
				if(lockCondition == false) lockObj.wait(2000);
				if(lockCondition == true && queryValues != null && queryValues.length > 0)
				{
					if(queryValues[0] == 0x01) result = true;
				}
				currentQueryId = -1;
				setCurrentRequestId(currentQueryId);
				queryValues = null;
				lockCondition = false;
			}
		}
		catch (InterruptedException e){

		}
		
		return result;
	}

	private native boolean setAutoPickupSettingNative(boolean set);
	public boolean setAutoPickupSetting(boolean set) {

		return setAutoPickupSettingNative(set);
	}

	private native boolean setReconnectSettingNative(boolean set);
	public boolean setReconnectSetting(boolean set) {

		return setReconnectSettingNative(set);
	}

	private native boolean getCurrentConnectedDeviceAddressNative();
	/**
	 * Same pattern as getLocalBluetoothAddress with a 12-char cap, without the extra logging.
	 */
	public String getCurrentConnectedDeviceAddress() {

		String result = null;
		
		try{	
        		synchronized(lockObj)
			{
				currentQueryId = RequestID.BLUETOOTH_SYNC_REQUEST_CONNECTED_DEVICE_ADDRESS.getValue();
				setCurrentRequestId(currentQueryId);
				getCurrentConnectedDeviceAddressNative();
				Log.d(TAG, "getCurrentConnectedDeviceAddress  in");				
				if(lockCondition == false) lockObj.wait(2000);
				if(lockCondition == true && queryValues != null && queryValues.length > 0)
				{
					
					int length = queryValues.length;
					char []address = new char[12];
					if (length > 12) length = 12;
					for(int i = 0;i < length;i++)
					{
						address[i] = (char)queryValues[i];
					}
					result = new String(address).substring(0,length);
				}
				currentQueryId = -1;
				setCurrentRequestId(currentQueryId);
				queryValues = null;
				lockCondition = false;
			}
		}
		catch (InterruptedException e){

		}
		
		return result;
	}

	private native boolean getCurrentConnectedDeviceNameNative();
	/**
	 * Same pattern as getDeviceName with a 20-char cap, using the connected-device-name id.
	 */
	public String getCurrentConnectedDeviceName() {
		
				String result = null;
				
				try{	
					synchronized(lockObj)
					{
						currentQueryId = RequestID.BLUETOOTH_SYNC_REQUEST_CONNECTED_DEVICE_NAME.getValue();
						setCurrentRequestId(currentQueryId);
						getCurrentConnectedDeviceNameNative();
						if(lockCondition == false) lockObj.wait(2000);
						if(lockCondition == true && queryValues != null && queryValues.length > 0)
						{
							
							int length = queryValues.length;
							char []devicename = new char[20];
							if (length > 20) length = 20;
							for(int i = 0;i < length;i++)
							{
								devicename[i] = (char)queryValues[i];
							}
							result = new String(devicename).substring(0,length);
						}
						currentQueryId = -1;
						setCurrentRequestId(currentQueryId);
						queryValues = null;
						lockCondition = false;
					}
				}
				catch (InterruptedException e){
		
				}
				
				return result;
			}	

	private native boolean getPhoneBatteryInfoNative();
	/**
	 * Same pattern with a 2-char cap; a 3-value reply keeps two chars.
	 */
	public String getPhoneBatteryInfo() {

		String result = null;
		
		try{	
        		synchronized(lockObj)
			{
				currentQueryId = RequestID.BLUETOOTH_SYNC_REQUEST_PHONE_BATTERY_INFO.getValue();
				setCurrentRequestId(currentQueryId);
				getPhoneBatteryInfoNative();
				if(lockCondition == false) lockObj.wait(2000);
				if(lockCondition == true && queryValues != null && queryValues.length > 0)
				{
					
					int length = queryValues.length;
					char []batteryinfo = new char[2];
					if (length > 2) length = 2;
					for(int i = 0;i < length;i++)
					{
						batteryinfo[i] = (char)queryValues[i];
					}
					result = new String(batteryinfo).substring(0,length);
				}
				currentQueryId = -1;
				setCurrentRequestId(currentQueryId);
				queryValues = null;
				lockCondition = false;
			}
		}
		catch (InterruptedException e){

		}
		
		return result;
	}

	private native boolean getPhoneSignalInfoNative();
	/**
	 * Same as getPhoneBatteryInfo, using the signal id.
	 */
	public String getPhoneSignalInfo() {

		String result = null;
		
		try{	
        		synchronized(lockObj)
			{
				currentQueryId = RequestID.BLUETOOTH_SYNC_REQUEST_PHONE_SIGNAL_INFO.getValue();
				setCurrentRequestId(currentQueryId);
				getPhoneSignalInfoNative();
				if(lockCondition == false) lockObj.wait(2000);
				if(lockCondition == true && queryValues != null && queryValues.length > 0)
				{
					
					int length = queryValues.length;
					char []signalinfo = new char[2];
					if (length > 2) length = 2;
					for(int i = 0;i < length;i++)
					{
						signalinfo[i] = (char)queryValues[i];
					}
					result = new String(signalinfo).substring(0,length);
				}
				currentQueryId = -1;
				setCurrentRequestId(currentQueryId);
				queryValues = null;
				lockCondition = false;
			}
		}
		catch (InterruptedException e){

		}
		
		return result;
	}

}

/*
 * Bridges a native hands-free Bluetooth layer to Java callers in both directions. Commands go out
 * through thin wrappers over native methods; most return the native boolean at once, while the
 * microphone, volume, dial, status and call-handling requests block on lockObj for up to 2000 ms
 * until hfpSyncCallback stores a reply whose id matches currentQueryId. Events come in through the
 * private on* methods, which post a Message to every registered ListenerDelegate so each listener
 * runs on its own looper. The lock fields, listener list and init flag are static, so all manager
 * instances share them, and native_setup runs only while the flag is clear.
 */
package com.meltelin.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HfpManager {
	private static final String TAG = "HfpMananger";
	/**
	 * Static, so native_setup runs once per process for the first manager, and again only after
	 * release() clears it.
	 */
	private static boolean mHfpInitialized = false;
	/** The manager given to native_setup, on which the native side raises events. */
	private static WeakReference<HfpManager> sNativeRef;
	private static final boolean DBG = true;

	private static final String BLUETOOTH_ADMIN_PERM = "android.permission.BLUETOOTH_ADMIN";
    private static final String BLUETOOTH_PERM = "android.permission.BLUETOOTH";
    
    
	public static final int HFP_CONNECT_STATUS_DISCONNECT = 1;
	public static final int HFP_CONNECT_STATUS_CONNECT_SUCCESS = 2;
	public static final int HFP_CONNECT_STATUS_CONNECTING = 3;
	
	public static final int HFP_PHONE_STATUS_HANGUP = 1;
	public static final int HFP_PHONE_STATUS_ANSWER = 2;
	public static final int HFP_PHONE_STATUS_CALL_WAITING = 3;
	public static final int HFP_PHONE_STATUS_JOIN_CONFERENCE_CALL = 4;
	
	public static final int HFP_SOUND_TYPE_BLUETOOTH = 1;
	public static final int HFP_SOUND_TYPE_PHONE = 2;
	
	/** @hide */
	protected static Object lockObj = new Object();
	/** @hide */
	protected static boolean lockCondition = false;
	/** @hide */
	protected static short[] queryValues = null;
	/** @hide */
	protected static int currentQueryId = -1;
	
	/**
	 * Each value is handed to the native side through setCurrentRequestId and compared with the id
	 * a reply carries; values must stay above zero, because hfpSyncCallback ignores ids of zero or
	 * below and -1 marks that no request is pending.
	 */
	public enum RequestID
	{
		HFP_SYNC_REQUEST_DIAL_TELEPHONE(1),				//1
		HFP_SYNC_REQUEST_OPEN_CLOSE_MICROPHONE(2),		//2
		HFP_SYNC_REQUEST_HFP_STATUS(3),					//3
		HFP_SYNC_REQUEST_HANGUP_WAITING_HOLDING(4),		//4
		HFP_SYNC_REQUEST_HANGUP_ANSWER_WAITING_CALL(5), //5
		HFP_SYNC_REQUEST_ADJUST_SPK_VOLUME(6),			//6
		HFP_SYNC_REQUEST_ADJUST_MIC_VOLUME(7);			//7
		    
	    private final int value;
	    public int getValue(){
	    	return value;
	    }
	    private RequestID(int value) {
	    	this.value = value;
	    }
		
	}
	
	private static native final void native_init();
	/**
	 * Receives a WeakReference rather than the manager, so the native side holding it does not
	 * keep the manager reachable; finalize depends on that reference clearing.
	 */
	private native final void native_setup(Object hfpmanager_this);
	/**
	 * Clearing the flag lets the next constructor or the next synchronous request run native_setup
	 * again, bound to that manager.
	 */
	public void release() {
		_release();
		mHfpInitialized = false;
	}
	private static native void _release();

	/** @hide */
	private static int mNativeContext; // accessed by native methods

	/**
	 * Default looper for delegates registered without a Handler.
	 */
	Looper mMainLooper;
		
	static {
		// Runs once at class load, so native initialisation precedes every constructor and
		// native_setup call.
		native_init();
	}
	
	/** @hide */
	private static void hfpSyncCallback(Object hfpmanager_ref, int requestid, int length, short[] values) {
		// Called with the reply to a synchronous request. Example: openOrCloseMicrophone sets id
		// 2; a reply with requestid 2 and values {1} is stored, lockCondition becomes true, the
		// waiter wakes and returns true, while a reply with id 3 arriving then is discarded.
		Log.d(TAG,"###########  hfoSyncCallback");
		Log.d(TAG,"###########  requestid = " + requestid + "; length = " + length);
		for(int i = 0; i < length; i++) {
		  Log.d(TAG,"###########  values" + i + " = " + values[i]);
		}
		// A reply of exactly four entries all equal to 0xff is stored as null, so callers that
		// check queryValues for null treat it as carrying no value; dialTelephone checks only
		// lockCondition and still reports success.
		if (values != null && values.length == 4 && (values[0] == 0xff && values[1] == 0xff && values[2] == 0xff &&values[3] == 0xff))
			values = null;
		// Only replies whose id matches the request in progress are delivered. The id is checked
		// under lockObj, so once a caller resets currentQueryId to -1, late replies are dropped.
		// lockCondition is set under lockObj, so a caller that tests it before waiting cannot
		// miss this notify.
		synchronized (lockObj) {
			if (requestid > 0 && requestid == currentQueryId) {
				queryValues = values;
				lockCondition = true;
				lockObj.notify();
			}
		}
	}

	/**
	 * Only a manager built while the flag is clear calls native_setup; later managers share the
	 * static lock and listener list, and sNativeRef keeps pointing at the manager that did the
	 * setup.
	 */
	public HfpManager(Looper mainLooper) {
		mMainLooper = mainLooper;
		if (mHfpInitialized == false) {
			mHfpInitialized =  true;
			native_setup(sNativeRef = new WeakReference<HfpManager>(this));
		}
	}
	
	/**
	 * Lazily re-runs setup after release() cleared the flag, binding the native side to this
	 * manager.
	 */
	private void checkHfpManager() {
		if (mHfpInitialized == false) {
			mHfpInitialized =  true;
			native_setup(sNativeRef = new WeakReference<HfpManager>(this));
		}
	}

	/**
	 * Synchronized on this manager, not on lockObj; the request methods call it while holding
	 * lockObj, so those threads take lockObj first and then the manager.
	 */
	protected synchronized void setCurrentRequestId(int requestId) {
		checkHfpManager();
		setCurrentRequestIdNative(requestId);
	}

	private static native void setCurrentRequestIdNative(int requestId);
	
	/**
	 * Non-static so it can fall back to the creating manager's mMainLooper; pairs one listener
	 * with the Handler that delivers its events.
	 */
	private class ListenerDelegate {
		/**
		 * These codes become Message.what, and handleMessage maps each one to exactly one listener
		 * callback.
		 */
		public static final int HFP_ASYN_HFP_CONNECT_STATUS_CHANGE = 1;
		public static final int HFP_ASYN_INCOMING_CALL_DISPLAY = 2;
		public static final int HFP_ASYN_LOCAL_RINGTONE_STATUS_CHANGE = 3;
		public static final int HFP_ASYN_THIRD_PARTY_INCOMING_CALL = 4;
		public static final int HFP_ASYN_CALL_STATUS_CHANGE = 5;
		public static final int HFP_ASYN_OUTGOING_OR_CALLING_NUMBER = 6;
		public static final int HFP_ASYN_HFP_STATUS_CHANGE = 7;
		public static final int HFP_ASYN_SOUND_STATUS_CHANGE = 8;
		public static final int HFP_ASYN_BluePhoneMIC_STATUS_CHANGE = 9;
		
		private final HfpEventListener mHfpEventListener;
		private final Handler mHandler;

		ListenerDelegate(HfpEventListener listener,Handler handler) {
			mHfpEventListener = listener;
			Looper looper;

			// Only the given handler's looper is used; a new Handler is built on it so messages
			// reach this delegate's handleMessage.
			if (handler != null) {
				looper = handler.getLooper();
			} else {
				looper = mMainLooper;
			}

			// Runs on the chosen looper's thread; msg.obj is cast back to Integer or String by
			// event code, which holds because the int overload of onEventChangedLocked boxes its
			// value to Integer.
			mHandler = new Handler(looper) {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {

					case HFP_ASYN_HFP_CONNECT_STATUS_CHANGE:
						mHfpEventListener.onHfpConnectStatusChange((Integer)msg.obj);
						break;
					case HFP_ASYN_INCOMING_CALL_DISPLAY:
						mHfpEventListener.onIncomingCallNumberDisplay((String)msg.obj);
						break;
					case HFP_ASYN_LOCAL_RINGTONE_STATUS_CHANGE:
						mHfpEventListener.onLocalRingtoneStatusChange((Integer)msg.obj);
						break;
					case HFP_ASYN_THIRD_PARTY_INCOMING_CALL:
						mHfpEventListener.onThirdPartyInComing((String)msg.obj);
						break;
					case HFP_ASYN_CALL_STATUS_CHANGE:
						mHfpEventListener.onCallStatusChange((Integer)msg.obj);
						break;
					case HFP_ASYN_OUTGOING_OR_CALLING_NUMBER:
						mHfpEventListener.onOutgoingOrCallingNumber((String)msg.obj);
						break;
					case HFP_ASYN_HFP_STATUS_CHANGE:
						mHfpEventListener.onHfpStatusChange((Integer)msg.obj);
						break;
					case HFP_ASYN_SOUND_STATUS_CHANGE:
						mHfpEventListener.onSoundStatusChange((Integer)msg.obj);
						break;
					case HFP_ASYN_BluePhoneMIC_STATUS_CHANGE:
						mHfpEventListener.onBluePhoneStatusChange((Integer)msg.obj);
						break;
					default:
						break;
					}
				}
			};
		}

		/**
		 * Returned as Object so registration and removal can compare by identity.
		 */
		Object getListener() {
			return mHfpEventListener;
		}
		
		/**
		 * Called while sListeners is held; it only posts a pooled Message, so listener code never
		 * runs under that lock.
		 */
		void onEventChangedLocked(int value, int msg) {
			Message m = Message.obtain();
			m.what = msg;
			m.obj = value;
			mHandler.sendMessage(m);
		}

		void onEventChangedLocked(String value, int msg) {
			Message m = Message.obtain();
			m.what = msg;
			m.obj = value;
			mHandler.sendMessage(m);
		}
	}
	
	/**
	 * Static and shared by every manager; all access synchronizes on the list itself.
	 */
	private static final ArrayList<ListenerDelegate> sListeners = new ArrayList<ListenerDelegate>();

	/**
	 * Registers an HfpEventListener.
	 * 
	 * @param listener
	 *            the HfpEventListener to register.
	 * @param handler
	 *            the handler on which the listener should be invoked, or null
	 *            if the listener should be invoked on the looper given to the
	 *            constructor.
	 * @return true if the listener was successfully registered.
	 */
	public boolean registerListener(HfpEventListener listener, Handler handler) {
		// A null listener is rejected with false and nothing is registered.
		if (listener == null) {
			return false;
		}
		Log.e(TAG, "*********************** registerListener()");
		
		synchronized (sListeners) {
			ListenerDelegate l = null;
			// check if already registered
			for (ListenerDelegate i : sListeners) {
				// Identity comparison, not equals(); registering the same listener again returns
				// true and keeps the first delegate, so a different handler passed the second time
				// is ignored.
				if (i.getListener() == listener) {
					l = i;
					break;
				}
			}

			// register the listener if not already present
			if (l == null) {
				l = new ListenerDelegate(listener, handler);
				sListeners.add(l);			
			}
			return true;
		}
	}

	/**
	 * Unregisters an HfpEventListener.
	 * 
	 * @param listener
	 *            the listener to unregister.
	 */
	public void unregisterListener(Object listener) {
		// Null is ignored without error.
		if (listener == null) {
			return;
		}
		Log.e(TAG, "*********************** excute unregisterListener");
		synchronized (sListeners) {
			ListenerDelegate l = null;
			// Find the ListenerDelegate to remove
			int size = sListeners.size();
			// Removes only the first match; registerListener prevents duplicates, so there is at
			// most one. Breaking right after remove keeps the cached size from running past the
			// shrunk list.
			for (int i = 0; i < size; i++) {
				l = sListeners.get(i);
				if (l.getListener() == listener) {
					// remove item from array
					sListeners.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Registers an HfpEventListener on the looper given to the constructor.
	 * 
	 * @param listener
	 *            the HfpEventListener to register.
	 * @return true if the listener was successfully registered.
	 */
	public boolean registerListener(HfpEventListener listener) {
		// A null handler makes the delegate use the looper given to the constructor.
		return registerListener(listener, null);
	}

	/**
	 * Unregisters an HfpEventListener.
	 * 
	 * @param listener
	 *            the listener to unregister.
	 */
	public void unregisterListener(HfpEventListener listener) {
		// The cast selects the Object overload; without it this method would call itself.
		unregisterListener((Object) listener);
	}
	
	/**
	 * Once the manager that the native side calls back is collected, release() here also clears
	 * the static init flag, so the flag is reset even when the manager is never released
	 * explicitly. Collecting another manager leaves the shared setup in place.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			if (mHfpInitialized && sNativeRef.get() == null)
				release();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Each on* method holds sListeners while posting one event to every delegate in registration
	 * order, so a concurrent register or unregister waits until the event has been queued for all
	 * of them.
	 */
	private void onHfpConnectStatusChange(int status) {
		synchronized(sListeners) {
			int size = sListeners.size();
			for (int i = 0; i < size; i++) {
				ListenerDelegate listener = sListeners.get(i);
				listener.onEventChangedLocked(status, ListenerDelegate.HFP_ASYN_HFP_CONNECT_STATUS_CHANGE);
			}
		}
	}
	
	/**
	 * String events reach the listener through the String overload, keeping the handler's String
	 * cast valid.
	 */
	private void onIncomingCallNumberDisplay(String number) {
		synchronized(sListeners) {
			int size = sListeners.size();
			for (int i = 0; i < size; i++) {
				ListenerDelegate listener = sListeners.get(i);
				listener.onEventChangedLocked(number, ListenerDelegate.HFP_ASYN_INCOMING_CALL_DISPLAY);
			}
		}
	}
	
	private void onLocalRingtoneStatusChange(int status) {
		synchronized(sListeners) {
			int size = sListeners.size();
			for (int i = 0; i < size; i++) {
				ListenerDelegate listener = sListeners.get(i);
				listener.onEventChangedLocked(status, ListenerDelegate.HFP_ASYN_LOCAL_RINGTONE_STATUS_CHANGE);
			}
		}
	}
	
	/**
	 * Same fan-out as the other string events, using the third-party incoming code.
	 */
	private void onThirdPartyInComing(String number) {
		
		synchronized(sListeners) {
			int size = sListeners.size();
			for (int i = 0; i < size; i++) {
				ListenerDelegate listener = sListeners.get(i);
				listener.onEventChangedLocked(number, ListenerDelegate.HFP_ASYN_THIRD_PARTY_INCOMING_CALL);
			}
		}
	}
	private void onCallStatusChange(int status) {
		synchronized(sListeners) {
			int size = sListeners.size();
			for (int i = 0; i < size; i++) {
				ListenerDelegate listener = sListeners.get(i);
				listener.onEventChangedLocked(status, ListenerDelegate.HFP_ASYN_CALL_STATUS_CHANGE);
			}
		}
	}
	
	/**
	 * Same pattern, with the outgoing-or-calling number code.
	 */
	private void onOutgoingOrCallingNumber(String number) {
		synchronized(sListeners) {
			int size = sListeners.size();
			for (int i = 0; i < size; i++) {
				ListenerDelegate listener = sListeners.get(i);
				listener.onEventChangedLocked(number, ListenerDelegate.HFP_ASYN_OUTGOING_OR_CALLING_NUMBER);
			}
		}
	}
	
	private void onHfpStatusChange(int status) {
		synchronized(sListeners) {
			int size = sListeners.size();
			for (int i = 0; i < size; i++) {
				ListenerDelegate listener = sListeners.get(i);
				listener.onEventChangedLocked(status, ListenerDelegate.HFP_ASYN_HFP_STATUS_CHANGE);
			}
		}
	}
	
	private void onSoundStatusChange(int status) {
		synchronized(sListeners) {
			int size = sListeners.size();
			for (int i = 0; i < size; i++) {
				ListenerDelegate listener = sListeners.get(i);
				listener.onEventChangedLocked(status, ListenerDelegate.HFP_ASYN_SOUND_STATUS_CHANGE);
			}
		}
	}
	
	private void onBluePhoneStatusChange(int status) {
		synchronized(sListeners) {
			int size = sListeners.size();
			for (int i = 0; i < size; i++) {
				ListenerDelegate listener = sListeners.get(i);
				listener.onEventChangedLocked(status, ListenerDelegate.HFP_ASYN_BluePhoneMIC_STATUS_CHANGE);
			}
		}
	}
	
	private native boolean connectHfpLastPairedDeviceNative();
	/**
	 * Connection commands return the native boolean at once; no reply is awaited.
	 */
	public boolean connectHfpLastPairedDevice() {
		return connectHfpLastPairedDeviceNative();
	}
	
	private native boolean connectHfpDeviceByIndexNative(int idx);
	/**
	 * idx is passed through unchecked.
	 */
	public boolean connectHfpDeviceByIndex(int idx) {
		return connectHfpDeviceByIndexNative(idx);
	}
	
	private native boolean connectHfpDeviceByAddressNative(String address);
	public boolean connectHfpDeviceByAddress(String address) {
		return connectHfpDeviceByAddressNative(address);
	}
	
	private native boolean disconnectHfpAndA2dpNative();
	public boolean disconnectHfpAndA2dp() {
		return disconnectHfpAndA2dpNative();
	}
	
	private native boolean answerIncomingCallNative();
	public boolean answerIncomingCall() {
		return answerIncomingCallNative();
	}
	
	private native boolean rejectIncomingCallNative();
	public boolean rejectIncomingCall() {
		return rejectIncomingCallNative();
	}
	
	private native boolean hangupPhoneNative();
	public boolean hangupPhone() {
		return hangupPhoneNative();
	}

	private native boolean reDialPhoneNative();
	public boolean reDialPhone() {
		return reDialPhoneNative();
	}

	private native boolean startVoiceDialingNative();
	public boolean startVoiceDialing() {
		return startVoiceDialingNative();
	}

	private native boolean cancelVoiceDialingNative();
	public boolean cancelVoiceDialing() {
		return cancelVoiceDialingNative();
	}

	private native boolean openOrCloseMicrophoneNative();
	/**
	 * Holds lockObj for the whole exchange; wait releases it so hfpSyncCallback can enter. If the
	 * reply comes back on this same thread during the native call, the reentrant monitor lets the
	 * callback run and lockCondition is already true, so the wait is skipped. Returns true only
	 * when the first reply value is 1; a timeout or an empty or null reply gives false.
	 */
	public boolean openOrCloseMicrophone() {
		boolean result = false;
		try {
			synchronized (lockObj) {
				currentQueryId = HfpManager.RequestID.HFP_SYNC_REQUEST_OPEN_CLOSE_MICROPHONE.getValue();
				setCurrentRequestId(currentQueryId);
				openOrCloseMicrophoneNative();
				if ( ! lockCondition ) 
					lockObj.wait(2000);
				if (lockCondition && queryValues != null && queryValues.length > 0) {
					if (queryValues[0] == 1)
						result = true;
				}
				// The id goes back to -1 before lockObj is released so late replies are dropped,
				// and the reply and flag are cleared for the next request.
				currentQueryId = -1;
				setCurrentRequestId(currentQueryId);
				queryValues = null;
				lockCondition = false;
			}
		} catch (InterruptedException ex) {
		}
		
		return result;
	}

	private native boolean switchAudioNative(int type);
	/**
	 * The three audio methods differ only in the code passed to the same native call (1, 2 or 3)
	 * and return its boolean without waiting.
	 */
	public boolean switchAudio() {
		return switchAudioNative(1);
	}
	
	public boolean switchAudioToPhone() {
		return switchAudioNative(2);
	}
	
	public boolean switchAudioToBluetooth() {
		return switchAudioNative(3);
	}

	private native boolean adjustBluetoothSpkVolumeNative();
	/**
	 * Returns the first reply value as the result, for example {12} gives 12, and -1 on timeout or
	 * a null or empty reply.
	 */
	public int adjustBluetoothSpkVolume() {
		int result = -1;
		try {
			synchronized (lockObj) {
				currentQueryId = HfpManager.RequestID.HFP_SYNC_REQUEST_ADJUST_SPK_VOLUME.getValue();
				setCurrentRequestId(currentQueryId);
				adjustBluetoothSpkVolumeNative();
				if ( ! lockCondition ) 
					lockObj.wait(2000);
				if (lockCondition && queryValues != null && queryValues.length > 0) {
					Log.d(TAG,"###########  adjustBluetoothSpkVolume queryValues[0]: " + queryValues[0]);
					result = queryValues[0];
				}
				currentQueryId = -1;
				setCurrentRequestId(currentQueryId);
				queryValues = null;
				lockCondition = false;
			}
		} catch (InterruptedException ex) {
		}
		return result;
	}
	
	private native boolean adjustBluetoothMicVolumeNative();
	/**
	 * Same exchange as the speaker volume but with id 7; returns the first reply value or -1.
	 */
	public int adjustBluetoothMicVolume() {
		int result = -1;
		try {
			synchronized (lockObj) {
				currentQueryId = HfpManager.RequestID.HFP_SYNC_REQUEST_ADJUST_MIC_VOLUME.getValue();
				setCurrentRequestId(currentQueryId);
				adjustBluetoothMicVolumeNative();
				if ( ! lockCondition ) 
					lockObj.wait(2000);
				if (lockCondition && queryValues != null && queryValues.length > 0) {
					result = queryValues[0];
				}
				currentQueryId = -1;
				setCurrentRequestId(currentQueryId);
				queryValues = null;
				lockCondition = false;
			}
		} catch (InterruptedException ex) {
		}
		
		return result;
	}
	
	private native boolean dialTelephoneNative(String number);
	/**
	 * Returns true as soon as any reply with id 1 arrives; the reply's values are not inspected,
	 * and the native boolean is discarded.
	 */
	public boolean dialTelephone(String number) {
		boolean result = false;
		try {
			synchronized (lockObj) {
				currentQueryId = HfpManager.RequestID.HFP_SYNC_REQUEST_DIAL_TELEPHONE.getValue();
				setCurrentRequestId(currentQueryId);
				dialTelephoneNative(number);
				if ( ! lockCondition ) 
					lockObj.wait(2000);
				if (lockCondition) {
					result = true;
				}
				currentQueryId = -1;
				setCurrentRequestId(currentQueryId);
				queryValues = null;
				lockCondition = false;
			}
		} catch (InterruptedException ex) {
		}
		return result;
	}
	
	private native boolean twiceDialTelephoneNative(String number);
	/**
	 * No reply is awaited; the native boolean is returned directly.
	 */
	public boolean twiceDialTelephone(String number) {
		return twiceDialTelephoneNative(number);
	}

	private native boolean queryHfpStatusNative();
	/**
	 * Uses id 3 and returns the first reply value, or -1 if no usable reply arrives within 2000
	 * ms.
	 */
	public int queryHfpStatus() {
		int result = -1;
		try {
			synchronized (lockObj) {
				currentQueryId = HfpManager.RequestID.HFP_SYNC_REQUEST_HFP_STATUS.getValue();
				setCurrentRequestId(currentQueryId);
				queryHfpStatusNative();
				if ( ! lockCondition ) 
					lockObj.wait(2000);
				if (lockCondition && queryValues != null && queryValues.length > 0) {
					result = queryValues[0];
				}  
				currentQueryId = -1;
				setCurrentRequestId(currentQueryId);
				queryValues = null;
				lockCondition = false;
			}
		} catch (InterruptedException ex) {
		}
		return result;
	}
	
	private native boolean hangupWaitingAndHoldingCallNative();
	/**
	 * Uses id 4; true only when the first reply value is 1.
	 */
	public boolean hangupWaitingAndHoldingCall() {
		boolean result = false;
		try {
			synchronized (lockObj) {
				currentQueryId = HfpManager.RequestID.HFP_SYNC_REQUEST_HANGUP_WAITING_HOLDING.getValue();
				setCurrentRequestId(currentQueryId);
				hangupWaitingAndHoldingCallNative();
				if ( ! lockCondition ) 
					lockObj.wait(2000);
				if (lockCondition && queryValues != null && queryValues.length > 0) {
					if (queryValues[0] == 1)
						result = true;
				}
				currentQueryId = -1;
				setCurrentRequestId(currentQueryId);
				queryValues = null;
				lockCondition = false;
			}
		} catch (InterruptedException ex) {
		}
		return result;
	}
	
	private native boolean hangupCurrentAndAnswerWaitingCallNative();
	/**
	 * Uses id 5; true only when the first reply value is 1, false on timeout or an empty reply.
	 */
	public boolean hangupCurrentAndAnswerWaitingCall() {
		boolean result = false;
		try {
			synchronized (lockObj) {
				currentQueryId = HfpManager.RequestID.HFP_SYNC_REQUEST_HANGUP_ANSWER_WAITING_CALL.getValue();
				setCurrentRequestId(currentQueryId);
				hangupCurrentAndAnswerWaitingCallNative();
				if ( ! lockCondition ) 
					lockObj.wait(2000);
				if (lockCondition && queryValues != null && queryValues.length > 0) {
					if (queryValues[0] == 1)
						result = true;
				}
				currentQueryId = -1;
				setCurrentRequestId(currentQueryId);
				queryValues = null;
				lockCondition = false;
			}
		} catch (InterruptedException ex) {
		}
		return result;
	}
	
	private native boolean holdCurrentAndAnswerHoldingCallNative();
	/**
	 * Returns the native boolean directly, without the request-id exchange.
	 */
	public boolean holdCurrentAndAnswerHoldingCall() {
		return holdCurrentAndAnswerHoldingCallNative();
	}
	
	private native boolean startConferenceCallNative();
	/**
	 * Returns the native boolean directly, without waiting for a reply.
	 */
	public boolean startConferenceCall() {
		return startConferenceCallNative();
	}
}

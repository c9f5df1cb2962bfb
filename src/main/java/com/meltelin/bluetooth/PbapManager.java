/*
 * Connects a native phonebook-sync engine to app listeners. The public sync, read and download
 * calls pass their integer codes straight to native methods, and the private on… methods send each
 * reported entry or status to every registered listener. All instances share one static listener
 * list, guarded by locking on that list. Each listener is wrapped in a delegate that posts a
 * Message to a Handler on the caller's looper, or on the manager's main looper when no Handler is
 * given. The class's static block calls native_init when it loads, and native_setup runs only on
 * the first construction after load or after release.
 */
package com.meltelin.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PbapManager {
	private static final String TAG = "PbapMananger";
	private static final boolean DBG = true;

	/**
	 * Looper for delegates registered without a Handler; a delegate is an inner object of the
	 * manager that registered it, so it falls back to that instance's looper.
	 */
	Looper mMainLooper ;

	/**
	 * Static and shared by all instances: true from the first construction until release, and
	 * while true the constructor skips native_setup.
	 */
	private static boolean mPbapInitialized = false;
	/** The manager given to native_setup, on which the native side raises events. */
	private static WeakReference<PbapManager> sNativeRef;

	private static int mNativeContext;

	private static final String BLUETOOTH_ADMIN_PERM = "android.permission.BLUETOOTH_ADMIN";
	private static final String BLUETOOTH_PERM = "android.permission.BLUETOOTH";

	/**
	 * phonebook type
	 */
	public static final int PHONEBOOK_TYPE_SIM = 1;
	public static final int PHONEBOOK_TYPE_MOBILE = 2;

	/**
	 * callrecords type
	 */
	public static final int CALL_RECORDS_TYPE_DIALED = 1;
	public static final int CALL_RECORDS_TYPE_RECEIVED = 2;
	public static final int CALL_RECORDS_TYPE_MISSED = 3;

	/**
	 * callback type
	 */
	public static final int CALLBACK_TYPE_PHONEBOOK = 1;
	public static final int CALLBACK_TYPE_CALL_RECORDS = 2;
	public static final int CALLBACK_SUCCESS = 3;
	public static final int CALLBACK_FAILURE = 4;
	public static final int CALLBACK_DOWNLOAD_FINISH = 5;

	/**
	 * list type
	 */
	public static final int READ_ITEM_DIRECTION_DOWN = 1;
	public static final int READ_ITEM_DIRECTION_UP = 2;

	/**
	 * operator type
	 */
	public static final int DOWNLOAD_ITEM_OP_DOWN_ALL = 1;
	public static final int DOWNLOAD_ITEM_OP_STOP_DOWNLOAD = 2;
	public static final int DOWNLOAD_ITEM_OP_PAUSE_DOWNLOAD = 3;
	public static final int DOWNLOAD_ITEM_OP_CONTINUE_DOWNLOAD = 4;

	/**
	 * Static, so every PbapManager instance registers into and notifies from this one list; each
	 * read and write synchronizes on the list itself.
	 */
	private static final ArrayList<ListenerDelegate> sListeners = new ArrayList<ListenerDelegate>();

	/**
	 * Name and number pair carried in Message.obj from an event method to the listener's thread;
	 * its fields are set once in the constructor.
	 */
	private class PbapItem {

		private String mName;
		private String mTelephone;

		public PbapItem(String name, String telephone){
			mName = name;
			mTelephone = telephone;
		}

		public String getName(){
			return mName;
		}

		public String getTelephone(){
			return mTelephone;
		}

	}


	/**
	 * Binds one listener to one Handler, so the listener's callbacks run on a chosen looper rather
	 * than on the thread that raised the event; msg.what selects which listener method is called.
	 */
	private class ListenerDelegate {

		private final PbapEventListener mPbapEventListener;
		private final Handler mHandler;
		public static final int PBAP_ASYN_PHONEBOOK_INFO_CALLBACK = 1;
		public static final int PBAP_ASYN_CALL_RECORDS_CALLBACK = 2;
		public static final int PBAP_ASYN_EVENT_CALLBACK = 3;
		ListenerDelegate(PbapEventListener listener, Handler handler) {

			/* This is done in the caller's thread. */
			mPbapEventListener = listener;
			// Only the looper is taken from the caller's Handler, so that Handler's own
			// handleMessage never sees these messages; a null handler falls back to mMainLooper.
			Looper looper = (handler != null) ? handler.getLooper() : mMainLooper;
			mHandler = new Handler(looper) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case PBAP_ASYN_PHONEBOOK_INFO_CALLBACK:
					{
						PbapItem info = (PbapItem) msg.obj;
						mPbapEventListener.onPhoneBookSync(info.getName(),info.getTelephone());
					}
					break;
					case PBAP_ASYN_CALL_RECORDS_CALLBACK:
					{
						PbapItem info = (PbapItem) msg.obj;
						mPbapEventListener.onCallRecordSync(info.getName(),info.getTelephone());
					}
					break;
					case PBAP_ASYN_EVENT_CALLBACK:
						mPbapEventListener.onPbapSyncInfoNotify(msg.arg1,msg.arg2);
						break;
					// Unknown message ids are dropped.
					default:
						break;
					}
				}
			};
		}
		Object getListener() {
			return mPbapEventListener;
		}
		/**
		 * Called while sListeners is held, but it only queues a Message, so the listener runs
		 * later on the delegate's looper, outside that lock; type travels in arg1 and info in
		 * arg2.
		 */
		void onEventChangedLocked(int type,int info,int messageId) {
			Message msg = Message.obtain();
			msg.what = messageId;
			msg.arg1 = type;
			msg.arg2 = info;
			mHandler.sendMessage(msg);
		}

		/**
		 * A new PbapItem is built on each call, so each delegate receives its own object; the
		 * threading is the same as in the int overload.
		 */
		void onEventChangedLocked(String name,String telephone,int messageId) {
			Message msg = Message.obtain();
			PbapItem info = new PbapItem(name,telephone);
			msg.what = messageId;
			msg.obj = info;
			mHandler.sendMessage(msg);
		}

	}
	/**
	 * Returns false only for a null listener. Listeners are matched by identity, not equals.
	 * Registering the same listener again returns true and keeps its first delegate, so a
	 * different handler passed the second time is ignored.
	 */
	public boolean registerListener(PbapEventListener listener, Handler handler)
	{
		if (listener == null) {
			return false;
		}

		Log.e(TAG, "*********************** registerListener()");

		/* Reuse the delegate if this listener is already registered, otherwise add a new one. */
		ListenerDelegate l = null;
		synchronized (sListeners) {
			for (ListenerDelegate i: sListeners) {
				if (i.getListener() == listener) {
					l = i;
					break;
				}
			}

			if (l == null) {
				l = new ListenerDelegate(listener, handler);
				sListeners.add(l);
			}
		}

		return true;
	}

	/**
	 * Null is ignored. At most one delegate is removed, which matches the one-per-listener rule of
	 * registerListener; messages already queued on its Handler are still delivered after removal.
	 */
	public void unregisterListener(Object listener) {
		if (listener == null) {
			return;
		}

		Log.e(TAG, "*********************** excute unregisterListener");

		/* Match listener and remove from list. */
		ListenerDelegate l;
		synchronized (sListeners) {
			final int size = sListeners.size();
			//find the listener
			for (int i = 0; i < size; i++) {
				l = sListeners.get(i);
				if (l.getListener() == listener) {
					// The break right after the removal stops the loop before it reads past the
					// shrunken list, whose size was captured before the loop.
					sListeners.remove(i);
					break;
				}
			}
		}
	}

	public boolean registerListener(final PbapEventListener listener) {
		return registerListener(listener, null);
	}

	public void unregisterListener(final PbapEventListener listener) {
		unregisterListener((Object)listener);
	}

	/**
	 * Frees the native state and clears the shared flag, so the next construction runs
	 * native_setup again; registered delegates stay in the list.
	 */
	public void release(){
		_release();
		mPbapInitialized = false;
	}

	/**
	 * Only an instance built while the flag is clear is passed to native_setup and stored in
	 * sNativeRef; later instances skip setup and share it.
	 */
	public PbapManager(Looper mainLooper) {
		mMainLooper = mainLooper ;
		if(!mPbapInitialized)
		{
			mPbapInitialized = true;
			native_setup(sNativeRef = new WeakReference<PbapManager>(this));
		}
	}

	/**
	 * Collecting the manager that the native side calls back calls release, which also clears the
	 * shared initialized flag. Collecting another manager leaves the shared setup in place.
	 */
	protected void finalize() throws Throwable {
		try {
			if (mPbapInitialized && sNativeRef.get() == null)
				release();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Sends one phonebook entry to every delegate in registration order; the lock is held for the
	 * whole loop, so no register or unregister call can change the list mid-loop.
	 */
	private void onPhoneBookSync(String name,String telephone) {
		synchronized (sListeners)
		{
			final int size = sListeners.size();
			for (int i = 0; i < size; i++) {
				ListenerDelegate listener = sListeners.get(i);
				listener.onEventChangedLocked(name,telephone,ListenerDelegate.PBAP_ASYN_PHONEBOOK_INFO_CALLBACK);
			}
		}
	}

	/**
	 * Same broadcast as onPhoneBookSync, tagged as a call-record entry.
	 */
	private void onCallRecordSync(String name,String telephone){
		synchronized (sListeners)
		{
			final int size = sListeners.size();
			for (int i = 0; i < size; i++) {
				ListenerDelegate listener = sListeners.get(i);
				listener.onEventChangedLocked(name, telephone,ListenerDelegate.PBAP_ASYN_CALL_RECORDS_CALLBACK);
			}
		}
	}

	/**
	 * Sends a status pair to all delegates; each listener receives type and info unchanged in
	 * onPbapSyncInfoNotify.
	 */
	private void onPbapSyncInfoNotify(int type,int info) {
		synchronized (sListeners)
		{
			final int size = sListeners.size();
			for (int i = 0; i < size; i++) {
				ListenerDelegate listener = sListeners.get(i);
				listener.onEventChangedLocked(type,info,ListenerDelegate.PBAP_ASYN_EVENT_CALLBACK);
			}
		}
	}

	/**
	 * The type code goes to native without being checked against the PHONEBOOK_TYPE_* values, and
	 * the native boolean result is not passed back.
	 */
	public void syncPhoneBook(int phonebookType) {
		syncPhoneBookNative(phonebookType);
	}

	public void syncCallRecords(int callrecordsType) {
		syncCallRecordsNative(callrecordsType);
	}

	/**
	 * Both arguments go to native unchanged; the native boolean result is not passed back.
	 */
	public void readItems(int direction,int num) {
		readItemsNative(direction,num);
	}

	public void downloadItemsOperation(int operationType) {
		downloadItemsOperationNative(operationType);
	}
	private static native void _release();
	private static final native void native_init();
	private final native void native_setup(Object pbap_this);
	private native boolean syncPhoneBookNative(int phonebookType);
	private native boolean syncCallRecordsNative(int callrecordsType);
	/**
	 * Runs once when the class loads, so native_init always comes before any native_setup from the
	 * constructor.
	 */
	static
	{
		native_init();
	}
	private native boolean readItemsNative(int direction,int num);
	private native boolean downloadItemsOperationNative(int operationType);
}

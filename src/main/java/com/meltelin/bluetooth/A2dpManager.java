/*
 * Connects Java code to a native A2DP/AVRCP layer. Control calls go straight to native methods,
 * while events raised by the native side and replies to queries come back through private
 * callbacks. Events fan out to every registered listener. Each listener is wrapped in a delegate
 * that posts a Message to its own Handler, so the listener runs on the looper it chose.
 * Synchronous queries share static state guarded by lockObj: the caller publishes a request id,
 * fires the native query, and waits up to two seconds for a2dpSyncCallback to store the matching
 * reply and notify.
 */
package com.meltelin.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class A2dpManager {
	private static final String TAG = "A2dpMananger";
	
	/**
	 * Static, so shared by every instance: it becomes true once native_setup has run. release
	 * clears it, so the next constructor or query runs setup again with a new callback target.
	 */
	private static boolean mA2dpInitialized = false;
	/** The manager given to native_setup, on which the native side raises events. */
	private static WeakReference<A2dpManager> sNativeRef;
    
    private static final boolean DBG = true;
    private static final String BLUETOOTH_ADMIN_PERM = "android.permission.BLUETOOTH_ADMIN";
    private static final String BLUETOOTH_PERM = "android.permission.BLUETOOTH";
  //a2dp avrcp 操作
    public static final int A2DP_AVRCP_OP_MUSIC_PLAY_OR_PAUSE = 1;		//开始/暂停播放 操作
    public static final int A2DP_AVRCP_OP_PAUSE = 2;					//播放暂停
    public static final int A2DP_AVRCP_OP_STOP_MUSIC = 3;				//停止播放
    public static final int A2DP_AVRCP_OP_NEXT_SONG = 4;				//下一首
    public static final int A2DP_AVRCP_OP_LAST_SONG = 5;				//上一首
    public static final int A2DP_AVRCP_OP_FAST_FORWARD = 6;				//快进
    public static final int A2DP_AVRCP_OP_FAST_REWIND = 7;				//快退
    
    public static  final int A2DP_STATUS_NO_CONNECTION = 1; 			//A2DP无连接
    public static  final int A2DP_STATUS_CONNECT_SUCCESS = 2; 			//A2DP连接成功
    public static  final int A2DP_STATUS_PLAYING = 3; 					//A2DP播放
    
    public static  final int A2DP_AVRCP_STATUS_NO_CONNECTION = 1; 		//A2DP AVRCP无连接
    public static  final int A2DP_AVRCP_STATUS_CONNECT_SUCCESS = 2; 	//A2DP AVRCP连接成功
    
    public static  final int A2DP_REPLY_MESSAGE_MUSIC_PAUSING_AND_CONNECT_SUCCESS = 1;			//暂停播放
    public static  final int A2DP_REPLY_MESSAGE_MUSIC_PLAYING = 2;								//播放中
    public static  final int A2DP_REPLY_MESSAGE_A2DP_DISCONNECT = 3;							//A2dp 断开
    /**
     * These fields are static and each query keeps lockObj for its whole wait, so only one
     * synchronous query runs at a time across all managers; lockCondition marks that a matching
     * reply arrived.
     */
    protected static Object lockObj = new Object();
    protected static boolean lockCondition = false;
    /**
     * Payload of the matching reply, or null when the reply carried no data; it is cleared after
     * each query.
     */
    protected static short[] queryValues = null;
    /**
     * Holds -1 while no query is pending.
     */
    protected static int currentQueryId = -1;
    /**
     * Each value becomes currentQueryId and must equal the reply's requestid for the reply to be
     * kept.
     */
    public enum RequestID {
    	
      	A2DP_SYNC_QUERY_A2DP_STATUS(1),			//查询a2dp连接状态
      	A2DP_SYNC_QUERY_AVRCP_STATUS(2),		//查询a2dp avrcp 连接状态
    	A2DP_SYNC_QUERY_A2DP_INFO(3);			//查询a2dp 歌曲信息
        private final int value;
        public int getValue() {
            return value;
        }
        private RequestID(int i) {            
            value = i;
        }
    };
    
    /**
     * Static, so a listener registered through any manager receives the events fanned out by the
     * manager the native side calls.
     */
    private static final ArrayList<ListenerDelegate> sListeners = new ArrayList<ListenerDelegate>();
    private static int mNativeContext; // accessed by native methods
    
    /**
     * Looper used for a listener's delegate when registerListener is given no handler.
     */
    Looper mMainLooper;


    static {
        // Runs once when the class loads, before any instance calls native_setup.
        native_init();
    }
	
    
    /**
     * _release is static, so it tears down the shared native state for every manager, not just
     * this one; clearing the flag lets a later constructor or query set it up again.
     */
    public void release() {
        _release();
        mA2dpInitialized = false;
    }
    
    /**
     * Reply path for the synchronous queries: it only stores the values and notifies, and leaves
     * the request state for the waiting query to reset.
     */
    private static void a2dpSyncCallback(Object a2dpmanager_ref, int requestid, int length, short[] values) {
    	
    	Log.d(TAG, "###########  hfoSyncCallback");
    	Log.d(TAG, "###########  requestid = " + requestid + "; length = " + length);
    	
    	for(int i=0; i<length; i++)
    	{
    		Log.d(TAG, "###########  values" + i + " = " + values[i]);
    	}
    	// a reply of four 0xFF values means no data
    	if(values != null && values.length == 4 && values[0] == 0xFF && values[1] == 0xFF && values[2] == 0xFF && values[3] == 0xFF)
    		values = null;
    	// Ids are 1 to 3, so the idle value of -1 never matches. The id is checked under lockObj, so
    	// a late reply after a timeout is dropped.
    	synchronized(lockObj)
    	{
    		if(requestid > 0 && requestid == currentQueryId)
    		{
    			queryValues = values;
    			lockCondition = true;
    			// notify wakes the query thread parked in lockObj.wait; that thread resumes only
    			// after this block releases lockObj.
    			lockObj.notify();
    		}
    	}
    	
	}
	
    /**
     * Only a manager constructed while uninitialized is handed to native_setup; later managers
     * share that setup and its callback target.
     */
    public A2dpManager(Looper ml) {
        mMainLooper = ml;
        if(! mA2dpInitialized) {
        	mA2dpInitialized = true;
        	native_setup(sNativeRef = new WeakReference<A2dpManager>(this));
        }
    }
    
    /**
     * Runs native setup again after release, with this manager as the new callback target.
     */
    private void checkA2dpManager(){
        if(! mA2dpInitialized) {
        	mA2dpInitialized = true;
        	native_setup(sNativeRef = new WeakReference<A2dpManager>(this));
        }
    }
    
    /**
     * Each query calls this before and after its native call, so it also restores native setup if
     * release ran in between.
     */
    protected synchronized void setCurrentRequestId(int requestId) {
    	checkA2dpManager();
    	setCurrentRequestIdNative(requestId);
    } 
    
    private static native void setCurrentRequestIdNative(int requestId);
	
    /**
     * Inner class, so without a handler it uses the mMainLooper of the manager that
     * registerListener was called on.
     */
    private class ListenerDelegate {
        private final A2dpEventListener mA2dpEventListener;
        private final Handler mHandler;
        public static final int A2DP_ASYN_A2DP_CBK_EVENT = 1;
        public static final int A2DP_ASYN_A2DP_STATUS_CHANGE = 2;
        public static final int A2DP_ASYN_AVRCP_STATUS_CHANGE = 3;
        ListenerDelegate(A2dpEventListener a2dpEventListener, Handler handler) {
        	mA2dpEventListener = a2dpEventListener;
            // find the looper for our new event handler
            Looper looper = (handler != null) ? handler.getLooper() : mMainLooper;
            // Dispatches on msg.what to the matching listener method, passing msg.arg1; other
            // codes are ignored.
            mHandler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                	switch(msg.what) {
                        case A2DP_ASYN_A2DP_CBK_EVENT:
                        	mA2dpEventListener.onA2dpCbkEvent(msg.arg1);
                            break;
                        case A2DP_ASYN_A2DP_STATUS_CHANGE:
                        	mA2dpEventListener.onA2dpStatusChange(msg.arg1);
                            break;
                        case A2DP_ASYN_AVRCP_STATUS_CHANGE:
                            mA2dpEventListener.onAvrcpStatusChange(msg.arg1);
                            break;
                    }
                }
            };
        }
        
        Object getListener() {
        	return mA2dpEventListener;
        }
        
        /**
         * Posts rather than calls, so the listener runs later on its looper's thread and never
         * while the sender holds the sListeners lock.
         */
        void onEventChangedLocked(int event, int messageId){
        	Message m = Message.obtain();
            m.what = messageId;
            m.arg1 = event;
            mHandler.sendMessage(m);
        }
    }
    
	/**
	 * Registers a music status event listener. * * @param listener The listener to register. * @param handler that will
	 * be used for delivering the event * @return true on success,
	 * false on error.
	 */
	public boolean registerListener(A2dpEventListener listener, Handler handler) {
		// A null listener is rejected with false; any other listener gets true.
		if (listener == null) {
			return false;
		}
		Log.e(TAG, "*********************** registerListener()");
		synchronized (sListeners) {
			ListenerDelegate l = null;
			// Listeners are matched by identity. Registering the same object twice keeps the first
			// delegate and its handler, and the new handler is ignored.
			for (ListenerDelegate i : sListeners) {
				if(i.getListener() == listener){
					l = i;
					break;
				}
			}
			if(l == null) {
				l = new ListenerDelegate(listener, handler);
				sListeners.add(l);
			}
			return true;
		}
	}
        
	/**
	 * Unregisters a status event listener. * * @param listener The listener to unregister.
	 */
	public void unregisterListener(Object listener) { 
		if (listener == null) { 
			return; 
		}
		Log.e(TAG, "*********************** excute unregisterListener");
        synchronized (sListeners) {
            int size = sListeners.size();
            // size is read before the loop, so the break right after remove keeps the index in
            // range. Only the first identity match is removed, and an unknown listener is a no-op.
            for (int i = 0; i < size; i++) {
                ListenerDelegate l = sListeners.get(i);
                if (l.getListener() == listener) {
                	sListeners.remove(i);
                	break;
                }
            } 
        } 
	}
    
    public boolean registerListener(A2dpEventListener listener) {
        return registerListener(listener, null);
    }
    
    public void unregisterListener(A2dpEventListener listener) {
        unregisterListener((Object)listener);
    }
    
    @Override
    protected void finalize() throws Throwable {
        try {
        	// Only once the manager that the native side calls back is gone; collecting another
        	// manager leaves the shared setup in place.
        	if (mA2dpInitialized && sNativeRef.get() == null)
        		release();
        } finally {
            super.finalize();
        }
    }
    
    /**
     * Fans the event out to every delegate under the sListeners lock; each delegate only queues a
     * Message, so the lock is held briefly.
     */
    @SuppressWarnings("deprecation")
	private void onA2dpCbkEvent(int event) {
        synchronized (sListeners) {
            int size = sListeners.size();
            for (int i = 0; i < size; i++) {
                ListenerDelegate listener = sListeners.get(i);
                listener.onEventChangedLocked(event, ListenerDelegate.A2DP_ASYN_A2DP_CBK_EVENT);
            }
        }
    }
    
    /**
     * Same fan-out as onA2dpCbkEvent, tagged as an A2DP status change.
     */
    @SuppressWarnings("deprecation")
	private void onA2dpStatusChange(int status) {
        synchronized (sListeners) {
            int size = sListeners.size();
            for (int i = 0; i < size; i++) {
                ListenerDelegate listener = sListeners.get(i);
                listener.onEventChangedLocked(status, ListenerDelegate.A2DP_ASYN_A2DP_STATUS_CHANGE);
            }
        }
    }
    
    /**
     * Same fan-out, tagged as an AVRCP status change.
     */
    @SuppressWarnings("deprecation")
	private void onAvrcpStatusChange(int status) {
        synchronized (sListeners) {
            int size = sListeners.size();
            for (int i = 0; i < size; i++) {
                ListenerDelegate listener = sListeners.get(i);
                listener.onEventChangedLocked(status, ListenerDelegate.A2DP_ASYN_AVRCP_STATUS_CHANGE);
            }
        }
    }
    
    /**
     * Calls the native method directly without checkA2dpManager, so after release it does not set
     * up native state again; the boolean comes from the native call.
     */
    public boolean avrcpCtlCmd(int operate, int value){
    	return avrcpCtlCmdNative(operate, value);
    }
    
    /**
     * Like avrcpCtlCmd, this and disconnectA2dp call native directly and skip checkA2dpManager.
     */
    public boolean connectRecentConnectedAvDevice() throws RemoteException {
    	return connectRecentConnectedAvDeviceNative();
    }
    
    public boolean disconnectA2dp() throws RemoteException{
    	return disconnectA2dpNative();
    }
    
    public int queryA2dpStatus(){
    	try {
	    	synchronized(lockObj)
			{
	    		// The id is set in Java and in native before the query is sent, so a reply that
	    		// comes back at once already matches.
	    		currentQueryId = RequestID.A2DP_SYNC_QUERY_A2DP_STATUS.getValue();
	    		setCurrentRequestId(currentQueryId);
	    		queryA2dpStatusNative();
				// If the reply already arrived, lockCondition is true and the wait is skipped.
				// Otherwise wait releases lockObj so a2dpSyncCallback can enter, and returns on
				// notify or after 2000 ms.
				if(lockCondition == false)
					lockObj.wait(2000);
				int result = -1;	/**< -1 for error */
				// A false lockCondition means a timeout, so result stays -1; a reply with no data
				// also gives -1. Otherwise the first value is returned, e.g. a reply {2} gives 2.
				if(lockCondition && queryValues != null && queryValues.length>0){
					result = queryValues[0];
				}
				// Resetting the id in Java and native makes any later reply fail the id check, and
				// clearing the fields readies the next query.
				currentQueryId = -1;
				setCurrentRequestId(currentQueryId);
				queryValues = null;
				lockCondition = false;
				return result;
			}
		} catch (InterruptedException e) {
        }
    	// Reached only when the wait is interrupted.
    	return -1;
    }
    /**
     * Same handshake as queryA2dpStatus with the AVRCP request id; it returns the first reply
     * value or -1.
     */
    public int queryAvrcpStatus(){
		try {
	    	synchronized(lockObj)
			{
	    		currentQueryId = RequestID.A2DP_SYNC_QUERY_AVRCP_STATUS.getValue();
	    		setCurrentRequestId(currentQueryId);
	    		queryAvrcpStatusNative();
				if(lockCondition == false) lockObj.wait(2000);
				int result = -1;	/**< -1 for error */
				if(lockCondition && queryValues != null && queryValues.length>0){
					result = queryValues[0];
				}
				currentQueryId = -1;
				setCurrentRequestId(currentQueryId);
				queryValues = null;
				lockCondition = false;
				return result;
			}
		} catch (InterruptedException e) {
        }
    	return -1;
    }
    
    /**
     * Same handshake as queryA2dpStatus, but the reply is text: each short becomes one char and
     * 0xFF entries end fields. Returns null on timeout, interruption or a reply without data.
     */
    public HashMap<String, String> queryA2dpInfo(){
		try {
	    	synchronized(lockObj)
			{
	    		currentQueryId = RequestID.A2DP_SYNC_QUERY_A2DP_INFO.getValue();
	    		setCurrentRequestId(currentQueryId);
	    		queryA2dpInfoNative();
				if(lockCondition == false) lockObj.wait(2000);
				HashMap<String, String> result = null;
				if(lockCondition && queryValues != null && queryValues.length>0){
					result = new HashMap<String, String>();
					int len = queryValues.length;
					char[] temp = new char[200];
					// At most the first 200 entries are read, the size of temp; later entries are
					// dropped.
					len = len > 200? 200:len;
					int m = 0;
					int k = 0;
					// fields are separated by 0xFF values
					for(int i = 0; i < len; i ++){
						// Characters keep their reply index in temp, so a field is temp[k..i),
						// where k is one past the previous separator. Example:
						// {'A','B',0xFF,'C',0xFF} stores music_name=AB at i=2 (k becomes 3), then
						// music_author=C at i=4.
						if(queryValues[i] == 0xFF){
							m ++;
                            // Only the first five separators close a named field. Text after the
                            // fifth separator, or after the last separator, is never stored.
                            switch(m){
                            	case 1:
                            		// An empty field (two adjacent separators) leaves its key
                            		// absent, but k still advances.
                            		if(i>k)
                            		result.put("music_name", new String(temp).substring(k, i));
                            		k = i+1;
                            		break;
                            	case 2:
                            		if(i>k)
                            		result.put("music_author", new String(temp).substring(k, i));
                            		k = i+1;
                            		break;
                            	case 3:
                            		if(i>k)
                            		result.put("music_time", new String(temp).substring(k, i));
                            		k = i+1;
                            		break;
                            	case 4:
                            		if(i>k)
                            		result.put("music_index", new String(temp).substring(k, i));
                            		k = i+1;
                            		break;
                            	case 5:
                            		if(i>k)
                            		result.put("music_count", new String(temp).substring(k, i));
                            		k = i+1;
                            		break;
                            	default:
                            		break;
                            }
						}else{
							// The cast keeps all 16 bits, so each short maps to one UTF-16 char.
							temp[i] = (char) queryValues[i];
						}
						
					}
				}
				currentQueryId = -1;
				setCurrentRequestId(currentQueryId);
				queryValues = null;
				lockCondition = false;
				// A reply with data but no non-empty field before a separator returns an empty
				// map, not null.
				return result;
			}
		} catch (InterruptedException e) {
        }
    	return null;
    	
    }
    
    /**
     * native_init is static and runs from the class initializer; native_setup receives a
     * WeakReference to the manager, not the manager itself.
     */
    private static final native void native_init();
    private final native void native_setup(Object a2dpmanager_this);
    private static native void _release();
    private native boolean avrcpCtlCmdNative(int operate, int value);
    private native boolean connectRecentConnectedAvDeviceNative();
    private native boolean disconnectA2dpNative();
    private native boolean queryA2dpStatusNative();
    private native boolean queryAvrcpStatusNative();
    private native boolean queryA2dpInfoNative();
    
}

/*
 * Provides subclasses with protected helpers that link an mcu native library to Java listeners and
 * to a blocking query handshake. Native setup runs once per process, tracked by the static
 * mMCUInitialized flag, and is redone by the next register or request-id call after release.
 * Reports arrive in mcuManagerCallback and are posted only to listeners whose mcuType equals the
 * report's business id, each on its own Handler looper. Query replies arrive in mcuSyncCallback,
 * which stores them in the protected static fields and notifies lockCanbusObj. Listeners of one
 * type share a single native business registration, made when the first arrives and dropped when
 * the last leaves.
 */
package com.meltelin.mcucomm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class McuManagerBase {

    private static final String TAG = "McuManagerBase";
    
	/**
	 * Static and shared by all instances, so only the first constructed manager calls
	 * native_setup, and the weak reference given to native code points to it.
	 */
	private static boolean mMCUInitialized = false;
	
    Looper					mMainLooper;
    
    /**
     * Handshake state for a pending query: mcuSyncCallback writes quaryCanbusValues and sets
     * lockCanbusCondition under this lock when requestid equals currentCanbusQueryId. That id
     * starts at -1, so no reply matches before one is set.
     */
    protected static Object lockCanbusObj = new Object();
    protected static boolean lockCanbusCondition = false;
    protected static short[] quaryCanbusValues;
    protected static int currentCanbusQueryId = -1;
    
    private static boolean socketConnetcted = false;
    
    public void release() {
    	_release();
    	// Clearing the flag makes the next constructor or checkMcuManager call run native_setup
    	// again; the listener list is kept.
    	mMCUInitialized = false;
    }
    
    /**
     * Unlike the fm callback, the weak reference is ignored here; every report goes to matching
     * delegates in the static list regardless of which manager is alive.
     */
    private static void mcuManagerCallback(Object mcumanager_ref, int businissid, int length, short[] values){
		Log.d(TAG,	"*********************************************");
		Log.d(TAG,	"***********  mcuManagerCallback  ************");
		Log.d(TAG,	"***********  businissid = " + businissid + "; length = " + length);
		for (int i = 0; i < length; i++) {                
			Log.d(TAG,	"***********  values" + i + " = " + values[i]);
		}
		Log.d(TAG,	"*********************************************");
		Log.d(TAG,	"*********************************************");
		MCUEvent mcuevent = new MCUEvent();
		mcuevent.businessid = businissid;
		mcuevent.length = length;
		mcuevent.values = values;
		synchronized (sListeners) {
            int size = sListeners.size();
            for (int i=0; i<size; i++) {
            	ListenerDelegate listener = sListeners.get(i);
                // Delivery matches on mcuType, while native registration uses the separate
                // businessid argument, so a listener gets reports only if its mcutype equals the
                // reported id. Example: registered with mcutype 5, it receives reports with
                // businessid 5 only.
                if(listener.mcuType == mcuevent.businessid){
                    listener.onEventChangedLocked(mcuevent);
                }
            }
        }
    }
    
    private static void mcuSyncCallback(Object mcumanager_ref, int requestid, int length, short[] values){
    	Log.d(TAG,	"##########################################");
		Log.d(TAG,	"###########  mcuSyncCallback  ############");
		Log.d(TAG,	"###########  requestid = " + requestid + "; length = " + length);
		for (int i = 0; i < length; i++) {                
			Log.d(TAG,	"###########  values" + i + " = " + values[i]);
		}
		Log.d(TAG,	"###########################################");
		Log.d(TAG,	"###########################################");
		// A reply of exactly four 0x00FF values is passed on as null instead of as an array.
		if(values !=null && values.length == 4 && values[0] == 0x00FF && values[1] == 0x00FF && values[2] == 0x00FF
				&& values[3] == 0x00FF){
			values = null;
		}
		// Only a positive id matching the pending query wakes the waiter. The id is checked under
		// the lock, so a reply to a query that has already reset is dropped.
		synchronized (lockCanbusObj) {
			if(requestid > 0 && requestid == currentCanbusQueryId){
				quaryCanbusValues = values;
				// Setting the flag as well as notifying lets a waiter tell a real reply from a
				// spurious wakeup, since the values may be null; notify wakes only one waiting
				// thread.
				lockCanbusCondition = true;
				lockCanbusObj.notify();
			}
		}
    }
    
    /**
     * Inner class, so a delegate built without a Handler uses the looper of the manager instance
     * that registered it.
     */
    private class ListenerDelegate {
        private final MCUEventListener mMCUEventListener;
        private final Handler mHandler;
        /**
         * Read by the callback to route reports and by register and unregister to count listeners
         * per type.
         */
        public final int mcuType;
        
        ListenerDelegate(MCUEventListener listener, int mcutype, Handler handler) {
            mMCUEventListener = listener;
            mcuType = mcutype;
            Looper looper = (handler != null) ? handler.getLooper() : mMainLooper;
            mHandler = new Handler(looper){
            	@Override
                public void handleMessage(Message msg) {
            		MCUEvent event = (MCUEvent) msg.obj;
            		Log.e(TAG, "*********************** receive the message businessid = " + event.businessid);
            		mMCUEventListener.onEventChanged(event);
                }
            };
        }
        
        Object getListener() {
            return mMCUEventListener;
        }
        
        void onEventChangedLocked(MCUEvent mcuevent) {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = mcuevent;
            mHandler.sendMessage(msg);
        }
    }
    
    private static final ArrayList<ListenerDelegate> 
    sListeners = new ArrayList<ListenerDelegate>();
    
    /**
     * Only the first constructor in the process, or the first after release, calls native_setup.
     */
    public McuManagerBase(Looper mainLooper) {
    	mMainLooper = mainLooper;
    	Log.e(TAG, "*********************** McuManagerBase() mMCUInitialized =" + mMCUInitialized );
    	if(!mMCUInitialized){
    		mMCUInitialized = true;
    		native_setup(new WeakReference<McuManagerBase>(this));
    	}
    }

    /**
     * Both the instance monitor and sListeners are taken; the sListeners lock is what serializes
     * callers across instances, because the list is static.
     */
    protected synchronized boolean registerListenerbase(MCUEventListener listener, int mcutype, Handler handler, int businessid) {
    	checkMcuManager();
    	if(listener == null){
    		return false;
    	} 
    	Log.e(TAG, "*********************** registerListenerbase() mMCUInitialized =" + mMCUInitialized );
    	synchronized (sListeners) {
    		// A listener already present keeps its first mcutype and handler; true is returned
    		// without any native call.
    		ListenerDelegate l = null;
    		for (ListenerDelegate i : sListeners){
    			if(i.getListener() == listener ){
    				l = i;
    				break;
    			}
    		}
    		
    		//judge if there is already some listeners registered for this type
			if(l == null){
				// Example: listeners A then B with mcutype 3: A finds no type-3 delegate and
				// triggers native_mcu_reg_business; B finds A and skips it.
				boolean businessTypeResult = true;
				for (ListenerDelegate i : sListeners){
	    			if(i.mcuType == mcutype){
	    				businessTypeResult = false;
	    				break;
	    			}
	    		}
				if(businessTypeResult){
					// The native result is only logged; the listener is added and true returned
					// whatever it is.
					boolean result_reg = native_mcu_reg_business(businessid);
					Log.e(TAG, "*********************** native_mcu_reg_business reuslt =" + result_reg );
				}
				
				// add the listener
				l = new ListenerDelegate(listener, mcutype, handler);
				sListeners.add(l);
				return true;
			} else{
				return true;
			}
    	}
    }
    
    /**
     * Removes at most the first matching delegate, then drops the native business registration if
     * no delegate of mcutype remains. Continuing the example: unregistering A keeps it because B
     * remains; unregistering B removes it. The check runs even when the listener was not found.
     */
    protected synchronized void unregisterListenerbase(Object listener, int mcutype, int businessid) {
    	// After release the delegate is still removed, but native business registrations are not
    	// undone then.
    	if(listener == null) {
    		return;
    	}
    	Log.e(TAG, "*********************** excute unregisterListenerbase =" + businessid );
    	synchronized (sListeners) {
            int size = sListeners.size();
    		for(int i=0; i<size; i++) {
    			ListenerDelegate l = sListeners.get(i);
    			if(l.getListener() == listener) {
    				sListeners.remove(i);
    				break;
    			}
    		}
    		//judge if there is already some listeners registered for this type
			boolean businessTypeResult = true;
			for (ListenerDelegate i : sListeners){
    			if(i.mcuType == mcutype){
    				businessTypeResult = false;
    				break;
    			}
    		}
			if(businessTypeResult && mMCUInitialized){
				native_mcu_unreg_business(businessid);
			}
    		
    	}
    }
    
    /**
     * Redoes native_setup with this instance's weak reference when the flag is clear, which after
     * release happens on the first register or setCurrentRequestId call.
     */
    private void checkMcuManager(){
    	if(!mMCUInitialized){
    		mMCUInitialized = true;
    		native_setup(new WeakReference<McuManagerBase>(this));
    	}
    }
    
    protected synchronized void setCurrentRequestId(int requestId){
    	checkMcuManager();
    	// This does not update currentCanbusQueryId, which mcuSyncCallback matches replies
    	// against.
    	native_mcu_set_current_requestid(requestId);
    }
    
    private static final native void native_init();
    private final native void native_setup(Object managerRef);
    
    private static native void _release();

    private static native boolean native_mcu_reg_business(int businessid);
    private static native boolean native_mcu_unreg_business(int businessid);
    private static native void native_mcu_set_current_requestid(int requestId);
    
    private static int mNativeContext;
    private static int mListenerContext;
    static {
        // Runs once at class load, before any native_setup.
        native_init();
        
    }

}

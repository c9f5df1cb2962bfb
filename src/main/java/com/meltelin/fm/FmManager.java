/*
 * Bridges an fm radio native library to Java listeners. Class loading runs native_init, and each
 * constructor hands the native side a weak reference to itself; events come back through the
 * static fmManagerCallback, which wraps them in an FmEvent. The callback walks a static list
 * shared by all FmManager instances and posts the event to each listener's Handler. Listeners
 * therefore run later, on that handler's looper or the manager's main looper. The fm control
 * methods forward to static natives and return their boolean results.
 */
package com.meltelin.fm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * <p>The FmManager is the main entry point for fm access. It allows you
 * play fm , search fm , and register and unregister for notifications when
 * the status fm changed.
 */
public class FmManager {

	private static final String TAG = "FmManager";
	
	public static final int FM_SEARCH_DIRECTION_TYPE_NEXT = 1;
	public static final int FM_SEARCH_DIRECTION_TYPE_LAST = 0;
	
	public static final int FM_TYPE_AM = 0;
	public static final int FM_TYPE_FM = 1;
	
	public static final int FM_MUTE_ON		= 1;
	public static final int FM_MUTE_OFF		= 0;
	
    Looper				mMainLooper;
	
    public FmManager(Looper mainLooper) {
    	mMainLooper = mainLooper;
        // A weak reference lets the native side hold this manager without keeping it alive; the
        // callback drops events once it has been collected.
        native_setup(new WeakReference<FmManager>(this));
    }
    
    @SuppressWarnings("unchecked")
	private static void fmManagerCallback(Object fm_manager_ref, int eventType, int length, short[] values){
    	// Only a liveness check: fm is not used after this, and delivery goes to the static list,
    	// not to this manager's own listeners.
    	FmManager fm = (FmManager)((WeakReference)fm_manager_ref).get();    	
        if (fm == null) {
            return;
        }
        Log.d(TAG,	"*********************************************");
        Log.d(TAG,	"***********  fmManagerCallback  ************");
        Log.d(TAG,	"***********  length = " + length);
        // Logs the first length entries, so values must hold at least length elements.
        for (int i = 0; i < length; i++) {                
        	Log.d(TAG,	"***********  values" + i + " = " + values[i]);
            }
        Log.d(TAG,	"*********************************************");
        Log.d(TAG,	"*********************************************");
    	FmEvent fmevent = new FmEvent();
		fmevent.eventType = eventType;
		fmevent.length = length;
		// The same values array goes to every listener that receives this event; nothing here
		// copies it.
		fmevent.values = values;
        // Held while posting so a concurrent register or unregister cannot change the list
        // mid-iteration; posting is quick because listeners run later on their handlers.
        synchronized (sListeners) {
            int size = sListeners.size();
            for (int i=0; i<size; i++) {
            	ListenerDelegate listener = sListeners.get(i);
                listener.onEventChangedLocked(fmevent);
            }
        }
    }
    
    /**
     * Non-static inner class: a delegate built without a Handler uses the looper of the manager
     * that registered it, even though the list is shared by all managers.
     */
    private class ListenerDelegate {
        private final FmEventListener mFmEventListener;
        private final Handler mHandler;
        
        ListenerDelegate(FmEventListener listener, Handler handler) {
            mFmEventListener = listener;
            // With a handler, only its looper is reused, not the handler itself; with null,
            // messages go to mMainLooper.
            Looper looper = (handler != null) ? handler.getLooper() : mMainLooper;
            mHandler = new Handler(looper){
            	@Override
                public void handleMessage(Message msg) {
            		FmEvent event = (FmEvent) msg.obj;
            		Log.e(TAG, "*********************** receive the message" );
            		mFmEventListener.onEventChanged(event);            		
                }
            };
        }

        /**
         * Register and unregister match on this by identity (==), not equals.
         */
        Object getListener() {
            return mFmEventListener;
        }
        
        /**
         * Called from the callback while sListeners is held; it only enqueues a message, so the
         * listener runs later on the handler's thread.
         */
        void onEventChangedLocked(FmEvent fmevent) {
            Log.e(TAG, "*********************** onEventChangedLocked()" );
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = fmevent;
            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * Static, so every instance's listeners receive every callback.
     */
    private static final ArrayList<ListenerDelegate> 
    sListeners = new ArrayList<ListenerDelegate>();

    /**
     * Returns false only for a null listener; a listener already in the list keeps its first
     * handler, and true is still returned.
     */
    public boolean registerListener(FmEventListener listener, Handler handler) {
    	if(listener == null){
    		return false;
    	} 
    	Log.e(TAG, "*********************** registerListener()" );
    	synchronized (sListeners) {
    		ListenerDelegate l = null;
    		for (ListenerDelegate i : sListeners){
    			if(i.getListener() == listener){
    				l = i;
    				break;
    			}
    		}
    		if(l == null){
    			// add the listener
    			l = new ListenerDelegate(listener, handler);
    			sListeners.add(l);
    			
    		}
    		return true;
    	}
    }

    /**
     * Removes at most the first delegate holding the same object; an unknown listener is ignored.
     */
    public void unregisterListener(Object listener){
    	if(listener == null) {
    		return;
    	}
    	Log.e(TAG, "*********************** excute unregisterListener" );
    	synchronized (sListeners) {
            int size = sListeners.size();
    		for(int i=0; i<size; i++) {
    			ListenerDelegate l = sListeners.get(i);
    			if(l.getListener() == listener) {
    				// Breaking right after remove keeps the index loop valid, since size was read
    				// before removal.
    				sListeners.remove(i);
    				break;
    			}
    		}
    	}
    }
    
    public boolean registerListener(FmEventListener listener) {
    	return registerListener(listener, null);
    }
    
    public void unregisterListener(FmEventListener listener) {
    	// The cast selects the Object overload; without it this call would recurse into itself.
    	unregisterListener((Object)listener);
    }
    
    public void release() {
    	// Does not clear the shared listener list.
    	_release();
    }
    
    private static native void _release();
    
    public boolean fmMute(int onoff){
    	return native_fm_mute(onoff);
    }
    
    public boolean fmPlay(int frequency, int type){
    	return native_fm_play(frequency, type);
    }
    
    public boolean fmStart(int type, int frequency, int direction){
    	return native_fm_start(type, frequency, direction);
    }
    
    public boolean fmStop(){
    	return native_fm_stop();
    }

    public boolean fmSearchToNext(int type, int frequency, int direction){
    	return native_fm_searchToNext(type, frequency, direction);
    }
    
    public boolean fmSearchWhole(int type, int frequency, int direction){
    	return native_fm_searchWhole(type, frequency, direction);
    }
    
    public boolean fmStopSearchwhole(int type){
    	return native_fm_stopSearchWhole(type);
    }
    
    public String  fmGetSearchedFreq(){
    	return native_fm_getSearchedFreq();
    }
    
    private static native boolean native_fm_mute(int onoff); 
    private static native boolean native_fm_play(int frequency, int type); 
    private static native boolean native_fm_stop(); 
    
    private static native boolean native_fm_start(int type, int frequency, int direction);
    private static native boolean native_fm_searchToNext(int type, int frequency, int direction);
    private static native boolean native_fm_searchWhole(int type, int frequency, int direction);
    private static native boolean native_fm_stopSearchWhole(int type);
    
    private final native void native_setup(Object managerRef);
    private static final native void native_init();
    
    private static native String  native_fm_getSearchedFreq();
  
    
    private static int mNativeContext;
    static {
        // Runs once when the class loads, before any constructor's native_setup.
        native_init();
    }
    
}

/*
 * Declares the CAN bus operations: vehicle-data getters that return short arrays, audio setters,
 * and display calls that push radio, track, phone, media and compass information, with integer
 * code families for their arguments. Listener registration is handed to McuManagerBase under one
 * fixed business id and type. CanbusRequestID holds the request codes. ReqTimerTask, run from a
 * Timer, sets timeEnd and wakes one thread waiting on lockCanbusObj.
 */
package com.meltelin.canbus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meltelin.mcucomm.MCUEventListener;
import com.meltelin.mcucomm.McuManagerBase;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public abstract class CanbusManager extends McuManagerBase {

    private static final String CanbusManagerTAG = "CanbusManager";
    protected static boolean mCanbusInitialized = false;
	/**
	 * Fixed values passed to every McuManagerBase register and unregister call made here, so all
	 * listeners of this class share one slot.
	 */
	protected final static int BUSINESS_ID = 1;	protected final static int BUSINESS_TYPE = 1;

    /**
     * Starts at 2000 and is replaced by setDelayTime as given, with no range check.
     */
    protected int DELAY_TIME = 2000;
    /**
     * Set true by ReqTimerTask when it fires; nothing in this class sets it back to false.
     */
    protected boolean timeEnd = false;
    protected Timer timer;

    /**
     * Audio type codes, 1 to 11 for the named settings; settingAudioValue takes one of these as
     * its first argument.
     */
    public static final int CANBUS_AUDIO_TYPE_FAD = 1;
    public static final int CANBUS_AUDIO_TYPE_BAL = 2;
    public static final int CANBUS_AUDIO_TYPE_VOL = 3;
    public static final int CANBUS_AUDIO_TYPE_BASS = 4;
    public static final int CANBUS_AUDIO_TYPE_MID = 5;
    public static final int CANBUS_AUDIO_TYPE_TRE = 6;
    public static final int CANBUS_AUDIO_TYPE_ASL = 7;

    public static final int CANBUS_AUDIO_TYPE_MUTE = 8;

    public static final int CANBUS_AUDIO_TYPE_SWITCH = 9;
    public static final int CANBUS_AUDIO_TYPE_SURROUNDSOUND = 10;
    public static final int CANBUS_AUDIO_TYPE_EQVALUE = 11;
    public static final int CANBUS_AUDIO_TYPE_LENGTH = 22;

    public static final int CANBUS_RADIO_TYPE_FM = 1;
    public static final int CANBUS_RADIO_TYPE_AM = 2;
    public static final int CANBUS_RADIO_TYPE_LOCAL = 3;

    public static final int CANBUS_RADIO_WORK_STATUES_PLAYING = 1;
    public static final int CANBUS_RADIO_WORK_STATUES_STOP = 2;
    public static final int CANBUS_RADIO_WORK_STATUES_ST = 3;

    public static final int CANBUS_BLUETOOTH_TYPE_INCOMING = 1;
    public static final int CANBUS_BLUETOOTH_TYPE_ANSWER = 2;
    public static final int CANBUS_BLUETOOTH_TYPE_HANGUP = 3;
    public static final int CANBUS_BLUETOOTH_TYPE_OUTGOING = 4;

    /**
     * System status codes begin at 0 for power off, while most other code families here begin at
     * 1.
     */
    public static final int CANBUS_SYS_STATUS_TYPE_POWER_OFF = 0;
    public static final int CANBUS_SYS_STATUS_TYPE_RADIO = 1;
    public static final int CANBUS_SYS_STATUS_TYPE_CD = 2;
    public static final int CANBUS_SYS_STATUS_TYPE_DVD = 3;
    public static final int CANBUS_SYS_STATUS_TYPE_AUX = 4;
    public static final int CANBUS_SYS_STATUS_TYPE_USB = 5;
    public static final int CANBUS_SYS_STATUS_TYPE_SD = 6;
    public static final int CANBUS_SYS_STATUS_TYPE_BTA = 7;
    public static final int CANBUS_SYS_STATUS_TYPE_EXT = 8;

    public static final int CANBUS_PLAY_MODE_NORMAL = 1;
    public static final int CANBUS_PLAY_MODE_REAPT = 2;
    public static final int CANBUS_PLAY_MODE_RANDOM = 3;

    public static final int CANBUS_EXTERNAL_DEVICE_TYPE_USB = 1;
    public static final int CANBUS_EXTERNAL_DEVICE_TYPE_SD = 2;
    public static final int CANBUS_EXTERNAL_DEVICE_TYPE_CD = 3;
    public static final int CANBUS_EXTERNAL_DEVICE_TYPE_DVD = 4;

    public static final int CANBUS_EXTERNAL_MEDIA_TYPE_AUDIO = 1;
    public static final int CANBUS_EXTERNAL_MEDIA_TYPE_VIDEO = 2;

    public static final int CANBUS_DISPLAY_TYPE_RADIO = 1;
    public static final int CANBUS_DISPLAY_TYPE_BLUETOOTH = 2;
    public static final int CANBUS_DISPLAY_TYPE_AUDIO = 3;
    public static final int CANBUS_DISPLAY_TYPE_VIDEO = 4;
    public static final int CANBUS_DISPLAY_TYPE_MEDIABOX = 5;

    public static final int CANBUS_EXTERNAL_DEVICE_WORK_STATUES_PLAYING = 1;
    public static final int CANBUS_EXTERNAL_DEVICE_WORK_STATUES_PAUSING = 2;
    public static final int CANBUS_EXTERNAL_DEVICE_WORK_STATUES_NO_MUSIC = 3;
    public static final int CANBUS_EXTERNAL_DEVICE_WORK_STATUES_NO_VIDEO = 4;

    public static final int CANBUS_MEDIABOX_OP_PLAY = 1;
    public static final int CANBUS_MEDIABOX_OP_STOP = 2;
    public static final int CANBUS_MEDIABOX_OP_LAST = 3;
    public static final int CANBUS_MEDIABOX_OP_NEXT = 4;

    /**
     * Key status codes: pressed is 0 and released is 1.
     */
    public static final int CANBUS_MEDIABOX_KEY_STATUS_PRESSED = 0;
    public static final int CANBUS_MEDIABOX_KEY_STATUS_RELEASED = 1;

    public static final int CANBUS_REPLY_TYPE_AIR_CONDITIONING = 1;
    public static final int CANBUS_REPLY_TYPE_CAR_DOOR = 2;
    public static final int CANBUS_REPLY_TYPE_MEDIABOX = 3;
    public static final int CANBUS_REPLY_TYPE_COMPASS = 4;

    /**
     * Timer callback that runs on the Timer's thread; as an inner class it writes this manager's
     * timeEnd.
     */
    protected class ReqTimerTask extends TimerTask {
        @Override
        public void run() {
            // timeEnd is written before the notify, so the thread it wakes already sees the flag
            // set.
            timeEnd = true;
            // Object.notify must be called while holding the object's monitor, otherwise it throws
            // IllegalMonitorStateException; notify wakes only one waiter.
            synchronized (lockCanbusObj) {
                lockCanbusObj.notify();
            }
            Log.e(CanbusManagerTAG, "------------------  delay excute CanbusManager ");
            Log.e(CanbusManagerTAG, "------------------  delay excute CanbusManager ");
        }
    }

    /**
     * Twenty consecutive request codes from 0x78 to 0x8b, listed in the same order as the getters
     * below, with SOFT_INFO last; getValue returns the raw code.
     */
    protected enum CanbusRequestID {
        CANBUS_REQUEST_CURRENT_OIL(0x78), CANBUS_REQUEST_AVERAGE_OIL(0x79), CANBUS_REQUEST_ALL_AIR_INFO(0x7a), CANBUS_REQUEST_LEFT_TEMPERATURE(
                0x7b), CANBUS_REQUEST_RIGHT_TEMPERATURE(0x7c), CANBUS_REQUEST_WIND_SPEED(0x7d), CANBUS_REQUEST_AIR_SWITCH(
                0x7e), CANBUS_REQUEST_BLOW_MODE(0x7f), CANBUS_REQUEST_CYCLE_MODE(0x80), CANBUS_REQUEST_DRIVE_NUMBER(
                0x81), CANBUS_REQUEST_MEDIA_BOX(0x82), CANBUS_REQUEST_AVERAGE_SPEED(0x83), CANBUS_REQUEST_CURRENT_DRIVING_TIME(
                0x84), CANBUS_REQUEST_CURRENT_DRIVING_MILES(0x85), CANBUS_REQUEST_CONTINUE_DRIVING_MILES(0x86), CANBUS_REQUEST_CAR_DOOR(
                0x87), CANBUS_REQUEST_AUDIO_VALUES(0x88), CANBUS_REQUEST_MAX_VOLUME(0x89), CANBUS_REQUEST_FRESH_PLAYTIME_FLAG(
                0x8a), CANBUS_REQUEST_SOFT_INFO(0x8b);

        private final int value;

        public int getValue() {
            return value;
        }

        CanbusRequestID(int value) {
            this.value = value;
        }

    }
    /**
     * Only the looper goes to McuManagerBase.
     */
    public CanbusManager(Context context, Looper mainLooper) {
        super(mainLooper);
             }

    public boolean registerListener(MCUEventListener listener) {
        return registerListener(listener, null);
    }

    /**
     * The registration goes through registerListenerbase with the fixed BUSINESS_ID and
     * BUSINESS_TYPE; null and duplicate handling happens there.
     */
    public boolean registerListener(MCUEventListener listener, Handler handler) {
        return registerListenerbase(listener,BUSINESS_ID,handler,BUSINESS_TYPE);
    }

    public void unregisterListener(MCUEventListener listener) {
        unregisterListener((Object) listener);
    }

    /**
     * Unregisters through unregisterListenerbase with the same fixed id and type used for
     * registration.
     */
    public void unregisterListener(Object listener) {
        unregisterListenerbase(listener,BUSINESS_ID,BUSINESS_TYPE);
    }

    public void setDelayTime(int delaytime) {
        DELAY_TIME = delaytime;
    }

    /**
     * The vehicle-data getters return short arrays; this class fixes neither their length nor
     * their layout.
     */
    public abstract short[] getCurrentOil();

    public abstract short[] getAverageOil();

    public abstract short[] getAllAirConditioningInfo();

    public abstract short[] getLeftTemperature();

    public abstract short[] getRightTemperature();

    public abstract short[] getWindSpeed();

    public abstract short[] getAirConditioningSwitch();

    public abstract short[] getBlowModeInfo();

    public abstract short[] getCycleModeInfo();

    public abstract short[] getDriveNumbler();

    public abstract short[] getMediaBoxInfo();

    public abstract short[] getAverageSpeed();

    public abstract short[] getCurrentDrivingTime();

    public abstract short[] getCurrentDrivingMiles();

    public abstract short[] getContinueDrivingMiles();

    public abstract short[] getCarDoorInfo();

    /**
     * Audio values come back as a map, the same map type that settingAudioValues takes.
     */
    public abstract HashMap<Integer, Integer> getAudioValues();

    public abstract int getMaxVolume();

    public abstract boolean isNeedRefreshPlayTime();

    public abstract boolean settingAudioValue(int audiotype, int audiovalue);

    public abstract boolean settingAudioValues(HashMap<Integer, Integer> audiovalues);

    public abstract boolean displayRadioInfo(int radiotype, int worktype, float frequency, int channel );

    public abstract boolean displayTrackInfo(String artists, String album, String title);

    public abstract boolean displayBlueToothStatus(int statustype);

    public abstract boolean displayBlueToothPhoneNumber(int returnnumber, String phonenumber);

    public abstract boolean displayExternalDeviceInfo(int exteranldevicetype, int mediatype, int playstatus,
            int playtime, int hour, int minute, boolean loopmode, int randommode);

    public abstract boolean displaySystemStatus(int entrytype, int systemstatustype);

    public abstract boolean clearDisplayInfo(int displaytype);

    public abstract String getSoftVersion();

    public abstract void setCompassArea(int areacode);

    public abstract void startCompassCalibrate();

    /**
     * By name, op matches the CANBUS_MEDIABOX_OP_* codes and status matches the
     * CANBUS_MEDIABOX_KEY_STATUS_* codes.
     */
    public abstract void sendMediaBoxOperation(int op, int status);

}

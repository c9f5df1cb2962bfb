/*
 * Implements a CAN bus manager by handing each request to a static native method and, for queries,
 * blocking the caller until a reply flag or an end flag is set. Every query method follows one
 * sequence while holding lockCanbusObj: clear both flags, record the request id with
 * setCurrentRequestId, send the native request, arm a one-shot Timer for DELAY_TIME, then wait
 * until lockCanbusCondition or timeEnd is true. After the wait it cancels the timer, takes
 * quaryCanbusValues only when lockCanbusCondition is set, and resets the id, buffer and flags for
 * the next query. This class never sets those flags to true or fills the buffer, so they are set
 * by another thread that holds lockCanbusObj and notifies it. The amplifier and screen settings,
 * read once in the constructor, gate the audio and display methods: with a setting other than "1"
 * those methods return a default value without calling the native layer.
 */
package com.meltelin.canbus;

import android.content.Context;
import android.os.Looper;

import com.meltelin.car.ConfigfileManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

/**
 * Holds only the two configuration strings itself; the request id, reply flags, reply buffer,
 * timer and lock that every query method uses are inherited fields that all the queries share.
 */
public class CanbusImpl extends CanbusManager {
    private final static String TAG = "CanbusImpl";
    /**
     * Starts at "0" so the amplifier-gated methods stay disabled until the constructor reads the
     * real setting. Only the exact string "1" enables them, and a null from the lookup also leaves
     * them disabled, because "1".equals(null) is false.
     */
    private String configAmplifier = "0";
    /**
     * Follows the same rule for the display methods and isNeedRefreshPlayTime, which all check
     * this value instead of configAmplifier.
     */
    private String configScreen = "0";

    /**
     * Instance constants rather than static ones, so code reaches them through a CanbusImpl
     * reference. Their values run from 1 to 5 and none of them is 0.
     */
    public final int SYSTEM_STATUS_SD = 1;
    public final int SYSTEM_STATUS_USB = 2;
    public final int SYSTEM_STATUS_CD = 3;
    public final int SYSTEM_STATUS_BT = 4;
    public final int SYSTEM_STATUS_AUX = 5;

    /**
     * The flag is set to true before the native initializer runs, so any later construction that
     * finds it true skips the native call.
     */
    public CanbusImpl(Context context,Looper looper) {
        super(context,looper);
        if(!mCanbusInitialized){
            mCanbusInitialized = true;
            native_init_camry_hechi_canbus_class();
        }

        // Both settings are read only here, so a change to the config after construction is not
        // seen by this instance.
        ConfigfileManager configfile = new ConfigfileManager(context);
        configAmplifier = configfile.getConfigValue(ConfigfileManager.CAR_CONFIG_ID.CAR_CONFIG_ORIGINAL_AMPLIFIER);
        configScreen = configfile.getConfigValue(ConfigfileManager.CAR_CONFIG_ID.CAR_CONFIG_ORIGINAL_SCREEN);
    }

    /**
     * This method and callbackfunction below have empty bodies, so calling either one changes no
     * state.
     */
    public void enableThreadLocked() {
    }

    public void callbackfunction(){

    }

    /**
     * Blocks until the oil reply arrives or the wait ends through timeEnd. It returns the reply
     * array, which this method does not copy, or null when no reply came, the reply was empty or
     * the thread was interrupted. The method is synchronized on this instance as well as on
     * lockCanbusObj, and wait() releases only lockCanbusObj, so other synchronized queries stay
     * blocked for the whole wait.
     */
    @Override
    public synchronized short[] getCurrentOil() {
        short[] tempValues = null;
        try {
            synchronized (lockCanbusObj) {
                // Both flags are cleared before the request, so a true value left over from an
                // earlier query cannot end this wait at once.
                lockCanbusCondition = false;
                timeEnd = false;
                // The id is stored and passed to setCurrentRequestId before the native request
                // goes out, so it is already in place before any reply to that request can be
                // produced.
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_CURRENT_OIL.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                // The boolean result is ignored, so a send that fails is treated the same as one
                // that gets no reply.
                native_canbus_get_current_oil(currentCanbusQueryId);
                // Any timer left from an earlier query is cancelled before a new one is armed. The
                // new Timer runs ReqTimerTask once, after DELAY_TIME.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                // A loop is used instead of a single wait so that spurious wakeups, or notifies
                // sent before either flag is true, do not end the wait. wait() releases
                // lockCanbusObj, which lets the replying thread enter it and set a flag.
                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                // The timer is cancelled again after the wait so that a task that has not fired
                // yet cannot run during a later query.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                // A reply counts only when lockCanbusCondition is true. If only timeEnd is set,
                // whatever is in the buffer is dropped by the reset below. A zero-length reply is
                // also treated as no reply, so the caller gets null in both cases.
                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                        tempValues = quaryCanbusValues;
                    }
                }
                // Resetting the id to -1 and clearing the buffer and both flags returns the shared
                // state to what the next query expects when it starts.
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }

        return tempValues;
    }

    /**
     * Uses the same request-and-wait sequence as getCurrentOil; only the request id and the native
     * call differ. It returns the reply array, or null on timeout, on an empty reply or on
     * interruption.
     */
    @Override
    public synchronized short[] getAverageOil() {
        short[] tempValues = null;
        try {
            synchronized (lockCanbusObj) {
                lockCanbusCondition = false;
                timeEnd = false;
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_AVERAGE_OIL.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                native_canbus_get_average_oil(currentCanbusQueryId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                // The length check means a zero-length reply comes back as null, not as an empty
                // array.
                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                        tempValues = quaryCanbusValues;
                    }
                }
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }

        return tempValues;
    }

    /**
     * Fetches all the air-conditioning data in one request and uses the same wait and reset steps
     * as the other queries. The caller receives the raw shorts without any parsing here.
     */
    @Override
    public synchronized short[] getAllAirConditioningInfo() {
        short[] tempValues = null;
        try {
            synchronized (lockCanbusObj) {
                lockCanbusCondition = false;
                timeEnd = false;
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_ALL_AIR_INFO.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                native_canbus_get_all_conditioning_info(currentCanbusQueryId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                // Only a non-empty reply flagged by lockCanbusCondition is kept; in every other
                // case the method returns null.
                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                    	tempValues = quaryCanbusValues;
                    }
                }
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }

        return tempValues;
    }

    /**
     * Queries the left temperature with the shared sequence. The raw reply array is returned as it
     * is, with no unit conversion done here.
     */
    @Override
    public synchronized short[] getLeftTemperature() {
        short[] tempValues = null;
        try {
            synchronized (lockCanbusObj) {
                lockCanbusCondition = false;
                timeEnd = false;
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_LEFT_TEMPERATURE.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                native_canbus_get_left_temperature(currentCanbusQueryId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                    	tempValues = quaryCanbusValues;
                    }
                }
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }

        return tempValues;
    }

    /**
     * Mirror of getLeftTemperature, with its own request id and native call. It returns null when
     * the wait ends through timeEnd.
     */
    @Override
    public synchronized short[] getRightTemperature() {
        short[] tempValues = null;
        try {
            synchronized (lockCanbusObj) {
                lockCanbusCondition = false;
                timeEnd = false;
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_RIGHT_TEMPERATURE.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                native_canbus_get_right_temperature(currentCanbusQueryId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                // The same guarded wait as in every query; the loop does not end until one of the
                // two flags is true.
                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                    	tempValues = quaryCanbusValues;
                    }
                }
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }

        return tempValues;
    }

    /**
     * Queries the wind speed and returns the reply shorts unchanged, or null when no non-empty
     * reply arrived.
     */
    @Override
    public synchronized short[] getWindSpeed() {
        short[] tempValues = null;
        try {
            synchronized (lockCanbusObj) {
                lockCanbusCondition = false;
                timeEnd = false;
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_WIND_SPEED.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                native_canbus_get_wind_speed(currentCanbusQueryId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                    	tempValues = quaryCanbusValues;
                    }
                }
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }

        return tempValues;
    }

    /**
     * Queries the air-conditioning switch state; the result follows the same null rules as the
     * other array getters.
     */
    @Override
    public synchronized short[] getAirConditioningSwitch() {
        short[] tempValues = null;
        try {
            synchronized (lockCanbusObj) {
                lockCanbusCondition = false;
                timeEnd = false;
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_AIR_SWITCH.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                native_canbus_get_airconditioning_switch(currentCanbusQueryId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                        tempValues = quaryCanbusValues;
                    }
                }
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }

        return tempValues;
    }

    /**
     * Queries the blow mode with the shared request-and-wait sequence and returns the reply array
     * or null.
     */
    @Override
    public synchronized short[] getBlowModeInfo() {
        short[] tempValues = null;
        try {
            synchronized (lockCanbusObj) {
                lockCanbusCondition = false;
                timeEnd = false;
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_BLOW_MODE.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                native_canbus_get_blow_mode(currentCanbusQueryId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                        tempValues = quaryCanbusValues;
                    }
                }
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }

        return tempValues;
    }

    /**
     * Queries the cycle mode. Its body matches the other getters except for the request id and the
     * native call.
     */
    @Override
    public synchronized short[] getCycleModeInfo() {
        short[] tempValues = null;
        try {
            synchronized (lockCanbusObj) {
                lockCanbusCondition = false;
                timeEnd = false;
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_CYCLE_MODE.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                native_canbus_get_cycle_mode(currentCanbusQueryId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                        tempValues = quaryCanbusValues;
                    }
                }
                // Leaves the id at -1 and both flags false, the state in which the next query
                // begins.
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }
        return tempValues;
    }

    /**
     * Queries the value behind CANBUS_REQUEST_DRIVE_NUMBER and returns the reply shorts, or null.
     */
    @Override
    public synchronized short[] getDriveNumbler() {
        short[] tempValues = null;
        try {
            synchronized (lockCanbusObj) {
                lockCanbusCondition = false;
                timeEnd = false;
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_DRIVE_NUMBER.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                native_canbus_get_drive_number(currentCanbusQueryId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                        tempValues = quaryCanbusValues;
                    }
                }
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }

        return tempValues;
    }

    /**
     * Queries the media box information and gives back the raw reply; commands to the media box go
     * through sendMediaBoxOperation instead.
     */
    @Override
    public synchronized short[] getMediaBoxInfo() {
        short[] tempValues = null;
        try {
            synchronized (lockCanbusObj) {
                lockCanbusCondition = false;
                timeEnd = false;
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_MEDIA_BOX.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                native_canbus_get_mediabox_info(currentCanbusQueryId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                        tempValues = quaryCanbusValues;
                    }
                }
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }

        return tempValues;
    }

    /**
     * Queries the average speed with the shared sequence. An empty reply and a timeout both give
     * null.
     */
    @Override
    public synchronized short[] getAverageSpeed() {
        short[] tempValues = null;
        try {
            synchronized (lockCanbusObj) {
                lockCanbusCondition = false;
                timeEnd = false;
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_AVERAGE_SPEED.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                native_canbus_get_average_speed(currentCanbusQueryId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                        tempValues = quaryCanbusValues;
                    }
                }
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }

        return tempValues;
    }

    /**
     * Queries the current driving time and returns the reply array without converting it.
     */
    @Override
    public synchronized short[] getCurrentDrivingTime() {
        short[] tempValues = null;
        try {
            synchronized (lockCanbusObj) {
                lockCanbusCondition = false;
                timeEnd = false;
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_CURRENT_DRIVING_TIME.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                native_canbus_get_current_driving_time(currentCanbusQueryId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                        tempValues = quaryCanbusValues;
                    }
                }
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }

        return tempValues;
    }

    /**
     * Queries the current driving miles. It holds both locks until the reply or the end flag
     * arrives.
     */
    @Override
    public synchronized short[] getCurrentDrivingMiles() {
        short[] tempValues = null;
        try {
            synchronized (lockCanbusObj) {
                lockCanbusCondition = false;
                timeEnd = false;
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_CURRENT_DRIVING_MILES.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                native_canbus_get_current_driving_miles(currentCanbusQueryId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                        tempValues = quaryCanbusValues;
                    }
                }
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }

        return tempValues;
    }

    /**
     * Queries the miles for CANBUS_REQUEST_CONTINUE_DRIVING_MILES and follows the same return
     * rules as the other array getters.
     */
    @Override
    public synchronized short[] getContinueDrivingMiles() {
        short[] tempValues = null;
        try {
            synchronized (lockCanbusObj) {
                lockCanbusCondition = false;
                timeEnd = false;
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_CONTINUE_DRIVING_MILES.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                native_canbus_get_continue_driving_miles(currentCanbusQueryId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                        tempValues = quaryCanbusValues;
                    }
                }
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }
        return tempValues;
    }

    /**
     * Queries the car door information. This is the last of the queries that return a raw short
     * array.
     */
    @Override
    public synchronized short[] getCarDoorInfo() {
        short[] tempValues = null;
        try {
            synchronized (lockCanbusObj) {
                lockCanbusCondition = false;
                timeEnd = false;
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_CAR_DOOR.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                native_canbus_get_car_door_info(currentCanbusQueryId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                        tempValues = quaryCanbusValues;
                    }
                }
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }
        return tempValues;

    }

    /**
     * Returns null at once, with no native call, when the amplifier setting is not "1". Otherwise
     * it turns the reply into a map from type to value.
     */
    @Override
    public synchronized HashMap<Integer,Integer> getAudioValues() {
        if (!"1".equals(configAmplifier)) {
            return null;
        }

        HashMap<Integer, Integer> audioValues = null;
        try {
            synchronized (lockCanbusObj) {
                lockCanbusCondition = false;
                timeEnd = false;
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_AUDIO_VALUES.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                native_canbus_get_audio_values(currentCanbusQueryId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                        // The map is created as soon as a non-empty reply is present, so an
                        // odd-length reply gives an empty map rather than null. For example, a
                        // reply of 1, 10, 2, 5 gives {1=10, 2=5}, while 1, 10, 2 gives {}.
                        short[] values = quaryCanbusValues;
                        audioValues = new HashMap<Integer, Integer>();
                        // reply holds (type, value) pairs
                        if (values != null && values.length % 2 == 0) {
                            // The bound values.length - 1 keeps values[i + 1] within the array,
                            // and with an even length it still covers every pair. If a type
                            // appears twice, the value from its last pair wins.
                            for (int i = 0; i < values.length - 1; i += 2) {
                                audioValues.put((int) values[i], (int) values[i + 1]);
                            }
                        }
                    }
                }
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }
        return audioValues;
    }

    /**
     * Returns 0 both when the amplifier is disabled and when no reply arrives, so callers cannot
     * tell either case from a reported maximum of zero.
     */
    @Override
    public synchronized int getMaxVolume() {
        if (!"1".equals(configAmplifier)) {
            return 0;
        }

        int tempMaxVolume = 0;
        try {
            synchronized (lockCanbusObj) {
                lockCanbusCondition = false;
                timeEnd = false;
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_MAX_VOLUME.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                native_canbus_get_max_volume(currentCanbusQueryId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                        // Only the first element is read, and the short is widened to int, so a
                        // negative short stays negative.
                        tempMaxVolume = quaryCanbusValues[0];
                    }
                }
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }
        return tempMaxVolume;
    }

    /**
     * Gated by the screen setting rather than the amplifier setting; when the screen setting is
     * off it returns false without sending anything.
     */
    @Override
    public synchronized boolean isNeedRefreshPlayTime() {
        if (!"1".equals(configScreen)) {
            return false;
        }

        boolean needRefreshPlayTime = false;
        try {
            synchronized (lockCanbusObj) {
                lockCanbusCondition = false;
                timeEnd = false;
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_FRESH_PLAYTIME_FLAG.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                native_canbus_get_fresh_playtime_flag(currentCanbusQueryId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                        // Any non-zero first element, such as 1 or -1, gives true, and elements
                        // after the first are ignored. A timeout or an empty reply leaves the
                        // result false.
                        if (quaryCanbusValues[0] != 0) {
                            needRefreshPlayTime = true;
                        }
                    }
                }
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }
        return needRefreshPlayTime;
    }

    /**
     * Not synchronized and does not wait for a reply. It returns the native call's boolean
     * directly, or false when the amplifier is disabled.
     */
    @Override
    public boolean settingAudioValue(int type,int value){
        if (!"1".equals(configAmplifier)) {
            return false;
        }
        return native_canbus_setting_audio_Value(type,value);

    }

    /**
     * Flattens the map into an int array of alternating type and value and sends it in one native
     * call. It returns false without sending when the amplifier is disabled.
     */
    @Override
    public boolean settingAudioValues(HashMap<Integer, Integer> audioValues){
        if (!"1".equals(configAmplifier)) {
            return false;
        }

        // packed as (type, value) pairs
        int values[] = new int[CANBUS_AUDIO_TYPE_LENGTH];
        // i counts the ints written so far, always two per pair, and is passed to the native call
        // as the array size.
        int i = 0;
        // A null map sends the all-zero array with a size of 0.
        if (audioValues != null) {
            Iterator<Integer> iterator = audioValues.keySet().iterator();
            while (iterator.hasNext()) {
                int key = iterator.next();
                // Type 0 is skipped, so it can never be sent through this method.
                if (key != 0) {
                    // Stops before a pair that would not fit, because i >=
                    // CANBUS_AUDIO_TYPE_LENGTH - 1 keeps room for both slots. With a length of 6,
                    // i is 6 after three pairs and the next key breaks the loop; with a length of
                    // 7, i is also 6 and 6 >= 6 breaks it too. HashMap iteration order is not
                    // specified, so when more pairs exist than fit, the caller does not control
                    // which ones are sent.
                    if (i >= CANBUS_AUDIO_TYPE_LENGTH - 1) {
                        break;
                    }
                    int value = audioValues.get(key);
                    values[i++] = key;
                    values[i++] = value;
                }
            }
        }

        return native_canbus_setting_audio_Values(values, i);
    }

    /**
     * Returns false without a native call when the screen setting is not "1". Otherwise it splits
     * the frequency into two ints, because the native call takes integers only.
     */
    @Override
	public boolean displayRadioInfo(int radioIndex, int radioType,
            float frequency, int radioStatus) {
        if (!"1".equals(configScreen)) {
            return false;
        }

        // integer part and two decimal digits of the frequency
        int tempFreqHigh = (int) frequency;
        // The whole part is truncated toward zero, and the fraction is scaled by 100 and rounded.
        // For 98.7f, which is stored as about 98.6999969, the high part is 98 and the fraction
        // times 100 is about 69.99997, which rounds to 70. Rounding instead of truncating keeps
        // float error from turning 70 into 69. Precision beyond two decimal digits is lost.
        int tempFreqLow = (int) ((Math.round((frequency - tempFreqHigh) * 100.0)));

        return native_canbus_display_radio_info(radioIndex, radioType,
                tempFreqHigh, tempFreqLow, radioStatus);
    }

    /**
     * Passes the three strings to the native call as they are, with no null or length checks here;
     * it returns false when the screen setting is off.
     */
    @Override
	public boolean displayTrackInfo(String title, String ablum, String artist) {
        if (!"1".equals(configScreen)) {
            return false;
        }
        return native_canbus_display_track_info(title, ablum, artist);
    }

    /**
     * Forwards the status value to the native call when the screen setting is "1".
     */
    @Override
	public boolean displayBlueToothStatus(int blueToothStatus) {
        if (!"1".equals(configScreen)) {
            return false;
        }
        return native_canbus_display_bluetooth_status(blueToothStatus);

    }

    /**
     * Sends the status together with the phone number string. Like the other display calls it does
     * not wait for a reply.
     */
    @Override
	public boolean displayBlueToothPhoneNumber(int blueToothStatus,
            String phoneNumber) {
        if (!"1".equals(configScreen)) {
            return false;
        }
        return native_canbus_display_bluetooth_phonenumber(blueToothStatus,
                phoneNumber);
    }

    /**
     * Gated by the screen setting. The other arguments are passed through, and the time values are
     * not converted here.
     */
    @Override
	public boolean displayExternalDeviceInfo(int externalDeviceIndex, int workStatus,int externalDeviceType, int playMode,
			 int totoalTime, int currentTime, boolean isFavorite, int mediaType) {
        if (!"1".equals(configScreen)) {
            return false;
        }

            // The native side takes an int, so the boolean is mapped to 1 for true and 0 for
            // false.
            int isfavoriteValue = 0;
            if (isFavorite)
                isfavoriteValue = 1;

            return native_canbus_display_external_device_info(externalDeviceIndex, workStatus,externalDeviceType,
                    playMode, totoalTime, currentTime, isfavoriteValue,mediaType);

    }

    /**
     * Passes the status and its value straight to the native call when the screen setting is "1".
     */
    @Override
	public boolean displaySystemStatus(int systemStatus, int value) {
        if (!"1".equals(configScreen)) {
            return false;
        }
        return native_canbus_display_system_status(systemStatus, value);
    }

    /**
     * Forwards the display type to clear; it returns false when the screen setting is not "1".
     */
    @Override
    public boolean clearDisplayInfo(int displayType){
        if (!"1".equals(configScreen)) {
            return false;
        }
        return native_canbus_clear_display_info(displayType);
    }

    /**
     * Not gated by either setting. It runs the shared request-and-wait sequence and builds a
     * string from the reply, or returns null when no non-empty reply arrived.
     */
    @Override
	public synchronized String getSoftVersion() {
        String softVersion = null;
        try {
            synchronized (lockCanbusObj) {
                lockCanbusCondition = false;
                timeEnd = false;
                currentCanbusQueryId = CanbusRequestID.CANBUS_REQUEST_SOFT_INFO.getValue();
                setCurrentRequestId(currentCanbusQueryId);
                native_canbus_get_soft_info(currentCanbusQueryId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new ReqTimerTask(), DELAY_TIME);

                while (!lockCanbusCondition && !timeEnd) {
                    lockCanbusObj.wait();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (lockCanbusCondition) {
                    if (quaryCanbusValues != null && quaryCanbusValues.length != 0) {
                        // Each short becomes one char by keeping its 16 bits, so 49, 46, 48 give
                        // "1.0" and -1 gives the char U+FFFF. substring with the full length
                        // returns the whole string.
                        char[] tempChar = new char[quaryCanbusValues.length];
                        for (int i = 0; i < quaryCanbusValues.length; i++) {
                            tempChar[i] =(char) quaryCanbusValues[i];
                        }
                        softVersion = new String(tempChar).substring(0, quaryCanbusValues.length);
                    }
                }
                currentCanbusQueryId = -1;
                setCurrentRequestId(currentCanbusQueryId);
                quaryCanbusValues = null;
                lockCanbusCondition = false;
                timeEnd = false;
            }
        } catch (InterruptedException e) {
            ;
        }

        return softVersion;

    }

	/**
	 * Ungated and not synchronized, and the native result is discarded, so the caller gets no sign
	 * of failure.
	 */
	@Override
	public void setCompassArea(int area) {
	    native_canbus_set_compass_area(area);
    }

	/**
	 * Starts calibration through the native layer without waiting for a reply and without checking
	 * either config setting.
	 */
	@Override
	public void startCompassCalibrate() {
		    native_canbus_start_compass_calibrate();
	}

	/**
	 * Sends the operation and key status as they are; the native call's boolean result is dropped.
	 */
	@Override
	public void sendMediaBoxOperation(
			int operation, int keystatus) {
		native_canbus_send_mediabox_operation(operation, keystatus);

	}

    /**
     * Each query native takes the same id that was stored in currentCanbusQueryId; the getters
     * above never read the boolean these return.
     */
    private static native boolean native_canbus_get_current_oil(int requestId);
    private static native boolean native_canbus_get_average_oil(int requestId);
    private static native boolean native_canbus_get_all_conditioning_info(int requestId);
    private static native boolean native_canbus_get_left_temperature(int requestId);
    private static native boolean native_canbus_get_right_temperature(int requestId);
    private static native boolean native_canbus_get_wind_speed(int requestId);
    private static native boolean native_canbus_get_airconditioning_switch(int requestId);
    private static native boolean native_canbus_get_blow_mode(int requestId);
    private static native boolean native_canbus_get_cycle_mode(int requestId);
    private static native boolean native_canbus_get_drive_number(int requestId);
    private static native boolean native_canbus_get_mediabox_info(int requestId);
    private static native boolean native_canbus_get_average_speed(int requestId);
    private static native boolean native_canbus_get_current_driving_time(int requestId);
    private static native boolean native_canbus_get_current_driving_miles(int requestId);
    private static native boolean native_canbus_get_continue_driving_miles(int requestId);
    private static native boolean native_canbus_get_car_door_info(int requestId);

    /**
     * These three queries serve getAudioValues, getMaxVolume and isNeedRefreshPlayTime, which are
     * the only getters gated by a config setting.
     */
    private static native boolean native_canbus_get_audio_values(int requestId);
    private static native boolean native_canbus_get_max_volume(int requestId);
    private static native boolean native_canbus_get_fresh_playtime_flag(int requestId);
    /**
     * The array version receives the count of ints actually filled, which may be less than the
     * array length.
     */
    private static native boolean native_canbus_setting_audio_Value(int type,int Value);
    private static native boolean native_canbus_setting_audio_Values(int[] AudioValues,int arraySize);
    
    /**
     * The frequency arrives already split into the whole part and two decimal digits computed in
     * displayRadioInfo.
     */
    private static native boolean native_canbus_display_radio_info(int radioIndex,
            int radioType, int frequencyHight, int frequencyLow,
            int radioStatus);
    private static native boolean native_canbus_display_track_info(String title,
            String ablum, String artist);
    private static native boolean native_canbus_display_bluetooth_status(
            int blueToothStatus);
    private static native boolean native_canbus_display_bluetooth_phonenumber(
            int blueToothStatus, String phoneNumber);
    /**
     * favorite is the 0 or 1 int derived from the boolean in displayExternalDeviceInfo.
     */
    private static native boolean native_canbus_display_external_device_info(int externalDeviceIndex,
            int workStatus, int externalDeviceType,int playMode, int totalTime, int currentTime,
            int favorite, int mediaType);
    private static native boolean native_canbus_display_system_status(
            int systemStatus, int value);
    private static native boolean native_canbus_clear_display_info(int displayType);

    /**
     * Returns through the same shared reply buffer; getSoftVersion turns that buffer into a
     * String.
     */
    private static native boolean native_canbus_get_soft_info(int requestId);
    private static native boolean native_canbus_set_compass_area(int area);
    private static native boolean native_canbus_start_compass_calibrate();
    private static native boolean native_canbus_send_mediabox_operation(
            int operation, int keyStatus);
    
    /**
     * Called only from the constructor, and only while mCanbusInitialized is false.
     */
    private static native void native_init_camry_hechi_canbus_class();
    
}

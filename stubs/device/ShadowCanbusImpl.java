// Stand-in for the head unit's native CAN bus layer (the vendor's JNI over the MCU and the car's
// CAN box). Not the real device or car: a plain Robolectric shadow that answers with the car's
// values set by a test and keeps what the amplifier and the original screen were sent. See
// ../shared/DEVICE.md.
package device;

import static com.meltelin.canbus.CanbusManager.*;

import com.meltelin.canbus.CanbusImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(CanbusImpl.class)
public class ShadowCanbusImpl extends ShadowMcuManagerBase {
    static final String SOFT_VERSION = "CAN-V1.04";

    /** The car's values, by query (the native's name after native_canbus_get_); a missing one gets no answer. */
    public static final Map<String, short[]> carValues = new HashMap<>();
    /** What the original screen shows: the values last sent, by CANBUS_DISPLAY_TYPE_*. */
    public static final Map<Integer, List<Object>> screen = new HashMap<>();
    /** What the CAN box was sent. */
    public static List<Object> systemStatus;
    public static int compassArea;
    public static boolean compassCalibrating;
    public static List<Object> mediaBoxOperation;

    private static final Map<Integer, Integer> audioValues = new TreeMap<>();

    @Resetter
    public static void reset() {
        carValues.clear();
        screen.clear();
        systemStatus = mediaBoxOperation = null;
        compassArea = 0;
        compassCalibrating = false;
        audioValues.clear();
    }

    private static boolean answer(String query) {
        short[] values = carValues.get(query);
        return values != null && ShadowMcuManagerBase.answer(values);
    }

    private static boolean show(int displayType, Object... values) {
        screen.put(displayType, Arrays.asList(values));
        return true;
    }

    @Implementation
    protected static void native_init_camry_hechi_canbus_class() {
    }

    @Implementation
    protected static boolean native_canbus_get_current_oil(int requestId) {
        return answer("current_oil");
    }

    @Implementation
    protected static boolean native_canbus_get_average_oil(int requestId) {
        return answer("average_oil");
    }

    @Implementation
    protected static boolean native_canbus_get_all_conditioning_info(int requestId) {
        return answer("all_conditioning_info");
    }

    @Implementation
    protected static boolean native_canbus_get_left_temperature(int requestId) {
        return answer("left_temperature");
    }

    @Implementation
    protected static boolean native_canbus_get_right_temperature(int requestId) {
        return answer("right_temperature");
    }

    @Implementation
    protected static boolean native_canbus_get_wind_speed(int requestId) {
        return answer("wind_speed");
    }

    @Implementation
    protected static boolean native_canbus_get_airconditioning_switch(int requestId) {
        return answer("airconditioning_switch");
    }

    @Implementation
    protected static boolean native_canbus_get_blow_mode(int requestId) {
        return answer("blow_mode");
    }

    @Implementation
    protected static boolean native_canbus_get_cycle_mode(int requestId) {
        return answer("cycle_mode");
    }

    @Implementation
    protected static boolean native_canbus_get_drive_number(int requestId) {
        return answer("drive_number");
    }

    @Implementation
    protected static boolean native_canbus_get_mediabox_info(int requestId) {
        return answer("mediabox_info");
    }

    @Implementation
    protected static boolean native_canbus_get_average_speed(int requestId) {
        return answer("average_speed");
    }

    @Implementation
    protected static boolean native_canbus_get_current_driving_time(int requestId) {
        return answer("current_driving_time");
    }

    @Implementation
    protected static boolean native_canbus_get_current_driving_miles(int requestId) {
        return answer("current_driving_miles");
    }

    @Implementation
    protected static boolean native_canbus_get_continue_driving_miles(int requestId) {
        return answer("continue_driving_miles");
    }

    @Implementation
    protected static boolean native_canbus_get_car_door_info(int requestId) {
        return answer("car_door_info");
    }

    @Implementation
    protected static boolean native_canbus_get_max_volume(int requestId) {
        return answer("max_volume");
    }

    @Implementation
    protected static boolean native_canbus_get_fresh_playtime_flag(int requestId) {
        return answer("fresh_playtime_flag");
    }

    @Implementation
    protected static boolean native_canbus_get_audio_values(int requestId) {
        short[] pairs = new short[audioValues.size() * 2];
        int i = 0;
        for (Map.Entry<Integer, Integer> audio : audioValues.entrySet()) {
            pairs[i++] = audio.getKey().shortValue();
            pairs[i++] = audio.getValue().shortValue();
        }
        return ShadowMcuManagerBase.answer(pairs.length == 0 ? ShadowBluetoothBaseManager.NO_DATA : pairs);
    }

    @Implementation
    protected static boolean native_canbus_setting_audio_Value(int type, int value) {
        audioValues.put(type, value);
        return true;
    }

    @Implementation
    protected static boolean native_canbus_setting_audio_Values(int[] pairs, int count) {
        for (int i = 0; i + 1 < count; i += 2) {
            audioValues.put(pairs[i], pairs[i + 1]);
        }
        return true;
    }

    @Implementation
    protected static boolean native_canbus_display_radio_info(int radioIndex, int radioType, int frequencyHigh,
            int frequencyLow, int radioStatus) {
        return show(CANBUS_DISPLAY_TYPE_RADIO, radioIndex, radioType, frequencyHigh, frequencyLow, radioStatus);
    }

    @Implementation
    protected static boolean native_canbus_display_track_info(String title, String album, String artist) {
        return show(CANBUS_DISPLAY_TYPE_AUDIO, title, album, artist);
    }

    @Implementation
    protected static boolean native_canbus_display_bluetooth_status(int blueToothStatus) {
        return show(CANBUS_DISPLAY_TYPE_BLUETOOTH, blueToothStatus);
    }

    @Implementation
    protected static boolean native_canbus_display_bluetooth_phonenumber(int blueToothStatus, String phoneNumber) {
        return show(CANBUS_DISPLAY_TYPE_BLUETOOTH, blueToothStatus, phoneNumber);
    }

    @Implementation
    protected static boolean native_canbus_display_external_device_info(int externalDeviceIndex, int workStatus,
            int externalDeviceType, int playMode, int totalTime, int currentTime, int favorite, int mediaType) {
        return show(mediaType == CANBUS_EXTERNAL_MEDIA_TYPE_VIDEO ? CANBUS_DISPLAY_TYPE_VIDEO : CANBUS_DISPLAY_TYPE_AUDIO,
                externalDeviceIndex, workStatus, externalDeviceType, playMode, totalTime, currentTime, favorite,
                mediaType);
    }

    @Implementation
    protected static boolean native_canbus_display_system_status(int status, int value) {
        systemStatus = Arrays.asList(status, value);
        return true;
    }

    @Implementation
    protected static boolean native_canbus_clear_display_info(int displayType) {
        screen.remove(displayType);
        return true;
    }

    @Implementation
    protected static boolean native_canbus_get_soft_info(int requestId) {
        return ShadowMcuManagerBase.answer(ShadowBluetoothBaseManager.chars(SOFT_VERSION));
    }

    @Implementation
    protected static boolean native_canbus_set_compass_area(int area) {
        compassArea = area;
        return true;
    }

    @Implementation
    protected static boolean native_canbus_start_compass_calibrate() {
        compassCalibrating = true;
        return true;
    }

    @Implementation
    protected static boolean native_canbus_send_mediabox_operation(int operation, int keyStatus) {
        mediaBoxOperation = Arrays.asList(operation, keyStatus);
        return true;
    }
}

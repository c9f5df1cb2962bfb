/*
 * Tests the CAN bus manager built by CanbusFactory from stored configuration. The
 * original-amplifier and original-screen config values decide whether audio settings and screen
 * calls act or refuse. Vehicle values come from ShadowCanbusImpl.carValues keyed by query name,
 * and display and control calls are checked through the shadow's recorded fields. MCU reports
 * pushed through ShadowMcuManagerBase reach registered listeners once the main looper is idled.
 * Each test creates its manager through make(), and tearDown releases it.
 */
package com.meltelin.canbus;

import static com.meltelin.canbus.CanbusManager.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.meltelin.car.ConfigfileManager;
import com.meltelin.car.ConfigfileManager.CAR_CONFIG_ID;
import com.meltelin.mcucomm.MCUEvent;
import com.meltelin.mcucomm.MCUEventListener;

import device.ShadowCanbusImpl;
import device.ShadowMcuManagerBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CanbusManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final MCUEventListener listener = new MCUEventListener() {
        // Stores the business id with its values, so a report for business 1 carrying 7 and 8
        // reads "1 [7, 8]".
        public void onEventChanged(MCUEvent event) { events.add(event.businessid + " " + Arrays.toString(event.values)); }
        public void onEventChanged2(MCUEvent event) {}
    };
    private CanbusManager canbus;

    /**
     * The config values are written before the factory call because the built manager's behaviour
     * depends on them; the result is also kept in canbus for tearDown.
     */
    private CanbusManager make(String amplifier, String screen) {
        ConfigfileManager config = new ConfigfileManager(context);
        config.setConfigValue(CAR_CONFIG_ID.CAR_CONFIG_ORIGINAL_AMPLIFIER, amplifier);
        config.setConfigValue(CAR_CONFIG_ID.CAR_CONFIG_ORIGINAL_SCREEN, screen);
        canbus = CanbusFactory.makeCanbusManager(context, Looper.getMainLooper());
        return canbus;
    }

    @After
    public void tearDown() {
        canbus.unregisterListener(listener);
        canbus.release();
    }

    @Test
    public void vehicleQueriesAnswerTheCarsValues() {
        CanbusManager c = make("0", "0");
        Map<String, Supplier<short[]>> queries = new HashMap<>();
        queries.put("current_oil", c::getCurrentOil);
        queries.put("average_oil", c::getAverageOil);
        queries.put("all_conditioning_info", c::getAllAirConditioningInfo);
        queries.put("left_temperature", c::getLeftTemperature);
        queries.put("right_temperature", c::getRightTemperature);
        queries.put("wind_speed", c::getWindSpeed);
        queries.put("airconditioning_switch", c::getAirConditioningSwitch);
        queries.put("blow_mode", c::getBlowModeInfo);
        queries.put("cycle_mode", c::getCycleModeInfo);
        queries.put("drive_number", c::getDriveNumbler);
        queries.put("mediabox_info", c::getMediaBoxInfo);
        queries.put("average_speed", c::getAverageSpeed);
        queries.put("current_driving_time", c::getCurrentDrivingTime);
        queries.put("current_driving_miles", c::getCurrentDrivingMiles);
        queries.put("continue_driving_miles", c::getContinueDrivingMiles);
        queries.put("car_door_info", c::getCarDoorInfo);
        // Each key gets a different first value (1, 2, 3, ...) followed by 7. A getter wired to
        // the wrong key would return another query's array and fail, with the key as the failure
        // message.
        short value = 1;
        for (String query : queries.keySet()) {
            ShadowCanbusImpl.carValues.put(query, new short[] {value++, 7});
        }
        for (Map.Entry<String, Supplier<short[]>> query : queries.entrySet()) {
            assertArrayEquals(query.getKey(), ShadowCanbusImpl.carValues.get(query.getKey()), query.getValue().get());
        }
    }

    @Test
    public void valueTheCarLacksGivesNullAfterTheDelay() {
        make("0", "0").setDelayTime(100);
        long start = System.currentTimeMillis();
        // average_oil has no value, so the getter waits the full 100 ms delay set above and then
        // returns null.
        assertNull(canbus.getAverageOil());
        assertTrue(System.currentTimeMillis() - start >= 100);
    }

    @Test
    public void amplifierAudioValuesReadBack() {
        make("1", "0");
        assertTrue(canbus.settingAudioValue(CANBUS_AUDIO_TYPE_VOL, 20));
        HashMap<Integer, Integer> values = new HashMap<>();
        values.put(CANBUS_AUDIO_TYPE_BAL, 3);
        values.put(0, 9);
        values.put(CANBUS_AUDIO_TYPE_BASS, 4);
        // The map includes an entry under key 0 along with real audio types.
        assertTrue(canbus.settingAudioValues(values));
        values.remove(0);
        values.put(CANBUS_AUDIO_TYPE_VOL, 20);
        // Key 0 is absent from what getAudioValues returns, and the volume set earlier is
        // included, so the expected map drops 0 and adds the volume.
        assertEquals(values, canbus.getAudioValues());
        ShadowCanbusImpl.carValues.put("max_volume", new short[] {30});
        assertEquals(30, canbus.getMaxVolume());
    }

    @Test
    public void originalScreenShowsAndClears() {
        make("0", "1");
        assertTrue(canbus.displayRadioInfo(1, CANBUS_RADIO_TYPE_FM, 99.1f, CANBUS_RADIO_WORK_STATUES_PLAYING));
        // The frequency 99.1 reaches the screen as the two numbers 99 and 10.
        assertEquals(Arrays.asList(1, CANBUS_RADIO_TYPE_FM, 99, 10, CANBUS_RADIO_WORK_STATUES_PLAYING),
                ShadowCanbusImpl.screen.get(CANBUS_DISPLAY_TYPE_RADIO));
        assertTrue(canbus.displayTrackInfo("Title", "Album", "Artist"));
        assertEquals(Arrays.asList("Title", "Album", "Artist"), ShadowCanbusImpl.screen.get(CANBUS_DISPLAY_TYPE_AUDIO));
        assertTrue(canbus.displayBlueToothStatus(CANBUS_BLUETOOTH_TYPE_INCOMING));
        assertTrue(canbus.displayBlueToothPhoneNumber(CANBUS_BLUETOOTH_TYPE_INCOMING, "5551234"));
        assertEquals(Arrays.asList(CANBUS_BLUETOOTH_TYPE_INCOMING, "5551234"),
                ShadowCanbusImpl.screen.get(CANBUS_DISPLAY_TYPE_BLUETOOTH));
        assertTrue(canbus.displayExternalDeviceInfo(2, CANBUS_EXTERNAL_DEVICE_WORK_STATUES_PLAYING,
                CANBUS_EXTERNAL_DEVICE_TYPE_USB, CANBUS_PLAY_MODE_NORMAL, 240, 30, true, CANBUS_EXTERNAL_MEDIA_TYPE_VIDEO));
        // The boolean true is recorded as 1.
        assertEquals(Arrays.asList(2, CANBUS_EXTERNAL_DEVICE_WORK_STATUES_PLAYING, CANBUS_EXTERNAL_DEVICE_TYPE_USB,
                CANBUS_PLAY_MODE_NORMAL, 240, 30, 1, CANBUS_EXTERNAL_MEDIA_TYPE_VIDEO),
                ShadowCanbusImpl.screen.get(CANBUS_DISPLAY_TYPE_VIDEO));
        assertTrue(canbus.displaySystemStatus(CANBUS_SYS_STATUS_TYPE_USB, 1));
        assertEquals(Arrays.asList(CANBUS_SYS_STATUS_TYPE_USB, 1), ShadowCanbusImpl.systemStatus);
        assertTrue(canbus.clearDisplayInfo(CANBUS_DISPLAY_TYPE_RADIO));
        // Clearing removes that display type's entry from the screen.
        assertFalse(ShadowCanbusImpl.screen.containsKey(CANBUS_DISPLAY_TYPE_RADIO));
        ShadowCanbusImpl.carValues.put("fresh_playtime_flag", new short[] {1});
        assertTrue(canbus.isNeedRefreshPlayTime());
    }

    @Test
    public void amplifierAndScreenOffGiveFalseZeroNull() {
        // With amplifier "0" and a null screen, every amplifier or screen call returns false, 0 or
        // null, even though max_volume and fresh_playtime_flag are set, and nothing reaches the
        // screen.
        make("0", null);
        ShadowCanbusImpl.carValues.put("max_volume", new short[] {30});
        ShadowCanbusImpl.carValues.put("fresh_playtime_flag", new short[] {1});
        assertFalse(canbus.settingAudioValue(CANBUS_AUDIO_TYPE_VOL, 20));
        assertFalse(canbus.settingAudioValues(new HashMap<>()));
        assertNull(canbus.getAudioValues());
        assertEquals(0, canbus.getMaxVolume());
        assertFalse(canbus.isNeedRefreshPlayTime());
        assertFalse(canbus.displayRadioInfo(1, CANBUS_RADIO_TYPE_FM, 99.1f, CANBUS_RADIO_WORK_STATUES_PLAYING));
        assertFalse(canbus.clearDisplayInfo(CANBUS_DISPLAY_TYPE_RADIO));
        assertTrue(ShadowCanbusImpl.screen.isEmpty());
    }

    @Test
    public void softVersionCompassAndMediaBox() {
        make("0", "0");
        assertEquals("CAN-V1.04", canbus.getSoftVersion());
        canbus.setCompassArea(5);
        canbus.startCompassCalibrate();
        canbus.sendMediaBoxOperation(CANBUS_MEDIABOX_OP_NEXT, CANBUS_MEDIABOX_KEY_STATUS_PRESSED);
        assertEquals(5, ShadowCanbusImpl.compassArea);
        assertTrue(ShadowCanbusImpl.compassCalibrating);
        assertEquals(Arrays.asList(CANBUS_MEDIABOX_OP_NEXT, CANBUS_MEDIABOX_KEY_STATUS_PRESSED),
                ShadowCanbusImpl.mediaBoxOperation);
    }

    @Test
    public void listenerGetsReportsForItsBusinessUntilUnregistered() {
        make("0", "0");
        assertTrue(canbus.registerListener(listener));
        ShadowMcuManagerBase.report(1, (short) 7, (short) 8);
        ShadowMcuManagerBase.report(2, (short) 9);
        shadowOf(Looper.getMainLooper()).idle();
        canbus.unregisterListener(listener);
        ShadowMcuManagerBase.report(1, (short) 10);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first report is recorded: the business-2 report is not delivered to this
        // listener, and the business-1 report sent after unregistering is dropped.
        assertEquals(Arrays.asList("1 [7, 8]"), events);
    }

    @Test
    public void volumeAndPlayTimeQueriesWaitForAQueryInProgress() throws Exception {
        // Both managers are built with amplifier and screen on. In each round a thread runs
        // getAverageOil, which has no value and waits out the 300 ms delay. Once that thread is
        // WAITING, the second query starts and must finish within 3 s.
        make("1", "1");
        CanbusManager c = CanbusFactory.makeCanbusManager(context, Looper.getMainLooper());
        c.setDelayTime(300);
        ShadowCanbusImpl.carValues.put("max_volume", new short[] {30});
        ShadowCanbusImpl.carValues.put("fresh_playtime_flag", new short[] {1});
        List<Object> results = new ArrayList<>();
        for (Runnable query : Arrays.<Runnable>asList(() -> results.add(c.getMaxVolume()),
                () -> results.add(c.isNeedRefreshPlayTime()))) {
            Thread waiting = new Thread(c::getAverageOil);
            Thread second = new Thread(query);
            waiting.start();
            while (waiting.getState() != Thread.State.WAITING) {
                Thread.sleep(5);
            }
            second.start();
            second.join(3000);
            assertFalse("second query hangs", second.isAlive());
        }
        // Both queries still return their values after waiting: 30 for the volume and true for the
        // play-time flag.
        assertEquals(Arrays.asList(30, true), results);
    }

    @Test
    public void listenerUnregisteredAfterReleaseGetsNoMoreReports() {
        make("0", "0").registerListener(listener);
        canbus.release();
        // The listener is removed only after release. The manager made next must not pass the
        // later report to it, so events stays empty.
        canbus.unregisterListener(listener);
        make("0", "0");
        ShadowMcuManagerBase.report(1, (short) 7);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
    }
}

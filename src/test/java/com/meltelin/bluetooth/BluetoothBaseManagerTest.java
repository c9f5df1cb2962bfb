/*
 * Checks the base Bluetooth manager in these areas: startup and stop, discovery, pairing records,
 * module settings, connected-phone info, OPP callbacks, listener registration and reply length
 * limits. Each test first puts its data in ShadowBluetoothBaseManager's static fields and then
 * calls the manager. Results come either as return values or as listener callbacks, and the
 * callbacks are delivered only when delivered() idles the main looper.
 */
package com.meltelin.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import device.ShadowBluetoothBaseManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothBaseManagerTest {
    /** Managers stay reachable, so that no finalizer releases the device during a later test. */
    private static final List<Object> KEPT = new ArrayList<>();

    /**
     * Each callback becomes one string with its arguments, such as "found <name> <address>" or
     * "paired <index> <name> <mac>", so the order across callback kinds can be asserted as a
     * single list.
     */
    private final List<String> events = new ArrayList<>();
    private final BluetoothEventListener listener = new BluetoothEventListener() {
        public void onBtInitializeFinished() { events.add("init"); }
        public void onBluetoothDeviceFound(String name, String address) { events.add("found " + name + " " + address); }
        public void onBluetoothDiscoveryFinished() { events.add("finished"); }
        public void onReceivedPairedDeviceListInfo(int no, String name, String mac) { events.add("paired " + no + " " + name + " " + mac); }
        public void onReceivedOppSendFileResult(boolean state) { events.add("sent " + state); }
        public void onReceiveOppFile(String path) { events.add("file " + path); }
    };
    private BluetoothBaseManager manager;

    @Before
    public void setUp() {
        manager = new BluetoothBaseManager(Looper.getMainLooper());
        KEPT.add(manager);
        manager.registerListener(listener);
    }

    @After
    public void tearDown() {
        manager.unregisterListener(listener);
        manager.release();
    }

    /**
     * Drains queued main-looper messages so that pending callbacks are in events before the shared
     * list is returned.
     */
    private List<String> delivered() {
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void startRaisesInitFinishedAndStopRefusesWhileStopping() throws Exception {
        assertTrue(manager.StartBluetooth());
        // The init callback is not there right away, so the loop idles the looper and sleeps 10 ms
        // up to 200 times, about 2 s, until something arrives. The assertion then requires exactly
        // one init event.
        for (int i = 0; i < 200 && delivered().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("init"), events);
        assertTrue(manager.StopBluetooth());
        // A second stop issued right after the first is refused.
        assertFalse(manager.StopBluetooth());
    }

    @Test
    public void discoveryReportsEachDeviceByNameThenAddress() {
        ShadowBluetoothBaseManager.devicesAround.put("001122334455", "Anna's phone");
        ShadowBluetoothBaseManager.devicesAround.put("66778899AABB", "Ben's phone");
        assertTrue(manager.startDiscovery());
        // Each found device is reported with its name before its address, and one finished event
        // follows the last device.
        assertEquals(Arrays.asList("found Anna's phone 001122334455", "found Ben's phone 66778899AABB", "finished"),
                delivered());
        assertTrue(manager.stopDiscovery());
    }

    @Test
    public void pairingListsAndClearsRecords() {
        ShadowBluetoothBaseManager.devicesAround.put("001122334455", "Anna's phone");
        ShadowBluetoothBaseManager.devicesAround.put("66778899AABB", "Ben's phone");
        assertTrue(manager.pairDevice("001122334455"));
        assertTrue(manager.pairDevice("66778899AABB"));
        // An address that is not in devicesAround cannot be paired.
        assertFalse(manager.pairDevice("FFFFFFFFFFFF"));
        assertTrue(manager.getPairedDeviceList());
        // Paired records are numbered from 0 in the order they were paired.
        assertEquals(Arrays.asList("paired 0 Anna's phone 001122334455", "paired 1 Ben's phone 66778899AABB"), delivered());

        events.clear();
        // Index 2 is out of range for two records. Clearing index 0 moves the remaining record
        // down to index 0, as the next listing shows.
        assertFalse(manager.clearPairingRecordsByIndex(2));
        assertTrue(manager.clearPairingRecordsByIndex(0));
        manager.getPairedDeviceList();
        assertEquals(Arrays.asList("paired 0 Ben's phone 66778899AABB"), delivered());

        events.clear();
        assertTrue(manager.clearAllPairingRecords());
        manager.getPairedDeviceList();
        // After all records are cleared, the list request raises no callbacks at all.
        assertTrue(delivered().isEmpty());
    }

    @Test
    public void moduleNamePinAndAddressReadBackAndReset() {
        assertTrue(manager.setDeviceName("My Car"));
        assertTrue(manager.setPinCode("1234"));
        assertEquals("My Car", manager.getDeviceName());
        assertEquals("1234", manager.getPinCode());
        // The test never sets this address; it is the module's own fixed value as read back from
        // the shadow.
        assertEquals("00158300A1B2", manager.getLocalBluetoothAddress());
        assertTrue(manager.resetBluetoothModule());
        // Reset brings the PIN back to "0000"; the name is not checked after reset.
        assertEquals("0000", manager.getPinCode());
    }

    @Test
    public void autoPickupAndReconnectSettingsReadBack() {
        manager.setAutoPickupSetting(true);
        manager.setReconnectSetting(false);
        assertTrue(manager.getAutoPickupSetting());
        assertFalse(manager.getReconnectSetting());
    }

    @Test
    public void connectedPhoneInfo() {
        ShadowBluetoothBaseManager.connectedAddress = "001122334455";
        ShadowBluetoothBaseManager.connectedName = "Anna's phone";
        ShadowBluetoothBaseManager.connectedBattery = "80";
        ShadowBluetoothBaseManager.connectedSignal = "4";
        assertEquals("001122334455", manager.getCurrentConnectedDeviceAddress());
        assertEquals("Anna's phone", manager.getCurrentConnectedDeviceName());
        assertEquals("80", manager.getPhoneBatteryInfo());
        assertEquals("4", manager.getPhoneSignalInfo());
    }

    @Test
    public void noPhoneAnswersAllFfAndGivesNull() {
        // None of the connected-phone fields is set here, and each getter returns null.
        assertNull(manager.getCurrentConnectedDeviceAddress());
        assertNull(manager.getCurrentConnectedDeviceName());
        assertNull(manager.getPhoneBatteryInfo());
        assertNull(manager.getPhoneSignalInfo());
    }

    @Test
    public void micAndVolumeReachTheModule() {
        manager.OpenBluetoothMic();
        manager.SetBluetoothVolume(12);
        // The mic and volume calls return nothing, so the test reads the state the shadow
        // recorded.
        assertTrue(ShadowBluetoothBaseManager.micOpen);
        assertEquals(12, ShadowBluetoothBaseManager.volume);
    }

    @Test
    public void oppEventsReachTheListener() {
        // These static calls raise module-side events, which reach the listener through the looper
        // like any other callback.
        ShadowBluetoothBaseManager.oppSendFileResult(true);
        ShadowBluetoothBaseManager.oppFileReceived("/sdcard/bluetooth/card.vcf");
        assertEquals(Arrays.asList("sent true", "file /sdcard/bluetooth/card.vcf"), delivered());
    }

    @Test
    public void listenersNullTwiceAndUnregistered() {
        // null is refused. Registering the listener again, after setUp already did, still returns
        // true, and one event then yields a single "file a", not two.
        assertFalse(manager.registerListener(null));
        assertTrue(manager.registerListener(listener));
        ShadowBluetoothBaseManager.oppFileReceived("a");
        assertEquals(Arrays.asList("file a"), delivered());
        manager.unregisterListener(listener);
        ShadowBluetoothBaseManager.oppFileReceived("b");
        // After unregistering, the event for "b" no longer reaches the list.
        assertEquals(Arrays.asList("file a"), delivered());
    }

    @Test
    public void switchedOffModuleTimesOutWithNull() {
        // Power 0 switches the module off; the next query gets no reply and returns null once it
        // times out.
        manager.SetBluetoothPower(0);
        assertNull(manager.getDeviceName());
    }

    @Test
    public void longRepliesAreCapped() {
        manager.setDeviceName("ABCDEFGHIJKLMNOPQRSTUVWXY");
        manager.setPinCode("123456");
        ShadowBluetoothBaseManager.connectedAddress = "00112233445566";
        // Replies are truncated: the 25-character name comes back as its first 20 characters and
        // the 6-digit PIN as its first 4.
        assertEquals("ABCDEFGHIJKLMNOPQRST", manager.getDeviceName());
        assertEquals("1234", manager.getPinCode());
        assertEquals("BTM-V2.1", manager.getBluetoothModuleVersion());
        // The 14-character connected address is cut to its first 12 characters.
        assertEquals("001122334455", manager.getCurrentConnectedDeviceAddress());
    }

    @Test
    public void collectingASecondManagerKeepsEvents() throws Throwable {
        // A second manager is finalized directly; the test expects the kept manager's discovery
        // events to still arrive.
        new BluetoothBaseManager(Looper.getMainLooper()).finalize();
        ShadowBluetoothBaseManager.devicesAround.put("001122334455", "Anna's phone");
        assertTrue(manager.startDiscovery());
        assertEquals(Arrays.asList("found Anna's phone 001122334455", "finished"), delivered());
    }
}

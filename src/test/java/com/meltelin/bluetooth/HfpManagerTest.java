/*
 * Drives the hands-free manager through linking, outgoing and incoming calls, handling of several
 * calls, audio routing and voice dialing. Devices are paired through a base manager, and
 * phone-side events are triggered with ShadowHfpManager's static helpers. Callbacks are recorded
 * as prefixed strings and are delivered only when the main looper is idled. link() pairs one
 * device, connects to it and clears the events, so each test sees only what follows.
 */
package com.meltelin.bluetooth;

import static com.meltelin.bluetooth.HfpManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import device.ShadowBluetoothBaseManager;
import device.ShadowHfpManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HfpManagerTest {
    /** Managers stay reachable, so that no finalizer releases the device during a later test. */
    private static final List<Object> KEPT = new ArrayList<>();

    /**
     * Each callback becomes a prefix plus its argument; "link" is the connection status, "mic" is
     * the blue-phone status and "third" is a call arriving while one is active.
     */
    private final List<String> events = new ArrayList<>();
    private final HfpEventListener listener = new HfpEventListener() {
        public void onHfpConnectStatusChange(int status) { events.add("link " + status); }
        public void onBluePhoneStatusChange(int status) { events.add("mic " + status); }
        public void onHfpStatusChange(int status) { events.add("hfp " + status); }
        public void onCallStatusChange(int status) { events.add("call " + status); }
        public void onIncomingCallNumberDisplay(String number) { events.add("incoming " + number); }
        public void onOutgoingOrCallingNumber(String number) { events.add("outgoing " + number); }
        public void onSoundStatusChange(int status) { events.add("sound " + status); }
        public void onLocalRingtoneStatusChange(int status) { events.add("ring " + status); }
        public void onThirdPartyInComing(String number) { events.add("third " + number); }
    };
    private BluetoothBaseManager bluetooth;
    private HfpManager hfp;

    @Before
    public void setUp() {
        bluetooth = new BluetoothBaseManager(Looper.getMainLooper());
        hfp = new HfpManager(Looper.getMainLooper());
        KEPT.add(bluetooth);
        KEPT.add(hfp);
        hfp.registerListener(listener);
        ShadowBluetoothBaseManager.devicesAround.put("001122334455", "Anna's phone");
        ShadowBluetoothBaseManager.devicesAround.put("66778899AABB", "Ben's phone");
    }

    @After
    public void tearDown() {
        hfp.unregisterListener(listener);
        hfp.release();
        bluetooth.release();
    }

    private List<String> delivered() {
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    /**
     * The list is cleared through delivered(), so the queued link events are drained first.
     * Clearing events directly would leave them to reappear at the next idle.
     */
    private void link() {
        bluetooth.pairDevice("001122334455");
        hfp.connectHfpLastPairedDevice();
        delivered().clear();
    }

    @Test
    public void linkByLastIndexAndAddress() {
        // Nothing is paired yet, so connecting to the last paired device fails.
        assertFalse(hfp.connectHfpLastPairedDevice());
        bluetooth.pairDevice("001122334455");
        bluetooth.pairDevice("66778899AABB");
        // With two records, index 2 is out of range and an unpaired address is refused; the status
        // stays at disconnect.
        assertFalse(hfp.connectHfpDeviceByIndex(2));
        assertFalse(hfp.connectHfpDeviceByAddress("FFFFFFFFFFFF"));
        assertEquals(HFP_CONNECT_STATUS_DISCONNECT, hfp.queryHfpStatus());

        assertTrue(hfp.connectHfpLastPairedDevice());
        assertEquals(HFP_CONNECT_STATUS_CONNECT_SUCCESS, hfp.queryHfpStatus());
        // The last paired device is the most recently paired one, here the second address.
        assertEquals("66778899AABB", bluetooth.getCurrentConnectedDeviceAddress());
        assertTrue(hfp.connectHfpDeviceByIndex(0));
        assertEquals("Anna's phone", bluetooth.getCurrentConnectedDeviceName());
        assertTrue(hfp.connectHfpDeviceByAddress("66778899AABB"));
        assertEquals("Ben's phone", bluetooth.getCurrentConnectedDeviceName());
        assertTrue(hfp.disconnectHfpAndA2dp());
        assertEquals(HFP_CONNECT_STATUS_DISCONNECT, hfp.queryHfpStatus());
        assertNull(bluetooth.getCurrentConnectedDeviceAddress());
        // Each of the three successful connects raises the pair link 3, link 2, and the disconnect
        // ends with link 1.
        assertEquals(Arrays.asList("link 3", "link 2", "link 3", "link 2", "link 3", "link 2", "link 1"), delivered());
    }

    @Test
    public void callOutHangupAndRedial() {
        link();
        // Redial fails before any number has been dialed. After the dial and hangup it repeats the
        // last number, so "outgoing 5551234" appears twice in the list.
        assertFalse(hfp.reDialPhone());
        assertTrue(hfp.dialTelephone("5551234"));
        assertTrue(hfp.hangupPhone());
        assertTrue(hfp.reDialPhone());
        assertEquals(Arrays.asList("outgoing 5551234", "call " + HFP_PHONE_STATUS_ANSWER, "call " + HFP_PHONE_STATUS_HANGUP,
                "outgoing 5551234", "call " + HFP_PHONE_STATUS_ANSWER), delivered());
    }

    @Test
    public void callInAnsweredWithDtmfThenHungUpAndRejected() {
        link();
        ShadowHfpManager.incomingCall("5550001");
        assertTrue(hfp.answerIncomingCall());
        assertTrue(hfp.twiceDialTelephone("12#"));
        assertTrue(hfp.hangupPhone());
        // DTMF is accepted only during a call. After the hangup the same request fails, and
        // dtmfSent still holds only "12#".
        assertFalse(hfp.twiceDialTelephone("3"));
        ShadowHfpManager.incomingCall("5550002");
        assertTrue(hfp.rejectIncomingCall());
        // Rejecting stops the ring and reports a hangup; with no call left, answering fails.
        assertFalse(hfp.answerIncomingCall());
        assertEquals("12#", ShadowHfpManager.dtmfSent);
        assertEquals(Arrays.asList("incoming 5550001", "ring 1", "ring 0", "call " + HFP_PHONE_STATUS_ANSWER,
                "call " + HFP_PHONE_STATUS_HANGUP, "incoming 5550002", "ring 1", "ring 0",
                "call " + HFP_PHONE_STATUS_HANGUP), delivered());
    }

    @Test
    public void waitingHeldAndConferenceCalls() {
        link();
        ShadowHfpManager.incomingCall("5550001");
        hfp.answerIncomingCall();
        // With only one active call there is no waiting or held call, so both operations on
        // several calls fail.
        assertFalse(hfp.hangupWaitingAndHoldingCall());
        assertFalse(hfp.hangupCurrentAndAnswerWaitingCall());
        ShadowHfpManager.incomingCall("5550002");
        assertTrue(hfp.hangupCurrentAndAnswerWaitingCall());
        ShadowHfpManager.incomingCall("5550003");
        assertTrue(hfp.holdCurrentAndAnswerHoldingCall());
        assertTrue(hfp.startConferenceCall());
        // A conference can be started only once; the second request is refused.
        assertFalse(hfp.startConferenceCall());
        ShadowHfpManager.incomingCall("5550004");
        assertTrue(hfp.hangupWaitingAndHoldingCall());
        assertEquals(Arrays.asList("third 5550002", "call " + HFP_PHONE_STATUS_ANSWER, "third 5550003",
                "call " + HFP_PHONE_STATUS_ANSWER, "call " + HFP_PHONE_STATUS_JOIN_CONFERENCE_CALL, "third 5550004"),
                delivered().subList(4, 10));
    }

    @Test
    public void micAudioPathLevelsAndVoiceDialing() {
        // No link is set up in this test, yet the microphone and audio routing calls all return
        // true.
        assertTrue(hfp.openOrCloseMicrophone());
        assertTrue(hfp.switchAudioToPhone());
        assertTrue(hfp.switchAudio());
        // Each switchAudio call flips the route, giving sound 2 and then sound 1 in the expected
        // list.
        assertTrue(hfp.switchAudio());
        assertTrue(hfp.switchAudioToBluetooth());
        bluetooth.SetBluetoothVolume(9);
        ShadowHfpManager.micLevel = 5;
        // The speaker level reads back the volume set through the base manager, so both managers
        // see the same module state.
        assertEquals(9, hfp.adjustBluetoothSpkVolume());
        assertEquals(5, hfp.adjustBluetoothMicVolume());
        assertTrue(hfp.startVoiceDialing());
        assertTrue(ShadowHfpManager.voiceDialing);
        assertTrue(hfp.cancelVoiceDialing());
        assertFalse(ShadowHfpManager.voiceDialing);
        assertEquals(Arrays.asList("mic 0", "sound 2", "sound 1", "sound 2", "sound 1"), delivered());
    }

    @Test
    public void dialWhileUnlinkedTimesOutFalse() {
        // Without a link the dial gets no reply and returns false, and no callback is raised.
        assertFalse(hfp.dialTelephone("5551234"));
        assertTrue(delivered().isEmpty());
    }

    @Test
    public void collectingAnOlderManagerKeepsTheNewerOne() throws Throwable {
        hfp.release();
        HfpManager newer = new HfpManager(Looper.getMainLooper());
        KEPT.add(newer);
        // The older manager is released, a newer one is created and then the older one is
        // finalized. The test expects the newer manager to still connect and receive link events.
        hfp.finalize();
        bluetooth.pairDevice("001122334455");
        assertTrue(newer.connectHfpLastPairedDevice());
        assertEquals(Arrays.asList("link 3", "link 2"), delivered());
    }
}

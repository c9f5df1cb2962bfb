/*
 * Exercises the A2DP manager's connection, AVRCP control and track-info queries on a Robolectric
 * main looper. Each test builds a base Bluetooth manager and an A2DP manager on the same looper
 * and seeds one nearby device; a link needs that device paired through the base manager first.
 * Callbacks are recorded as strings in events and appear only after delivered() idles the looper,
 * so every order check goes through delivered().
 */
package com.meltelin.bluetooth;

import static com.meltelin.bluetooth.A2dpManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import device.ShadowA2dpManager;
import device.ShadowBluetoothBaseManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class A2dpManagerTest {
    /** Managers stay reachable, so that no finalizer releases the device during a later test. */
    private static final List<Object> KEPT = new ArrayList<>();

    /**
     * Each callback is stored as a prefix plus its status, so onA2dpStatusChange(2) becomes "a2dp
     * 2"; one list keeps the interleaved order of all three callback kinds.
     */
    private final List<String> events = new ArrayList<>();
    private final A2dpEventListener listener = new A2dpEventListener() {
        public void onA2dpCbkEvent(int status) { events.add("cbk " + status); }
        public void onA2dpStatusChange(int status) { events.add("a2dp " + status); }
        public void onAvrcpStatusChange(int status) { events.add("avrcp " + status); }
    };
    private BluetoothBaseManager bluetooth;
    private A2dpManager a2dp;

    @Before
    public void setUp() {
        bluetooth = new BluetoothBaseManager(Looper.getMainLooper());
        a2dp = new A2dpManager(Looper.getMainLooper());
        KEPT.add(bluetooth);
        KEPT.add(a2dp);
        a2dp.registerListener(listener);
        // The tests pair this address; the base manager test shows that pairing refuses an address
        // missing from this map.
        ShadowBluetoothBaseManager.devicesAround.put("001122334455", "Anna's phone");
    }

    @After
    public void tearDown() {
        // Teardown runs in reverse: the listener is removed first, then the A2DP manager is
        // released, then the base manager.
        a2dp.unregisterListener(listener);
        a2dp.release();
        bluetooth.release();
    }

    /**
     * Runs every queued main-looper message so that pending callbacks land in events before the
     * list is returned; the same list object is returned each time.
     */
    private List<String> delivered() {
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void connectControlAndDisconnect() throws Exception {
        bluetooth.pairDevice("001122334455");
        assertTrue(a2dp.connectRecentConnectedAvDevice());
        assertTrue(a2dp.avrcpCtlCmd(A2DP_AVRCP_OP_MUSIC_PLAY_OR_PAUSE, 0));
        assertTrue(a2dp.avrcpCtlCmd(A2DP_AVRCP_OP_PAUSE, 0));
        assertTrue(a2dp.disconnectA2dp());
        // Connecting raises status 2 for both A2DP and AVRCP. Play/pause gives the playing reply
        // and then a2dp 3, and pause gives the pausing reply and then a2dp 2. Disconnect gives
        // a2dp 1, avrcp 1 and the disconnect reply, in that order.
        assertEquals(Arrays.asList("a2dp 2", "avrcp 2",
                "cbk " + A2DP_REPLY_MESSAGE_MUSIC_PLAYING, "a2dp 3",
                "cbk " + A2DP_REPLY_MESSAGE_MUSIC_PAUSING_AND_CONNECT_SUCCESS, "a2dp 2",
                "a2dp 1", "avrcp 1", "cbk " + A2DP_REPLY_MESSAGE_A2DP_DISCONNECT), delivered());
    }

    @Test
    public void statusAndTrackQueries() throws Exception {
        assertEquals(A2DP_STATUS_NO_CONNECTION, a2dp.queryA2dpStatus());
        bluetooth.pairDevice("001122334455");
        a2dp.connectRecentConnectedAvDevice();
        assertEquals(A2DP_STATUS_CONNECT_SUCCESS, a2dp.queryA2dpStatus());
        assertEquals(A2DP_AVRCP_STATUS_CONNECT_SUCCESS, a2dp.queryAvrcpStatus());

        ShadowA2dpManager.trackName = "Song";
        ShadowA2dpManager.trackAuthor = "Band";
        ShadowA2dpManager.trackTime = "3:45";
        ShadowA2dpManager.trackIndex = 2;
        ShadowA2dpManager.trackCount = 10;
        // The index is 2 before this command and the map below expects "3", so NEXT_SONG moves it
        // up by one; LAST_SONG later brings it back to "2".
        a2dp.avrcpCtlCmd(A2DP_AVRCP_OP_NEXT_SONG, 0);
        HashMap<String, String> expected = new HashMap<>();
        expected.put("music_name", "Song");
        expected.put("music_author", "Band");
        expected.put("music_time", "3:45");
        expected.put("music_index", "3");
        expected.put("music_count", "10");
        // Every value comes back as a string under its music_* key, including the numeric index
        // and count.
        assertEquals(expected, a2dp.queryA2dpInfo());
        a2dp.avrcpCtlCmd(A2DP_AVRCP_OP_LAST_SONG, 0);
        assertEquals("2", a2dp.queryA2dpInfo().get("music_index"));
    }

    @Test
    public void nothingPairedOrDisconnectedRefuses() throws Exception {
        // With nothing paired, connect and control both refuse, while disconnect still returns
        // true and raises no callback.
        assertFalse(a2dp.connectRecentConnectedAvDevice());
        assertFalse(a2dp.avrcpCtlCmd(A2DP_AVRCP_OP_MUSIC_PLAY_OR_PAUSE, 0));
        assertTrue(a2dp.disconnectA2dp());
        assertTrue(delivered().isEmpty());
    }

    @Test
    public void noLinkGivesNullAndEmptyFieldAddsNoKey() throws Exception {
        ShadowA2dpManager.trackName = "Song";
        ShadowA2dpManager.trackAuthor = "";
        // With no link the info query returns null rather than a map; once linked, the empty
        // author leaves its key out instead of mapping it to an empty string.
        assertNull(a2dp.queryA2dpInfo());
        bluetooth.pairDevice("001122334455");
        a2dp.connectRecentConnectedAvDevice();
        HashMap<String, String> info = a2dp.queryA2dpInfo();
        assertEquals("Song", info.get("music_name"));
        assertFalse(info.containsKey("music_author"));
    }

    @Test
    public void collectingAnotherManagerKeepsTheLinksEvents() throws Throwable {
        // finalize is called directly on a manager nobody keeps. The test expects the live manager
        // to still receive the link's events afterwards.
        new A2dpManager(Looper.getMainLooper()).finalize();
        bluetooth.pairDevice("001122334455");
        assertTrue(a2dp.connectRecentConnectedAvDevice());
        assertEquals(Arrays.asList("a2dp 2", "avrcp 2"), delivered());
    }
}

/*
 * Drives FmManager against ShadowFmManager, whose stations per band are seeded in setUp. Each test
 * calls the manager, then idles the main looper so the events it posted reach the listener, which
 * records each as "type [values]". The tests compare whole sequences of these strings, so order,
 * missing and extra events all count. They cover start, play, mute and stop; single-step search
 * both ways; whole-band search; calls made while off; release of another manager; and a listener
 * with its own handler.
 */
package com.meltelin.fm;

import static com.meltelin.fm.FmEvent.*;
import static com.meltelin.fm.FmManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import device.ShadowFmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FmManagerTest {
    private final List<String> events = new ArrayList<>();
    /**
     * For example, a station-on event for 9910 is recorded as FM_EVENT_TYPE_ST_ON + " [9910]".
     */
    private final FmEventListener listener = event -> events.add(event.eventType + " " + Arrays.toString(event.values));
    private FmManager fm;

    @Before
    public void setUp() {
        // The lists are not in frequency order, so the search order seen below comes from the
        // search code, not from this list.
        ShadowFmManager.stations.put(FM_TYPE_FM, Arrays.asList(10170, 8750, 9910));
        ShadowFmManager.stations.put(FM_TYPE_AM, Arrays.asList(603, 1008));
        fm = new FmManager(Looper.getMainLooper());
        fm.registerListener(listener);
    }

    @After
    public void tearDown() {
        fm.unregisterListener(listener);
        // Unregisters first, so a listener left over from one test cannot receive this manager's
        // last events.
        fm.release();
    }

    private List<String> delivered() {
        // Events posted to the main looper run only when it is idled. Every assertion on events
        // goes through here, so all pending events are in the list first.
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void startTuneMuteAndStop() {
        // 9910 is a seeded station, so starting there raises ST_ON [9910]. 9000 is not seeded, so
        // playing it raises ST_OFF [9000]. Muting changes only the shadow's flag and raises no
        // event. After stop, play returns false and raises nothing.
        assertTrue(fm.fmStart(FM_TYPE_FM, 9910, FM_SEARCH_DIRECTION_TYPE_NEXT));
        assertTrue(fm.fmPlay(9000, FM_TYPE_FM));
        assertTrue(fm.fmMute(FM_MUTE_ON));
        assertTrue(ShadowFmManager.muted);
        assertTrue(fm.fmMute(FM_MUTE_OFF));
        assertFalse(ShadowFmManager.muted);
        assertTrue(fm.fmStop());
        assertFalse(fm.fmPlay(8750, FM_TYPE_FM));
        assertEquals(Arrays.asList(FM_EVENT_TYPE_ST_ON + " [9910]", FM_EVENT_TYPE_ST_OFF + " [9000]"), delivered());
    }

    @Test
    public void searchToNextBothWays() {
        // 800 is not an AM station, so the start gives ST_OFF [800]. Searching NEXT from 800 finds
        // 1008, the only station above it. Searching LAST from 1008 then finds 603. Each search
        // reports BEGIN at its start frequency, then RESULT, ST_ON and FINISH at the station
        // found.
        fm.fmStart(FM_TYPE_AM, 800, FM_SEARCH_DIRECTION_TYPE_NEXT);
        assertTrue(fm.fmSearchToNext(FM_TYPE_AM, 800, FM_SEARCH_DIRECTION_TYPE_NEXT));
        assertTrue(fm.fmSearchToNext(FM_TYPE_AM, 1008, FM_SEARCH_DIRECTION_TYPE_LAST));
        assertEquals(Arrays.asList(FM_EVENT_TYPE_ST_OFF + " [800]",
                FM_EVENT_TYPE_SEARCH_BEGIN + " [800]", FM_EVENT_TYPE_SEARCH_RESULT + " [1008]",
                FM_EVENT_TYPE_ST_ON + " [1008]", FM_EVENT_TYPE_SEARCH_FINISH + " [1008]",
                FM_EVENT_TYPE_SEARCH_BEGIN + " [1008]", FM_EVENT_TYPE_SEARCH_RESULT + " [603]",
                FM_EVENT_TYPE_ST_ON + " [603]", FM_EVENT_TYPE_SEARCH_FINISH + " [603]"), delivered());
    }

    @Test
    public void searchToNextWithNoStationBeyondGivesNoResult() {
        fm.fmStart(FM_TYPE_FM, 10170, FM_SEARCH_DIRECTION_TYPE_NEXT);
        // 10170 is the highest FM station, so nothing lies beyond it. The search still returns
        // true, but it reports only BEGIN and FINISH at 10170, with no RESULT and no ST_ON.
        assertTrue(fm.fmSearchToNext(FM_TYPE_FM, 10170, FM_SEARCH_DIRECTION_TYPE_NEXT));
        assertEquals(Arrays.asList(FM_EVENT_TYPE_ST_ON + " [10170]", FM_EVENT_TYPE_SEARCH_BEGIN + " [10170]",
                FM_EVENT_TYPE_SEARCH_FINISH + " [10170]"), delivered());
    }

    @Test
    public void wholeSearchReportsEveryStationAndKeepsThem() {
        fm.fmStart(FM_TYPE_FM, 8750, FM_SEARCH_DIRECTION_TYPE_NEXT);
        // Idles first, so the start's events are delivered before the list is cleared; only the
        // search's events remain to be checked.
        delivered().clear();
        // Searching LAST from 10800 reports the stations from the top down: 10170, 9910, 8750.
        // FINISH carries the last one found.
        assertTrue(fm.fmSearchWhole(FM_TYPE_FM, 10800, FM_SEARCH_DIRECTION_TYPE_LAST));
        assertTrue(fm.fmStopSearchwhole(FM_TYPE_FM));
        assertEquals(Arrays.asList(FM_EVENT_TYPE_SEARCH_BEGIN + " [10800]", FM_EVENT_TYPE_SEARCHING + " [10800]",
                FM_EVENT_TYPE_SEARCH_RESULT + " [10170]", FM_EVENT_TYPE_SEARCH_RESULT + " [9910]",
                FM_EVENT_TYPE_SEARCH_RESULT + " [8750]", FM_EVENT_TYPE_SEARCH_FINISH + " [8750]"), delivered());
        // The found stations are kept as one comma-joined string, in the order they were found.
        assertEquals("10170,9910,8750", fm.fmGetSearchedFreq());
    }

    @Test
    public void searchWhilePoweredOffGivesFalse() {
        // Without fmStart, both searches are refused with false and raise no event.
        assertFalse(fm.fmSearchToNext(FM_TYPE_FM, 8750, FM_SEARCH_DIRECTION_TYPE_NEXT));
        assertFalse(fm.fmSearchWhole(FM_TYPE_FM, 8750, FM_SEARCH_DIRECTION_TYPE_NEXT));
        assertTrue(delivered().isEmpty());
    }

    @Test
    public void afterAnotherManagerIsReleasedTheTunerRaisesNothing() {
        // The test expects that releasing any manager stops events for this one too, while its
        // calls still return true.
        new FmManager(Looper.getMainLooper()).release();
        assertTrue(fm.fmStart(FM_TYPE_FM, 8750, FM_SEARCH_DIRECTION_TYPE_NEXT));
        assertTrue(fm.fmSearchWhole(FM_TYPE_FM, 8750, FM_SEARCH_DIRECTION_TYPE_NEXT));
        assertTrue(delivered().isEmpty());
    }

    @Test
    public void listenerWithItsOwnHandlerGetsEventsOnThatLooper() throws Exception {
        HandlerThread thread = new HandlerThread("fm listener");
        thread.start();
        CountDownLatch received = new CountDownLatch(1);
        // A one-element array lets the lambda record the looper it ran on.
        Looper[] looper = new Looper[1];
        FmEventListener own = event -> {
            looper[0] = Looper.myLooper();
            received.countDown();
        };
        assertTrue(fm.registerListener(own, new Handler(thread.getLooper())));
        fm.fmStart(FM_TYPE_FM, 8750, FM_SEARCH_DIRECTION_TYPE_NEXT);
        // The handler's thread runs its own looper, so that looper is idled, not the main one. The
        // latch wait bounds the test at two seconds if no event arrives.
        shadowOf(thread.getLooper()).idle();
        assertTrue(received.await(2, TimeUnit.SECONDS));
        // assertSame shows that the event was delivered on the listener's own thread and not on
        // the main looper.
        assertSame(thread.getLooper(), looper[0]);
        fm.unregisterListener(own);
        thread.quit();
    }
}

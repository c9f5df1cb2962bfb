/*
 * Tests the phone-book access manager's sync, read and download flow. It uses rows preset in
 * ShadowPbapManager: three phone-book entries and two missed calls. A sync request reports once
 * through onPbapSyncInfoNotify. After that, readItems or downloadItemsOperation deliver entries as
 * book or call events, and the events arrive when delivered() idles the main looper.
 */
package com.meltelin.bluetooth;

import static com.meltelin.bluetooth.PbapManager.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import device.ShadowPbapManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PbapManagerTest {
    /** Managers stay reachable, so that no finalizer releases the device during a later test. */
    private static final List<Object> KEPT = new ArrayList<>();

    /**
     * Entries are stored as "book" or "call" with name and number; sync notices are stored as
     * "sync <type> <status>".
     */
    private final List<String> events = new ArrayList<>();
    private final PbapEventListener listener = new PbapEventListener() {
        public void onPhoneBookSync(String name, String number) { events.add("book " + name + " " + number); }
        public void onCallRecordSync(String name, String number) { events.add("call " + name + " " + number); }
        public void onPbapSyncInfoNotify(int type, int status) { events.add("sync " + type + " " + status); }
    };
    private PbapManager pbap;

    @Before
    public void setUp() {
        pbap = new PbapManager(Looper.getMainLooper());
        KEPT.add(pbap);
        pbap.registerListener(listener);
        ShadowPbapManager.mobileBook.add(new String[] {"Anna", "0101"});
        ShadowPbapManager.mobileBook.add(new String[] {"Ben", "0202"});
        ShadowPbapManager.mobileBook.add(new String[] {"Cleo", "0303"});
        ShadowPbapManager.missedCalls.add(new String[] {"Dan", "0404"});
        ShadowPbapManager.missedCalls.add(new String[] {"Eve", "0505"});
    }

    @After
    public void tearDown() {
        pbap.unregisterListener(listener);
        pbap.release();
    }

    private List<String> delivered() {
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void phoneBookSyncsAndReadsDownThenUp() {
        pbap.syncPhoneBook(PHONEBOOK_TYPE_MOBILE);
        pbap.readItems(READ_ITEM_DIRECTION_DOWN, 2);
        // Reading two down from the start gives entries 0 and 1. Reading one up then repeats entry
        // 1, the second entry.
        pbap.readItems(READ_ITEM_DIRECTION_UP, 1);
        assertEquals(Arrays.asList("sync " + CALLBACK_TYPE_PHONEBOOK + " " + CALLBACK_SUCCESS,
                "book Anna 0101", "book Ben 0202", "book Ben 0202"), delivered());
    }

    @Test
    public void callRecordsDownloadAll() {
        pbap.syncCallRecords(CALL_RECORDS_TYPE_MISSED);
        // DOWN_ALL sends every missed call in order and ends with a download-finish notice under
        // the call-records type.
        pbap.downloadItemsOperation(DOWNLOAD_ITEM_OP_DOWN_ALL);
        assertEquals(Arrays.asList("sync " + CALLBACK_TYPE_CALL_RECORDS + " " + CALLBACK_SUCCESS,
                "call Dan 0404", "call Eve 0505",
                "sync " + CALLBACK_TYPE_CALL_RECORDS + " " + CALLBACK_DOWNLOAD_FINISH), delivered());
    }

    @Test
    public void pauseHoldsReportsUntilContinueAndStopEndsPauseAndRestarts() {
        pbap.syncCallRecords(CALL_RECORDS_TYPE_MISSED);
        pbap.downloadItemsOperation(DOWNLOAD_ITEM_OP_PAUSE_DOWNLOAD);
        pbap.readItems(READ_ITEM_DIRECTION_DOWN, 1);
        // While paused, the read adds nothing beyond the sync notice; continue then releases the
        // held first entry.
        assertEquals(1, delivered().size());
        pbap.downloadItemsOperation(DOWNLOAD_ITEM_OP_CONTINUE_DOWNLOAD);
        assertEquals("call Dan 0404", delivered().get(1));
        pbap.downloadItemsOperation(DOWNLOAD_ITEM_OP_PAUSE_DOWNLOAD);
        pbap.downloadItemsOperation(DOWNLOAD_ITEM_OP_STOP_DOWNLOAD);
        pbap.readItems(READ_ITEM_DIRECTION_DOWN, 1);
        // Stop ends the pause and resets the position, so the next read gives the first missed
        // call again instead of the second.
        assertEquals(Arrays.asList("call Dan 0404", "call Dan 0404"), delivered().subList(1, 3));
    }

    @Test
    public void unknownSyncTypeReportsFailure() {
        // Type 9 matches neither sync kind, and each request reports failure under its own
        // callback type.
        pbap.syncPhoneBook(9);
        pbap.syncCallRecords(9);
        assertEquals(Arrays.asList("sync " + CALLBACK_TYPE_PHONEBOOK + " " + CALLBACK_FAILURE,
                "sync " + CALLBACK_TYPE_CALL_RECORDS + " " + CALLBACK_FAILURE), delivered());
    }

    @Test
    public void collectingAReleasedManagerKeepsTheNewOne() throws Throwable {
        pbap.release();
        PbapManager newer = new PbapManager(Looper.getMainLooper());
        KEPT.add(newer);
        // The released older manager is finalized after the newer one exists; the test expects the
        // newer one's sync notice to still arrive.
        pbap.finalize();
        newer.syncPhoneBook(PHONEBOOK_TYPE_MOBILE);
        assertEquals(Arrays.asList("sync " + CALLBACK_TYPE_PHONEBOOK + " " + CALLBACK_SUCCESS), delivered());
    }
}

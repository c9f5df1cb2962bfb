// Stand-in for the head unit's native PBAP layer (the vendor's JNI over the Bluetooth module). Not
// the real device: a plain Robolectric shadow that serves the phone's phone book and call records,
// set by a test, the way the module reports them. See ../shared/DEVICE.md.
package device;

import static com.meltelin.bluetooth.PbapManager.*;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import com.meltelin.bluetooth.PbapManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(PbapManager.class)
public class ShadowPbapManager {
    /** The phone's lists, each entry {name, number}. */
    public static final List<String[]> simBook = new ArrayList<>();
    public static final List<String[]> mobileBook = new ArrayList<>();
    public static final List<String[]> dialledCalls = new ArrayList<>();
    public static final List<String[]> receivedCalls = new ArrayList<>();
    public static final List<String[]> missedCalls = new ArrayList<>();

    private static final List<Runnable> heldReports = new ArrayList<>();
    private static WeakReference<?> ref;
    private static List<String[]> selected;
    private static int selectedType;
    private static int position;
    private static boolean paused;

    @Resetter
    public static void reset() {
        for (List<String[]> list : List.of(simBook, mobileBook, dialledCalls, receivedCalls, missedCalls)) {
            list.clear();
        }
        heldReports.clear();
        ref = null;
        selected = null;
        selectedType = 0;
        position = 0;
        paused = false;
    }

    private static void report(Runnable report) {
        if (paused) {
            heldReports.add(report);
        } else {
            report.run();
        }
    }

    private static void notifySync(int type, int status) {
        report(() -> ShadowBluetoothBaseManager.raise(ref, "onPbapSyncInfoNotify", from(int.class, type),
                from(int.class, status)));
    }

    private static void reportEntry(String[] entry) {
        String event = selectedType == CALLBACK_TYPE_PHONEBOOK ? "onPhoneBookSync" : "onCallRecordSync";
        report(() -> ShadowBluetoothBaseManager.raise(ref, event, from(String.class, entry[0]),
                from(String.class, entry[1])));
    }

    private static boolean select(int callbackType, List<String[]> list) {
        if (list == null) {
            notifySync(callbackType, CALLBACK_FAILURE);
            return false;
        }
        selected = list;
        selectedType = callbackType;
        position = 0;
        notifySync(callbackType, CALLBACK_SUCCESS);
        return true;
    }

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected void native_setup(Object weakThis) {
        ref = (WeakReference<?>) weakThis;
    }

    @Implementation
    protected static void _release() {
        ref = null;
    }

    @Implementation
    protected boolean syncPhoneBookNative(int phonebookType) {
        return select(CALLBACK_TYPE_PHONEBOOK, phonebookType == PHONEBOOK_TYPE_SIM ? simBook
                : phonebookType == PHONEBOOK_TYPE_MOBILE ? mobileBook : null);
    }

    @Implementation
    protected boolean syncCallRecordsNative(int callrecordsType) {
        return select(CALLBACK_TYPE_CALL_RECORDS, callrecordsType == CALL_RECORDS_TYPE_DIALED ? dialledCalls
                : callrecordsType == CALL_RECORDS_TYPE_RECEIVED ? receivedCalls
                : callrecordsType == CALL_RECORDS_TYPE_MISSED ? missedCalls : null);
    }

    @Implementation
    protected boolean readItemsNative(int direction, int num) {
        if (selected == null) {
            return false;
        }
        for (int i = 0; i < num; i++) {
            if (direction == READ_ITEM_DIRECTION_UP && position > 0) {
                reportEntry(selected.get(--position));
            } else if (direction == READ_ITEM_DIRECTION_DOWN && position < selected.size()) {
                reportEntry(selected.get(position++));
            }
        }
        return true;
    }

    @Implementation
    protected boolean downloadItemsOperationNative(int operationType) {
        switch (operationType) {
            case DOWNLOAD_ITEM_OP_DOWN_ALL:
                if (selected == null) {
                    return false;
                }
                while (position < selected.size()) {
                    reportEntry(selected.get(position++));
                }
                notifySync(selectedType, CALLBACK_DOWNLOAD_FINISH);
                return true;
            case DOWNLOAD_ITEM_OP_STOP_DOWNLOAD:
                position = 0;
                paused = false;
                heldReports.clear();
                return true;
            case DOWNLOAD_ITEM_OP_PAUSE_DOWNLOAD:
                paused = true;
                return true;
            case DOWNLOAD_ITEM_OP_CONTINUE_DOWNLOAD:
                paused = false;
                List<Runnable> held = new ArrayList<>(heldReports);
                heldReports.clear();
                held.forEach(Runnable::run);
                return true;
            default:
                return false;
        }
    }
}

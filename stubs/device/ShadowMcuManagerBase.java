// Stand-in for the head unit's native MCU layer (the vendor's JNI over the MCU socket). Not the
// real device: a plain Robolectric shadow that keeps the registered businesses and the pending
// query's id, and hands the MCU's reports to the Java side. See ../shared/DEVICE.md.
package device;

import com.meltelin.mcucomm.McuManagerBase;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(McuManagerBase.class)
public class ShadowMcuManagerBase {
    private static final Set<Integer> businesses = new HashSet<>();
    private static WeakReference<?> ref;
    private static int requestId;

    @Resetter
    public static void reset() {
        businesses.clear();
        ref = null;
        requestId = -1;
    }

    /** A report from the MCU for a business; only a registered business reaches the Java side. */
    public static void report(int businessId, short... values) {
        if (businesses.contains(businessId)) {
            ShadowBluetoothBaseManager.reply(McuManagerBase.class, "mcuManagerCallback", ref, businessId, values);
        }
    }

    /** Answers the pending query through mcuSyncCallback, on the calling thread. */
    static boolean answer(short[] values) {
        ShadowBluetoothBaseManager.reply(McuManagerBase.class, "mcuSyncCallback", ref, requestId, values);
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
    protected static boolean native_mcu_reg_business(int businessid) {
        return businesses.add(businessid);
    }

    @Implementation
    protected static boolean native_mcu_unreg_business(int businessid) {
        return businesses.remove(businessid);
    }

    @Implementation
    protected static void native_mcu_set_current_requestid(int id) {
        requestId = id;
    }
}

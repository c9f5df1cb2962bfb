// Stand-in for the head unit's native Bluetooth module layer (the vendor's JNI over the module's
// UART). Not the real device: a plain Robolectric shadow that keeps the module's state in memory
// and answers the Java side the way the module would. See ../shared/DEVICE.md.
package device;

import com.meltelin.bluetooth.BluetoothBaseManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(BluetoothBaseManager.class)
public class ShadowBluetoothBaseManager {
    static final short[] NO_DATA = {0xFF, 0xFF, 0xFF, 0xFF};
    static final String VERSION = "BTM-V2.10.0315";
    static final String LOCAL_ADDRESS = "00158300A1B2";

    /** The phones around: address to name. */
    public static final Map<String, String> devicesAround = new LinkedHashMap<>();
    /** The connected phone; a null address means none is connected. */
    public static String connectedAddress;
    public static String connectedName;
    public static String connectedBattery;
    public static String connectedSignal;
    /** What the module was sent. */
    public static int volume;
    public static boolean micOpen;

    static final LinkedHashMap<String, String> paired = new LinkedHashMap<>();
    private static WeakReference<?> ref;
    private static int requestId;
    private static boolean power;
    private static boolean started;
    private static boolean pairingMode;
    private static String name;
    private static String pin;
    private static boolean autoPickup;
    private static boolean reconnect;

    static {
        reset();
    }

    @Resetter
    public static void reset() {
        devicesAround.clear();
        connectedAddress = connectedName = connectedBattery = connectedSignal = null;
        ref = null;
        requestId = -1;
        resetModule();
    }

    private static void resetModule() {
        power = true;
        started = false;
        pairingMode = false;
        name = "HeadUnit";
        pin = "0000";
        autoPickup = false;
        reconnect = true;
        volume = 0;
        micOpen = false;
        paired.clear();
    }

    /** The phone's side of OPP: the result of a file sent to it. */
    public static void oppSendFileResult(boolean result) {
        raise("onReceivedOppSendFileResult", ClassParameter.from(boolean.class, result));
    }

    /** The phone's side of OPP: a file it sent, stored at path. */
    public static void oppFileReceived(String path) {
        raise("onReceiveOppFile", ClassParameter.from(String.class, path));
    }

    static short[] chars(String s) {
        short[] values = new short[s.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (short) s.charAt(i);
        }
        return values;
    }

    /** Calls the manager's private event method on the manager behind ref, if it is still there. */
    static void raise(WeakReference<?> ref, String event, ClassParameter<?>... args) {
        Object manager = ref == null ? null : ref.get();
        if (manager != null) {
            ReflectionHelpers.callInstanceMethod(manager, event, args);
        }
    }

    /** Answers a query through the class's private static sync callback, on the calling thread. */
    static void reply(Class<?> managerClass, String callback, Object ref, int id, short[] values) {
        ReflectionHelpers.callStaticMethod(managerClass, callback, ClassParameter.from(Object.class, ref),
                ClassParameter.from(int.class, id), ClassParameter.from(int.class, values.length),
                ClassParameter.from(short[].class, values));
    }

    private static void raise(String event, ClassParameter<?>... args) {
        raise(ref, event, args);
    }

    private static boolean answer(short[] values) {
        if (power) {
            reply(BluetoothBaseManager.class, "bluetoothSyncCallback", ref, requestId, values);
        }
        return power;
    }

    private static boolean answerPhone(String value) {
        return answer(connectedAddress == null ? NO_DATA : chars(value));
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
    protected static void setCurrentRequestIdNative(int id) {
        requestId = id;
    }

    @Implementation
    protected static void native_setbtpower(int onoff) {
        power = onoff != 0;
    }

    @Implementation
    protected static void native_setOpenBlueMIC() {
        micOpen = true;
    }

    @Implementation
    protected static void native_setBluetoothVolume(int value) {
        volume = value;
    }

    @Implementation
    protected boolean startBluetoothNative() {
        started = true;
        raise("onBtInitializeFinished");
        return true;
    }

    @Implementation
    protected boolean stopBluetoothNative() {
        started = false;
        return true;
    }

    @Implementation
    protected boolean enterPairingModeNative() {
        pairingMode = true;
        return true;
    }

    @Implementation
    protected boolean exitPairingModeNative() {
        pairingMode = false;
        return true;
    }

    @Implementation
    protected boolean startDiscoveryNative() {
        for (Map.Entry<String, String> device : new ArrayList<>(devicesAround.entrySet())) {
            raise("onBluetoothDeviceFound", ClassParameter.from(String.class, device.getKey()),
                    ClassParameter.from(String.class, device.getValue()));
        }
        raise("onBluetoothDiscoveryFinished");
        return true;
    }

    @Implementation
    protected boolean stopDiscoveryNative() {
        return true;
    }

    @Implementation
    protected boolean resetBluetoothModuleNative() {
        resetModule();
        return true;
    }

    @Implementation
    protected boolean pairDeviceNative(String address) {
        if (!devicesAround.containsKey(address)) {
            return false;
        }
        paired.put(address, devicesAround.get(address));
        return true;
    }

    @Implementation
    protected boolean getPairedDeviceListNative() {
        int position = 0;
        for (Map.Entry<String, String> device : paired.entrySet()) {
            raise("onReceivedPairedDeviceListInfo", ClassParameter.from(int.class, position++),
                    ClassParameter.from(String.class, device.getKey()),
                    ClassParameter.from(String.class, device.getValue()));
        }
        return true;
    }

    @Implementation
    protected boolean clearPairingRecordsByIndexNative(int position) {
        if (position < 0 || position >= paired.size()) {
            return false;
        }
        paired.remove(new ArrayList<>(paired.keySet()).get(position));
        return true;
    }

    @Implementation
    protected boolean clearAllPairingRecordsNative() {
        paired.clear();
        return true;
    }

    @Implementation
    protected boolean getBluetoothModuleVersionNative() {
        return answer(chars(VERSION));
    }

    @Implementation
    protected boolean getDeviceNameNative() {
        return answer(chars(name));
    }

    @Implementation
    protected boolean setDeviceNameNative(String deviceName) {
        name = deviceName;
        return true;
    }

    @Implementation
    protected boolean getPinCodeNative() {
        return answer(chars(pin));
    }

    @Implementation
    protected boolean setPinCodeNative(String pincode) {
        pin = pincode;
        return true;
    }

    @Implementation
    protected boolean getLocalBluetoothAddressNative() {
        return answer(chars(LOCAL_ADDRESS));
    }

    @Implementation
    protected boolean getAutoPickupSettingNative() {
        return answer(new short[] {(short) (autoPickup ? 1 : 0)});
    }

    @Implementation
    protected boolean getReconnectSettingNative() {
        return answer(new short[] {(short) (reconnect ? 1 : 0)});
    }

    @Implementation
    protected boolean setAutoPickupSettingNative(boolean set) {
        autoPickup = set;
        return true;
    }

    @Implementation
    protected boolean setReconnectSettingNative(boolean set) {
        reconnect = set;
        return true;
    }

    @Implementation
    protected boolean getCurrentConnectedDeviceAddressNative() {
        return answerPhone(connectedAddress);
    }

    @Implementation
    protected boolean getCurrentConnectedDeviceNameNative() {
        return answerPhone(connectedName);
    }

    @Implementation
    protected boolean getPhoneBatteryInfoNative() {
        return answerPhone(connectedBattery);
    }

    @Implementation
    protected boolean getPhoneSignalInfoNative() {
        return answerPhone(connectedSignal);
    }
}

// Stand-in for the head unit's native HFP layer (the vendor's JNI over the Bluetooth module). Not
// the real device: a plain Robolectric shadow that keeps the hands-free link and the phone's calls
// in memory and answers the Java side the way the module would. See ../shared/DEVICE.md.
package device;

import static com.meltelin.bluetooth.HfpManager.*;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import com.meltelin.bluetooth.HfpManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(HfpManager.class)
public class ShadowHfpManager {
    /** The phone's own microphone level. */
    public static int micLevel;
    /** What the module was sent: DTMF digits and voice dialing. */
    public static String dtmfSent;
    public static boolean voiceDialing;

    private static WeakReference<?> ref;
    private static int requestId;
    private static int link;
    private static String activeCall;
    private static String waitingCall;
    private static String heldCall;
    private static String lastDialled;
    private static boolean micOn;
    private static int audioPath;

    @Resetter
    public static void reset() {
        micLevel = 0;
        dtmfSent = "";
        voiceDialing = false;
        ref = null;
        requestId = -1;
        link = HFP_CONNECT_STATUS_DISCONNECT;
        activeCall = waitingCall = heldCall = lastDialled = null;
        micOn = true;
        audioPath = HFP_SOUND_TYPE_BLUETOOTH;
    }

    static {
        reset();
    }

    /** A call comes in from number: it rings, or waits while a call is active. */
    public static void incomingCall(String number) {
        waitingCall = number;
        if (activeCall != null) {
            raise("onThirdPartyInComing", number);
        } else {
            raise("onIncomingCallNumberDisplay", number);
            raise("onLocalRingtoneStatusChange", 1);
        }
    }

    private static void raise(String event, String number) {
        ShadowBluetoothBaseManager.raise(ref, event, from(String.class, number));
    }

    private static void raise(String event, int status) {
        ShadowBluetoothBaseManager.raise(ref, event, from(int.class, status));
    }

    private static boolean answer(int value) {
        ShadowBluetoothBaseManager.reply(HfpManager.class, "hfpSyncCallback", ref, requestId, new short[] {(short) value});
        return true;
    }

    /** Links the paired phone at address, which becomes the module's connected phone. */
    private static boolean connect(String address) {
        boolean found = ShadowBluetoothBaseManager.paired.containsKey(address);
        if (found) {
            ShadowBluetoothBaseManager.connectedAddress = address;
            ShadowBluetoothBaseManager.connectedName = ShadowBluetoothBaseManager.paired.get(address);
            raise("onHfpConnectStatusChange", HFP_CONNECT_STATUS_CONNECTING);
            link = HFP_CONNECT_STATUS_CONNECT_SUCCESS;
            raise("onHfpConnectStatusChange", link);
        }
        return found;
    }

    /** Links the paired phone at position idx of the paired list. */
    private static boolean connectAt(int idx) {
        List<String> addresses = new ArrayList<>(ShadowBluetoothBaseManager.paired.keySet());
        return connect(idx >= 0 && idx < addresses.size() ? addresses.get(idx) : null);
    }

    private static boolean dial(String number) {
        if (link != HFP_CONNECT_STATUS_CONNECT_SUCCESS || number == null) {
            return false;
        }
        lastDialled = activeCall = number;
        raise("onOutgoingOrCallingNumber", number);
        raise("onCallStatusChange", HFP_PHONE_STATUS_ANSWER);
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
    protected static void setCurrentRequestIdNative(int id) {
        requestId = id;
    }

    @Implementation
    protected boolean connectHfpLastPairedDeviceNative() {
        return connectAt(ShadowBluetoothBaseManager.paired.size() - 1);
    }

    @Implementation
    protected boolean connectHfpDeviceByIndexNative(int idx) {
        return connectAt(idx);
    }

    @Implementation
    protected boolean connectHfpDeviceByAddressNative(String address) {
        return connect(address);
    }

    @Implementation
    protected boolean disconnectHfpAndA2dpNative() {
        link = HFP_CONNECT_STATUS_DISCONNECT;
        ShadowBluetoothBaseManager.connectedAddress = ShadowBluetoothBaseManager.connectedName = null;
        raise("onHfpConnectStatusChange", link);
        return ShadowA2dpManager.disconnect();
    }

    @Implementation
    protected boolean queryHfpStatusNative() {
        return answer(link);
    }

    @Implementation
    protected boolean dialTelephoneNative(String number) {
        return dial(number) && answer(1);
    }

    @Implementation
    protected boolean reDialPhoneNative() {
        return dial(lastDialled);
    }

    @Implementation
    protected boolean answerIncomingCallNative() {
        if (waitingCall == null) {
            return false;
        }
        activeCall = waitingCall;
        waitingCall = null;
        raise("onLocalRingtoneStatusChange", 0);
        raise("onCallStatusChange", HFP_PHONE_STATUS_ANSWER);
        return true;
    }

    @Implementation
    protected boolean rejectIncomingCallNative() {
        if (waitingCall == null) {
            return false;
        }
        waitingCall = null;
        raise("onLocalRingtoneStatusChange", 0);
        raise("onCallStatusChange", HFP_PHONE_STATUS_HANGUP);
        return true;
    }

    @Implementation
    protected boolean hangupPhoneNative() {
        if (activeCall == null) {
            return false;
        }
        activeCall = null;
        raise("onCallStatusChange", HFP_PHONE_STATUS_HANGUP);
        return true;
    }

    @Implementation
    protected boolean twiceDialTelephoneNative(String digits) {
        if (activeCall == null) {
            return false;
        }
        dtmfSent += digits;
        return true;
    }

    @Implementation
    protected boolean startVoiceDialingNative() {
        voiceDialing = true;
        return true;
    }

    @Implementation
    protected boolean cancelVoiceDialingNative() {
        voiceDialing = false;
        return true;
    }

    @Implementation
    protected boolean hangupWaitingAndHoldingCallNative() {
        boolean any = waitingCall != null || heldCall != null;
        waitingCall = heldCall = null;
        return answer(any ? 1 : 0);
    }

    @Implementation
    protected boolean hangupCurrentAndAnswerWaitingCallNative() {
        if (waitingCall == null) {
            return answer(0);
        }
        activeCall = waitingCall;
        waitingCall = null;
        raise("onCallStatusChange", HFP_PHONE_STATUS_ANSWER);
        return answer(1);
    }

    @Implementation
    protected boolean holdCurrentAndAnswerHoldingCallNative() {
        String held = activeCall;
        activeCall = waitingCall != null ? waitingCall : heldCall;
        heldCall = held;
        waitingCall = null;
        if (activeCall != null) {
            raise("onCallStatusChange", HFP_PHONE_STATUS_ANSWER);
        }
        return activeCall != null || heldCall != null;
    }

    @Implementation
    protected boolean startConferenceCallNative() {
        if (activeCall == null || heldCall == null) {
            return false;
        }
        heldCall = null;
        raise("onCallStatusChange", HFP_PHONE_STATUS_JOIN_CONFERENCE_CALL);
        return true;
    }

    @Implementation
    protected boolean openOrCloseMicrophoneNative() {
        micOn = !micOn;
        raise("onBluePhoneStatusChange", micOn ? 1 : 0);
        return answer(1);
    }

    @Implementation
    protected boolean switchAudioNative(int type) {
        // 1 toggles the path, 2 moves it to the phone, 3 to the Bluetooth module.
        audioPath = type == 2 || type == 1 && audioPath == HFP_SOUND_TYPE_BLUETOOTH ? HFP_SOUND_TYPE_PHONE
                : HFP_SOUND_TYPE_BLUETOOTH;
        raise("onSoundStatusChange", audioPath);
        return true;
    }

    @Implementation
    protected boolean adjustBluetoothSpkVolumeNative() {
        return answer(ShadowBluetoothBaseManager.volume);
    }

    @Implementation
    protected boolean adjustBluetoothMicVolumeNative() {
        return answer(micLevel);
    }
}

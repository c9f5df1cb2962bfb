// Stand-in for the head unit's native A2DP/AVRCP layer (the vendor's JNI over the Bluetooth
// module). Not the real device: a plain Robolectric shadow that keeps the link and the phone's
// current track in memory and answers the Java side the way the module would. See
// ../shared/DEVICE.md.
package device;

import static com.meltelin.bluetooth.A2dpManager.*;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import com.meltelin.bluetooth.A2dpManager;

import java.lang.ref.WeakReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(A2dpManager.class)
public class ShadowA2dpManager {
    /** The phone's current track; a null name means the phone plays none. */
    public static String trackName;
    public static String trackAuthor;
    public static String trackTime;
    public static int trackIndex;
    public static int trackCount;

    private static WeakReference<?> ref;
    private static int requestId;
    private static int a2dpStatus;
    private static int avrcpStatus;

    @Resetter
    public static void reset() {
        trackName = trackAuthor = trackTime = null;
        trackIndex = trackCount = 0;
        ref = null;
        requestId = -1;
        a2dpStatus = A2DP_STATUS_NO_CONNECTION;
        avrcpStatus = A2DP_AVRCP_STATUS_NO_CONNECTION;
    }

    static {
        reset();
    }

    private static void setA2dpStatus(int status) {
        if (a2dpStatus != status) {
            a2dpStatus = status;
            ShadowBluetoothBaseManager.raise(ref, "onA2dpStatusChange", from(int.class, status));
        }
    }

    private static void setAvrcpStatus(int status) {
        avrcpStatus = status;
        ShadowBluetoothBaseManager.raise(ref, "onAvrcpStatusChange", from(int.class, status));
    }

    /** Drops the A2DP link, as the phone reports it. */
    static boolean disconnect() {
        if (a2dpStatus != A2DP_STATUS_NO_CONNECTION) {
            setA2dpStatus(A2DP_STATUS_NO_CONNECTION);
            setAvrcpStatus(A2DP_AVRCP_STATUS_NO_CONNECTION);
            ShadowBluetoothBaseManager.raise(ref, "onA2dpCbkEvent", from(int.class, A2DP_REPLY_MESSAGE_A2DP_DISCONNECT));
        }
        return true;
    }

    private static boolean answer(short[] values) {
        ShadowBluetoothBaseManager.reply(A2dpManager.class, "a2dpSyncCallback", ref, requestId, values);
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
    protected boolean connectRecentConnectedAvDeviceNative() {
        if (ShadowBluetoothBaseManager.paired.isEmpty()) {
            return false;
        }
        setA2dpStatus(A2DP_STATUS_CONNECT_SUCCESS);
        setAvrcpStatus(A2DP_AVRCP_STATUS_CONNECT_SUCCESS);
        return true;
    }

    @Implementation
    protected boolean disconnectA2dpNative() {
        return disconnect();
    }

    @Implementation
    protected boolean avrcpCtlCmdNative(int operate, int value) {
        if (a2dpStatus == A2DP_STATUS_NO_CONNECTION) {
            return false;
        }
        int status = a2dpStatus;
        switch (operate) {
            case A2DP_AVRCP_OP_MUSIC_PLAY_OR_PAUSE:
                status = a2dpStatus == A2DP_STATUS_PLAYING ? A2DP_STATUS_CONNECT_SUCCESS : A2DP_STATUS_PLAYING;
                break;
            case A2DP_AVRCP_OP_PAUSE:
            case A2DP_AVRCP_OP_STOP_MUSIC:
                status = A2DP_STATUS_CONNECT_SUCCESS;
                break;
            case A2DP_AVRCP_OP_NEXT_SONG:
                trackIndex = Math.min(trackIndex + 1, trackCount);
                break;
            case A2DP_AVRCP_OP_LAST_SONG:
                trackIndex = Math.max(trackIndex - 1, 1);
                break;
            case A2DP_AVRCP_OP_FAST_FORWARD:
            case A2DP_AVRCP_OP_FAST_REWIND:
                break;
            default:
                return false;
        }
        ShadowBluetoothBaseManager.raise(ref, "onA2dpCbkEvent", from(int.class, status == A2DP_STATUS_PLAYING
                ? A2DP_REPLY_MESSAGE_MUSIC_PLAYING : A2DP_REPLY_MESSAGE_MUSIC_PAUSING_AND_CONNECT_SUCCESS));
        setA2dpStatus(status);
        return true;
    }

    @Implementation
    protected boolean queryA2dpStatusNative() {
        return answer(new short[] {(short) a2dpStatus});
    }

    @Implementation
    protected boolean queryAvrcpStatusNative() {
        return answer(new short[] {(short) avrcpStatus});
    }

    @Implementation
    protected boolean queryA2dpInfoNative() {
        if (trackName == null || a2dpStatus == A2DP_STATUS_NO_CONNECTION) {
            return answer(ShadowBluetoothBaseManager.NO_DATA);
        }
        StringBuilder fields = new StringBuilder();
        for (Object field : new Object[] {trackName, trackAuthor, trackTime, trackIndex, trackCount}) {
            fields.append(field == null ? "" : field).append((char) 0xFF);
        }
        return answer(ShadowBluetoothBaseManager.chars(fields.toString()));
    }
}

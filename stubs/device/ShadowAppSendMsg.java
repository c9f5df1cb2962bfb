// Stand-in for the head unit's native MCU command socket (the vendor's JNI that sends commands to
// the MCU). Not the real device: a plain Robolectric shadow whose MCU keeps what it received. See
// ../shared/DEVICE.md.
package device;

import com.meltelin.car.AppSendMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(AppSendMsg.class)
public class ShadowAppSendMsg {
    /** What the MCU received, one list of arguments per command. */
    public static final List<List<Object>> received = new ArrayList<>();

    @Resetter
    public static void reset() {
        received.clear();
    }

    @Implementation
    protected static boolean native_socket_send_message(int msg, int reserve) {
        return received.add(Arrays.asList(msg, reserve));
    }

    @Implementation
    protected static boolean native_socket_send_string(int msg, int type, String text) {
        return received.add(Arrays.asList(msg, type, text));
    }
}

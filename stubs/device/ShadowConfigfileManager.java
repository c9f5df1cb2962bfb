// Stand-in for the head unit's native config storage (the vendor's JNI over the unit's config
// file) and its system command runner. Not the real device: a plain Robolectric shadow that keeps
// the config entries in memory and runs commands with sh -c on this machine. See
// ../shared/DEVICE.md.
package device;

import com.meltelin.car.ConfigfileManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(ConfigfileManager.class)
public class ShadowConfigfileManager {
    /** Whether the entries were flushed to storage since the last write. */
    public static boolean flushed;

    private static final Map<Integer, String> entries = new HashMap<>();

    @Resetter
    public static void reset() {
        entries.clear();
        flushed = false;
    }

    @Implementation
    protected static void native_set_configfile(int id, String value) {
        entries.put(id, value);
        flushed = false;
    }

    @Implementation
    protected static String native_get_configfile(int id) {
        return entries.get(id);
    }

    @Implementation
    protected static void native_configfile_flush() {
        flushed = true;
    }

    @Implementation
    protected static int native_execSystemCommand(String command) {
        try {
            return new ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}

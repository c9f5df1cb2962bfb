// Stand-in for the head unit's native FM/AM tuner layer (the vendor's JNI over the tuner chip).
// Not the real device: a plain Robolectric shadow that tunes and searches over the stations on air
// set by a test, and reports the tuner's events to the Java side. See ../shared/DEVICE.md.
package device;

import static com.meltelin.fm.FmEvent.*;
import static com.meltelin.fm.FmManager.*;

import com.meltelin.fm.FmManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(FmManager.class)
public class ShadowFmManager {
    /** The stations on air, by band (FM_TYPE_FM, FM_TYPE_AM): their frequencies. */
    public static final Map<Integer, List<Integer>> stations = new HashMap<>();
    /** What the tuner was sent. */
    public static boolean muted;

    private static WeakReference<?> ref;
    private static boolean power;
    private static int band;
    private static int frequency;
    private static List<Integer> searched = new ArrayList<>();

    @Resetter
    public static void reset() {
        stations.clear();
        muted = false;
        ref = null;
        power = false;
        band = FM_TYPE_FM;
        frequency = 0;
        searched = new ArrayList<>();
    }

    private static void raise(int eventType, int... frequencies) {
        if (ref == null) {
            return;
        }
        short[] values = new short[frequencies.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = (short) frequencies[i];
        }
        ShadowBluetoothBaseManager.reply(FmManager.class, "fmManagerCallback", ref, eventType, values);
    }

    /** The band's stations in the order a search in direction meets them. */
    private static List<Integer> onAir(int type, int direction) {
        List<Integer> onAir = new ArrayList<>(new TreeSet<>(stations.getOrDefault(type, Collections.emptyList())));
        if (direction == FM_SEARCH_DIRECTION_TYPE_LAST) {
            Collections.reverse(onAir);
        }
        return onAir;
    }

    private static void tune(int type, int newFrequency) {
        band = type;
        frequency = newFrequency;
        raise(onAir(type, FM_SEARCH_DIRECTION_TYPE_NEXT).contains(newFrequency) ? FM_EVENT_TYPE_ST_ON : FM_EVENT_TYPE_ST_OFF,
                newFrequency);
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
    protected static boolean native_fm_start(int type, int startFrequency, int direction) {
        power = true;
        tune(type, startFrequency);
        return true;
    }

    @Implementation
    protected static boolean native_fm_play(int playFrequency, int type) {
        if (power) {
            tune(type, playFrequency);
        }
        return power;
    }

    @Implementation
    protected static boolean native_fm_stop() {
        power = false;
        return true;
    }

    @Implementation
    protected static boolean native_fm_mute(int onoff) {
        muted = onoff == FM_MUTE_ON;
        return true;
    }

    @Implementation
    protected static boolean native_fm_searchToNext(int type, int from, int direction) {
        if (!power) {
            return false;
        }
        raise(FM_EVENT_TYPE_SEARCH_BEGIN, from);
        for (int station : onAir(type, direction)) {
            if (direction == FM_SEARCH_DIRECTION_TYPE_NEXT ? station > from : station < from) {
                raise(FM_EVENT_TYPE_SEARCH_RESULT, station);
                tune(type, station);
                break;
            }
        }
        raise(FM_EVENT_TYPE_SEARCH_FINISH, frequency);
        return true;
    }

    @Implementation
    protected static boolean native_fm_searchWhole(int type, int from, int direction) {
        if (!power) {
            return false;
        }
        raise(FM_EVENT_TYPE_SEARCH_BEGIN, from);
        raise(FM_EVENT_TYPE_SEARCHING, from);
        searched = onAir(type, direction);
        for (int station : searched) {
            raise(FM_EVENT_TYPE_SEARCH_RESULT, station);
        }
        raise(FM_EVENT_TYPE_SEARCH_FINISH, frequency);
        return true;
    }

    @Implementation
    protected static boolean native_fm_stopSearchWhole(int type) {
        // A whole search runs to its end inside native_fm_searchWhole, so none is left to stop.
        return true;
    }

    @Implementation
    protected static String native_fm_getSearchedFreq() {
        return searched.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}

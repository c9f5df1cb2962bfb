// Stand-in for the head unit's native TV decoder layer (the vendor's JNI over the decoder chip).
// Not the real device: a plain Robolectric shadow that keeps the decoder's set-up in memory. See
// ../shared/DEVICE.md.
package device;

import android.view.Surface;

import com.meltelin.tvdecoder.TVDecoder;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(TVDecoder.class)
public class ShadowTVDecoder {
    static final List<Integer> DEFAULT_COLOR = Arrays.asList(128, 128, 128, 0);

    /** What the decoder was sent and does. */
    public static List<Integer> connection;
    public static List<Integer> parameter;
    public static List<Integer> size;
    public static Surface previewDisplay;
    public static List<Integer> color;
    public static boolean decoding;

    private static WeakReference<?> ref;

    @Resetter
    public static void reset() {
        connection = null;
        ref = null;
        resetDecoder();
    }

    private static void resetDecoder() {
        parameter = size = null;
        previewDisplay = null;
        color = DEFAULT_COLOR;
        decoding = false;
    }

    static {
        reset();
    }

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected void native_setup(Object weakThis) {
        ref = (WeakReference<?>) weakThis;
    }

    @Implementation
    protected int connectNative(int previewhw, int ainterface, int aformat, int channel) {
        connection = Arrays.asList(previewhw, ainterface, aformat, channel);
        return 0;
    }

    @Implementation
    protected int disconnectNative() {
        if (connection == null) {
            return -1;
        }
        connection = null;
        decoding = false;
        return 0;
    }

    @Implementation
    protected int setParameterNative(int iinterface, int system, int format, int channel, int mirror) {
        if (connection == null) {
            return -1;
        }
        parameter = Arrays.asList(iinterface, system, format, channel, mirror);
        return 0;
    }

    @Implementation
    protected int setSizeNative(int left, int top, int width, int height) {
        if (connection == null) {
            return -1;
        }
        size = Arrays.asList(left, top, width, height);
        return 0;
    }

    @Implementation
    protected int setPreviewDisplayNative(Surface surface) {
        if (connection == null) {
            return -1;
        }
        previewDisplay = surface;
        return 0;
    }

    @Implementation
    protected int startDecoderNative() {
        if (connection == null) {
            return -1;
        }
        decoding = true;
        return 0;
    }

    @Implementation
    protected int stopDecoderNative() {
        if (connection == null) {
            return -1;
        }
        decoding = false;
        return 0;
    }

    @Implementation
    protected int setColorNative(int luma, int contrast, int saturation, int hue) {
        if (connection == null) {
            return -1;
        }
        color = Arrays.asList(luma, contrast, saturation, hue);
        return 0;
    }

    @Implementation
    protected int resetTVDecoderNative() {
        if (connection == null) {
            return -1;
        }
        resetDecoder();
        return 0;
    }
}

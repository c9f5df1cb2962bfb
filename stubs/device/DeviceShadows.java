// Part of the stand-in for the head unit's native layer (see ../shared/DEVICE.md): hands
// Robolectric the stand-ins' @Resetter methods, so the device's state resets between tests. The
// stand-ins themselves are listed under shadows= in robolectric.properties.
package device;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

public class DeviceShadows implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        ShadowBluetoothBaseManager.reset();
        ShadowA2dpManager.reset();
        ShadowHfpManager.reset();
        ShadowPbapManager.reset();
        ShadowMcuManagerBase.reset();
        ShadowCanbusImpl.reset();
        ShadowConfigfileManager.reset();
        ShadowAppSendMsg.reset();
        ShadowFmManager.reset();
        ShadowTVDecoder.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}

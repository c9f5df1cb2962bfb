/*
 * Walks through one session with the Bluetooth manager. It seeds two nearby devices into the
 * shadow's static map and registers a listener that prints discovery and paired-list callbacks. It
 * then names the module, runs discovery, pairs one address and asks for the paired list, and
 * finally unregisters and releases. Callbacks arrive through the main looper, so each request that
 * reports asynchronously is followed by idling that looper before the next step.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meltelin.bluetooth.BluetoothBaseManager;
import com.meltelin.bluetooth.BluetoothEventListener;

import device.ShadowBluetoothBaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Uses the library as an app on the unit would, with stubs/ standing in for the unit's Bluetooth
 * module. Run: mvn -B -q test -Dtest=HeadUnitExample
 */
@RunWith(RobolectricTestRunner.class)
public class HeadUnitExample {
    @Test
    public void run() {
        // Two phones around the car (the outside world, set through the stand-in).
        ShadowBluetoothBaseManager.devicesAround.put("001122334455", "Anna's phone");
        ShadowBluetoothBaseManager.devicesAround.put("66778899AABB", "Ben's phone");

        BluetoothBaseManager bluetooth = new BluetoothBaseManager(Looper.getMainLooper());
        // Only the discovery and paired-list callbacks print anything; the other methods stay
        // empty because the listener interface requires them.
        BluetoothEventListener listener = new BluetoothEventListener() {
            public void onBtInitializeFinished() {}
            public void onBluetoothDeviceFound(String name, String address) {
                System.out.println("found: " + name + " (" + address + ")");
            }
            public void onBluetoothDiscoveryFinished() {
                System.out.println("discovery finished");
            }
            public void onReceivedPairedDeviceListInfo(int no, String name, String mac) {
                System.out.println("paired #" + no + ": " + name + " (" + mac + ")");
            }
            public void onReceivedOppSendFileResult(boolean state) {}
            public void onReceiveOppFile(String path) {}
        };
        bluetooth.registerListener(listener);

        bluetooth.setDeviceName("My Car");
        System.out.println("module name: " + bluetooth.getDeviceName());

        bluetooth.startDiscovery();
        // Runs the queued discovery callbacks, so the found lines and the finished line print
        // here, before pairing starts.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("pair 001122334455: " + bluetooth.pairDevice("001122334455"));
        bluetooth.getPairedDeviceList();
        shadowOf(Looper.getMainLooper()).idle();

        // The listener is removed before the manager is released.
        bluetooth.unregisterListener(listener);
        bluetooth.release();
    }
}

/*
 * Exercises ConfigfileManager and AppSendMsg against the device shadows under Robolectric. Config
 * slots are written and read back through their named getters, and empty, too long, null and
 * out-of-range writes are checked. Shell commands are run for their exit status, and MCU commands
 * are checked to land in ShadowAppSendMsg.received. Shadow state is static, and DeviceShadows
 * clears it between tests, so each test starts from empty slots and an empty received list.
 */
package com.meltelin.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltelin.car.ConfigfileManager.CAR_CONFIG_ID;

import device.ShadowAppSendMsg;
import device.ShadowConfigfileManager;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigfileManagerTest {
    /**
     * Built from the Robolectric application context; JUnit creates a new test object per method,
     * so each test gets its own manager.
     */
    private final ConfigfileManager config = new ConfigfileManager(RuntimeEnvironment.getApplication());

    @Test
    public void valuesReadBackThroughNamedGettersAndFlush() {
        // Insertion order fixes the order of writes and checks. Each id gets a value unique to it,
        // "value " plus its ordinal, so a getter wired to the wrong slot reads another id's number
        // and fails.
        Map<CAR_CONFIG_ID, Supplier<String>> getters = new LinkedHashMap<>();
        getters.put(CAR_CONFIG_ID.CAR_MACHINE_SN_INFO, config::getMachineSNInfo);
        getters.put(CAR_CONFIG_ID.CAR_FACTORY_INFO, config::getCarFactoryInfo);
        getters.put(CAR_CONFIG_ID.CAR_TYPE_INFO, config::getCarTypeInfo);
        getters.put(CAR_CONFIG_ID.CAR_CONFIG_INFO, config::getCarConfigInfo);
        getters.put(CAR_CONFIG_ID.CAR_OBD_INFO, config::getCarObdInfo);
        getters.put(CAR_CONFIG_ID.CAR_CANBUS_INFO, config::getCarCanbusInfo);
        getters.put(CAR_CONFIG_ID.NET_TCP_HOST_INFO, config::getTcpHostInfo);
        getters.put(CAR_CONFIG_ID.NET_TCP_PORT_INFO, config::getTcpPortInfo);
        getters.put(CAR_CONFIG_ID.NET_HTTP_HOST_INFO, config::getHttpHostInfo);
        getters.put(CAR_CONFIG_ID.NET_HTTP_PORT_INFO, config::getHttpPortInfo);
        for (CAR_CONFIG_ID id : getters.keySet()) {
            config.setConfigValue(id, "value " + id.ordinal());
        }
        for (Map.Entry<CAR_CONFIG_ID, Supplier<String>> getter : getters.entrySet()) {
            assertEquals("value " + getter.getKey().ordinal(), getter.getValue().get());
        }
        // An empty string counts as a value: it is stored and read back as "", unlike null below.
        config.setConfigValue(CAR_CONFIG_ID.CAR_CONFIG_RESERVED30, "");
        assertEquals("", config.getConfigValue(CAR_CONFIG_ID.CAR_CONFIG_RESERVED30));
        // The flush must reach the shadow, which records it in its flushed flag.
        config.configfileFlush();
        assertTrue(ShadowConfigfileManager.flushed);
    }

    @Test
    public void refusesNullAndLongValuesAndTheMaxId() {
        // 37 characters: three runs of ten digits plus "0123456". The write of 37 is kept, while
        // the 38-character write and the null write that follow are refused and leave it in place.
        String longest = "0123456789012345678901234567890123456";
        config.setConfigValue(CAR_CONFIG_ID.CAR_TYPE_INFO, longest);
        config.setConfigValue(CAR_CONFIG_ID.CAR_TYPE_INFO, longest + "7");
        config.setConfigValue(CAR_CONFIG_ID.CAR_TYPE_INFO, null);
        assertEquals(longest, config.getConfigValue(CAR_CONFIG_ID.CAR_TYPE_INFO));
        // The MAX id is not a slot: the write is dropped and the read gives null.
        config.setConfigValue(CAR_CONFIG_ID.CAR_CONFIG_ID_MAX, "1");
        assertNull(config.getConfigValue(CAR_CONFIG_ID.CAR_CONFIG_ID_MAX));
        // A slot never written in this test reads as null, not as "".
        assertNull(config.getConfigValue(CAR_CONFIG_ID.CAR_FACTORY_INFO));
    }

    @Test
    public void execSystemCommandGivesTheExitStatus() {
        // The exit status comes back as the result: "true" gives 0 and "exit 3" gives 3. Because
        // exit is a shell builtin, this holds only if the string is run by a shell.
        assertEquals(0, ConfigfileManager.execSystemCommand("true"));
        assertEquals(3, ConfigfileManager.execSystemCommand("exit 3"));
    }

    @Test
    public void mcuCommandsReachTheMcu() {
        // Both calls return what the shadow's list add returns. The exact equality below shows
        // that each call made one native send, with its arguments unchanged and in call order.
        assertTrue(AppSendMsg.MCUSendCommand(AppSendMsg.VOLUME_SET, 12));
        assertTrue(AppSendMsg.MCUSendSyncInfo(AppSendMsg.TIME_SYNC, AppSendMsg.START, "2026-12-16 12:30"));
        assertEquals(Arrays.asList(Arrays.asList(AppSendMsg.VOLUME_SET, 12),
                Arrays.asList(AppSendMsg.TIME_SYNC, AppSendMsg.START, "2026-12-16 12:30")), ShadowAppSendMsg.received);
    }
}

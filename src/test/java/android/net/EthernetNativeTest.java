/*
 * Walks EthernetNative's static commands through one ordered lifecycle: load, start, link up, DHCP
 * lease, link down, unload. Each call depends on the native state left by the calls before it, so
 * the assertions hold only in this sequence.
 */
package android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EthernetNativeTest {

    @Test
    public void bringsTheLinkUpLeasesAnAddressAndGoesDown() {
        // Before the driver is loaded and started there is no MAC address to read, so the
        // lifecycle starts from an unloaded driver.
        assertNull(EthernetNative.getMacAddressCommand());
        assertTrue(EthernetNative.loadDriver());
        assertTrue(EthernetNative.startDriverCommand());
        assertTrue(EthernetNative.getMacAddressCommand().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));

        DhcpInfo info = new DhcpInfo();
        // A DHCP request made before upEthernetCommand fails and leaves a readable reason in
        // getDhcpError. The same DhcpInfo is reused once the link is up.
        assertFalse(EthernetNative.doDhcpRequest(info));
        assertEquals("link is down", EthernetNative.getDhcpError());

        assertTrue(EthernetNative.upEthernetCommand());
        assertEquals("CONNECTED", EthernetNative.waitForEvent());
        assertTrue(EthernetNative.doDhcpRequest(info));
        assertTrue(info.ipAddress != 0 && info.gateway != 0 && info.leaseDuration > 0);
        assertTrue(EthernetNative.IpAvailableCommand());
        assertTrue(EthernetNative.statusCommand().contains("link=up"));

        assertTrue(EthernetNative.downEthernetCommand());
        assertEquals("DISCONNECTED", EthernetNative.waitForEvent());
        assertFalse(EthernetNative.IpAvailableCommand());
        assertTrue(EthernetNative.statusCommand().contains("link=down"));
        assertTrue(EthernetNative.unloadDriver());
        // After unloadDriver, starting the driver fails.
        assertFalse(EthernetNative.startDriverCommand());
    }
}

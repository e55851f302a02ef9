/*
 * Stand-in for the device's wired-Ethernet driver behind android.net.EthernetNative (a device: not
 * rebuilt). Robolectric rewrites android.* classes, so the natives reach this shadow, registered in
 * src/test/resources/robolectric.properties. It keeps the driver's state and answers from it; its
 * DHCP lease is on the loopback range, and no packet leaves the machine.
 */
package com.elnovex.shadows;

import android.net.DhcpInfo;
import android.net.EthernetNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.concurrent.LinkedBlockingQueue;

@Implements(EthernetNative.class)
public class ShadowEthernetNative {
    /** The NIC's address; a locally administered one unless the setting names another. */
    private static final String MAC = System.getProperty("ethernet.stub.mac", "02:00:00:00:00:01");
    private static final int LEASE_IP = 0x0200007f; // 127.0.0.2, byte order as DhcpInfo keeps it
    private static final int GATEWAY = 0x0100007f; // 127.0.0.1
    private static final int NETMASK = 0x000000ff; // 255.0.0.0
    private static final int LEASE_SECONDS = 3600;

    private static boolean sLoaded;
    private static boolean sStarted;
    private static boolean sFiltering;
    private static boolean sUp;
    private static boolean sLeased;
    private static boolean sSuspendOptimizations;
    private static int sPowerMode;
    private static String sDhcpError = "";
    private static final LinkedBlockingQueue<String> sEvents = new LinkedBlockingQueue<String>();

    @Resetter
    public static synchronized void reset() {
        sLoaded = sStarted = sFiltering = sUp = sLeased = sSuspendOptimizations = false;
        sPowerMode = 0;
        sDhcpError = "";
        sEvents.clear();
    }

    @Implementation
    protected static synchronized boolean loadDriver() {
        sLoaded = true;
        return true;
    }

    @Implementation
    protected static synchronized boolean unloadDriver() {
        if (!sLoaded) {
            return false;
        }
        downEthernetCommand();
        sLoaded = sStarted = sFiltering = false;
        return true;
    }

    @Implementation
    protected static synchronized boolean startDriverCommand() {
        sStarted = sLoaded;
        return sStarted;
    }

    @Implementation
    protected static synchronized boolean stopDriverCommand() {
        if (!sStarted) {
            return false;
        }
        downEthernetCommand();
        sStarted = false;
        return true;
    }

    @Implementation
    protected static synchronized boolean startPacketFiltering() {
        sFiltering = sStarted;
        return sFiltering;
    }

    @Implementation
    protected static synchronized boolean stopPacketFiltering() {
        boolean was = sFiltering;
        sFiltering = false;
        return was;
    }

    @Implementation
    protected static synchronized String getMacAddressCommand() {
        return sLoaded ? MAC : null;
    }

    @Implementation
    protected static synchronized int getPowerModeCommand() {
        return sLoaded ? sPowerMode : -1;
    }

    @Implementation
    protected static synchronized boolean setPowerModeCommand(int mode) {
        if (!sLoaded) {
            return false;
        }
        sPowerMode = mode;
        return true;
    }

    @Implementation
    protected static synchronized boolean doDhcpRequest(DhcpInfo info) {
        if (!sUp) {
            sDhcpError = getErrorString(1);
            return false;
        }
        info.ipAddress = LEASE_IP;
        info.gateway = GATEWAY;
        info.netmask = NETMASK;
        info.dns1 = GATEWAY;
        info.dns2 = 0;
        info.serverAddress = GATEWAY;
        info.leaseDuration = LEASE_SECONDS;
        sLeased = true;
        sDhcpError = "";
        return true;
    }

    @Implementation
    protected static synchronized String getDhcpError() {
        return sDhcpError;
    }

    @Implementation
    protected static String getErrorString(int errorCode) {
        switch (errorCode) {
            case 0: return "ok";
            case 1: return "link is down";
            case 2: return "driver not loaded";
            default: return "error " + errorCode;
        }
    }

    @Implementation
    protected static synchronized boolean setSuspendOptimizationsCommand(boolean enabled) {
        if (!sLoaded) {
            return false;
        }
        sSuspendOptimizations = enabled;
        return true;
    }

    @Implementation
    protected static String waitForEvent() {
        try {
            return sEvents.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    @Implementation
    protected static synchronized boolean disconnectCommand() {
        return downEthernetCommand();
    }

    @Implementation
    protected static synchronized boolean reconnectCommand() {
        return upEthernetCommand();
    }

    @Implementation
    protected static synchronized boolean reassociateCommand() {
        return downEthernetCommand() && upEthernetCommand();
    }

    @Implementation
    protected static synchronized boolean pingCommand() {
        return sStarted;
    }

    @Implementation
    protected static synchronized boolean upEthernetCommand() {
        if (!sStarted) {
            return false;
        }
        if (!sUp) {
            sUp = true;
            sEvents.add("CONNECTED");
        }
        return true;
    }

    @Implementation
    protected static synchronized boolean downEthernetCommand() {
        if (!sUp) {
            return false;
        }
        sUp = false;
        sLeased = false;
        sEvents.add("DISCONNECTED");
        return true;
    }

    @Implementation
    protected static synchronized String statusCommand() {
        return "driver=" + (sStarted ? "started" : sLoaded ? "loaded" : "unloaded")
                + " link=" + (sUp ? "up" : "down") + " ip=" + (sLeased ? "127.0.0.2" : "none");
    }

    @Implementation
    protected static synchronized boolean IpAvailableCommand() {
        return sLeased;
    }
}

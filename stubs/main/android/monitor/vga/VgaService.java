/*
 * Stand-in for the device's VGA-out system service (a device: not rebuilt). It keeps the state that
 * the real service keeps: the "vga_enabled" setting and whether a monitor is plugged in.
 */
package android.monitor.vga;

import android.os.Binder;
import android.os.IBinder;

public class VgaService extends Binder implements IVgaManager {
    private boolean mEnabled;
    private boolean mPlugged;

    /**
     * @param plugged whether a monitor is on the VGA port
     */
    public VgaService(boolean plugged) {
        mPlugged = plugged;
    }

    public IBinder asBinder() {
        return this;
    }

    public synchronized boolean isVgaEnabled() {
        return mEnabled;
    }

    /** The screen goes out only when the setting is on and a monitor is plugged in. */
    public synchronized boolean isVgaAvailable() {
        return mEnabled && mPlugged;
    }

    public synchronized boolean setVgaEnabled(boolean enable) {
        mEnabled = enable;
        return true;
    }
}

package android.monitor.vga;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the device's VGA-out service, which VgaManager calls.
 */
public interface IVgaManager extends IInterface {

    /** VGA out is switched on in the settings. */
    boolean isVgaEnabled() throws RemoteException;

    /** A monitor is plugged in and can show the screen. */
    boolean isVgaAvailable() throws RemoteException;

    /** Switches VGA out on or off; false when the service refuses. */
    boolean setVgaEnabled(boolean enable) throws RemoteException;
}

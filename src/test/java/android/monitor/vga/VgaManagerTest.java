/*
 * Checks that VgaManager passes enable, disable and state queries through to its IVgaManager
 * service, and that every RemoteException from that service comes back as a false answer. The
 * first test drives a real VgaService through one on and off cycle; the second hands in a stub
 * whose three calls all throw.
 */
package android.monitor.vga;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VgaManagerTest {

    @Test
    public void enablesAndDisablesVgaOutAndReadsTheStateBack() {
        // The second constructor argument is null. The checks that follow show availability
        // tracking the enabled flag here: true after enabling, false after disabling.
        VgaManager vga = new VgaManager(new VgaService(true), null);
        assertFalse(vga.isVgaEnabled());
        assertTrue(vga.setVgaEnabled(true));
        assertTrue(vga.isVgaEnabled());
        assertTrue(vga.isVgaAvailable());
        assertTrue(vga.setVgaEnabled(false));
        assertFalse(vga.isVgaEnabled());
        assertFalse(vga.isVgaAvailable());
    }

    @Test
    public void answersFalseWhenTheServiceFails() {
        // Each interface call throws, so the manager's false results can only come from its
        // handling of RemoteException, not from a service answer.
        IVgaManager broken = new IVgaManager() {
            public boolean isVgaEnabled() throws RemoteException {
                throw new RemoteException("service died");
            }

            public boolean isVgaAvailable() throws RemoteException {
                throw new RemoteException("service died");
            }

            public boolean setVgaEnabled(boolean enable) throws RemoteException {
                throw new RemoteException("service died");
            }

            public IBinder asBinder() {
                return null;
            }
        };
        VgaManager vga = new VgaManager(broken, null);
        assertFalse(vga.isVgaEnabled());
        assertFalse(vga.isVgaAvailable());
        assertFalse(vga.setVgaEnabled(true));
    }
}

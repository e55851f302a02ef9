package android.monitor.vga;

import android.os.Handler;
import android.os.RemoteException;

public class VgaManager {
    
    /**
     * Broadcast action; the new state travels in the EXTRA_VGA_STATE int extra.
     */
    public static final String  ACTION_VGASTATE_CHANGE = "com.elnovex.action.VGASTATE_CHANGE";
    
    public static final String  EXTRA_VGA_STATE = "vgastat";

    // Values carried in EXTRA_VGA_STATE.
    public static final int VGA_STATE_ENABLED = 1;
    public static final int VGA_STATE_DISABLED = 2;
    
    /**
     * Plug states are reported through the same extra as the enable states, so one broadcast
     * covers both kinds of change.
     */
    public static final int VGA_STATE_PLUGIN = 3;
    public static final int VGA_STATE_REMOVED = 4;
	
    // name of value in database to for VgaManager use.
    public static final String VALUENAME_VGA_ENABLED = "vga_enabled";

    
    private IVgaManager mService;
    /**
     * Stored but not used by any method in this class.
     */
    private Handler mHandler;
    
    public VgaManager(IVgaManager service, Handler handler) {
    	mService = service;
    	mHandler = handler;
    }
    
    /**
     * vga is enabled in settings;
     * returns false if the service call fails.
     */
    public boolean isVgaEnabled() {
    	try {
    		return mService.isVgaEnabled();
    	} catch (RemoteException e) {
    		return false;
    	}
    }
    
    /**
     * whether vga monitor can respond/display;
     * returns false if the service call fails.
     */
    public boolean isVgaAvailable() {
    	try {
    		return mService.isVgaAvailable();
    	} catch (RemoteException e) {
    		return false;
    	}
    }
    
    /**
     * Returns the service's result, or false when the remote call fails, so false does not tell a
     * refused change from a lost connection.
     */
    public boolean setVgaEnabled(boolean enable) {
    	try {
    		return mService.setVgaEnabled(enable);
    	} catch (RemoteException e) {
    		return false;
    	}
    }
}

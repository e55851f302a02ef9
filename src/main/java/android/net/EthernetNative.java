/*
 * Declares static native methods for driver loading and start, packet filtering, power mode, DHCP,
 * link commands and status queries. The class holds no fields, so any state or call order these
 * methods need is kept on the native side.
 */
package android.net;

public class EthernetNative
{
 
    /**
     * Each method here is declared native, so its body must come from a native library loaded
     * before the first call, or that call throws UnsatisfiedLinkError.
     */
    native static public boolean loadDriver();

    native static public boolean unloadDriver();
    native static public boolean startDriverCommand();
    native static public boolean stopDriverCommand();

 
    native static public boolean startPacketFiltering();
    native static public boolean stopPacketFiltering();

    native static public String getMacAddressCommand();
    native static public int getPowerModeCommand();
    native static public boolean setPowerModeCommand(int mode);

    native static public boolean doDhcpRequest(DhcpInfo info);
    native static public String getDhcpError();
    native static public String getErrorString(int errorCode);


    native static public boolean setSuspendOptimizationsCommand(boolean enabled);
    native static public String waitForEvent();

    native static public boolean  disconnectCommand();
    native static public boolean  reconnectCommand();
    native static public boolean  reassociateCommand();
    native static public boolean  pingCommand();
    native static public boolean  upEthernetCommand();
    native static public boolean  downEthernetCommand();
    native static public String  statusCommand();
    native static public boolean  IpAvailableCommand();

}

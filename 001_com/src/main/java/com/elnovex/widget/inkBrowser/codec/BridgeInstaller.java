/*
 * One call lets an installer add its bridges to an InkContext.
 */
package com.elnovex.widget.inkBrowser.codec;

public interface BridgeInstaller {
    public void install(InkContext context);
}

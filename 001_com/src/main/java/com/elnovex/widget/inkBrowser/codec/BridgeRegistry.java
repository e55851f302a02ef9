/*
 * Installs one new instance of each of six codecs into the given context; any codec left out here
 * is not registered by this installer.
 */
package com.elnovex.widget.inkBrowser.codec;

public class BridgeRegistry implements BridgeInstaller {
    @Override
    public void install(InkContext context) {
        context.registerBridge(new CanvasBridge());
        context.registerBridge(new ShapeBridge());
        context.registerBridge(new StrokeBridge());
        context.registerBridge(new RecognizedTextCodec());
        context.registerBridge(new ImageBridge());
        context.registerBridge(new TextElementCodec());
    }
}

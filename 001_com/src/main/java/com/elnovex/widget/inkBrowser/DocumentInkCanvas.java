/*
 * Adds loading and reading of the image and text that the document builder keeps next to the
 * strokes. Each method casts the builder to HandDocumentBuilder, so any other builder type makes
 * these calls throw ClassCastException.
 */
package com.elnovex.widget.inkBrowser;

import com.elnovex.widget.inkBrowser.hand.HandDocumentBuilder;

/**
 * Ink canvas whose document builder also holds an image buffer and text.
 */
public class DocumentInkCanvas extends InkCanvasBase {
    
    public void loadDocument(byte[] strokes, byte[] imageBuffer, String text) {
        HandDocumentBuilder dcBuilder = (HandDocumentBuilder) this.getInk().getDocumentBuilder();
        // A null or empty image or text is skipped, leaving whatever the builder already holds;
        // both are set before the strokes are parsed.
        if (imageBuffer != null && imageBuffer.length > 0) {
            dcBuilder.setImage(imageBuffer);
        }
        
        if (text != null && text.length() > 0) {
            dcBuilder.setText(text);
        }
        
        this.loadInk(strokes);
    }
    
    public byte[] getImageBuffer() {
        HandDocumentBuilder dcBuilder = (HandDocumentBuilder) this.getInk().getDocumentBuilder();
        return dcBuilder.getLatencyBuffer();
    }
    
    public String getText() {
        HandDocumentBuilder dcBuilder = (HandDocumentBuilder) this.getInk().getDocumentBuilder();
        return dcBuilder.getText();
    }
}

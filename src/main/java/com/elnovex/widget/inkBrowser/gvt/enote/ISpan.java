/*
 * Declares the contract for spans that carry a type id and string data and can be compared and
 * copied, with marker sub-interfaces telling text spans from stroke spans.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

public interface ISpan {
    int getTypeId();

    String[] getData();

    boolean equals(ISpan other);

    ISpan cloneSpan();

    public interface ITextSpan extends ISpan {

    }

    public interface IStrokeSpan extends ISpan {

    }
}

/*
 * Static factory for the package's concrete types: both Ink creators return a new InkImpl, and the
 * recognizer creator returns a new HanwangRecognizer.
 */
package com.elnovex.pennable.content.ink;

import com.elnovex.pennable.content.ink.impl.HanwangRecognizer;
import com.elnovex.pennable.content.ink.impl.InkImpl;

public class InkFactory {

    public static Ink createInk() {
        return new InkImpl();
    }

    public static Recognizer createRecognizer() {
        return new HanwangRecognizer();
    }

    public static InkEx createInkEx() {
        return new InkImpl();
    }

}

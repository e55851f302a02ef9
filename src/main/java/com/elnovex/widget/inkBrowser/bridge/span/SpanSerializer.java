/*
 * Base codec for one span type: subclasses supply its name, its class and matching payload writes
 * and reads. The untyped writeObject and readObject let SpanParser call them without generics.
 */
package com.elnovex.widget.inkBrowser.bridge.span;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class SpanSerializer<T> {

	public abstract int getSpanName();
	public abstract Class getSpanClass();
	protected abstract void writeSpan(T spanObj, DataOutput out) throws IOException;
	protected abstract T readSpan(DataInput in) throws IOException;
	
	
	public void writeObject(Object spanObj, DataOutput out) throws IOException {
		writeSpan((T) spanObj, out);
	}
	public Object readObject(DataInput input) throws IOException {
		return readSpan(input);
	}
}

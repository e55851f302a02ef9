/*
 * Encodes a ForegroundColorSpan as its single 4-byte color int under FOREGROUND_COLOR_SPAN, so a
 * whole SpanParser record is four ints, 16 bytes. readSpan consumes exactly those 4 bytes, which
 * keeps the following records aligned.
 */
package com.elnovex.widget.inkBrowser.bridge.span;

import android.text.style.ForegroundColorSpan;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ForegroundColorSpanSerializer extends SpanSerializer<ForegroundColorSpan> {
	@Override
	public int getSpanName() {
		return SpanName.FOREGROUND_COLOR_SPAN;
	}

	@Override
	public Class getSpanClass() {
		return ForegroundColorSpan.class;
	}
	
	@Override
	protected void writeSpan(ForegroundColorSpan span, DataOutput out) throws IOException {
		out.writeInt(span.getForegroundColor());
	}

	@Override
	protected ForegroundColorSpan readSpan(DataInput in) throws IOException {
		int color = in.readInt();
		return new ForegroundColorSpan(color);
	}
}

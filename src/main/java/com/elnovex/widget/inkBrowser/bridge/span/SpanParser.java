/*
 * Turns text spans into a byte stream and back, using serializers registered under both an integer
 * name and an exact span class. Each record holds the name, start and end as ints, followed by the
 * serializer's own payload, and records are simply concatenated. One Serializer and one
 * Deserializer are created per parser and handed out shared. Their buffered state therefore
 * belongs to whoever uses them between clear or serialize calls, and between load calls.
 */
package com.elnovex.widget.inkBrowser.bridge.span;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class SpanParser {

	private Hashtable<Integer,SpanSerializer> serializersByName = new Hashtable<Integer,SpanSerializer>();
	private Hashtable<Class,SpanSerializer> serializersByClass = new Hashtable<Class,SpanSerializer>();
	
	private Deserializer deserializer = new Deserializer();
	private Serializer serializer = new Serializer();
	
	public SpanParser(){
		registerDefaultSerializers();
	}
	
	/**
	 * Only ForegroundColorSpan is registered, so addSpan rejects any other span class and
	 * isSupportedSpan reports it unsupported.
	 */
	private void registerDefaultSerializers(){
		registerSerializer(new ForegroundColorSpanSerializer());
	}
	
	/**
	 * 为了写入方便，提供一个序列化类；
	 * 一般直接保存span数据，而不考虑使用者是否使用，
	 * 在从byte[]转换成span数据时，由使用者自行处理。
	 */
	public class Serializer {
		private DataOutputStream output;
		private ByteArrayOutputStream buffer;
		
		public Serializer() {
			this.buffer = new ByteArrayOutputStream(100);
			this.output = new DataOutputStream(buffer);
		}
		public void clear() {
			buffer.reset();
		}
		/**
		 * Throws for an unregistered class before writing anything. Otherwise the record is
		 * appended to the buffer; for example, a color span over 2 to 5 adds the name, 2, 5 and
		 * the color, 16 bytes in all.
		 */
		public void addSpan(Object span, int start, int end) {
			SpanSerializer serialize = getSerializerForSpan(span);
			if (serialize == null) {
				throw new RuntimeException("unsupport save span class :" + span.getClass().getName());
			}
			try {
				output.writeInt(serialize.getSpanName());
				output.writeInt(start);
				output.writeInt(end);
				serialize.writeObject(span, output);
			} catch (IOException e) {
				throw new RuntimeException("add span error");
			}
		}
		/**
		 * Returns everything added since the last clear or serialize, and resets the buffer for
		 * the next batch.
		 */
		public byte[] serialize() {
			byte[] data = buffer.toByteArray();
			buffer.reset();
			return data;
		}
	}
	
	/**
	 * 为了载入方便，提供一个 反序列化类。
	 *
	 */
	public class Deserializer {
		private DataInputStream input;
		private ByteArrayInputStream byteInput;
		private int start;
		private int end;
		private Object span;
		
		public void clear() {
			start = 0; end = -1;
			span = null;
			input = null;
		}
		/**
		 * Must be called before hasNext or next, which use the streams it creates.
		 */
		public void load(byte[] data) {
			clear();
			byteInput = new ByteArrayInputStream(data);
			input = new DataInputStream(byteInput);
		}
		
		public boolean hasNext() {
			return byteInput.available() > 0;
		}
		
		/**
		 * Reads one whole record and keeps its start, end and span for the getters. An unknown
		 * name throws, while truncated data ends in an IOException and yields null.
		 */
		public Object next() {
			try {				
				int SpanName = input.readInt();
				SpanSerializer serialize = getSerializerByName(SpanName);
				if (serialize == null) {
					throw new RuntimeException("unsupport span name = " + SpanName);
				}
				start = input.readInt();
				end = input.readInt();
				span = serialize.readObject(input);
			} catch (IOException e) {
				span = null;
			}
			return span;
		}
		public Object getSpan() {
			return span;
		}
		public int getStart() {
			return start;
		}
		public int getEnd() {
			return end;
		}
	}
	public boolean isSupportedSpan(Object span) {
		return getSerializerForSpan(span) != null;
	}
	
	public Serializer getSerializer() {
		return serializer;
	}
	public Deserializer getDeserializer() {
		return deserializer;
	}
	
	
	/**
	 * A later serializer with the same name or class replaces the earlier one.
	 */
	private void registerSerializer(SpanSerializer serialize) {
		serializersByName.put(serialize.getSpanName(), serialize);
		serializersByClass.put(serialize.getSpanClass(), serialize);
	}
	SpanSerializer getSerializerByName(int spanName) {
		return serializersByName.get(spanName);
	}
	/**
	 * Lookup uses the exact runtime class, so a subclass of a registered span class is not
	 * matched.
	 */
	SpanSerializer getSerializerForSpan(Object span) {
		return serializersByClass.get(span.getClass());
	}
	
}

/*
 * Growable byte buffer for building binary data: the write overloads append values at the end in
 * big-endian order, enlarging the backing array as needed, and saveToFile, compress and decompress
 * use only the first length bytes. compress and decompress run that content through java.util.zip
 * Deflater or Inflater in 4 KB blocks and return a new buffer, leaving this one unchanged.
 * FingerFile uses it to build its data file.
 */
package com.elnovex.secureman;

import java.io.File;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class OutputBuffer {
  public static final int DEFAULT_BUFFER_SIZE = 256;
  public static final int FLATER_BLOCK_SIZE = 1024 * 4;

  private byte[] buffer;
  /**
   * Count of bytes written so far; the backing array past this index is spare capacity.
   */
  private int length;

  public OutputBuffer() {
    buffer = new byte[DEFAULT_BUFFER_SIZE];
  }

  public OutputBuffer(int initCapacity) {
    buffer = new byte[initCapacity];
  }

  public OutputBuffer compress() {
    Deflater compresser = new Deflater();
    compresser.setInput(buffer, 0, length);
    compresser.finish();

    byte[] buffer = new byte[FLATER_BLOCK_SIZE];
    OutputBuffer output = new OutputBuffer(FLATER_BLOCK_SIZE);

    int dataLength;
    // deflate is called repeatedly while it fills a whole 4096-byte block; the loop stops after
    // the first call that returns fewer bytes.
    do { // Compress the data
      dataLength = compresser.deflate(buffer);
      output.write(buffer, 0, dataLength);
    } while (dataLength >= buffer.length);

    return output;
  }

  public OutputBuffer decompress() {
    Inflater decompresser = new Inflater();
    decompresser.setInput(buffer, 0, length);

    byte[] buffer = new byte[FLATER_BLOCK_SIZE];
    OutputBuffer output = new OutputBuffer(FLATER_BLOCK_SIZE);

    try {
      int dataLength;
      do {
        dataLength = decompresser.inflate(buffer);
        output.write(buffer, 0, dataLength);
      } while (dataLength >= buffer.length);
    } catch (Exception e) {
      e.printStackTrace();
      return new OutputBuffer();
    }
    decompresser.end();

    return output;
  }

  public boolean saveToFile(File file) {
    return FileUtils.write(file, buffer, length());
  }

  public void write(byte[] bytes, int offset, int count) {
    // Growth starts when the new data would reach the end of the array, not only when it would
    // pass it.
    if (length + count >= buffer.length) {
      ensureCapacity(length + count);
    }
    System.arraycopy(bytes, offset, buffer, length, count);
    length += count;
  }

  public void write(byte[] bytes) {
    write(bytes, 0, bytes.length);
  }

  public void write(byte aByte) {
    write(new byte[] { aByte });
  }

  public void write(short aShort) {
    byte[] bytes = new byte[2];
    // Big-endian order: the short 0x1234 is stored as 0x12 then 0x34.
    bytes[0] = (byte) ((aShort & 0xFF00) >> 8);
    bytes[1] = (byte) (aShort & 0xFF);
    write(bytes);
  }

  public void write(int anInt) {
    byte[] bytes = new byte[4];
    bytes[0] = (byte) ((anInt & 0xFF000000) >> 24);
    bytes[1] = (byte) ((anInt & 0xFF0000) >> 16);
    bytes[2] = (byte) ((anInt & 0xFF00) >> 8);
    bytes[3] = (byte) (anInt & 0xFF);
    write(bytes);
  }

  public void write(long aLong) {
    byte[] bytes = new byte[8];
    // The cast keeps only the low 8 bits, so the signed shift still yields the right byte for
    // negative values.
    bytes[0] = (byte) ((aLong & 0xFF00000000000000l) >> 56);
    bytes[1] = (byte) ((aLong & 0x00FF000000000000l) >> 48);
    bytes[2] = (byte) ((aLong & 0x0000FF0000000000l) >> 40);
    bytes[3] = (byte) ((aLong & 0x000000FF00000000l) >> 32);
    bytes[4] = (byte) ((aLong & 0x00000000FF000000l) >> 24);
    bytes[5] = (byte) ((aLong & 0x0000000000FF0000l) >> 16);
    bytes[6] = (byte) ((aLong & 0x000000000000FF00l) >> 8);
    bytes[7] = (byte) (aLong & 0x00000000000000FFl);
    write(bytes);
  }

  public void write(float aFloat) {
    write(Float.floatToIntBits(aFloat));
  }

  public void writeStringVL(String aString) {
    // The 4-byte length prefix counts bytes in the platform default charset, not characters.
    byte[] bytes = aString.getBytes();
    write(bytes.length);
    write(bytes);
  }
  
  /**
   * Writes exactly totalLength bytes, the string then zeros: "ab" with totalLength 5 gives 61 62
   * 00 00 00.
   */
  public void writeAndFill(String aString, int totalLength) {
	  byte[] src = aString.getBytes();
	  if(totalLength < src.length){
		  throw new RuntimeException("String is tool long for write.");
	  }
	  byte[] bytes = new byte[totalLength];
	  System.arraycopy(src, 0, bytes, 0, src.length);
	  for(int i = src.length; i < totalLength; i++){
		  bytes[i] = 0;
	  }
	  write(bytes);
  }

  public void write(OutputBuffer outputBuffer) {
    write(outputBuffer.getBuffer(), 0, outputBuffer.length());
  }

  /**
   * Grows by 1.5 until the target fits: from 256 to fit 500 it goes 384, then 576; only the used
   * bytes are copied.
   */
  private void ensureCapacity(int atLeast) {
    int newLength = (int) (buffer.length * 1.5);
    while (newLength < atLeast)
      newLength = (int) (newLength * 1.5);
    byte[] newBuffer = new byte[newLength];
    System.arraycopy(buffer, 0, newBuffer, 0, length);
    buffer = newBuffer;
  }

  public int length() {
    return length;
  }

  /**
   * Returns the backing array itself, usually longer than length(); only its first length() bytes
   * are data.
   */
  public byte[] getBuffer() {
    return buffer;
  }
}

package com.elnovex.secureman;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a file's bytes as numbers written big-endian by OutputBuffer, most significant byte first.
 * A file that can't be read reads as empty; reading past the end gives zeros.
 */
public class InputBuffer {
  private byte[] buffer;
  private int position;

  public InputBuffer(File file) {
    buffer = new byte[0];
    try {
      FileInputStream in = new FileInputStream(file);
      try {
        byte[] bytes = new byte[(int) file.length()];
        int read = 0;
        // read may return fewer bytes than asked, so this loops; if the file shrinks meanwhile,
        // the unread tail stays zero.
        for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0;) {
          read += n;
        }
        buffer = bytes;
      } finally {
        in.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public byte[] readBytes(int count) {
    byte[] bytes = new byte[count];
    // Past the end the copy length clamps to 0 and the rest of bytes stays zero, while position
    // still advances by count.
    System.arraycopy(buffer, Math.min(position, buffer.length), bytes, 0, Math.max(0, Math.min(count, buffer.length - position)));
    position += count;
    return bytes;
  }

  public short readShort() {
    byte[] bytes = readBytes(2);
    return (short) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
  }

  public long readLong() {
    byte[] bytes = readBytes(8);
    long value = 0;
    for (byte b : bytes) {
      value = (value << 8) | (b & 0xFF);
    }
    return value;
  }
}

/*
 * Keeps enrolled fingerprint templates in memory as two parallel lists, ids and 2048-byte
 * templates, and persists them to one file. The constructor calls reload, which checks the file
 * size against the stored count before replacing the lists. save writes the same layout back
 * through OutputBuffer: a 2-byte count, then an 8-byte id and its template for each entry.
 */
package com.elnovex.secureman;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FingerFile {

  public static final int ID_SIZE = 8;
  public static final int FINGER_SIZE = 2048;

  /**
   * Index i of ids matches index i of fingers; each add and remove touches both lists so they stay
   * aligned.
   */
  private List<Long> ids;
  private List<byte[]> fingers;

  private File file;
  private boolean valid;

  public FingerFile(File file) {
    this.file = file;
    ids = new ArrayList<Long>();
    fingers = new ArrayList<byte[]>();
    reload();
  }

  public boolean isValid() {
    return valid;
  }

  public int getFingerCount() {
    return ids.size();
  }

  public void addFinger(long id, byte[] finger) {
    if (finger.length != FINGER_SIZE) {
      throw new RuntimeException("Finger's length error.");
    }
    ids.add(id);
    fingers.add(finger);
    valid = true;
  }

  public long getId(int index) {
    return ids.get(index);
  }

  /**
   * Linear search for the first matching id, or -1; with duplicate ids removeFinger drops only the
   * first.
   */
  public int findFinger(long id) {
    for (int i = 0; i < ids.size(); i++) {
      if (ids.get(i) == id) {
        return i;
      }
    }
    return -1;
  }

  public void removeFinger(long id) {
    int index = findFinger(id);
    if (index < 0) {
      return;
    }
    ids.remove(index);
    fingers.remove(index);
  }

  /**
   * Template i lands at offset i × 2048, so 3 entries fill and return 6144 bytes.
   */
  public int retrieveFingers(byte[] buffer) {
    int fingerCount = fingers.size();
    int dataLength = fingerCount * FINGER_SIZE;
    if (buffer.length < dataLength) {
      throw new RuntimeException("Buffer's size if not enough for all fingers!");
    }
    for (int i = 0; i < fingerCount; i++) {
      System.arraycopy(fingers.get(i), 0, buffer, i * FINGER_SIZE, FINGER_SIZE);
    }
    return dataLength;
  }

  public boolean reload() {
    valid = file.exists() && file.isFile();
    if (!valid) {
      System.out.println("Finger data file missing!");
      return false;
    }
    InputBuffer buffer = new InputBuffer(file);
    int fingerCount = buffer.readShort();
    // A count of 3 requires exactly 2 + 3 × (8 + 2048) = 6170 bytes; any other length leaves the
    // lists untouched and valid false.
    valid = (file.length() == (2 /* finger count */
        + fingerCount * (ID_SIZE + FINGER_SIZE)));
    if (!valid) {
      System.out.println("Finger data file error: " + file.length());
      return false;
    }
    ids.clear();
    fingers.clear();
    for (int i = 0; i < fingerCount; i++) {
      ids.add(buffer.readLong());
      fingers.add(buffer.readBytes(FINGER_SIZE));
    }
    return true;
  }

  public boolean save() {
    OutputBuffer buffer = new OutputBuffer();
    short fingerCount = (short) ids.size();
    buffer.write(fingerCount);
    for (int i = 0; i < fingerCount; i++) {
      buffer.write(ids.get(i));
      buffer.write(fingers.get(i));
    }
    return buffer.saveToFile(file);
  }

  public void clear() {
    try {
      file.delete();
    } catch (Exception ex) {
      System.out.println(ex.getMessage());
    }
    ids.clear();
    fingers.clear();
  }
}

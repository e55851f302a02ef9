package com.elnovex.secureman;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for the finger store.
 */
public class FileUtils {

  /**
   * Writes the first length bytes of data to the file, replacing what it held.
   *
   * @return false when the file can't be written
   */
  public static boolean write(File file, byte[] data, int length) {
    try {
      FileOutputStream out = new FileOutputStream(file);
      try {
        out.write(data, 0, length);
      } finally {
        // Closing in finally releases the descriptor even when write throws; an IOException from
        // close also yields false.
        out.close();
      }
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }
}

/*
 * Holds one shared limit, MAX_ANTIALIAS_BITMAP, as a compile-time int constant.
 */
package com.elnovex.util;

public class Config {
	public static final int MAX_ANTIALIAS_BITMAP = 2048;
}

/*
 * Fills an Ink from Eoxml data, given either an open reader or a file path, by parsing it into the
 * backing InkObject and then invalidating that object.
 */
package com.elnovex.pennable.content.ink.impl;

import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

public class InkUtil {

	public static void loadInk(Ink ink, EoxmlReader reader)
			throws IOException, SAXException, DataFormatException {
		// The ink must be an InkObject, or the cast throws ClassCastException.
		InkObject object = (InkObject)ink;
		object.parse(reader, true);
		object.invalidate(null);
	}
	
	/**
	 * The reader opened here is closed in the finally block whether loading succeeds or throws.
	 * With the reader overload, the caller keeps ownership of its reader.
	 */
	public static void loadInk(Ink ink, String path) throws IOException,
			SAXException, DataFormatException {
		EoxmlReader reader = null;
		try {
			reader = EoxmlFactory.getReader(path);
			loadInk(ink, reader);
		} catch (IOException e) {
			throw e;
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}
}

/*
 * Contract for documents: it creates an empty Document, parses one from bytes or an element from
 * an EoxmlReader, and writes one to bytes or into an EoxmlWriter. Parsing can fail with SAX, I/O
 * or data-format errors.
 */
package com.elnovex.widget.inkBrowser.dom;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

public interface DocumentBuilder {
    public Document newDocument();

    public Document parse(byte[] data) throws SAXException, IOException,
            DataFormatException;

    public void write(EoxmlWriter writer, Document document) throws IOException;

    public byte[] write(Document document) throws IOException;

    public Element parse(EoxmlReader eoxmlReader) throws SAXException,
            IOException, DataFormatException;
}

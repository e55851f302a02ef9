package com.elnovex.widget.inkBrowser.hand;

import android.util.Log;

import com.elnovex.dom.ByteArrayValue;
import com.elnovex.dom.CharArrayValue;
import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.FloatArrayValue;
import com.elnovex.dom.FloatValue;
import com.elnovex.dom.IntArrayValue;
import com.elnovex.dom.IntValue;
import com.elnovex.dom.StrokesArrayValue;
import com.elnovex.dom.StrokesValue;
import com.elnovex.dom.Value;
import com.elnovex.epen.Strokes;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;
import com.elnovex.widget.inkBrowser.dom.DocumentBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

/**
 * Reads and writes documents in the hand format: after a header, the image store and the texts,
 * the tree as a stream of events, each a code and its data. A start tag (3) gives an element's
 * name, an attribute (5) its name, value type and value, an end tag (4) the name again, and end of
 * document (2) closes the stream. In an Eoxml container the tree goes to the entry ink/document and
 * image i to the entry ink/image/i.
 */
public class HandDocumentBuilder<T> implements DocumentBuilder {
    public static final String TAG = "HandDocumentBuilder";
    public static final String DOCUMENT_ENTRY = "ink/document";
    public static final String IMAGE_ENTRY = "ink/image/";

    private static final int MAGIC = 0x48414e44; // "HAND"
    private static final int VERSION = 1;
    private static final int EVENT_END_DOCUMENT = 2;
    private static final int EVENT_START_TAG = 3;
    private static final int EVENT_END_TAG = 4;
    private static final int EVENT_ATTRIBUTE = 5;
    /** The classes that writeObject writes for strokes: Strokes, its arrays and its fields' arrays. */
    private static final List<String> STROKES_CLASSES = Arrays.asList(Strokes.class.getName(),
            Strokes[].class.getName(), float[].class.getName(), long[].class.getName(),
            int[].class.getName());

    @Override
    public Document newDocument() {
        return new Document();
    }

    @Override
    public Document parse(byte[] data) throws SAXException, IOException, DataFormatException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        if (data.length < 8 || in.readInt() != MAGIC || in.readInt() != VERSION) {
            throw new SAXException("Not a hand document");
        }
        Document document = newDocument();
        int imageCount = in.readInt();
        for (int i = 0; i < imageCount; i++) {
            document.addImage(readBytes(in));
        }
        int textCount = in.readInt();
        for (int i = 0; i < textCount; i++) {
            document.addText(readChars(in));
        }

        Element parent = null;
        int event = in.readByte();
        while (event != EVENT_END_DOCUMENT) {
            if (event == EVENT_START_TAG) {
                Element item = document.createElement(in.readInt());
                // The first start tag becomes the root; each later one nests under the current
                // parent and becomes the new parent.
                if (parent == null) {
                    document.add(item);
                } else {
                    parent.add(item);
                }
                parent = item;
            } else if (event == EVENT_ATTRIBUTE) {
                if (parent == null) {
                    throw new SAXException("Attribute outside an element");
                }
                int name = in.readInt();
                parent.setAttribute(name, readValue(in));
            } else if (event == EVENT_END_TAG) {
                int endTag = in.readInt();
                // The end tag must close the open element, and a mismatch stops the parse.
                if (parent == null || endTag != parent.getName()) {
                    throw new SAXException("Unmatched tag " + endTag + "("
                            + (parent == null ? "none" : parent.getName()) + " expected)");
                }
                parent = parent.getParent() instanceof Document ? null : parent.getParent();
            } else {
                throw new SAXException("Unknown event " + event);
            }
            event = in.readByte();
        }
        if (parent != null) {
            throw new SAXException("Unclosed tag " + parent.getName());
        }
        Log.d(TAG, "parsed " + data.length + " bytes");
        return document;
    }

    @Override
    public Element parse(EoxmlReader eoxmlReader) throws SAXException, IOException,
            DataFormatException {
        byte[] tree = eoxmlReader.read(DOCUMENT_ENTRY);
        if (tree == null) {
            throw new SAXException("No " + DOCUMENT_ENTRY + " in the container");
        }
        Document document = parse(tree);
        for (byte[] image; (image = eoxmlReader.read(IMAGE_ENTRY + document.getImageCount())) != null;) {
            document.addImage(image);
        }
        return document;
    }

    @Override
    public byte[] write(Document document) throws IOException {
        return write(document, true);
    }

    @Override
    public void write(EoxmlWriter writer, Document document) throws IOException {
        writer.write(DOCUMENT_ENTRY, write(document, false));
        for (int i = 0; i < document.getImageCount(); i++) {
            writer.write(IMAGE_ENTRY + i, document.getImage(i));
        }
    }

    private byte[] write(Document document, boolean withImages) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(MAGIC);
        out.writeInt(VERSION);
        int imageCount = withImages ? document.getImageCount() : 0;
        out.writeInt(imageCount);
        for (int i = 0; i < imageCount; i++) {
            writeBytes(out, document.getImage(i));
        }
        out.writeInt(document.getTexts().size());
        for (char[] text : document.getTexts()) {
            out.writeInt(text.length);
            for (char c : text) {
                out.writeChar(c);
            }
        }
        // Only the first item is written, so the document is expected to hold a single root.
        if (document.size() > 0) {
            writeElement(out, document.get(0));
        }
        out.writeByte(EVENT_END_DOCUMENT);
        out.flush();
        return bytes.toByteArray();
    }

    /**
     * Writes the start tag, then the attributes, then the children, and finally the end tag.
     */
    private void writeElement(DataOutputStream out, Element element) throws IOException {
        out.writeByte(EVENT_START_TAG);
        out.writeInt(element.getName());
        for (Map.Entry<Integer, Value> entry : new TreeMap<Integer, Value>(element.getAttributes()).entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            out.writeByte(EVENT_ATTRIBUTE);
            out.writeInt(entry.getKey());
            writeValue(out, entry.getValue());
        }
        for (int i = 0; i < element.size(); i++) {
            writeElement(out, element.get(i));
        }
        out.writeByte(EVENT_END_TAG);
        out.writeInt(element.getName());
    }

    private static void writeValue(DataOutputStream out, Value value) throws IOException {
        int type = value.getType();
        out.writeByte(type);
        switch (type) {
        case Value.TYPE_INT:
            out.writeInt(value.getInt());
            break;
        case Value.TYPE_FLOAT:
            out.writeFloat(value.getFloat());
            break;
        case Value.TYPE_BYTE_ARRAY:
            writeBytes(out, value.getByteArray());
            break;
        case Value.TYPE_CHAR_ARRAY:
            char[] chars = value.getCharArray();
            out.writeInt(chars.length);
            for (char c : chars) {
                out.writeChar(c);
            }
            break;
        case Value.TYPE_INT_ARRAY:
            int[] ints = value.getIntArray();
            out.writeInt(ints.length);
            for (int i : ints) {
                out.writeInt(i);
            }
            break;
        case Value.TYPE_FLOAT_ARRAY:
            float[] floats = value.getFloatArray();
            out.writeInt(floats.length);
            for (float f : floats) {
                out.writeFloat(f);
            }
            break;
        case Value.TYPE_STROKES:
            writeObject(out, value.getObject());
            break;
        case Value.TYPE_STROKES_ARRAY:
            writeObject(out, value.getStrokesArray());
            break;
        default:
            throw new IOException("Unknown value type " + type);
        }
    }

    private static Value readValue(DataInputStream in) throws IOException, DataFormatException {
        int type = in.readByte();
        switch (type) {
        case Value.TYPE_INT:
            return new IntValue(in.readInt());
        case Value.TYPE_FLOAT:
            return new FloatValue(in.readFloat());
        case Value.TYPE_BYTE_ARRAY:
            return new ByteArrayValue(readBytes(in));
        case Value.TYPE_CHAR_ARRAY:
            return new CharArrayValue(readChars(in));
        case Value.TYPE_INT_ARRAY:
            int[] ints = new int[readLength(in, 4)];
            for (int i = 0; i < ints.length; i++) {
                ints[i] = in.readInt();
            }
            return new IntArrayValue(ints);
        case Value.TYPE_FLOAT_ARRAY:
            float[] floats = new float[readLength(in, 4)];
            for (int i = 0; i < floats.length; i++) {
                floats[i] = in.readFloat();
            }
            return new FloatArrayValue(floats);
        case Value.TYPE_STROKES:
            return new StrokesValue((Strokes) readObject(in));
        case Value.TYPE_STROKES_ARRAY:
            return new StrokesArrayValue((Strokes[]) readObject(in));
        default:
            throw new DataFormatException("Unknown value type " + type);
        }
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] bytes = new byte[readLength(in, 1)];
        in.readFully(bytes);
        return bytes;
    }

    private static char[] readChars(DataInputStream in) throws IOException {
        char[] chars = new char[readLength(in, 2)];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = in.readChar();
        }
        return chars;
    }

    /**
     * A length that the bytes left can't hold is a damaged document.
     */
    private static int readLength(DataInputStream in, int itemSize) throws IOException {
        int length = in.readInt();
        if (length < 0 || (long) length * itemSize > in.available()) {
            throw new IOException("Bad length " + length);
        }
        return length;
    }

    private static void writeObject(DataOutputStream out, Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream objects = new ObjectOutputStream(bytes);
        objects.writeObject(object);
        objects.close();
        writeBytes(out, bytes.toByteArray());
    }

    private static Object readObject(DataInputStream in) throws IOException, DataFormatException {
        ObjectInputStream objects = new ObjectInputStream(new ByteArrayInputStream(readBytes(in))) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                if (!STROKES_CLASSES.contains(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "not strokes");
                }
                return super.resolveClass(desc);
            }
        };
        try {
            return objects.readObject();
        } catch (ClassNotFoundException e) {
            throw new DataFormatException(e.getMessage());
        }
    }
}

package com.elnovex.widget.inkBrowser.hand;

import android.util.Log;

import com.elnovex.util.Trace;
import com.elnovex.widget.inkBrowser.xmlmodel.BooleanData;
import com.elnovex.widget.inkBrowser.xmlmodel.ByteArrayData;
import com.elnovex.widget.inkBrowser.xmlmodel.CharArrayData;
import com.elnovex.widget.inkBrowser.xmlmodel.DomSerializer;
import com.elnovex.widget.inkBrowser.xmlmodel.FloatArrayData;
import com.elnovex.widget.inkBrowser.xmlmodel.FloatData;
import com.elnovex.widget.inkBrowser.xmlmodel.IntArrayData;
import com.elnovex.widget.inkBrowser.xmlmodel.IntData;
import com.elnovex.widget.inkBrowser.xmlmodel.Node;
import com.elnovex.widget.inkBrowser.xmlmodel.NodeMap;
import com.elnovex.widget.inkBrowser.xmlmodel.TypedData;
import com.elnovex.widget.inkBrowser.xmlmodel.ValueNode;

import java.util.Iterator;
import java.util.Map;

import org.xml.sax.SAXException;

public class HandDocumentBuilder extends DomSerializer {
    public static final String TAG = "HandDocumentBuilder";
    public static final String VERSION_DATE = "2011-10-28";

    static {
        // The native methods of HandParser and HandSerializer need this library loaded before any
        // instance is made.
        System.loadLibrary("handparser");
        Log.i("INK_SDK", "ink.jar last update : " + VERSION_DATE);
    }

    private NodeMap document;

    private HandParser parser;

    private HandSerializer serializer;

    /**
     * Debug output only; the names here mirror the attribute ids that parse and serializeNode
     * switch on.
     */
    public static void logAttribute(int id, TypedData value) {
        if (value == null) {
            return;
        }

        String name = null;
        switch (id) {
        case 1:
            name = "ATTRIBUTE_TRANSFORM";
            break;
        case 3:
            name = "ATTRIBUTE_SVG_RECT";
            break;
        case 4:
            name = "ATTRIBUTE_STROKE_WIDTH";
            break;
        case 5:
            name = "ATTRIBUTE_STROKE_COLOR";
            break;
        case 6:
            name = "ATTRIBUTE_PAINT_STYLE";
            break;
        case 7:
            name = "ATTRIBUTE_PATH_DATA";
            break;
        case 8:
            name = "ATTRIBUTE_STROKE_DATA";
            break;
        case 9:
            name = "ATTRIBUTE_STROKE_STYLE";
            break;
        case 10:
            name = "ATTRIBUTE_IMAGE_SOURCE";
            break;
        case 11:
            name = "ATTRIBUTE_TEXT_RECT";
            break;
        case 12:
            name = "ATTRIBUTE_FONT_NAME";
            break;
        case 13:
            name = "ATTRIBUTE_FONT_SIZE";
            break;
        case 14:
            name = "ATTRIBUTE_FONT_STYLE";
            break;
        case 15:
            name = "ATTRIBUTE_TEXT_SPACE_MULT";
            break;
        case 16:
            name = "ATTRIBUTE_TEXT_SPACE_ADD";
            break;
        case 17:
            name = "ATTRIBUTE_TEXT_LINES_OFFSET";
            break;
        case 18:
            name = "ATTRIBUTE_TEXT_LINES_LBOTTOM";
            break;
        case 19:
            name = "ATTRIBUTE_TEXT_SOURCE";
            break;
        case 20:
            name = "ATTRIBUTE_TEXT_CANDIDATE_TEXT";
            break;
        case 22:
            name = "ATTRIBUTE_READ_ONLY";
            break;
        default:
            name = "[" + id + "]";
            break;
        }

        // value types: 0 boolean, 9 byte array, 10 char array, 12 int array, 14 float array
        String text = null;
        switch (value.getType()) {
        case 9:
            // Throws NullPointerException if a byte-array value holds null.
            text = "byte len: " + value.getByteArray().length;
            break;
        case 12:
            int[] valueInt = value.getIntArray();
            if (valueInt != null) {
                text = "";
                for (int it : valueInt) {
                    text += it + ",";
                }
            }
            break;
        case 14:
            float[] valueFloat = value.getFloatArray();
            if (valueFloat != null) {
                text = "";
                for (float f : valueFloat) {
                    text += f + ",";
                }
            }
            break;
        case 0:
            text = value.getBoolean() + "";
            break;
        case 10:
            // A null char array throws NullPointerException here, unlike the int and float array
            // cases.
            text = new String(value.getCharArray());
            break;
        default:
            text = "";
            break;
        }

        Trace.debug(TAG, "      attribute name= " + name + ", value=[" + text
                + "]");
    }

    @Override
    public NodeMap createNodeMap() {
        return new HandDocument();
    }

    /**
     * Reuses one parser across calls, so a latency buffer or text set earlier through setImage or
     * setText stays in effect.
     */
    @Override
    public NodeMap parse(byte[] data) throws SAXException {
        if (parser == null) {
            parser = new HandParser();
        }

        NodeMap document = createNodeMap();
        ValueNode parent = null;
        parser.setInput(data);
        Trace.debug(TAG, "#####################################################");
        Trace.debug(TAG, "start parse: "
                + (data == null ? "null" : "len=" + data.length));
        int event = parser.getEventType();

        // event 2 ends the document, event 6 is an error
        while (event != 2 && event != 6) {
            if (event == 3) { // start tag
                int nodeName = parser.getName();
                Trace.debug(TAG, "  start tag: name=" + nodeName);

                // The first start tag becomes the root; each later one nests under the current
                // parent and becomes the new parent.
                if (parent == null) {
                    parent = document.getItem(nodeName);
                    document.appendChild(parent);
                } else {
                    ValueNode newItem = document.getItem(nodeName);
                    parent.appendChild(newItem);
                    parent = newItem;
                }
            } else if (event == 5) { // attribute
                // Each id must be read with the matching typed getter; serializeNode writes the
                // same ids with the same types, so the two switches must be changed together.
                TypedData value = null;
                int name = parser.getName();

                switch (name) {
                case 1:
                case 3:
                case 11:
                case 18:
                    value = new FloatArrayData();
                    value.setFloatArray(parser.getFloatArrayValue());
                    // An attribute before any start tag leaves parent null and throws
                    // NullPointerException.
                    parent.setValue(name, value);
                    break;

                case 4:
                case 13:
                case 15:
                case 16:
                    value = new FloatData();
                    value.setFloat(parser.getFloatValue());
                    parent.setValue(name, value);
                    break;

                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 14:
                    value = new IntData();
                    value.setInt(parser.getIntValue());
                    parent.setValue(name, value);
                    break;

                case 10:
                    value = new ByteArrayData();
                    value.setByteArray(parser.getByteArrayValue());
                    parent.setValue(name, value);
                    break;

                case 17:
                    value = new IntArrayData();
                    value.setIntArray(parser.getIntArrayValue());
                    parent.setValue(name, value);
                    break;

                case 19:
                case 20:
                    value = new CharArrayData();
                    value.setCharArray(parser.getCharArrayValue());
                    parent.setValue(name, value);
                    break;

                // Ids 2 and 12 are read as nothing and only warned about, so the value logged is
                // null and nothing is logged.
                case 2:
                case 12:
                    Trace.warn(TAG, "Unknown attribute " + name);
                    break;

                case 21:
                    value = new ByteArrayData();
                    value.setByteArray(parser.getByteArrayValue());
                    parent.setValue(name, value);
                    break;

                case 22:
                    value = new BooleanData();
                    value.setBoolean(parser.getBooleanValue());
                    parent.setValue(name, value);
                    break;

                default:
                    // An unlisted id ends the parse, whereas serializeNode only logs it.
                    throw new SAXException("Unknown attribute " + name);
                }
                logAttribute(name, value);
            } else if (event == 4) { // end tag
                int endTag = parser.getName();
                // The end tag is checked against getChildCount of the open element, and a mismatch
                // stops the parse.
                if (endTag != parent.getChildCount()) {
                    throw new SAXException("Unmatched tag " + endTag + "(" + parent
                            .getChildCount() + "expected)");
                }
                try {
                    // The storage position is taken at the end tag, after all children were read.
                    int fileOffset = parser.getStorageIndex();
                    ((HandElement) parent).setIndex(fileOffset);
                    Trace.debug(TAG, "  end tag: name=" + endTag + ", set index:" + fileOffset);

                    parent = (ValueNode) parent.getParentNode();
                } catch (ClassCastException e) {
                    parent = null;
                }
            }
            event = parser.next();
        }

        // Reached only when the loop stopped on event 6.
        if (event != 2) {
            throw new SAXException("Unknown error");
        }

        // Remembered so that serialize can tell whether it is writing the same document again.
        this.document = document;

        Trace.debug(TAG, "parse finish");
        return document;
    }

    /**
     * A null buffer is ignored, leaving any earlier buffer in place.
     */
    public void setImage(byte[] buf) {
        if (parser == null) {
            parser = new HandParser();
        }

        if (buf != null) {
            parser.setLatencyBuffer(buf);
        }
    }

    public void setText(String text) {
        if (parser == null) {
            parser = new HandParser();
        }

        if (text != null) {
            parser.setText(text);
        }
    }

    @Override
    public byte[] serialize(NodeMap document) {
        if (serializer == null) {
            serializer = new HandSerializer(parser);
        } else if (document != this.document) {
            serializer.reset();
        }

        Trace.debug(TAG, "#####################################################");
        Trace.debug(TAG, "start write Docuemnt");
        this.document = document;
        serializer.startDocument();
        // Only the first item is written, so the document is expected to hold a single root.
        serializeNode(document.getFirstItem());
        serializer.endDocument();
        byte[] ret = serializer.getBuffer();
        Trace.debug(TAG, "end write Docuemnt. total  length: " + ret.length);
        return ret;
    }

    /**
     * Throws NullPointerException if serialize has not been called yet.
     */
    public byte[] getLatencyBuffer() {
        return serializer.getLatencyBuffer();
    }

    public String getText() {
        return serializer.getText();
    }

    /**
     * Writes the start tag, then the attributes, then the children, and finally the end tag; nodes
     * that are not HandElement are skipped.
     */
    public void serializeNode(Node node) {
        if (node instanceof HandElement) {
            HandElement element = (HandElement) node;
            // The value written as tag name is getChildCount, the same value parse compares each
            // end tag against.
            int nodeName = element.getChildCount();
            Trace.debug(TAG, "   startTag = " + nodeName);
            serializer.startTag(nodeName);

            Map<Integer, TypedData> values = element.getValues();
            Iterator<Map.Entry<Integer, TypedData>> it = values.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, TypedData> entry = it.next();
                int name = entry.getKey();
                TypedData value = entry.getValue();
                switch (name) {
                case 1:
                case 3:
                case 11:
                case 18:
                    serializer.attribute(name, value.getFloatArray());
                    break;

                case 4:
                case 13:
                case 15:
                case 16:
                    serializer.attribute(name, value.getFloat());
                    break;

                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 14:
                    serializer.attribute(name, value.getInt());
                    break;

                case 10:
                    serializer.attribute(name, value.getByteArray());
                    break;

                case 17:
                    serializer.attribute(name, value.getIntArray());
                    break;

                case 19:
                case 20:
                    serializer.attribute(name, value.getCharArray());
                    break;

                case 2:
                case 12:
                    Trace.warn(TAG, "Unknown attribute " + name);
                    break;

                case 21:
                    serializer.attribute(name, value.getByteArray());
                    break;

                case 22:
                    serializer.attribute(name, value.getBoolean());
                    break;
                default:
                    Trace.error(TAG, "Unknown attribute " + name);
                    break;
                }
                logAttribute(name, value);
            }
            // Children are walked from getFirstChild by getPreviousSibling, so the order depends
            // on how this node list links its siblings.
            for (Node child = element.getFirstChild(); child != null; child = child
                    .getPreviousSibling()) {
                serializeNode(child);
            }

            // Taken after the children are written and before endTag, matching the point where
            // parse records the index.
            int i = serializer.getStorageIndex();
            element.setIndex(i);

            serializer.endTag(nodeName);
            Trace.debug(TAG, "   endTag = " + nodeName + " ,set index="
                    + i);
            return;
        }
    }
}

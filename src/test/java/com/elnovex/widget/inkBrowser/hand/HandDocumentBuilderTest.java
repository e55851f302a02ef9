/*
 * Tests a builder that makes documents of elements named by integers, which carry typed attribute
 * values, images and texts. The documents are written to bytes or into an eoxml container and
 * parsed back. Round trips must keep names, attributes, child order and parent links, and must
 * keep the document's images and texts. The parser must refuse malformed, truncated or mismatched
 * event streams, a container without a document, and a strokes value that holds another class. One
 * more test checks sibling links when elements are added, moved and removed.
 */
package com.elnovex.widget.inkBrowser.hand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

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
import com.elnovex.epen.StrokesFactory;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.SAXException;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HandDocumentBuilderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own builder.
     */
    private final HandDocumentBuilder<Object> builder = new HandDocumentBuilder<Object>();

    private Document sample() {
        StrokesFactory pen = new StrokesFactory();
        pen.moveTo(10, 10, 0.5f, 100);
        pen.lineTo(40, 12, 0.8f, 116);
        // The second moveTo starts a second two-point stroke, so the value carries stroke breaks
        // and changing pressures.
        pen.moveTo(5, 60, 0.2f, 300);
        pen.lineTo(9, 80, 1f, 316);
        Strokes strokes = pen.getStrokes(new Strokes());

        Document doc = builder.newDocument();
        Element svg = doc.createElement(2048);
        doc.add(svg);
        svg.setAttribute(112, new FloatArrayValue(new float[] {0, 0, 800, 1024}));
        Element stroke = doc.createElement(32);
        stroke.setAttribute(48, new StrokesValue(strokes));
        stroke.setAttribute(256, new IntValue(0xff102030));
        stroke.setAttribute(656, new FloatValue(3.5f));
        stroke.setAttribute(736, new IntArrayValue(new int[] {0, 4, 9}));
        svg.add(stroke);
        Element image = doc.createElement(2192);
        Element data = doc.createElement(2352);
        // addImage returns the image's index, which the data element stores; the bytes are kept by
        // the document itself.
        data.setAttribute(544, new IntValue(doc.addImage(new byte[] {1, 2, 3, 4})));
        data.setAttribute(1120, new ByteArrayValue(new byte[] {7, 8}));
        image.add(data);
        // Inserted at index 0, the image comes before the stroke, so the root's children are
        // image, stroke, text, and get(1) is the stroke.
        svg.add(0, image);
        Element text = doc.createElement(2368);
        text.setAttribute(576, new CharArrayValue("hello".toCharArray()));
        // The text is also registered with the document, which assertSameDocument compares apart
        // from the element's own attribute.
        doc.addText("hello".toCharArray());
        svg.add(text);
        return doc;
    }

    /**
     * Compares the type and every accessor, so two values pass only if each accessor gives equal
     * results, with float tolerance 0.
     */
    private static void assertSameValue(Value expected, Value actual) {
        assertEquals(expected.getType(), actual.getType());
        assertEquals(expected.getInt(), actual.getInt());
        assertEquals(expected.getFloat(), actual.getFloat(), 0);
        assertArrayEquals(expected.getFloatArray(), actual.getFloatArray(), 0);
        assertArrayEquals(expected.getIntArray(), actual.getIntArray());
        assertArrayEquals(expected.getByteArray(), actual.getByteArray());
        assertArrayEquals(expected.getCharArray(), actual.getCharArray());
        // The cast to Strokes works because in these tests only strokes values carry an object.
        if (expected.getObject() != null) {
            Strokes e = (Strokes) expected.getObject();
            Strokes a = (Strokes) actual.getObject();
            assertArrayEquals(e.getPoints(), a.getPoints(), 0);
            // The pressure and the stroke breaks come back too: the outline is the same.
            StrokesFactory pen = new StrokesFactory();
            android.graphics.RectF eb = new android.graphics.RectF();
            android.graphics.RectF ab = new android.graphics.RectF();
            pen.getOutline(e).computeBounds(eb, true);
            pen.getOutline(a).computeBounds(ab, true);
            assertEquals(eb, ab);
        }
    }

    /**
     * Walks both trees in step and also requires each parsed child's parent to be the parsed
     * element, so parsing must set parent links.
     */
    private static void assertSameTree(Element expected, Element actual) {
        assertEquals(expected.getName(), actual.getName());
        assertEquals(expected.getAttributes().keySet(), actual.getAttributes().keySet());
        for (Map.Entry<Integer, Value> entry : expected.getAttributes().entrySet()) {
            assertSameValue(entry.getValue(), actual.getAttribute(entry.getKey()));
        }
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertSame(actual, actual.get(i).getParent());
            assertSameTree(expected.get(i), actual.get(i));
        }
    }

    private static void assertSameDocument(Document expected, Document actual) {
        // The document is compared as the root element, then its image count, first image and
        // first text, the only ones the sample has.
        assertSameTree(expected, actual);
        assertEquals(expected.getImageCount(), actual.getImageCount());
        assertArrayEquals(expected.getImage(0), actual.getImage(0));
        assertEquals(new String(expected.getTexts().get(0)), new String(actual.getTexts().get(0)));
    }

    @Test
    public void aDocumentRoundTripsThroughBytesAndAZipFile() throws Exception {
        Document doc = sample();
        assertSameDocument(doc, builder.parse(builder.write(doc)));

        File file = folder.newFile("note.eoxml");
        EoxmlWriter writer = EoxmlFactory.getWriter(file.getPath());
        // Writing into the container stores each image as its own entry named by its index, which
        // the read below checks for image 0.
        builder.write(writer, doc);
        writer.close();
        EoxmlReader reader = EoxmlFactory.getReader(file.getPath());
        try {
            assertArrayEquals(new byte[] {1, 2, 3, 4}, reader.read("ink/image/0"));
            assertSameDocument(doc, (Document) builder.parse(reader));
        } finally {
            reader.close();
        }
    }

    @Test
    public void damagedInputIsRefused() throws Exception {
        try {
            builder.parse("not a document".getBytes("UTF-8"));
            fail();
        } catch (SAXException expected) {
        }
        byte[] good = builder.write(sample());
        try {
            // Cutting the last 9 bytes ends the data early, which fails with an IOException rather
            // than the SAXException raised for bytes that are no document at all.
            builder.parse(Arrays.copyOf(good, good.length - 9));
            fail();
        } catch (java.io.IOException expected) {
        }
    }

    /**
     * Writes a fixed header of four ints, then each code byte with its int, then the code 2 that
     * ends the stream; events(3, 5, 4, 6) opens element 5 and closes element 6.
     */
    private static byte[] events(int... codes) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        out.writeInt(0x48414e44);
        out.writeInt(1);
        out.writeInt(0);
        out.writeInt(0);
        // Codes are taken in pairs, so an odd count runs past the array.
        for (int i = 0; i < codes.length; i += 2) {
            out.writeByte(codes[i]);
            out.writeInt(codes[i + 1]);
        }
        out.writeByte(2);
        return bytes.toByteArray();
    }

    @Test
    public void mismatchedTagsAndAnEmptyContainerAreRefused() throws Exception {
        // start tag 5, end tag 6
        try {
            builder.parse(events(3, 5, 4, 6));
            fail();
        } catch (SAXException expected) {
        }
        // start tag 5 never closed
        try {
            builder.parse(events(3, 5));
            fail();
        } catch (SAXException expected) {
        }
        // The container holds only an unrelated entry, so the parse finds no document and must
        // refuse it.
        File file = folder.newFile("empty.eoxml");
        EoxmlWriter writer = EoxmlFactory.getWriter(file.getPath());
        writer.write("ink/other", new byte[] {1});
        writer.close();
        EoxmlReader reader = EoxmlFactory.getReader(file.getPath());
        try {
            builder.parse(reader);
            fail();
        } catch (SAXException expected) {
        } finally {
            reader.close();
        }
    }

    @Test
    public void strokesDataHoldingAnotherClassIsRefused() throws Exception {
        Document doc = builder.newDocument();
        Element paragraph = doc.createElement(2336);
        doc.add(paragraph);
        Strokes[] strokes = {(Strokes) sample().get(0).get(1).getAttribute(48).getObject()};
        // An attribute name above 16 bits with an array of strokes is written and read back with
        // the same points.
        paragraph.setAttribute(65537, new StrokesArrayValue(strokes));
        Document read = builder.parse(builder.write(doc));
        assertArrayEquals(strokes[0].getPoints(),
                read.get(0).getAttribute(65537).getStrokesArray()[0].getPoints(), 0);

        // Writes a Java-serialized list of strings, which is then given as the payload of a
        // strokes attribute.
        java.io.ByteArrayOutputStream object = new java.io.ByteArrayOutputStream();
        java.io.ObjectOutputStream objects = new java.io.ObjectOutputStream(object);
        objects.writeObject(new java.util.ArrayList<String>(Arrays.asList("a")));
        objects.close();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        byte[] head = events(3, 32);
        // the stroke element's start tag, then its strokes attribute
        out.write(head, 0, head.length - 1);
        out.writeByte(5);
        out.writeInt(48);
        out.writeByte(Value.TYPE_STROKES);
        out.writeInt(object.size());
        out.write(object.toByteArray());
        out.writeByte(4);
        out.writeInt(32);
        out.writeByte(2);
        // The parser must refuse the payload with InvalidClassException instead of reading it as
        // strokes.
        try {
            builder.parse(bytes.toByteArray());
            fail();
        } catch (java.io.InvalidClassException expected) {
        }
    }

    @Test
    public void siblingsAndMovesKeepTheTreeInOrder() {
        Document doc = builder.newDocument();
        Element root = doc.createElement(1);
        doc.add(root);
        Element a = doc.createElement(2);
        Element b = doc.createElement(3);
        Element c = doc.createElement(4);
        root.add(a);
        root.add(b);
        root.add(c);
        assertSame(b, a.getNextSibling());
        assertSame(a, b.getPreviousSibling());
        // Adding c again moves it from the end to the front: [a, b, c] becomes [c, a, b], and
        // removing a leaves [c, b] with size 2.
        root.add(0, c);
        assertSame(c, root.get(0));
        assertSame(a, c.getNextSibling());
        root.remove(a);
        assertEquals(2, root.size());
        assertSame(b, c.getNextSibling());
        try {
            // Index 5 is past the end of a two-child list, so the add is refused.
            root.add(5, a);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        try {
            // The document already has its root element, so a second top-level element is refused
            // with a DOMException.
            doc.add(doc.createElement(9));
            fail();
        } catch (org.w3c.dom.DOMException expected) {
        }
    }
}

package com.elnovex.pennable.content.ink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.elnovex.epen.StrokesFactory;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InkModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static StrokeImpl stroke(float x0, float y0, float x1, float y1, int color, float width) {
        StrokesFactory pen = new StrokesFactory();
        pen.setWidth(width);
        pen.moveTo(x0, y0, 1f, 0);
        for (int i = 1; i <= 10; i++) {
            pen.lineTo(x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 1f, i * 10);
        }
        StrokeImpl stroke = new StrokeImpl(pen.getOutline());
        stroke.setStrokeWidth(width);
        stroke.setStrokeColor(color);
        stroke.setStrokeData(pen.getStrokes(new com.elnovex.epen.Strokes()));
        return stroke;
    }

    static InkObject inkWithTwoStrokes() {
        InkObject ink = (InkObject) InkFactory.createInkEx();
        ink.newDocument(400, 300);
        ink.updateShapeNode(stroke(20, 20, 180, 20, 0xffff0000, 6), InkObject.ADD_ACTION);
        ink.updateShapeNode(stroke(20, 200, 20, 280, 0xff0000ff, 4), InkObject.ADD_ACTION);
        return ink;
    }

    private static void assertSameStrokes(InkObject expected, InkObject actual) {
        List<float[]> e = expected.getAllStrokePoints();
        List<float[]> a = actual.getAllStrokePoints();
        assertEquals(e.size(), a.size());
        for (int i = 0; i < e.size(); i++) {
            assertArrayEquals(e.get(i), a.get(i), 0);
        }
        List<Stroke> es = expected.getStrokes().getStrokeData();
        List<Stroke> as = actual.getStrokes().getStrokeData();
        for (int i = 0; i < es.size(); i++) {
            StrokeImpl x = (StrokeImpl) es.get(i);
            StrokeImpl y = (StrokeImpl) as.get(i);
            assertEquals(x.getStrokeColor(), y.getStrokeColor());
            assertEquals(x.getStrokeWidth(), y.getStrokeWidth(), 0);
            assertEquals(x.getId(), y.getId());
        }
    }

    @Test
    public void anInkSavesToBytesAndToAZipFileAndLoadsBack() throws Exception {
        InkObject ink = inkWithTwoStrokes();
        assertFalse(ink.isEmpty());
        assertEquals(2, ink.getStrokes().getStrokeData().size());

        InkObject fromBytes = (InkObject) InkFactory.createInkEx();
        fromBytes.parse(ink.save());
        assertSameStrokes(ink, fromBytes);

        File file = folder.newFile("ink.eoxml");
        EoxmlWriter writer = EoxmlFactory.getWriter(file.getPath());
        ink.save(writer);
        writer.close();
        InkObject fromZip = (InkObject) InkFactory.createInkEx();
        EoxmlReader reader = EoxmlFactory.getReader(file.getPath());
        fromZip.load(reader);
        reader.close();
        assertSameStrokes(ink, fromZip);
        assertTrue(new RectF(0, 0, 400, 300).contains(fromZip.getBoundingBox()));
    }
}

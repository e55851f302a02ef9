/*
 * Covers the ink document model end to end. Strokes built with StrokesFactory are added to an
 * InkObject, saved to bytes or to an eoxml archive and loaded back, drawn by InkBrowser in each
 * draw mode, exported as bitmaps, searched and transformed, and reported to a
 * StrokesEventListener. Shared helpers build a two-stroke document and compare documents by
 * points, color, width and id. The damaged-input test shows that parse falls back to a blank ink
 * that can still be used, while InkUtil.loadInk throws SAXException.
 */
package com.elnovex.pennable.content.ink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.elnovex.epen.StrokesFactory;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.InkUtil;
import com.elnovex.pennable.content.ink.impl.RendererImpl;
import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;
import com.elnovex.pennable.widget.PennableLayout;
import com.elnovex.widget.inkBrowser.InkBrowser;
import com.elnovex.widget.inkBrowser.InkBrowserListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.SAXException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InkModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a straight stroke of eleven points at full pressure, with times ten apart. StrokeImpl
     * gets both the drawn outline and the raw point data.
     */
    static StrokeImpl stroke(float x0, float y0, float x1, float y1, int color, float width) {
        StrokesFactory pen = new StrokesFactory();
        pen.setWidth(width);
        pen.moveTo(x0, y0, 1f, 0);
        for (int i = 1; i <= 10; i++) {
            // (x1 - x0) * i is a float, so each step is an exact tenth of the span. For the red
            // stroke, the fourth point's x is 20 + 160 * 3 / 10 = 68.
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
        // newDocument sets the 400 by 300 page that the other tests draw into and check bounds
        // against.
        ink.newDocument(400, 300);
        // Point (100,20) lies on this red line and (20,240) on the blue one below it, while
        // (200,150) is on neither. The drawing tests use these three points.
        ink.updateShapeNode(stroke(20, 20, 180, 20, 0xffff0000, 6), InkObject.ADD_ACTION);
        ink.updateShapeNode(stroke(20, 200, 20, 280, 0xff0000ff, 4), InkObject.ADD_ACTION);
        return ink;
    }

    private static void assertSameStrokes(InkObject expected, InkObject actual) {
        // Points are compared with zero tolerance, so save and load must round-trip every float
        // unchanged.
        List<float[]> e = expected.getAllStrokePoints();
        List<float[]> a = actual.getAllStrokePoints();
        assertEquals(e.size(), a.size());
        for (int i = 0; i < e.size(); i++) {
            assertArrayEquals(e.get(i), a.get(i), 0);
        }
        List<Stroke> es = expected.getStrokes().getStrokeData();
        List<Stroke> as = actual.getStrokes().getStrokeData();
        // This loop walks expected's strokes only, so it relies on actual having at least as many.
        for (int i = 0; i < es.size(); i++) {
            StrokeImpl x = (StrokeImpl) es.get(i);
            StrokeImpl y = (StrokeImpl) as.get(i);
            assertEquals(x.getStrokeColor(), y.getStrokeColor());
            assertEquals(x.getStrokeWidth(), y.getStrokeWidth(), 0);
            // Stroke ids must survive the round trip along with the geometry.
            assertEquals(x.getId(), y.getId());
        }
    }

    @Test
    public void anInkSavesToBytesAndToAZipFileAndLoadsBack() throws Exception {
        InkObject ink = inkWithTwoStrokes();
        assertFalse(ink.isEmpty());
        assertEquals(2, ink.getStrokes().getStrokeData().size());

        InkObject fromBytes = (InkObject) InkFactory.createInkEx();
        // parse reads the byte form that save() returns. The zip check below goes through an
        // EoxmlWriter archive instead.
        fromBytes.parse(ink.save());
        assertSameStrokes(ink, fromBytes);

        File file = saveToZip(ink, "ink.eoxml");
        InkObject fromZip = (InkObject) InkFactory.createInkEx();
        EoxmlReader reader = EoxmlFactory.getReader(file.getPath());
        fromZip.load(reader);
        reader.close();
        assertSameStrokes(ink, fromZip);
        // After a zip load, the bounding box must stay inside the 400 by 300 page.
        assertTrue(new RectF(0, 0, 400, 300).contains(fromZip.getBoundingBox()));
    }

    private static Bitmap draw(InkBrowser browser) {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        browser.draw(new Canvas(picture));
        return picture;
    }

    @Test
    public void aBrowserDrawsTheStrokesInBothModesAndExportBitmapMatches() {
        InkObject ink = inkWithTwoStrokes();
        // Every DrawMode must give the same pixels: red on the red line, blue on the blue one, and
        // zero away from both.
        for (PennableLayout.DrawMode mode : PennableLayout.DrawMode.values()) {
            InkBrowser browser = new InkBrowser();
            browser.setDrawMode(mode);
            browser.setCanvasSize(400, 300);
            browser.setViewport(new android.graphics.Rect(0, 0, 400, 300));
            browser.setInk(ink);
            Bitmap picture = draw(browser);
            assertEquals(mode.toString(), 0xffff0000, picture.getPixel(100, 20));
            assertEquals(mode.toString(), 0xff0000ff, picture.getPixel(20, 240));
            // Zero is a fully transparent pixel, left as the new bitmap was created because
            // nothing is drawn there.
            assertEquals(mode.toString(), 0, picture.getPixel(200, 150));
        }
        Bitmap exported = ink.exportBitmap(new RectF(0, 0, 400, 300), 1, 1);
        assertEquals(0xffff0000, exported.getPixel(100, 20));
        assertEquals(0xff0000ff, exported.getPixel(20, 240));
        // For export, only alpha is checked at the empty point, not the whole pixel value.
        assertEquals(0, Color.alpha(exported.getPixel(200, 150)));
    }

    private File saveToZip(InkObject ink, String name) throws Exception {
        File file = folder.newFile(name);
        EoxmlWriter writer = EoxmlFactory.getWriter(file.getPath());
        // save(writer) writes the ink into the archive, and close finishes the file before its
        // path is returned to a reader.
        ink.save(writer);
        writer.close();
        return file;
    }

    @Test
    public void aCachedBrowserRepaintsAZoomAndANewlyLoadedPageAndAsksItsListener() throws Exception {
        InkBrowser browser = new InkBrowser();
        final List<RectF> asked = new ArrayList<RectF>();
        // Only invalidate records anything; the other callbacks are left empty.
        browser.setInkBrowserListener(new InkBrowserListener() {
            public void onRendererModified(InkBrowser b) {
            }

            public void onInkChange(InkBrowser b, InkObject oldInk, InkObject newInk) {
            }

            public void onRendererChange(InkBrowser b, RendererImpl oldRenderer, RendererImpl renderer) {
            }

            public void invalidate(RectF area) {
                asked.add(area);
            }
        });
        browser.setCanvasSize(400, 300);
        browser.setViewport(new Rect(0, 0, 400, 300));
        browser.setInk(inkWithTwoStrokes());
        assertEquals(0xffff0000, draw(browser).getPixel(100, 20));
        // A larger canvas gets a new buffer, which the strokes are drawn into.
        browser.setCanvasSize(600, 450);
        assertEquals(0xffff0000, draw(browser).getPixel(100, 20));

        Matrix zoom = new Matrix();
        zoom.setScale(2, 2);
        // A 2x scale maps page point (100,20) to (200,40), so red shows there. Pixel (100,20) now
        // shows page point (50,10), which is above the red line and empty.
        browser.getRenderer().setViewTransform(zoom);
        Bitmap zoomed = draw(browser);
        assertEquals(0xffff0000, zoomed.getPixel(200, 40));
        assertEquals(0, zoomed.getPixel(100, 20));

        InkObject page = (InkObject) InkFactory.createInkEx();
        page.newDocument(400, 300);
        page.updateShapeNode(stroke(20, 100, 180, 100, 0xff00ff00, 6), InkObject.ADD_ACTION);
        File file = saveToZip(page, "page.eoxml");
        // Clearing the list first means only the invalidations caused by the load are checked.
        asked.clear();
        // loadInk fills the browser's current ink from the file, and the next draw shows the new
        // page without another setInk.
        InkUtil.loadInk(browser.getInk(), file.getPath());
        Bitmap loaded = draw(browser);
        // The zoom is still in effect: the green line at page y=100 shows at (200,200), and the
        // previous page's red stroke is gone from (200,40).
        assertEquals(0xff00ff00, loaded.getPixel(200, 200));
        assertEquals(0, loaded.getPixel(200, 40));
        // The last area asked for must cover the whole 400 by 300 page, not only the new stroke.
        assertTrue(asked.get(asked.size() - 1).contains(0, 0, 400, 300));
    }

    @Test
    public void damagedBytesOpenABlankUsableInkWhileLoadInkRefusesThem() throws Exception {
        byte[] saved = inkWithTwoStrokes().save();
        // Two kinds of damage: bytes that are not a saved ink at all, and the first half of a
        // valid save.
        for (byte[] damaged : new byte[][] {"some text".getBytes("UTF-8"),
                Arrays.copyOf(saved, saved.length / 2)}) {
            InkObject ink = inkWithTwoStrokes();
            ink.parse(damaged);
            // parse on bad input throws nothing here and leaves the previously filled ink empty.
            assertTrue(ink.isEmpty());
            // The emptied ink must still take a stroke and save it, so a reload finds exactly that
            // one stroke.
            ink.updateShapeNode(stroke(50, 50, 60, 60, Color.BLACK, 2), InkObject.ADD_ACTION);
            InkObject reloaded = (InkObject) InkFactory.createInkEx();
            reloaded.parse(ink.save());
            assertEquals(1, reloaded.getStrokes().getStrokeData().size());
        }

        File file = folder.newFile("other.eoxml");
        EoxmlWriter writer = EoxmlFactory.getWriter(file.getPath());
        // An archive holding only an unrelated ink/other entry. load quietly leaves the ink empty,
        // while loadInk rejects the same file.
        writer.write("ink/other", new byte[] {1});
        writer.close();
        InkObject ink = inkWithTwoStrokes();
        EoxmlReader reader = EoxmlFactory.getReader(file.getPath());
        ink.load(reader);
        reader.close();
        assertTrue(ink.isEmpty());
        try {
            InkUtil.loadInk(ink, file.getPath());
            fail();
        } catch (SAXException expected) {
        }
    }

    @Test
    public void strokesAreFoundByRectangleAndRegionAndTransformed() {
        InkObject ink = inkWithTwoStrokes();
        Strokes all = ink.getStrokes();
        // The rectangle reaches down to y=100, so it takes the red stroke at y=20 and not the blue
        // one, which starts at y=200.
        assertEquals(1, all.getStrokesAt(new RectF(0, 0, 300, 100)).getStrokeData().size());
        Region region = new Region();
        Path line = new Path();
        // A thin band around x=20 between y=250 and y=260 crosses only the blue stroke.
        line.addRect(10, 250, 30, 260, Path.Direction.CW);
        region.setPath(line, new Region(0, 0, 400, 300));
        List<Stroke> hit = all.getStrokesAt(region).getStrokeData();
        assertEquals(1, hit.size());
        assertEquals(0xff0000ff, ((StrokeImpl) hit.get(0)).getStrokeColor());

        Strokes red = all.getStrokesAt(new RectF(0, 0, 300, 100));
        // Moving down by 50 takes the red stroke's center from y=20 to y=70.
        red.move(0, 50);
        assertEquals(70, red.getBoundingBox().centerY(), 1);
        // The moved points come out the same however often they are asked for.
        for (int i = 0; i < 2; i++) {
            // The points are read through the ink rather than through red, which shows the move
            // changed the document's own stroke.
            assertEquals(70, ink.getAllStrokePoints().get(0)[1], 0.01);
        }
        float width = red.getBoundingBox().width();
        // Scaling x by 2 must double the box width, within one unit.
        red.scale(2, 1);
        assertEquals(2 * width, red.getBoundingBox().width(), 1);
        // Turning the wide, flat stroke 90 degrees about its center makes it taller than wide.
        red.rotate(90, red.getBoundingBox().centerX(), red.getBoundingBox().centerY());
        assertTrue(red.getBoundingBox().height() > red.getBoundingBox().width());

        // hit holds the blue stroke, so only the moved red stroke is left.
        ink.deleteStroke(hit.get(0));
        assertEquals(1, ink.getStrokes().getStrokeData().size());
    }

    @Test
    public void imagesTextBoxesAndAnotherInkAreAdded() throws Exception {
        InkObject ink = inkWithTwoStrokes();
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        // The 20 by 20 green bitmap is placed into a 40 by 40 area, so (320,220) at its center
        // reads green on export.
        ink.insertImage(picture, new RectF(300, 200, 340, 240));
        ink.insertTextBox("note", new RectF(200, 100, 380, 180));
        assertEquals("note", ink.exportText().trim());
        assertEquals(0xff00ff00, ink.exportBitmap(new RectF(0, 0, 400, 300), 1, 1).getPixel(320, 220));

        InkObject other = (InkObject) InkFactory.createInkEx();
        other.newDocument(100, 100);
        other.updateShapeNode(stroke(10, 10, 90, 10, Color.BLACK, 4), InkObject.ADD_ACTION);
        // The other ink's single stroke is placed into the given area, which brings the count from
        // two to three.
        ink.addContentAtRect(other, new RectF(0, 150, 100, 250));
        assertEquals(3, ink.getStrokes().getStrokeData().size());

        InkObject reloaded = (InkObject) InkFactory.createInkEx();
        reloaded.parse(ink.save());
        assertEquals("note", reloaded.exportText().trim());
        Bitmap page = reloaded.exportBitmap(new RectF(0, 0, 400, 300), 1, 1);
        assertEquals(0xff00ff00, page.getPixel(320, 220));
        // The box's text is drawn as before: the same pixels inside its area.
        int inked = inkedIn(ink.exportBitmap(new RectF(0, 0, 400, 300), 1, 1), 200, 100, 380, 180);
        // More than 20 marked pixels shows the text was really drawn, so the equality below
        // compares real output.
        assertTrue(inked > 20);
        assertEquals(inked, inkedIn(page, 200, 100, 380, 180));
    }

    private static int inkedIn(Bitmap picture, int left, int top, int right, int bottom) {
        int inked = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                // Any pixel with nonzero alpha counts, whatever its color. The right and bottom
                // edges are exclusive.
                inked += Color.alpha(picture.getPixel(x, y)) != 0 ? 1 : 0;
            }
        }
        return inked;
    }

    @Test
    public void theStrokesListenerHearsAddsDeletesAndChanges() {
        InkObject ink = inkWithTwoStrokes();
        final List<String> heard = new ArrayList<String>();
        ink.setStrokesEventListener(new StrokesEventListener() {
            public void onStrokesAdded(Strokes strokes, int[] index) {
                heard.add("added " + strokes.getStrokeData().size());
            }

            public void onStrokesDeleted(Strokes strokes, int[] index) {
                heard.add("deleted " + strokes.getStrokeData().size());
            }

            public void onStrokesModified(Strokes strokes, int[] index) {
                heard.add("modified " + strokes.getStrokeData().size());
            }
        });
        // Each event reports a Strokes of one stroke: the new stroke, then the first stroke passed
        // back as modified, then its deletion.
        ink.updateShapeNode(stroke(50, 50, 60, 60, Color.BLACK, 2), InkObject.ADD_ACTION);
        Stroke first = ink.getStrokes().getStrokeData().get(0);
        ink.updateShapeNode((StrokeImpl) first, InkObject.MODIFIED_ACTION);
        ink.deleteStroke(first);
        assertEquals("[added 1, modified 1, deleted 1]", heard.toString());
    }
}

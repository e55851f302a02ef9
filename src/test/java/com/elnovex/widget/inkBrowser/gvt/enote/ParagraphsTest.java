/*
 * Builds an ink note whose paragraphs node holds handwritten words, then checks it from several
 * sides under Robolectric. The checks cover a save, load and save round trip with rendering in
 * between, and edits that keep each paragraph's text and word spans in step. They also cover
 * removing spans by class and an image span loaded from an eoxml file. The helpers are used in a
 * fixed sequence: word draws a zigzag stroke, noteWithTwoParagraphs adds the node to the document
 * before filling it, paragraphsOf finds it again, and pixelsIn counts colours in the exported
 * picture.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.Spanned;

import com.elnovex.epen.StrokesFactory;
import com.elnovex.pennable.content.ink.InkFactory;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.pennable.enote.content.Word;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ParagraphsTest {

    /**
     * Gives each test a fresh directory, used here for the eoxml file that holds the test image.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A handwritten word: a zigzag between the baselines 0 and 40, n peaks wide. */
    private static Word word(String text, int peaks) {
        return word(text, peaks, Color.BLACK);
    }

    /**
     * Traces the zigzag: it starts at (0, 40) and each step moves x by 10, going to y 0 on odd
     * steps and back to 40 on even ones, so 2 peaks make 4 segments ending at x 40.
     */
    private static Word word(String text, int peaks, int color) {
        StrokesFactory pen = new StrokesFactory();
        pen.setWidth(4);
        pen.moveTo(0, 40, 1, 0);
        for (int i = 1; i <= peaks * 2; i++) {
            pen.lineTo(i * 10, i % 2 == 1 ? 0 : 40, 1, i * 10);
        }
        StrokeImpl stroke = new StrokeImpl(pen.getOutline());
        stroke.setStrokeWidth(4);
        stroke.setStrokeColor(color);
        // The outline gives the stroke its shape and the pen's point data is stored beside it, so
        // both must come from the same pen.
        stroke.setStrokeData(pen.getStrokes(new com.elnovex.epen.Strokes()));
        Word word = new Word();
        // The word's text is what the paragraph text is built from: the words "ab" and "c" make
        // the paragraph read "abc".
        word.penContent = InkFactory.newStrokes(stroke);
        word.penText = text;
        return word;
    }

    /**
     * Returns a new ArrayList holding the given words in their order.
     */
    private static List<Word> words(Word... words) {
        List<Word> list = new ArrayList<Word>();
        for (Word w : words) {
            list.add(w);
        }
        return list;
    }

    private static ParagraphsNode paragraphsOf(InkObject ink) {
        // Expects the paragraphs node as the first child of the SVG node; the cast fails if
        // anything else comes first.
        return (ParagraphsNode) ink.getGVTTree().getSVGNode().get(0);
    }

    /** The view's layout: the app gives it to the paragraphs it shows. */
    private static ParagraphsAttributes attributes() {
        ParagraphsAttributes attributes = new ParagraphsAttributes();
        // The 600 by 800 layout matches the page made by newDocument, and the 0 to 40 input
        // baseline matches the band the word zigzags span.
        attributes.setLayoutSize(600, 800);
        attributes.setInputBaseline(0, 40);
        return attributes;
    }

    private static InkObject noteWithTwoParagraphs() {
        InkObject ink = (InkObject) InkFactory.createInkEx();
        ink.newDocument(600, 800);
        ParagraphsNode paragraphs = new ParagraphsNode();
        paragraphs.setParagraphsAttributes(attributes());
        // The node is added to the document first, so the paragraphs that follow are created
        // inside a node the document already holds.
        ink.updateShapeNode(paragraphs, InkObject.ADD_ACTION);
        ParagraphNode first = new ParagraphNode();
        paragraphs.addParagraph(first);
        // Both words go in at index 0 of an empty paragraph, giving "abc"; the red one-peak word
        // is told apart in the rendering check.
        first.addWords(words(word("ab", 2), word("c", 1, Color.RED)), 0);
        ParagraphNode second = new ParagraphNode();
        paragraphs.addParagraph(second);
        second.addWords(words(word("de", 3)), 0);
        // The edited paragraphs write themselves into the document.
        first.fireDataUpdate();
        second.fireDataUpdate();
        return ink;
    }

    /**
     * Counts only pixels whose colour equals the given one exactly, over the half-open box from
     * left to right and top to bottom, so blended edge pixels do not count.
     */
    private static int pixelsIn(Bitmap picture, int color, int left, int top, int right, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                count += picture.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void aNoteLoadsRendersAndSavesBackEqual() throws Exception {
        InkObject ink = noteWithTwoParagraphs();
        byte[] saved = ink.save();

        InkObject loaded = (InkObject) InkFactory.createInkEx();
        loaded.parse(saved);
        ParagraphsNode paragraphs = paragraphsOf(loaded);
        assertEquals(2, paragraphs.size());
        assertEquals("abc", paragraphs.getParagraph(0).getTextEditable().toString());
        assertEquals("de", paragraphs.getParagraph(1).getTextEditable().toString());
        // One WordSpan per word is expected over the three characters: "ab" and "c".
        WordSpan[] words = paragraphs.getParagraph(0).getStrokeEditable().getSpans(0, 3, WordSpan.class);
        assertEquals(2, words.length);

        // Layout is set up in this order before export: attributes, relayout, each paragraph's
        // layout fetched, then the view range updated; the layouts fetched in the loop are not
        // kept.
        paragraphs.setParagraphsAttributes(attributes());
        paragraphs.relayout();
        for (int i = 0; i < paragraphs.size(); i++) {
            paragraphs.getParagraph(i).getLayout();
        }
        paragraphs.updateViewRange();
        Bitmap picture = loaded.exportBitmap(new RectF(0, 0, 600, 800), 1, 1);
        // The words are drawn in their pen's colours on their lines: the first paragraph's black
        // and red ones, then the second's black one; the grid is grey.
        float second = paragraphs.getParagraph(1).getOffset();
        assertTrue(second > 0);
        assertTrue(pixelsIn(picture, Color.BLACK, 0, 0, 600, (int) second) > 50);
        // The red word has one peak against two for "ab", hence the lower threshold.
        assertTrue(pixelsIn(picture, Color.RED, 0, 0, 600, (int) second) > 25);
        assertTrue(pixelsIn(picture, Color.BLACK, 0, (int) second, 600, (int) second + 40) > 50);

        // ISO-8859-1 maps each byte to one character, so this is a byte-for-byte check that
        // rendering left the saved form unchanged.
        assertEquals(new String(saved, "ISO-8859-1"), new String(loaded.save(), "ISO-8859-1"));
    }

    @Test
    public void wordsAndParagraphsAreEditedAndTheTextFollows() {
        ParagraphsNode paragraphs = paragraphsOf(noteWithTwoParagraphs());
        ParagraphNode first = (ParagraphNode) paragraphs.getParagraph(0);
        // The index counts characters, not words: inserting at 2 puts "x" after "ab", giving
        // "abxc" rather than "abcx".
        first.addWords(words(word("x", 1)), 2);
        assertEquals("abxc", first.getTextEditable().toString());
        assertEquals(3, first.getStrokeEditable().getSpans(0, 4, WordSpan.class).length);

        // Splitting paragraph 0 at character 2 gives "ab" and "xc" and moves "de" to index 2.
        assertTrue(paragraphs.divideParagraph(0, 2));
        assertEquals(3, paragraphs.size());
        assertEquals("ab", paragraphs.getParagraph(0).getTextEditable().toString());
        assertEquals("xc", paragraphs.getParagraph(1).getTextEditable().toString());
        assertEquals(1, paragraphs.getParagraphIndex(paragraphs.getParagraph(1)));

        // Joining paragraphs 1 and 2 appends "de" to "xc", leaving two paragraphs.
        assertTrue(paragraphs.combineParagraph(paragraphs.getParagraph(1), paragraphs.getParagraph(2)));
        assertEquals(2, paragraphs.size());
        assertEquals("xcde", paragraphs.getParagraph(1).getTextEditable().toString());

        // Removes the word "c", so "xcde" becomes "xde" and two word spans, "x" and "de", remain.
        paragraphs.getParagraph(1).deleteWord(2, 1);
        assertEquals("xde", paragraphs.getParagraph(1).getTextEditable().toString());
        assertEquals(2, paragraphs.getParagraph(1).getStrokeEditable().getSpans(0, 3, WordSpan.class).length);
    }

    @Test
    public void removeAllTakesOutTheSpansOfTheGivenSpansClass() {
        ParagraphSpans spans = new ParagraphSpans();
        spans.add(new SpanCollection.ETextBoldSpan(true), 0, 1, 0);
        spans.add(new SpanCollection.ETextItalicSpan(true), 0, 2, 0);
        spans.add(new SpanCollection.ETextBoldSpan(false), 1, 2, 0);
        spans.add(new SpanCollection.ETextItalicSpan(false), 2, 3, 0);
        // Both bold spans go, whatever their flag and range, because removal matches the span
        // class; the two italic spans are left.
        spans.removeAll(new SpanCollection.ETextBoldSpan(true));
        assertEquals(2, spans.size());
        for (SpanData left : spans) {
            assertTrue(left.getSpan() instanceof SpanCollection.ETextItalicSpan);
        }
    }

    @Test
    public void aLoadedImageTakesItsSpanOnTheMainThread() throws Exception {
        // An 8 by 8 blue PNG is stored in the container under the name "pic", the name the image
        // span asks for.
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = folder.newFile("images.eoxml");
        EoxmlWriter writer = EoxmlFactory.getWriter(file.getPath());
        writer.write("ink/image/pic", png.toByteArray());
        writer.close();
        // The provider instance is not kept, so the test depends on the file path being held
        // beyond it for the image loader to use.
        new ImageProvider().setFilePath(file.getPath());

        ParagraphEditable text = new ParagraphEditable("a b");
        SpanCollection.ETextImageSpan span = new SpanCollection.ETextImageSpan("pic", 20, 20);
        // The image span covers the space between "a" and "b".
        text.setSpan(span, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final List<Thread> addedOn = new CopyOnWriteArrayList<Thread>();
        // The watcher covers the whole text and records the thread on which each image span is
        // added.
        text.setSpan(new SpanWatcher() {
            @Override
            public void onSpanAdded(Spannable t, Object what, int start, int end) {
                if (what instanceof SpanCollection.AbsImageSpan) {
                    addedOn.add(Thread.currentThread());
                }
            }

            @Override
            public void onSpanRemoved(Spannable t, Object what, int start, int end) {
            }

            @Override
            public void onSpanChanged(Spannable t, Object what, int os, int oe, int ns, int ne) {
            }
        }, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Right after the span is set, its drawable is not yet a BitmapDrawable, so the image has
        // not been loaded yet.
        assertFalse(span.getDrawable() instanceof BitmapDrawable);
        // Polls for up to 500 rounds of 10 ms, idling the main looper each round so work posted to
        // it runs, and stops as soon as an image span is added.
        for (int i = 0; i < 500 && addedOn.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The loader's new span goes in on the main thread and shows the image.
        assertEquals(Arrays.asList(Thread.currentThread()), addedOn);
        // The image span found now is the added one, and its drawable holds the loaded bitmap.
        assertTrue(text.getSpans(0, 3, SpanCollection.AbsImageSpan.class)[0].getDrawable()
                instanceof BitmapDrawable);
    }
}

/*
 * A composite graphics node whose ParagraphNode children are stacked vertically. It implements the
 * Paragraphs editing model on top of them. updateViewRange assigns each child its cumulative top
 * offset, finds the first and last paragraph visible at the current scrollOffset, and passes that
 * range to ParagraphsCache. primitivePaint then paints only that range, shifted by scrollOffset,
 * and draws the grid. Editing methods (replace, divide, combine) rebuild children from parallel
 * text and stroke Editables and drop stale cached bitmaps. Structural add and remove set the
 * modified flag.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;

import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.pennable.enote.content.ParagraphPosition;
import com.elnovex.pennable.enote.content.Paragraphs;
import com.elnovex.util.HaltingThread;
import com.elnovex.widget.inkBrowser.gvt.CompositeGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.util.ArrayList;

public class ParagraphsNode extends CompositeGraphicsNode implements Paragraphs {
	private static final String TAG = "ParagraphsNode";
	ParagraphsAttributes attributes = new ParagraphsAttributes();
	TextPaint getTextPaint() {
		if (attributes == null) {
			return null;
		}
		return attributes.getTextPaint();
	}
	
	private GridPainter gridPainter = new GridPainter();
	private RectF bounds = new RectF();
	/**
	 * Set only through setScrollOffset. It takes effect on the next updateViewRange and paint.
	 */
	private float scrollOffset;
	
	private boolean modified = false;
	@Override
	public int getNodeType() {
		return 101;
	}
	
	public int getMode() {
		return mode;
	}
	
	/**
	 * Sums only text editables, not stroke editables.
	 */
	public int getTextLength(){
		int length=0;
		for(int i=0;i<count;i++){
			length += ((ParagraphNode)children[i]).getTextEditable().length();
		}
		return length ;
	}
	public float getLineHeight() {
		return attributes.getLineHeight();
	}
	
	Layout layoutFor(Peditable editable) {
		return attributes.createLayout(editable, true,editable.getMode());
	} 
	
	public void setParagraphsAttributes(ParagraphsAttributes attributes) {
		this.attributes = attributes;
		if (this.attributes != null) {
			// The node's bounds follow the layout width and height of the new attributes.
			bounds.set(0, 0, attributes.getLayoutWidth(), attributes.getLayoutHeight());
		}
		this.attributes.set(attributes);
		updateBound();
	}
	
	public void updateBound() {
		invalidateGeometryCache();
	}
	/**
	 * Defaults to 1. A zero mode stops ParagraphsCache filling and hides the grid unless
	 * gridEnabled is set.
	 */
	private int mode = 1 ;
	/**
	 * Pushes the mode to every child, recomputing its bounds and repainting it.
	 */
	public void setMode(int mode) {
		this.mode  = mode ;
		ParagraphNode pn;
		for(int i=0;i<count;i++){
			pn = (ParagraphNode)children[i];
			pn.setMode(mode);
			pn.updateBound();
			pn.invalidate();
		}
	}
	@Override
	public RectF getPrimitiveBounds() {
		return bounds;
	}
	
	/**
	 * The initial 0..-1 is an empty range, so painting before the first updateViewRange draws no
	 * paragraphs and no grid.
	 */
	private int viewStart = 0;
	private int viewEnd = -1;

	@Override
	public void updateViewRange(){
		float offset = 0f;
		int viewStart = -1;
		int viewEnd = -1;
		int layoutHeight = attributes.getLayoutHeight(); 
		for (int i = 0; i < count; i++) {
			ParagraphNode paragraph = (ParagraphNode) children[i];
			float paragraphHeight = paragraph.getHeight();
			paragraph.setOffset(offset);

			if (viewStart == -1 && (offset + paragraphHeight >= scrollOffset)) {
				viewStart = i;
				viewEnd = i;
			}
			if (viewStart != -1 && (offset <= scrollOffset + layoutHeight)) {
				viewEnd = i;
			}

			offset += paragraphHeight;
		}
		this.viewStart = viewStart;
		this.viewEnd = viewEnd;
		// The cache is told even when the range is -1..-1.
		ParagraphsCache.loadCache(scrollOffset, viewStart, viewEnd);
	}
	
	@Override
	public boolean add(Object child) {
		boolean add = super.add(child);
		markModified((ParagraphNode)null);
		return add;
	}
	
	@Override
	public void add(int index, Object child) {
		super.add(index, child);
		markModified((ParagraphNode) null);
	}
	
	@Override
	public Object remove(int index) {
		Object remove = super.remove(index);
		markModified((ParagraphNode) null);
		return remove;
	}
	@Override
	public void primitivePaint(Canvas g) {
		
		float lineHeight = getLineHeight();
		
		int viewStart = this.viewStart;
		int viewEnd = this.viewEnd;
		int layoutWidth = attributes.getLayoutWidth();
		int layoutHeight = attributes.getLayoutHeight();
		
		if (viewStart != -1) {
		
			// Collects the painted paragraphs for the grid painter. A null child leaves a null
			// slot.
			Paragraph[] line = new Paragraph[viewEnd - viewStart + 1];
			for (int i = viewStart; i <= viewEnd; i++) {
				if(HaltingThread.hasBeenHalted()){
					return;
				}
				GraphicsNode child = children[i];
				if (child != null) {
					ParagraphNode childNode = (ParagraphNode) child;
					line[i - viewStart] = childNode;

					g.save();
					
					g.translate(0, childNode.getOffset() - scrollOffset);
					child.paint(g);
					g.restore();
				}
			}

			// The grid starts at the first visible paragraph's top, d, and is lengthened by |d| to
			// still cover the viewport. With d = -50 and layoutHeight 800, it draws 850 tall
			// starting 50 above the view.
			if (gridEnabled || 0 != this.mode)
			if (line.length > 0) {
				float d = line[0].getOffset() - scrollOffset;
				g.save();
				g.translate(0, d);

				gridPainter.draw(g, line, layoutHeight + Math.abs(d), lineHeight, layoutWidth);
				g.restore();
			}
		} else {
			// With no visible paragraph, only the grid is drawn, over the layout height.
			if (gridEnabled || 0 != this.mode)
				gridPainter.draw(g, null, layoutHeight, lineHeight, layoutWidth);
		}
	}
	
	@Override
	public Paragraph getParagraph(int i) {
		return (Paragraph) get(i);
	}
	
	@Override
	public void invalidate() {
		
		super.invalidate(getPrimitiveBounds());
	}
	

	@Override
	public float getHeight() {
		float height = 0;
		for (int i = 0; i < this.count; i++) {
			if(HaltingThread.hasBeenHalted()){
				return height;
			}
			GraphicsNode child = children[i];
			if (child != null) {
				ParagraphNode childNode = (ParagraphNode) child;
				height += childNode.getHeight();
			}
		}
		return height;
	}

	@Override
	public void insertParagraph(int index, Paragraph paragraph) {
		add(index, paragraph);
		ParagraphNode pn = (ParagraphNode)paragraph;
		pn.getTempRect();
	}
	
	@Override
	public boolean divideParagraph(int paragraphIndex, int offset) {
		ParagraphNode paragraph = (ParagraphNode) getParagraph(paragraphIndex);
		if(paragraph == null || offset > paragraph.length())
			return false;
			
		
		int end = paragraph.length();
		
		CharSequence tt = paragraph.getTextEditable().subSequence(offset, end);
		CharSequence ss = paragraph.getStrokeEditable().subSequence(offset, end);
		Peditable t = null;
		Peditable s = null;
		if(tt instanceof Peditable){
			t = (Peditable)tt;
		}
		if(ss instanceof Peditable){
			s = (Peditable)ss;
		}
		ParagraphNode np = new ParagraphNode();
		np.setEditable(t, s);
		np.setMode(paragraph.getMode());
		// The old bitmap is dropped before the paragraph shrinks.
		ParagraphsCache.removeCache(paragraph);
		paragraph.getTextEditable().delete(offset, end);
		paragraph.getStrokeEditable().delete(offset, end);
		insertParagraph(paragraphIndex + 1, np);
		invalidate();
		return true ;
	}
	

	@Override
	public Paragraph getFocusParagraph(float x, float y, float scrollOffset) {
		if (count == 0) {
			return null;
		}

		ParagraphNode lastNode = null;
		

		// Converts the view y into content coordinates. Above the top gives the first paragraph;
		// below the bottom gives the last.
		float tempY = y + scrollOffset;
		if (tempY < 0) {
			return (ParagraphNode) children[0];
		} else {
			float height = 0;

			for (int i = 0; i < this.count; i++) {
				if(HaltingThread.hasBeenHalted()){
					return null;
				}
				GraphicsNode child = children[i];
				if (child != null) {
					lastNode = (ParagraphNode) child;
					if (tempY > height && tempY < height + lastNode.getHeight()) {
						return lastNode;
					}
					height += lastNode.getHeight();
				}
			}
		}

		return lastNode;
	}
	
		
	/**
	 * Only flags each child for relayout; no heights are computed here.
	 */
	public void relayout() {
		for (int i = 0; i < this.count; i++) {
			if(HaltingThread.hasBeenHalted()){
				return;
			}
			GraphicsNode child = children[i];
			if (child != null) {
				ParagraphNode childNode = (ParagraphNode) child;
				childNode.setRelayout(true);
			}
		}

		
		
	}

	@Override
	public void addParagraph(Paragraph paragraph) {
		add(paragraph);
		ParagraphNode pn = (ParagraphNode)paragraph;
		pn.getTempRect();
	}

	@Override
	public boolean combineParagraph(Paragraph target, Paragraph p2) {
		
		if(p2 == null){
			return true;
		}
		if(target == null){
			return false;
		}
		ParagraphNode n1 = (ParagraphNode) target;
		ParagraphNode n2 = (ParagraphNode) p2;
		Editable t = n2.getTextEditable();
		if (t != null) {
			n1.getTextEditable().append(t);
		}
		Editable s = n2.getStrokeEditable();
		if (s != null) {
			n1.getStrokeEditable().append(s);
		}
		
		remove(p2);
		if( target instanceof ParagraphNode){
			((ParagraphNode)target).updateBound();
		}
		ParagraphsCache.removeCache(n1);
		
		invalidate();
		return true ;
	}

	@Override
	public void setScrollOffset(float scrollOffset) {
		this.scrollOffset = scrollOffset;
	}

	public float getScrollOffset(){
		return this.scrollOffset;
	}
	@Override
	public ParagraphPosition replace(Paragraph p1, int s1, Paragraph p2, int s2, Editable[] content) {
		int p1Index = -1;
		int p2Index = -1;
		p1Index = getParagraphIndex(p1);
		if (p1Index == -1) {
			throw new RuntimeException("can't find paragraph p1");
		}
		p2Index = getParagraphIndex(p2);
		if (p2Index == -1) {
			throw new RuntimeException("can't find paragraph p2");
		}
		
		// Removes p1 through p2 inclusive by removing at p1Index each time; p1 and p2 are still
		// read below after removal.
		for (int i = p1Index; i <= p2Index; i++) {
			this.remove(p1Index);
		}
		
		//在这里做content的拆分，分成多个显示行，获得每个显示行所对应的Edit对象，每个显示行在之后都会新建一个paragraph node 进行显示和编辑
		
		ParagraphNode paragraphNode1 = (ParagraphNode) p1;
		ParagraphNode paragraphNode2 = (ParagraphNode) p2;
		
		Editable strokeEditable;
		ArrayList<Editable> strokeEditableList = new ArrayList<Editable>();
		int tailStrokeLen = paragraphNode2.getStrokeEditable().length();
		strokeEditable = (Editable) paragraphNode1.getStrokeEditable().subSequence(0, s1);
		Editable temp;
		// An s2 past the tail gives an empty tail.
		if (s2 <= tailStrokeLen) {
			temp = (Editable) paragraphNode2.getStrokeEditable().subSequence(s2, tailStrokeLen);
		} else {
			temp = new ParagraphEditable();
			
		}
		// Only the stroke pass's length is returned; the text pass's result is ignored.
		int dataLenWithoutSpan = appendSegments(strokeEditable,temp,content,strokeEditableList);

		Editable textEditable;
		ArrayList<Editable> textEditableList = new ArrayList<Editable>();
		int tailTextLen = paragraphNode2.getTextEditable().length();
		textEditable = (Editable) paragraphNode1.getTextEditable().subSequence(0, s1);
		if (s2 <= tailTextLen) {
			temp = (Editable) paragraphNode2.getTextEditable().subSequence(s2, tailTextLen);
		} else {
			temp = new ParagraphEditable();
		}
		appendSegments(textEditable,temp,content,textEditableList);

		// Each list keeps only its own span kind: strokes lose text spans, and text loses stroke
		// spans.
		removeSpansOfType(strokeEditableList, ISpan.ITextSpan.class);
		removeSpansOfType(textEditableList, ISpan.IStrokeSpan.class);
		// On a count mismatch, text lists are dropped and nodes are built from strokes alone.
		if (strokeEditableList.size() != textEditableList.size()) {
			Log.e(TAG, "replace strokeEditableList.size "
					+ strokeEditableList.size() + " != textEditableList.size "
					+ textEditableList.size());
			textEditableList = null;
		}
		ParagraphNode firstNode = null;

		// Inserting in reverse at p1Index leaves the segments in order. firstNode is therefore the
		// node holding the last segment, so the returned position falls just after the inserted
		// content.
		for (int i = strokeEditableList.size() - 1; i >= 0; i--) {
			ParagraphNode pn = new ParagraphNode();
			this.add(p1Index, pn);

			if(textEditableList != null ){
				pn.setEditable((Peditable)textEditableList.get(i),(Peditable) strokeEditableList.get(i));
			}else{
				
				pn.setEditable( (Peditable) strokeEditableList.get(i));
			}
			
			pn.setMode(this.mode);			
			pn.updateBound();

			if (firstNode == null) {
				firstNode = pn;
			}
		}

		updateViewRange();
		invalidate();

		return new ParagraphPosition(firstNode, dataLenWithoutSpan);
	}
	
	
	/**
	 * Splits the joined content into one segment per content piece and returns the last piece's
	 * length before the tail. Example: for [A], it gives head+A+tail with length |head|+|A|. For
	 * [A,B,C], it gives head+A, B, C+tail with length |C|. With null or empty content, it gives
	 * head+tail with length |head|. New segments start as an empty Peditable taken from first's
	 * 0..0 range.
	 */
	private int appendSegments(Editable first,Editable temp,
			Editable[] content,ArrayList<Editable> segments){
		int dataLenWithoutSpan;
		
		if( content != null && content.length > 0){
			if(content.length == 1){
				Editable a = first.append(content[0]);
				dataLenWithoutSpan = a.length();
				Editable b = a.append(temp);
				segments.add(b);
			}else if (content.length == 2){
				Editable a = first.append(content[0] );
				Editable b = Peditable.Factory.newInstance(first, 0, 0);
				b.append(content[1]);
				dataLenWithoutSpan = b.length();
				b = b.append(temp);
				segments.add(a);
				segments.add(b);
			}else{
				segments.add(first.append(content[0]));
				for (int i = 1; i < content.length - 1; i++) {
					Editable midtemp = Peditable.Factory.newInstance(first,0,0);
					midtemp.append(content[i]);
					segments.add(midtemp);
				}
				Editable lasttemp = Peditable.Factory.newInstance(first,0,0);
				lasttemp.append(content[content.length - 1]);
				dataLenWithoutSpan = lasttemp.length();
				lasttemp = lasttemp.append(temp);
				segments.add(lasttemp);
			}
		}else{
			dataLenWithoutSpan = first.length();
			Editable a = first.append(temp);
			segments.add(a);
		}
		return dataLenWithoutSpan;
		
	}

	private <T> void removeSpansOfType(ArrayList<Editable> list, Class<T> type) {
		if (list == null) {
			return;
		}
		for (Editable editable : list) {
			T[] spans = editable.getSpans(0, editable.length(), type);
			for (T span : spans) {
				editable.removeSpan(span);
			}
		}
	}

	@Override
	public ParagraphPosition delete(Paragraph p1, int s1, Paragraph p2, int s2) {
		return replace(p1, s1, p2, s2, null);
	}

	@Override
	public ParagraphPosition insert(Paragraph paragraph, int offset,
			Editable[] content) {
		return replace(paragraph, offset, paragraph, offset, content);
	}

	@Override
	public int getParagraphIndex(Paragraph paragraph) {
		return super.indexOf(paragraph);
	}
	
	@Override
	public int count() {
		return count;
	}

	@Override
	public boolean isModified() {
		return modified;
	}

	@Override
	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public void fireDOMChange() {
		
		fireAttrChangedEvent(928);
	}


	/**
	 * The argument is ignored; any change sets the same flag.
	 */
	void markModified(ParagraphNode pn) {
		
		modified = true;
	}
	
	@Override
	public int getViewStartIndex() {

		return viewStart;
	}

	@Override
	public int getViewEndIndex() {

		return viewEnd;
	}
	
	@Override
	public void removeParagraph(int paragraphIndex) {
		if(paragraphIndex < 0 || paragraphIndex >= count()){
			return ;
		}
		remove(paragraphIndex);
	}
	
	/**
	 * When false, the grid is drawn only in a nonzero mode.
	 */
	private boolean gridEnabled = true;
	
	@Override
	public void drawGridLineInTextMode(boolean enable) {
		this.gridEnabled = enable;
	}

	
	
}

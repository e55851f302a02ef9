/*
 * Lays out recognized text on a page grid and finds text nodes for handwriting insertion.
 * computeStrokePosition builds an anchor from the stroke bounds with computeAnchor and snapToGrid.
 * It then probes addNodeAt to find a grid cell that no text covers, and beginInsert moves the
 * caret there. The edit area is the page size set in the constructor, shrunk by the text style
 * insets, and the style's display and plain text sizes give the line and character pitch.
 * setContentPosition passes that area to layoutLines, which wraps the text and stores line starts,
 * line offsets and the covering area on the content; subclasses supply node merging, deletion and
 * content updates.
 */
package com.elnovex.widget.a.shape;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.util.GeometryMapper;
import com.elnovex.widget.editor.ShapeEditor;
import com.elnovex.widget.editor.TextStyle;
import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.inkBrowser.element.TextNode;
import com.elnovex.widget.inkBrowser.element.TextNode.TextContent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class  AbstractTextLayout implements TextInsertContract {
    /**
     * 用来误差修正的数字
     */
    public static class Tolerance {
        /**
         * Two coordinates count as equal when they differ by less than one unit, e.g. 10.2 and
         * 10.9.
         */
        public static boolean isNear(float a, float b) {
            return (Math.abs(a-b)<1f); 
        }

        /**
         * 是否是同一个点？
         */
        public static boolean isSamePoint(PointF a, PointF b) {
            return (isNear(a.x, b.x) && isNear(a.y, b.y));
        }

        /*
         * 是否a位置在b的前面 
         */
        public static boolean isBefore(PointF a, PointF b) {
            // Points whose y values are near each other share a row, so only x decides; e.g.
            // a=(5,100.4) is before b=(8,100) even though its y is larger.
            if (isNear(a.y, b.y)) {
                return (a.x<b.x)?true:false;
            }
            else {
                return (a.y<b.y)?true:false;
            }
        }
    }

    protected OverlayCanvas canvas;

    protected ShapeEditor editor;
    
    protected RectF bounds = new RectF();

    protected String text = "";
    
    /*
     * 排序方法，总是按先Y、后X来排序
     */
    protected Comparator<TextNode> lineOrder = new Comparator<TextNode>(){
        @Override
        public int compare(TextNode arg0, TextNode arg1) {
            int v = 0;
            PointF s0 = arg0.getContent().getStartPoint();
            PointF s1 = arg1.getContent().getStartPoint();
            v = (int) (s0.y - s1.y);
            if (v != 0) {
                return v; 
            }
            v = (int)(s0.x - s1.x);
            if (v != 0) {
                return v; 
            }
            // 检查End Point
            s0 = arg0.getContent().getEndPoint();
            s1 = arg1.getContent().getEndPoint();
            v = (int) (s0.y - s1.y);
            if (v != 0) {
                return v;
            }
            v = (int) (s0.x - s1.x);
            if (v != 0) {
                return v;
            }
            return v;
        }
    };
    
    /**
     * Created once in the constructor and hidden there; beginInsert only moves it.
     */
    private Caret caret = null;

    protected AbstractTextLayout(OverlayCanvas canvas) {
        this.canvas = canvas;
        this.editor = canvas.getRecognizer();
        // The editable area starts as the whole page, and getLeftBound and its siblings subtract
        // the text style insets from it.
        setBounds(0,0,canvas.getBrowser().getPageWidth(),canvas.getBrowser().getPageHeight());
        caret = new Caret(canvas,this);
        caret.setCaretVisible(false);
    }
    
    @Override
    public boolean beginInsert(Strokes strokes) {
        // 从笔迹开始写起一行
        PointF p = computeStrokePosition(strokes);
        // When the strokes fall outside the edit area or no free grid cell is found,
        // computeStrokePosition gives null and the caret stays where it was.
        if (p != null) {
            Caret caret = getCaret();
            caret.setPosition(p, false);
            return true;
        }
        return false;
    }

    @Override
    public Caret getCaret() {
        return caret;
    }

    protected abstract TextNode mergeNode(TextNode second);

    protected abstract void deleteTextNode(TextNode next);

    /**
     * Change the text content of the target given text node.
     * 
     * @param node
     *            the text node to edit
     * @param newText
     *            the text content
     */
    protected abstract void updateTextContent(TextNode node, TextContent newText);

    /**
     * 考虑到行间距、y偏移之类都可能有，只有通过这个函数来保证用户输入的内容
     * 在当前的范围是能的。
     */
    @Override
    public void setBounds(float left, float top, float right, float bottom) {
        bounds.set(left,top,right,bottom);
    }

    @Override
    public float getLineSpacing(){
        // Line pitch is the style's display text size, while character pitch uses the plain text
        // size; snapY and snapX use these as grid steps.
        return editor.getTextStyle().getDisplayTextSize();
    }
    
    @Override
    public float getCharSpacing() {
        return editor.getTextStyle().getTextSize();
    }

    /**
     * 计算文本框分别在左，右，上，下的边界值
     */
    @Override
    public float getLeftBound(){
        // Each inset is read from the style's bounds rectangle and applied inward, so a left inset
        // of 8 on a page starting at 0 gives a left bound of 8.
        return bounds.left+ getInsetLeft();
    }

    @Override
    public float getRightBound(){
        return bounds.right-getInsetRight(); 
    }

    @Override
    public float getTopBound(){
        return  bounds.top+ getInsetTop();
    }

    @Override
    public float getBottomBound(){
        return bounds.bottom- getInsetBottom(); 
    }

    /**
     * @param p the point, in screen coordinate if isScreenPoint is true
     * @return TextNode if there has a TextNode here.
     */
    @Override
    public TextNode addNodeAt(PointF p, boolean isScreenPoint) {
        // Works on a new point so the caller's point is not changed.
        PointF dp = new PointF();
        // Screen points go through the canvas inverse matrix into page coordinates; page points
        // are copied as they are.
        if (isScreenPoint) {
            // 转换成Mapping坐标系
            GeometryMapper.mapPoint(canvas.inverseMatrix,p, dp);
        }
        else {
            dp.set(p);
        }
        // dy lets the after-end test reject points up to one line above the last baseline.
        float dy = getLineSpacing();

        ArrayList<TextNode> nodes = canvas.getInk().getTextNodes();
        for (TextNode node : nodes) {
            TextContent content = node.getContent();
            // The first node in list order whose area holds the point is returned, subject to the
            // two exclusions below; with no match the result is null.
            if (content.area.contains(dp.x, dp.y)) {
                // A point left of the start x and not below the start baseline lies before the
                // text on its first line.
                PointF start = content.getStartPoint();

                // 检查是否在前面
                if (dp.x < start.x && dp.y <= start.y) {
                    continue;
                }

                // 检查是否在后面
                PointF end = content.getEndPoint();
                // A point right of the end x and no higher than one line above the end baseline
                // lies after the text; e.g. end=(300,200) with dy=40 rejects (310,170).
                if (dp.x > end.x && dp.y >= end.y-dy) {
                    continue;
                }

                return node;
            }
        }
        return null;
    }
    
    /**
     * 检查目前有没有空闲的文本对象？
     */
    private boolean isPointFree(PointF p) {
        // Reports false when any node starts within one unit of p on both axes.
        ArrayList<TextNode> nodes = canvas.getInk().getTextNodes();
        for (TextNode node : nodes) {
            TextContent content = node.getContent();
            // 起始位置相同
            if (Tolerance.isSamePoint(content.getStartPoint(), p)) {
                return false;
            }
        }
        return true;
    }

    
    /**
     * 设置内容到当前已经设置好的位置，用于插入时候的确定位置方法
     * @param content
     */
    @Override
    public void setContent(TextContent content) {
        PointF lb = content.getStartPoint();
        // The content's start point serves as both left edge and baseline; with no start point
        // nothing is laid out.
        if (lb != null) {
            setContentPosition(content, lb.x, lb.y);
        }
    }
    
    /**
     *  PointF 以前一个字符后面的base line为基准
     * @param content
     * @param x
     * @param y
     */
    @Override
    public void setContentPosition(TextContent content,
                float x, float y) {
        // The four bounds are the page bounds after insets, so wrapped lines restart at the inset
        // left edge.
        layoutLines(content, x, y,
                getLeftBound(), getTopBound(),
                getRightBound(), getBottomBound());
    }
    
    /**
     * 替换一个节点的内容，如果新内容为空，就删除该节点
     * @param node
     * @param content
     * @return null if the node was deleted
     */
    @Override
    public TextNode replaceNode(TextNode node, TextContent content) {
        String text = content.getText();
        // Null or empty text deletes the node through the subclass and returns null, so callers
        // must drop their reference.
        boolean deleteOldNode = (text == null || text.length() < 1);
        if (deleteOldNode) {
            deleteTextNode(node);
            return null;
        } else {
            updateTextContent(node, content);
            // 更新此节点
            return node;
        }
    }
    
    /**
     * 获得区域中的第一个节点
     * @param rect
     * @return
     */
    public TextNode findNodeInArea(RectF rect) {
        ArrayList<TextNode> nodes = canvas.getInk().getTextNodes();
        PointF p = null;
        RectF nodebound = new RectF();
        float dy = getLineSpacing();
        for (TextNode node : nodes) {
            TextContent content = node.getContent();
            // nodebound is reused for every node, and intersect replaces it with its overlap with
            // rect, so the tests below look at the overlap, not the whole node area.
            nodebound.set(content.area);
            if (nodebound.intersect(rect)) {
                // 检查方向，前少后多
                // 检查是否在前面
                p = content.getStartPoint();
                // A node is skipped when the overlap lies wholly left of and above its start
                // point, or wholly right of its end point and no higher than one line above the
                // end baseline; the first remaining node is returned.
                if (nodebound.right <= p.x && nodebound.bottom <= p.y) {
                    continue;
                }

                // 检查是否在后面
                p = content.getEndPoint();
                if (nodebound.left > p.x && nodebound.top >= p.y-dy) {
                    continue;
                }

                return node;
            }
        }
        return null;
    }
    
    /**
     * 获得区域中的所有节点
     * @param rect
     * @return
     */
    public TextNode[] findNodesInArea(RectF rect) {
        // Same filter as findNodeInArea, but every match is kept in list order; with no match the
        // result is an empty array, not null.
        ArrayList<TextNode> nodeList = new ArrayList<TextNode>();
        ArrayList<TextNode> nodes = canvas.getInk().getTextNodes();
        PointF p = null;
        RectF nodebound = new RectF();
        float dy = getLineSpacing();
        for (TextNode node : nodes) {
            TextContent content = node.getContent();
            nodebound.set(content.area);
            if (nodebound.intersect(rect)) {
                // 检查方向，前少后多
                // 检查是否在前面
                p = content.getStartPoint();
                if (nodebound.right <= p.x && nodebound.bottom <= p.y) {
                    continue;
                }

                // 检查是否在后面
                p = content.getEndPoint();
                if (nodebound.left > p.x && nodebound.top >= p.y-dy) {
                    continue;
                }

                nodeList.add(node);
            }
        }
        return nodeList.toArray(new TextNode[nodeList.size()]);
    }

    protected float getInsetLeft() {
        return editor.getTextStyle().getBounds().left;
    }

    protected float getInsetRight() {
        return editor.getTextStyle().getBounds().right;
    }

    protected float getInsetTop() {
        return editor.getTextStyle().getBounds().top;
    }
    
    protected float getInsetBottom() {
        return editor.getTextStyle().getBounds().bottom;
    }

    /**
     * 将左下角点自动定位到方格纸上
     * @param p
     */
    public void snapToGrid(PointF p) {
        // 取下一个Y格
        p.x = snapX(p.x);
        p.y = snapY(p.y);
    } 
    
    /**
     * 取最近匹配的X值，如果已经在一个字的中间则推后
     * @param x
     * @return
     */
    protected float snapX(float x) {
        float offs = getLeftBound();
        float dx = getCharSpacing();
        // Subtracting 0.2 before rounding picks column k for x from 0.3 cells before it up to 0.7
        // cells past it; with left 10 and spacing 20, x=43 gives 1.65-0.2, which rounds to 1, so
        // 30, while x=45 gives 1.55, which rounds to 2, so 50.
        int v = Math.round((x-offs)/dx-0.2f);
        x = v*dx+offs;
        return x;
    }
    
    /**
     * 如果已经在一个行的间距中点上方，则定位到行；否则定位到下一个行
     * @param y
     * @return
     */
    protected float snapY(float y) {
        float offs;
        float dy = getLineSpacing();
        offs = getTopBound();
        // Always moves to the next grid line below, because of floor plus one: with top 0 and
        // spacing 30, y=45 gives 60, and y=60, already on a line, gives 90.
        y = (float) (Math.floor((y-offs)/dy+1)*dy)+offs;
        return y;
    }

    /**
     * 根据笔迹的包围框计算锚点，并对齐到方格纸上
     */
    public void computeAnchor(RectF bounds, PointF anchor, boolean singlePoint) {
        float dy = getLineSpacing();
        // The anchor sits a quarter of a line or a quarter of the stroke width inside the left
        // edge, whichever is smaller; a 40-wide box with line spacing 40 gets an offset of 10.
        float off = Math.min(dy/4f, bounds.width()/4f);
        anchor.x = bounds.left+off;
        if (singlePoint) {
            // A single stroke shorter than a line keeps its top, so snapY puts the baseline on the
            // next grid line below that top; taller single strokes and multi-stroke input use the
            // vertical center.
            if (bounds.height()<dy) {
                // 按顶部对齐
                anchor.y = bounds.top;
            }
            else {
                // 按上下中部对齐
                anchor.y = (bounds.bottom+bounds.top)/2;
            }
        }
        else {
            // 按中部对齐
            anchor.y = (bounds.bottom+bounds.top)/2;
        }
        snapToGrid(anchor);
    }

    /**
     * 根据笔迹的位置计算出不与已有节点重叠的起始位置，找不到时返回null
     */
    protected PointF computeStrokePosition(Strokes strokes) {
        float dx;
        
        //笔迹包围框
        RectF bounds = strokes.getBoundingBox();
        //editor的编辑范围
        float leftX = getLeftBound();
        float rightX =  getRightBound();
        float topX =   getTopBound();
        float bottomX =  getBottomBound();
        // Strokes wholly outside the edit area, including those that only touch an edge, give no
        // position.
        if (bounds.bottom<=topX
                ||bounds.right<=leftX
                || bounds.left>=rightX
                ||bounds.top>=bottomX) {
            return null;
        }
        // Only the left and top edges are clamped into the area before the anchor is computed; the
        // right and bottom may still stick out.
        bounds.left = Math.max(leftX, bounds.left);
        bounds.top = Math.max(topX, bounds.top);
        PointF p = new PointF();
        computeAnchor(bounds, p, strokes.getStrokeData().size()==1);

        // 看有没有节点？
        PointF pseudo = new PointF();
        // The probe point sits a third of a line right of and above the anchor, inside the cell
        // whose baseline is the anchor, and addNodeAt tests it against existing text.
        dx = getLineSpacing()/3;
        pseudo.x = p.x+dx;
        pseudo.y = p.y-dx;
        TextNode node = addNodeAt(pseudo, false);
        if (node == null) {
            // 如果没有碰到节点，直接返回
            return p;
        }
        // 检查能不能往左？
        float newx = Math.max(leftX, bounds.left-dx);
        newx = snapX(newx);
        if (!Tolerance.isNear(newx, p.x)) {
            // 和前面的不同
            pseudo.x = newx+dx;
            node = addNodeAt(pseudo, false);
            if (node == null) {
                // 如果没有碰到节点，直接返回
                p.x = newx;
                return p;
            }
        }
        // Second fallback is the column just past one character to the right, capped at the right
        // bound; if this one is also covered, null is returned.
        float mostRight = Math.min(rightX, p.x+getCharSpacing()+dx);
        newx = snapX(mostRight);
        if (!Tolerance.isNear(newx, p.x)) {
            pseudo.x = newx+dx;
            node = addNodeAt(pseudo, false);
            if (node == null) {
                // 如果没有碰到节点，直接返回
                p.x = newx;
                return p;
            }
        }
        return null;
    }

    protected TextContent createTextContent(String text, String candidate, List<Byte> candidateLengths) {
        TextContent content = new TextContent();
        // Font name, style, size and extra spacing are copied from the recognizer's current text
        // style at creation time.
        TextStyle opM = canvas.getRecognizer().getTextStyle();
        content.fontName = opM.getFontName();
        content.fontStyle = opM.getFontStyle();
        content.fontSize = opM.getTextSize();
        content.spacingAdd = opM.getSpacingAdd();
        content.setContent(text, candidate, candidateLengths);
        return content;
    }
    
    /**
     * layoutLines throws when the bounds are narrower than this.
     */
    private static final int MIN_LINE_WIDTH = 20;

    /**
     * 计算包围矩形和每一行、每一个字的位置
     * 
     * @param content
     *            要排版的文本内容
     * @param first_left
     *            第一行的左边
     * @param first_bottom
     *            第一行的底边
     * @param boundsLeft
     *            边界的最左边
     * @param boundsTop
     *            边界的上边
     * @param boundsRight
     *            边界的最右边
     * @param boundsBottom
     *            边界的最底
     */
    private static void layoutLines(TextContent content,
            float first_left, float first_bottom,
            float boundsLeft, float boundsTop,
            float boundsRight, float boundsBottom) {

        // 右边界不能让字框超出。 关键是要判断不能写太小
        if (first_left + content.fontSize >= boundsRight
                || first_left < boundsLeft) {
            // 这个字本身不能符合比例
            first_left = boundsLeft;
        }
        // Before this, a first line that starts left of the bounds or cannot fit one font-size
        // cell before the right bound restarts at the left bound. The first line's top may not
        // rise above the top bound, e.g. top 50 and line height 30 move a baseline of 60 down to
        // 80.
        float lineHeight = content.getLineHeight();
        if (first_bottom-lineHeight< boundsTop) {
            first_bottom = boundsTop+lineHeight;
        }

        char[] charray = content.getText().toCharArray();
        int textlen = charray.length; // 写入的字数
        // Empty text returns here without touching the content's lines or area.
        if (textlen < 1) {
            return;
        }
        if (boundsRight - boundsLeft < MIN_LINE_WIDTH) {
            throw new RuntimeException("Line width must larger than "
                    + MIN_LINE_WIDTH);
        }

        Paint paint = content.getPaint();

        // line_bottom is the top of the first line and becomes the area's top; next_line_bottom
        // starts there and gains one line height per pass, so the first pass lands on
        // first_bottom.
        float min_x = first_left;
        float max_x = first_left;
        float line_bottom = first_bottom-lineHeight;
        float max_y = line_bottom;
        float next_line_left = first_left;
        float next_line_bottom = line_bottom;
        
        ArrayList<Float> linePos = new ArrayList<Float>();
        ArrayList<Integer> lineStart = new ArrayList<Integer>();
        for (int i = 0; i < textlen;) {
            // 写一行
            next_line_bottom += lineHeight;

            // 尽量在边界之内
            if (next_line_bottom<= boundsBottom) {
                // max_y stops growing once a baseline passes the bottom bound, so the area is
                // clamped there while lines keep being laid out below it.
                max_y = next_line_bottom;
            }
            
            // 检查行宽可以写几个字
            float line_right = boundsRight-next_line_left;
            
            // breakText counts how many characters from i fit between this line's left edge and
            // the right bound.
            int j = paint.breakText(charray, i, textlen-i, line_right, null);
            // A line that starts at the left bound always takes at least one character.
            if (j == 0 && next_line_left == boundsLeft) {
                // Forcing one character keeps i advancing, so a glyph wider than the whole line
                // cannot stall the loop.
                j = 1;
            }

            // When nothing fits on an indented first line, no line is recorded, but the baseline
            // has already advanced, so the text starts one line lower at the left bound.
            if (j > 0) {
                // 含界定位置，每个字的宽度不同
                float[] ranges = new float[j];  
                paint.getTextWidths(charray, i, j, ranges);
                
                // 本行最宽位置
                float all_width = 0;
                for (int n = 0; n < ranges.length; n++) {
                    all_width += ranges[n];
                }
                // The summed widths give this line's right edge, and max_x and min_x widen the
                // area across all lines.
                max_x = Math.max(max_x, all_width+next_line_left);
                min_x = Math.min(min_x, next_line_left);

                linePos.add(next_line_left);
                linePos.add(next_line_bottom);
                lineStart.add(i);
            } else {
                // 写不了一个字，则说明需要去下一行
                j = 0;
            }
            
            i += j;
            // Only the first line uses first_left; every later line starts at the left bound.
            next_line_left = boundsLeft; // 回退！
        }
        
        int[] pstart = new int[lineStart.size()];
        for (int i = 0; i < pstart.length; i++) {
            pstart[i] = lineStart.get(i);
        }
        content.lineStarts = pstart;
        
        // 设置位置
        float[] lines = new float[linePos.size()];
        
        for(int i = 0; i < lines.length; i = i + 2) {
            // Stored pairs are offsets from the area's top-left corner; e.g. lines at (100,150)
            // and (0,180) with line height 30 give a top of 120, a min_x of 0 and pairs (100,30)
            // and (0,60).
            lines[i] = -min_x + linePos.get(i);
            lines[i + 1] = -line_bottom + linePos.get(i + 1);
        }

        content.lineLeftBottoms = lines;
        // The area spans from the leftmost line start to the widest line end, and from the first
        // line's top to the last baseline inside the bottom bound.
        content.setArea(new RectF(min_x, line_bottom, max_x, max_y));
    }
}

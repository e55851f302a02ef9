package com.elnovex.widget.inkEditor.shapes;

import android.graphics.PointF;

import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.widget.inkBrowser.gvt.SpannedText;
import com.elnovex.widget.inkBrowser.gvt.SpannedTextNode;

/**
 * 布局策略接口 用于管理不同的布局方式
 */

public interface LayoutStrategy {
    /**
     * Identifiers for the two layout modes; callers are expected to compare against these values.
     */
    public static final int PARAGRAPH_LAYOUT_STRATEGY = 1;
    public static final int NEAREST_LAYOUT_STRATEGY = 0;

    /**
     * <p>
     * 向正文文本块内插入SpannedTextNode,需要由具体的布局策略实现类负责布局.
     * 
     * @param node SpannedTextNode
     * {@link com.elnovex.widget.inkBrowser.gvt.SpannedTextNode}
     */
    void insert(SpannedTextNode node);

    /**
     * <p>
     * 根据newNode更新oldNode.
     * 
     * @param oldNode SpannedTextNode
     * @param string SpannedText
     * @return SpannedTextNode
     */
    SpannedTextNode update(SpannedTextNode oldNode, SpannedText string);

    /**
     * <p>
     * 删除正文文本块中的一个结点中的一连续段
     * 
     * @param node SpannedTextNode
     * @param i index
     * @param j index
     */
    void delete(SpannedTextNode node, int i, int j);

    /**
     * <p>
     * 删除正文文本块中的node
     * 
     * @param node
     */
    void delete(SpannedTextNode node);

    /**
     * <p>
     * 擦除一个结点及其之后的文字流
     * 
     * @param x float
     * @param y float
     * @return 被擦除的SpannedTextNode
     * {@link com.elnovex.widget.inkBrowser.gvt.SpannedTextNode}
     */
    SpannedTextNode erase(float x, float y);

    /**
     * <p>
     * 根据文本块中被选中的起止坐标的来绘制选择矩形框
     * 
     * @param penDown PointF
     * @param penUp PointF
     */
    void showSelection(PointF penDown, PointF penUp);

    /**
     * <p>
     * 将文本插入点画出
     * 
     * @param node {@link SpannedTextNode}
     * @param offset 偏移量
     */
    void showInsertion(SpannedTextNode node, int offset);

    /**
     * <p>
     * 得到文本块的左边界
     * 
     * @return float
     */
    float getLeft();

    /**
     * <p>
     * 得到文本块的右边界
     * 
     * @return float
     */
    float getRight();

    /**
     * <p>
     * 得到文本块的上边界
     * 
     * @return float
     */
    float getTop();

    /**
     * <p>
     * 得到文本块的下边界
     * 
     * @return float
     */
    float getBottom();

    /**
     * <p>
     * 得到文本块的宽度
     * 
     * @return float
     */
    float getWidth();

    /**
     * <p>
     * 得到文本块的高度
     * 
     * @return float
     */
    float getHeight();

    /**
     * <p>
     * 得到文本块的行高
     * 
     * @return float
     */
    float getLineHeight();

    /**
     * <p>
     * 得到文本块的字体大小
     * 
     * @return float
     */
    float getFontSize();

    /**
     * <p>
     * 得到文本字体的颜色
     * 
     * @return int
     */
    int getFontColor();

    /**
     * <p>
     * 得到字体名称字符串
     * 
     * @return String
     */
    String getFontFamily();

    /**
     * <p>
     * 得到文本的第一行的升部高度
     * 
     * @return float
     */
    float getAscent();

    /**
     * <p>
     * 得到笔插
     * 
     * @return PenInputCaret
     */
    PenInputCaret getPenInputCaret();

    /**
     * <p>
     * 获取光标位置的SpannedTextNode
     * 
     * @param point
     * @return SpannedTextNode
     */
    SpannedTextNode getSpannedTextNode(PointF point);

    /**
     * <p>
     * 得到索引的偏移量
     * 
     * @param node
     * @param point
     * @param leading
     * @return 分析出的偏移量
     */
    int getOffset(SpannedTextNode node, PointF point, boolean leading);

    /**
     * <p>
     * 测量正文文本块中笔插的坐标
     * 
     * @param penX
     * @param penY
     */
    public void measurePenCaret(float penX, float penY);

    /**
     * <p>
     * 将正文文本块布局为多行文字流
     * 
     * @param strokes
     * @param padding
     * @param strings
     */
    void layout(Strokes strokes, String padding, String[] strings);
}

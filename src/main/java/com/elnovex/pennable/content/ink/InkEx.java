package com.elnovex.pennable.content.ink;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * 为了向宿主提供增强功能的扩展接口
 *
 */
public interface InkEx extends Ink {

    /**
     * 在画布中插入一个位图
     * 
     * @param bitmap
     *            要插入的位图
     * @param destRectF
     *            要插入的位图在画布中的位置，将按照矩阵的左上角、宽、高插入。
     *            如果destRectF小于位图大小，将压缩位图；如果大于位图大小，将拉伸位图。
     */
    public void insertImage(Bitmap bitmap, RectF destRectF);

    /**
     * 在画布中插入一个位图
     * 
     * @param bitmap
     *            要插入的位图
     * @param destRectF
     *            要插入的位图在画布中的位置，将按照矩阵的左上角、宽、高插入。
     *            如果destRectF小于位图大小，将压缩位图；如果大于位图大小，将拉伸位图。
     * @param bInsertAtHighestZOrder
     *            是否插入到所有Content最顶层，在Document为多个Content时生效。
     */
    public void insertImage(Bitmap bitmap, RectF destRectF, boolean bInsertAtHighestZOrder);

    /*
     * 作为所有content的背景，插入到最底部，用于背景图片
     */
    public void insertImage2Bottom(Bitmap bitmap, RectF destRectF);

    /**
     * Bottom insertion like insertImage2Bottom; keepAspectRatio chooses whether the image may be
     * stretched unevenly to destRectF.
     */
    public void insertImage2Bottom(Bitmap bitmap, RectF destRectF, boolean keepAspectRatio);

    /**
     * 在画布中插入文本
     * 
     * @param text
     *            要插入的文本
     * @param destRectF
     *            要插入的文本在画布中的位置
     */
    public void insertTextBox(String text, RectF destRectF);

    /**
     * 获取Content里的文本
     * 
     * @return 目前Content里存储的文本，每个文本框之间用特殊字符分隔
     */
    public String exportText();

    /**
     * Clears the content of this ink.
     */
    public void clear();
  
    /**
     * Adds the content of another InkEx at snapRect, the InkEx counterpart of the deprecated
     * addStrokesAtRect.
     */
    public void addContentAtRect(InkEx strokesIn, RectF snapRect);
    
    /**
     * Like addContentAtRect, with integer left and top margins applied as well.
     */
    public void addContentAt(InkEx strokesIn, RectF snapRect, int leftMargin, int topMargin);
}

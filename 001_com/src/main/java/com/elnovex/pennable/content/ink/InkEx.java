package com.elnovex.pennable.content.ink;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Extends Ink with raw buffers that also carry text and image data. Loading through either
 * overload replaces all existing content rather than merging into it.
 */
public interface InkEx extends Ink {

    /**
     * 从字节缓存中加载Ink数据，此字节缓存为原生态字节缓存，其中包含了文本、笔迹等数据内容<BR>
     * 加载文本的编码类型为：utf-16，载入的Ink数据将覆盖已有的全部内容
     *
     * @param buffer 从缓存中加载Ink数据
     * @param ext 文件的后缀名字符串
     *
     * <p>
     * <b>Note：</b>调用此函数后，Ink的值将清空。
     */
    public void load(byte[] buffer, String ext);

    /**
     * 从二进制数组中加载Ink数据
     *
     * @param ink
     *            数据是内部数据格式
     * @param image
     *            数据是PNG图片格式
     * @param text
     *            数据是16位UTF编码格式
     */
    public void load(byte[] ink, byte[] image, String text);

    /**
     * 导出当前Ink类实例中的默认的文本缓存区域内文本数据，此部分文本内容通常是指通过识别接口
     * 中得到的文本对象对应的文本数据内容<BR>
     * 默认情况下，SDK中并未对此部分文本进行解释，对文本缓存区域的数据是在使用中按需处理<BR>
     *
     * @return 文本缓存区域的字符串数据内容
     * @see #exportText()
     */
    public String getTextBuffer();

    /**
     * 导出当前Ink类实例中的默认的图像缓存中的数据。图像缓存数据通常为位图数据
     *
     * @return 图像缓存区域内的二进制数据
     */
    public byte[] getImageBuffer();

    /**
     * 清空ink数据
     */
    public void clear();

    /**
     * 插入图片
     *
     * @param bitmapSrc
     * @param rectDest
     */
    public void insertImage(Bitmap bitmapSrc, RectF rectDest);

    /**
     * 插入图片
     *
     * @param bitmapSrc
     * @param rectDest
     * @param isRelative
     *            是否根据图片原大小计算dest矩形大小
     */
    public void insertImage(Bitmap bitmapSrc, RectF rectDest, boolean isRelative);

    /**
     * 插入图片到bottom的下面
     *
     * @param bitmapSrc
     * @param rectDest
     */
    public void insertImage2Bottom(Bitmap bitmapSrc, RectF rectDest);

    /**
     * 插入图片到bottom的下面
     *
     * @param bitmapSrc
     * @param rectDest
     * @param isRelative
     *            是否根据图片原大小计算dest矩形大小
     */
    public void insertImage2Bottom(Bitmap bitmapSrc, RectF rectDest, boolean isRelative);

    /**
     * 导出当前Ink中的文本内容
     * @return 返回字符串对象 当当前Ink中无文本内容时，返回null
     */
    public String exportText();

}

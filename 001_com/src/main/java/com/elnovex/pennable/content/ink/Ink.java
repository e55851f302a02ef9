package com.elnovex.pennable.content.ink;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.List;

/**
 * Ink数据的基本结构，它提供了对Stroke数据的访问，以及基础的转换操作。
 */
public interface Ink {

	/**
	 * 保存时包含笔迹外框数据， {@link #save(int)}
	 */
	public static final int SAVE_OUTLINE_OPTION = 1;

	/**
	 * 从Ink对象中提取strokes的FLAG：从Ink中移除提取的strokes
	 * */
	public static final int FLAG_CUT = 0;

	/**
	 * 从Ink对象中提取strokes的FLAG：不从Ink移除提取的strokes
	 * */
	public static final int FLAG_COPY = 1;

	/**
	 * 将一组strokes精确的添加到Ink中
	 *
	 * @param strokes 需要添加大Ink中的strokes
	 * @param rect
	 */
	public void addStrokesAtRect(Strokes strokes, RectF rect);

	/**
	 * 创建一个Strokes对象，这个Strokes对象匹配于Ink对象
	 * @return 通过 {@link Strokes}创建的对象
	 */
	public Strokes createStrokes();

	/**
	 * 给定一组ID号，创建创建Strokes对象
	 * @param strokeIds 将被创建的Strokes Id列表
	 * @return 和strokeids相匹配的Strokes对象
	 */
	public Strokes createStrokes(int[] strokeIds);

	/**
	 * 删除一个Stroke对象
	 * @param stroke 将被删除的Stroke对象
	 */
	public void deleteStroke(Stroke stroke);

	/**
	 * 删除Ink对象中所有的Stroke对象，即删除笔迹中的所有数据。
	 * 在笔迹数据更新时，需手动调用此方法释放不再有效的Stroke对象的资源。
	 */
	public void deleteStrokes();

	/**
	 * 删除一组Stroke对象
	 * @param strokes 将被删除的strokes集合
	 */
	public void deleteStrokes(Strokes strokes);

	/**
	 * 获取整个Ink对象的外接矩形
	 * @return 返回外接矩形
	 */
	public RectF getBoundingBox();

	/**
	 * 释放与当前Ink对象相关联的资源
	 */
	public void dispose();

	/**
	 * 如果Ink数据已经被修改过，则Ink类实例返回true，否则返回false
	 * @return 当Ink中的笔迹数据有变更时返回true
	 * <p>注意：更新/插入操作也看作为对Stroke的修改
	 */
	public boolean isModified();

	/**
	 * 设置Ink的Modified标志
	 * 调用 <code>setModified(false)</code> 置Modified标志为false
	 * @param modified 设置新的Model标志到Ink类实例
	 */
	public void setModified(boolean modified);

	/**
	 * 从字节缓存中加载Ink数据，如当前Ink中包含数据为全新载入内容。
	 * @param buffer 从缓存中加载Ink数据
	 *
	 * <p>
	 * <b>Note：</b>调用此函数后，Ink的值将清空。
	 */
	public void load(byte[] buffer);

	/**
	 * 保存Ink数据到字节缓存中
	 *
	 * @return 返回内部字节流, 或者为<b>空</b>
	 */
	public byte[] save();

	/**
	 * 保存Ink数据到字节缓存中
	 *
	 * @param options
	 *            支持选项： {@link #SAVE_OUTLINE_OPTION}
	 *
	 * @return 返回内部字节流, 或者为<b>空</b>
	 */
	public byte[] save(int options);

	/**
	 * 获得Ink对象的宽度
	 * @return 返回Ink对象的宽度值，宽度单位为：像素
	 */
	public float getWidth();

	/**
	 * 获得Ink对象的高度
	 * @return 返回Ink对象的高度值，高度单位为：像素
	 */
	public float getHeight();

	/**
	 * 导出当前Ink类实例中的笔迹数据为基于XML格式的SVG字符串（SVG1.1标准）,
	 * 当无数据可导出时，返回空字符串。
	 *
	 * @return 字符串形式的SVG文档内容
	 */
	public String exportSVG();

	/**
	 * 导出当前Ink类实例中的笔迹数据为位图Bitmap对象。
	 * @return 如果当前Ink中的有笔迹数据可以导出，返回Bitmap对象，否则返回null。
	 */
	public Bitmap exportBitmap();

	/**
	 * 导出当前Ink类实例中的笔迹数据为位图Bitmap对象。
	 * @param width 导出位图的宽度
	 * @param height 导出位图的高度
	 * @return 如果当前Ink中的有笔迹数据可以导出，返回Bitmap对象，否则返回null。
	 */
	public Bitmap exportBitmap(int width, int height);

	/**
	 * 导出当前Ink类实例中的笔迹数据为位图Bitmap对象。
	 * @param rect 导出位图的数据的矩形区域
	 * @return 如果当前Ink中的有笔迹数据可以导出，返回Bitmap对象，否则返回null。
	 */
	public Bitmap exportBitmap(RectF rect);

	/**
	 * 导出 Strokes 中的笔迹数据为位图Bitmap对象。
	 * @param strokes 将被导出Bitmap的Strokes对象
     * @param compressRatio
	 * @return 如果当前Ink中的有笔迹数据可以导出，返回Bitmap对象，否则返回null。
	 */
    public Bitmap exportBitmap(Strokes strokes, int compressRatio);

	/**
	 * 得到笔迹事件监听器。
	 * @return 获得的笔迹事件监听器
	 */
	public StrokesEventListener getStrokesEventListener();

	/**
	 * 设置笔迹事件监听器。
	 * @param strokesEventListener 设置监听器为 strokesEventListener
	 */
	public void setStrokesEventListener(StrokesEventListener strokesEventListener);

    /**
     * Returns a {@link Strokes} object representing the stroke data independent
     * of structures.
     *
     * @return An iterator for accessing the StrokesGroup data as a Strokes collection.
     */
	public Strokes getStrokes();

	/**
	 * 获得StrokesGourp
	 * @return 当前对象的StrokesGroup
	 */
	public StrokesGroup getStrokesStructure();


	/**
	 * 得到Stroke数据的顶点坐标
	 * @return 返回点坐标列表
	 */
	public List<float[]> getAllStrokePoints();

	/**
	 * 将Stroke集合组成一个新的Ink,选择的区域大小和Stroke集合中的数据大小相同。
	 * @param strokes 用来组成新的Ink对象的strokes集合
	 * @param copyFlag <ul>
	 * <li>{@link #FLAG_COPY}：从Ink中复制所有Stroke数据到新的Ink</li>
	 * <li>{@link #FLAG_CUT}：从Ink中剪切所有Stroke数据到新的Ink，这些
	 * 数据都将从原Ink中移除。</li>
     * </ul>
	 * @return 返回新的Ink，以及当前Ink中的相应数据
	 */
    public Ink extractStrokes(Strokes strokes, int copyFlag);

    /**
     * 将选择区域中的Stroke集合组成一个新的Ink，注意区域大小和Stroke集合中的数据大小为大于的关系
     * @param rect 用来选择的矩形区域
     * @param copyFlag <ul>
	 * <li>{@link #FLAG_COPY}：从Ink复制所有Stroke数据到新的Ink</li>
	 * <li>{@link #FLAG_CUT}：从Ink中剪切所有Stroke数据到新的Ink，这些
	 * 数据都将从原Ink中移除。</li>
     * </ul>
     * @return 给定区域的所有Stroke组成的新的Ink对象
     */
    public Ink extractStrokes(RectF rect, int copyFlag);
}

/*
 * Builds RectF objects from two corner points given in any order. makeSortedRect only normalizes
 * the corners, while makeSquareRect crops the spanned box to a square. Both methods are static and
 * keep no state.
 */
package com.elnovex.widget.editor;

import android.graphics.RectF;

/**
 * 提供矩形排序和计算正方形矩形的方法
 * */
public class RectUtils {
    /**
     * 利用左上角和右下角的参数创建一个RectF对象并排序
     * */
    public static RectF makeSortedRect(float left, float top , float right , float bottom){
        // RectF.sort swaps values so that left <= right and top <= bottom; for example (5, 9, 1,
        // 2) becomes (1, 2, 5, 9).
        RectF r = new RectF(left, top, right, bottom);
        r.sort();
        return r;
    }
    
    /**
     * Keeps the corner (leftF, topF) fixed and extends toward (rightF, bottomF) by the smaller of
     * the two spans; each branch first orders the edges into x1 <= x2 and y1 <= y2. Example: (10,
     * 50, 40, 10) gives w = 30 and h = 40, so y1 moves from 10 to 20 and the result is (10, 20,
     * 40, 50).
     */
    public static RectF makeSquareRect(float leftF, float topF, float rightF, float bottomF){
        float x1=0,x2=0,y1=0,y2=0;
        float w=0,h=0;
        if (leftF > rightF && topF > bottomF){
            x1 = rightF;
            x2 = leftF;
            y1 = bottomF;
            y2 = topF;
            w = x2-x1;h = y2-y1;
            if( w < h ){
                y1 = y1 + (h - w);
                h = w;
            }else{
                x1 = x1 + (w - h);
                w = h;
            }
        }else if (leftF > rightF && topF <= bottomF){
            x1 = rightF;
            x2 = leftF;
            y1 = topF;
            y2 = bottomF;
            w = x2-x1;
            h = y2-y1;
            if (w < h){
                h = w;
            }else{
                x1 = x1 + (w - h);
                w = h;
            }
        }else if (leftF <= rightF && topF > bottomF){
            x1 = leftF;
            x2 = rightF;
            y1 = bottomF;
            y2 = topF;
            w = x2-x1;
            h = y2-y1;
            if (w < h){
                y1 = y1 + (h - w);
                h = w;
            }else{
                w = h;
            }
        }else{
            x1 = leftF;
            x2 = rightF;
            y1 = topF;
            y2 = bottomF;
            w = x2-x1;
            h = y2-y1;
            if (w < h){
                h = w;
            }else{
                w = h;
            }
        }
        return new RectF(x1,y1,x1+w, y1+h);
    }
}

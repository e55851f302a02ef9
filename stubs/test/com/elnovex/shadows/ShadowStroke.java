/*
 * Stand-in for the device framework's pen engine behind android.graphics.Stroke's natives (part of
 * the device's runtime: not rebuilt). Robolectric rewrites android.* classes, so the natives reach
 * this shadow, registered in src/test/resources/robolectric.properties. It keeps each stroke's
 * points, builds the pressure-width outline with the library's own pen engine
 * (com.elnovex.epen.StrokesFactory), and reads paths back as points and verbs.
 */
package com.elnovex.shadows;

import android.graphics.Path;
import android.graphics.Stroke;

import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@Implements(Stroke.class)
public class ShadowStroke {
    /** One stroke: its width, and its points as x, y, pressure. */
    private static class State {
        float width = 1;
        ArrayList<float[]> points = new ArrayList<float[]>();
        int pentip;
    }

    private static final HashMap<Integer, State> sStrokes = new HashMap<Integer, State>();
    private static final HashMap<Integer, ArrayList<float[]>> sStrokeData = new HashMap<Integer, ArrayList<float[]>>();
    private static final HashMap<Integer, Path> sPathData = new HashMap<Integer, Path>();
    private static int sNextHandle = 1;

    @Resetter
    public static synchronized void reset() {
        sStrokes.clear();
        sStrokeData.clear();
        sPathData.clear();
    }

    private static synchronized int register(HashMap map, Object value) {
        int handle = sNextHandle++;
        map.put(handle, value);
        return handle;
    }

    @Implementation
    protected static int stroke_init1() {
        return register(sStrokes, new State());
    }

    @Implementation
    protected static int stroke_init2(float width) {
        State state = new State();
        state.width = width;
        return register(sStrokes, state);
    }

    @Implementation
    protected static void stroke_setWidth(int stroke, float width) {
        sStrokes.get(stroke).width = width;
    }

    @Implementation
    protected static void stroke_setPentip(int stroke, int tip) {
        sStrokes.get(stroke).pentip = tip;
    }

    @Implementation
    protected static void stroke_moveTo(int stroke, float x, float y, float width) {
        State state = sStrokes.get(stroke);
        state.points.clear();
        state.points.add(new float[] {x, y, width});
    }

    @Implementation
    protected static void stroke_lineTo(int stroke, float x, float y, float width) {
        sStrokes.get(stroke).points.add(new float[] {x, y, width});
    }

    @Implementation
    protected static void stroke_reset(int stroke) {
        sStrokes.get(stroke).points.clear();
    }

    @Implementation
    protected static void stroke_rewind(int stroke) {
        sStrokes.get(stroke).points.clear();
    }

    @Implementation
    protected static boolean stroke_isEmpty(int stroke) {
        return sStrokes.get(stroke).points.isEmpty();
    }

    /** Adds the outline: the width at each point follows the pen's pressure there. */
    @Implementation
    protected static void stroke_getPath(int stroke, Path path) {
        State state = sStrokes.get(stroke);
        StrokesFactory pen = new StrokesFactory();
        pen.setWidth(state.width);
        for (int i = 0; i < state.points.size(); i++) {
            float[] p = state.points.get(i);
            if (i == 0) {
                pen.moveTo(p[0], p[1], p[2], i);
            } else {
                pen.lineTo(p[0], p[1], p[2], i);
            }
        }
        path.addPath(pen.getOutline(pen.getStrokes(new Strokes())));
    }

    @Implementation
    protected static int stroke_newPathData() {
        return register(sPathData, new Path());
    }

    @Implementation
    protected static void stroke_releasePathData(int data) {
        sPathData.remove(data);
    }

    @Implementation
    protected static void stroke_clearPathData(int data) {
        sPathData.get(data).rewind();
    }

    @Implementation
    protected static int stroke_getStrokeData(int stroke) {
        return register(sStrokeData, new ArrayList<float[]>(sStrokes.get(stroke).points));
    }

    @Implementation
    protected static void stroke_setStrokeData(int stroke, int data) {
        State state = sStrokes.get(stroke);
        state.points.clear();
        state.points.addAll(sStrokeData.get(data));
    }

    @Implementation
    protected static int stroke_getPointCount(int stroke) {
        return sStrokes.get(stroke).points.size();
    }

    @Implementation
    protected static float[] stroke_getPoints(int stroke) {
        ArrayList<float[]> points = sStrokes.get(stroke).points;
        float[] xy = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            xy[i * 2] = points.get(i)[0];
            xy[i * 2 + 1] = points.get(i)[1];
        }
        return xy;
    }

    @Implementation
    protected static float[] stroke_getPressure(int stroke) {
        ArrayList<float[]> points = sStrokes.get(stroke).points;
        float[] pressure = new float[points.size()];
        for (int i = 0; i < points.size(); i++) {
            pressure[i] = points.get(i)[2];
        }
        return pressure;
    }

    @Implementation
    protected static synchronized void stroke_finalizer(int stroke) {
        sStrokes.remove(stroke);
    }

    @Implementation
    protected static void stroke_getPathData(Path path, int data) {
        sPathData.get(data).set(path);
    }

    @Implementation
    protected static void stroke_setPathData(Path path, int data) {
        path.set(sPathData.get(data));
    }

    /**
     * The path as line segments, each contour a move and then lines: its points in pts, its verbs
     * (Stroke.kMove_Verb, kLine_Verb) in verbs.
     */
    private static void flatten(Path path, ArrayList<Float> pts, ArrayList<Byte> verbs) {
        float[] approx = path.approximate(0.25f);
        for (int i = 0; i < approx.length; i += 3) {
            // A contour starts where the length fraction does not grow.
            boolean start = i == 0 || approx[i] <= approx[i - 3];
            verbs.add((byte) (start ? Stroke.kMove_Verb : Stroke.kLine_Verb));
            pts.add(approx[i + 1]);
            pts.add(approx[i + 2]);
        }
    }

    @Implementation
    protected static float[] stroke_getPathPoints(Path path) {
        ArrayList<Float> pts = new ArrayList<Float>();
        flatten(path, pts, new ArrayList<Byte>());
        float[] out = new float[pts.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = pts.get(i);
        }
        return out;
    }

    @Implementation
    protected static int stroke_getPathPointsCount(Path path) {
        return stroke_getPathPoints(path).length / 2;
    }

    @Implementation
    protected static float[] stroke_getPathPoints(Path path, float[] pts) {
        float[] all = stroke_getPathPoints(path);
        if (pts == null || pts.length < all.length) {
            return all;
        }
        System.arraycopy(all, 0, pts, 0, all.length);
        return pts;
    }

    @Implementation
    protected static byte[] stroke_getPathVerbs(Path path) {
        ArrayList<Byte> verbs = new ArrayList<Byte>();
        flatten(path, new ArrayList<Float>(), verbs);
        byte[] out = new byte[verbs.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = verbs.get(i);
        }
        return out;
    }

    @Implementation
    protected static int stroke_getPathVerbsCount(Path path) {
        return stroke_getPathVerbs(path).length;
    }

    @Implementation
    protected static byte[] stroke_getPathVerbs(Path path, byte[] verbs) {
        byte[] all = stroke_getPathVerbs(path);
        if (verbs == null || verbs.length < all.length) {
            return all;
        }
        System.arraycopy(all, 0, verbs, 0, all.length);
        return verbs;
    }

    @Implementation
    protected static void stroke_setPath(Path path, float[] pts, byte[] verbs) {
        stroke_setPath(path, pts, 0, pts.length, verbs, 0, verbs.length);
    }

    @Implementation
    protected static void stroke_setPath(Path path, float[] pts, int ptsOffset, int ptsCount,
            byte[] verbs, int verbsOffset, int verbsCount) {
        path.rewind();
        float[] p = Arrays.copyOfRange(pts, ptsOffset, ptsOffset + ptsCount);
        int at = 0;
        for (int i = verbsOffset; i < verbsOffset + verbsCount; i++) {
            switch (verbs[i]) {
                case Stroke.kMove_Verb:
                    path.moveTo(p[at], p[at + 1]);
                    at += 2;
                    break;
                case Stroke.kLine_Verb:
                    path.lineTo(p[at], p[at + 1]);
                    at += 2;
                    break;
                case Stroke.kQuad_Verb:
                    path.quadTo(p[at], p[at + 1], p[at + 2], p[at + 3]);
                    at += 4;
                    break;
                case Stroke.kCubic_Verb:
                    path.cubicTo(p[at], p[at + 1], p[at + 2], p[at + 3], p[at + 4], p[at + 5]);
                    at += 6;
                    break;
                default:
                    path.close();
                    break;
            }
        }
    }
}

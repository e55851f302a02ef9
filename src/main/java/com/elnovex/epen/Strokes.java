package com.elnovex.epen;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The pen points of one or more strokes: each point's position, pressure (0 to 1) and time, and the
 * index of the point that starts each stroke.
 */
public class Strokes implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each point takes two floats, so points holds twice as many entries as pressures and times.
     */
    float[] points = new float[16];
    float[] pressures = new float[8];
    long[] times = new long[8];
    /**
     * Point indexes in rising order, which the binary search in startsStroke needs.
     */
    int[] starts = new int[2];
    int count;
    int strokeCount;

    public Strokes() {
    }

    /**
     * The arrays are cloned, so later changes to either copy do not reach the other.
     */
    public Strokes(Strokes other) {
        points = other.points.clone();
        pressures = other.pressures.clone();
        times = other.times.clone();
        starts = other.starts.clone();
        count = other.count;
        strokeCount = other.strokeCount;
    }

    public int getPointCount() {
        return count;
    }

    /**
     * @return the points as x, y pairs
     */
    public float[] getPoints() {
        // Copies only the used part. For example, 3 points give 6 floats.
        return Arrays.copyOf(points, count * 2);
    }

    /**
     * Adds a point; newStroke starts a new stroke at it.
     */
    void add(float x, float y, float pressure, long time, boolean newStroke) {
        // pressures.length is the point capacity. For example, at 8 points it grows to 16, and
        // points grows to 32 floats.
        if (count == pressures.length) {
            int size = count * 2;
            points = Arrays.copyOf(points, size * 2);
            pressures = Arrays.copyOf(pressures, size);
            times = Arrays.copyOf(times, size);
        }
        // The first point always opens a stroke, even when newStroke is false.
        if (newStroke || strokeCount == 0) {
            // For example, a third stroke start doubles starts from 2 slots to 4.
            if (strokeCount == starts.length) {
                starts = Arrays.copyOf(starts, strokeCount * 2);
            }
            starts[strokeCount++] = count;
        }
        points[count * 2] = x;
        points[count * 2 + 1] = y;
        pressures[count] = pressure;
        times[count] = time;
        count++;
    }

    /**
     * @return whether the point at index starts a stroke
     */
    boolean startsStroke(int index) {
        // Only the first strokeCount entries are searched, because slots after them may hold stale
        // values.
        return Arrays.binarySearch(starts, 0, strokeCount, index) >= 0;
    }

    /**
     * The points from begin up to end (exclusive), the strokes cut where the range cuts them.
     */
    public Strokes subStrokes(int begin, int end) {
        Strokes sub = new Strokes();
        for (int i = begin; i < end; i++) {
            // The range's first point always starts a stroke, because its real stroke start may
            // lie before begin.
            sub.add(points[i * 2], points[i * 2 + 1], pressures[i], times[i], i == begin || startsStroke(i));
        }
        return sub;
    }

    /**
     * Appends the strokes of other after these.
     */
    public void merge(Strokes other) {
        for (int i = 0; i < other.count; i++) {
            // Point 0 of a non-empty other always starts a stroke, so merged strokes stay apart
            // from the existing ones.
            add(other.points[i * 2], other.points[i * 2 + 1], other.pressures[i], other.times[i],
                    other.startsStroke(i));
        }
    }

    /**
     * Only the used points move, and the spare capacity is left as it is.
     */
    public void offset(float dx, float dy) {
        for (int i = 0; i < count; i++) {
            points[i * 2] += dx;
            points[i * 2 + 1] += dy;
        }
    }
}

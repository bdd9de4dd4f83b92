package com.melvevio.douglasPeucker;

/**
 * Ramer–Douglas–Peucker simplification of a closed outline given as x,y pairs.
 */
public class DouglasPeucker {

    /**
     * Keeps the points that lie farther than tolerance from the simplified outline. The outline is
     * split at its first point and the point farthest from it; the result is closed the same way,
     * without a repeated closing point. If fewer than three points would remain, the input is
     * returned.
     */
    public static float[] simplify(float[] xy, float tolerance) {
        int n = xy.length / 2;
        if (n < 4) return xy;
        int far = 0;
        float best = -1;
        for (int i = 1; i < n; i++) {
            float dx = xy[i * 2] - xy[0];
            float dy = xy[i * 2 + 1] - xy[1];
            if (dx * dx + dy * dy > best) {
                best = dx * dx + dy * dy;
                far = i;
            }
        }
        boolean[] keep = new boolean[n];
        keep[0] = true;
        keep[far] = true;
        mark(xy, 0, far, n, tolerance, keep);
        mark(xy, far, n, n, tolerance, keep);

        int count = 0;
        for (int i = 0; i < n; i++) {
            if (keep[i]) count++;
        }
        if (count < 3) return xy;
        float[] result = new float[count * 2];
        int k = 0;
        for (int i = 0; i < n; i++) {
            if (keep[i]) {
                result[k++] = xy[i * 2];
                result[k++] = xy[i * 2 + 1];
            }
        }
        return result;
    }

    /** Marks the points strictly between first and last (last taken modulo n) that must stay. */
    private static void mark(float[] xy, int first, int last, int n, float tolerance, boolean[] keep) {
        if (last - first < 2) return;
        float ax = xy[first * 2];
        float ay = xy[first * 2 + 1];
        float dx = xy[(last % n) * 2] - ax;
        float dy = xy[(last % n) * 2 + 1] - ay;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        int index = -1;
        float max = tolerance;
        for (int i = first + 1; i < last; i++) {
            float px = xy[i * 2] - ax;
            float py = xy[i * 2 + 1] - ay;
            float d = len == 0 ? (float) Math.sqrt(px * px + py * py) : Math.abs(px * dy - py * dx) / len;
            if (d > max) {
                max = d;
                index = i;
            }
        }
        if (index < 0) return;
        keep[index] = true;
        mark(xy, first, index, n, tolerance, keep);
        mark(xy, index, last, n, tolerance, keep);
    }
}

package com.melvevio.marchingSquare;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Traces the perimeters of the solid areas of a map (map[x][y], 1 where solid) with marching
 * squares. The map is sampled every grid pixels; each sample stands for a grid-sized square
 * centred on it, and the perimeter follows the squares' sides, one point per corner.
 */
public class MarchingSquare {

    /**
     * For each state of a 2x2 window (1 lower left, 2 lower right, 4 upper right, 8 upper left
     * solid), its segments as pairs of side midpoints (0 bottom, 1 right, 2 top, 3 left), each
     * keeping the solid side on its left. Diagonal pairs (5, 10) stay apart.
     */
    private static final int[][] SEGMENTS = { {}, {0, 3}, {1, 0}, {1, 3}, {2, 1}, {0, 3, 2, 1}, {2, 0},
            {2, 3}, {3, 2}, {0, 2}, {1, 0, 3, 2}, {1, 2}, {3, 1}, {0, 1}, {3, 0}, {} };

    private int[][] map;
    private int grid = 1;
    private boolean invertY;

    public MarchingSquare(int[][] map) {
        this.map = map;
    }

    /** Sets the sampling step in pixels. */
    public void setGrid(int grid) {
        this.grid = grid;
    }

    /** Makes y count up from the bottom of the map instead of down from its top. */
    public void invertY() {
        invertY = true;
    }

    /**
     * Returns one float[] of x,y pairs (in pixels) per solid area, going round it counter-clockwise
     * in the output's axes, without a repeated closing point. Holes are left out.
     */
    public ArrayList<float[]> traceMap() {
        int w = map.length;
        int h = map[0].length;
        int nx = (w + grid - 1) / grid;
        int ny = (h + grid - 1) / grid;
        // Points in doubled sample coordinates, shifted by 2 to take in the empty border.
        int rows = 2 * ny + 3;
        int[] next = new int[(2 * nx + 3) * rows];
        int[] corner = new int[next.length];
        Arrays.fill(next, -1);

        for (int i = -1; i < nx; i++) {
            for (int j = -1; j < ny; j++) {
                int[] sides = { (2 * i + 3) * rows + 2 * j + 2, (2 * i + 4) * rows + 2 * j + 3,
                        (2 * i + 3) * rows + 2 * j + 4, (2 * i + 2) * rows + 2 * j + 3 };
                int[] segments = SEGMENTS[sample(i, j) | sample(i + 1, j) << 1
                        | sample(i + 1, j + 1) << 2 | sample(i, j + 1) << 3];
                for (int k = 0; k < segments.length; k += 2) {
                    int from = sides[segments[k]];
                    next[from] = sides[segments[k + 1]];
                    // A segment between two adjacent sides turns at the window's centre.
                    corner[from] = (segments[k] + segments[k + 1]) % 2 == 1 ? (2 * i + 3) * rows + 2 * j + 3 : -1;
                }
            }
        }

        ArrayList<float[]> outlines = new ArrayList<float[]>();
        for (int start = 0; start < next.length; start++) {
            if (next[start] < 0) continue;
            ArrayList<Integer> points = new ArrayList<Integer>();
            for (int p = start, q; (q = next[p]) >= 0; p = q) {
                next[p] = -1;
                if (corner[p] >= 0) points.add(corner[p]);
            }
            int n = points.size();
            float area = 0;
            for (int k = 0; k < n; k++) {
                int p = points.get(k);
                int q = points.get((k + 1) % n);
                area += (p / rows) * (q % rows) - (q / rows) * (p % rows);
            }
            // Solid areas go round counter-clockwise with j up; holes go the other way.
            if (area <= 0) continue;
            float[] outline = new float[n * 2];
            for (int k = 0; k < n; k++) {
                // Flipping y reverses the turn, so the points are then taken backwards.
                int p = points.get(invertY ? n - 1 - k : k);
                float y = (p % rows - 2) * grid / 2f;
                outline[k * 2] = (p / rows - 2) * grid / 2f;
                outline[k * 2 + 1] = invertY ? h - y : y;
            }
            outlines.add(outline);
        }
        return outlines;
    }

    /** The sample at grid point (i, j): 1 where solid, 0 outside the map. */
    private int sample(int i, int j) {
        if (i < 0 || j < 0 || i * grid >= map.length || j * grid >= map[0].length) return 0;
        return map[i * grid][j * grid] == 0 ? 0 : 1;
    }
}

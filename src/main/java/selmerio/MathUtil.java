/*
 * Integer helpers: a seeded pseudo-random generator, mapping a direction to one of 36 sectors of
 * 10°, sine and cosine scaled by 1000 from one ten-entry table, and rectangle tests.
 */
package selmerio;

public class MathUtil {

    static final short[] distanceThresholds = {87, 268, 466, 700, 1000,
        1428, 2145, 3732, 11430};
    static final short[] angleTable = {
        0, 174, 342, 500, 643, 766, 866, 940, 985, 1000};
    static int seed;

    static int random(int x, int n) {
        if (n <= 0) {
            return 0;
        }
        // Mixes x into the shared seed. The mask below keeps the result non-negative, and n is
        // reduced to its low 16 bits.
        seed = (seed >> 3) + (seed << 3) + (x >> 4) + (x << 4) + x + (x / n);
        return (seed & 0x7ffffff) % (n & 0xffff);
    }

    static byte angleSector(int dx, int dy) {
        if (dx == 0) {
            return (byte) (dy <= 0 ? 9 : 27);
        }

        // For dx=2 and dy=-1 the ratio is 500: it passes 87, 268 and 466 but not 700, so idx is 3
        // and the sector is 3.
        int dist = MathUtil.abs(dy * 1000 / dx);
        byte idx;
        for (idx = 0; idx < 9 && dist >= distanceThresholds[idx]; idx++);

        // A dy of 0 or less gives sectors 0–18, and a positive dy gives 18–36. For dx=-1 and dy=1
        // the ratio is 1000, so idx is 5 and the sector is 23.
        if (dx > 0 && dy <= 0) {
            return idx;
        } else if (dx < 0 && dy <= 0) {
            return (byte) (18 - idx);
        } else if (dx < 0 && dy >= 0) {
            return (byte) (idx + 18);
        } else {
            return (byte) (36 - idx);
        }
    }

    static short sinTable(byte angle) { // 1000*sin(angle*10°)
        // Adding 360 keeps any byte angle non-negative before the modulo, so -1 maps to 35.
        byte idx = (byte) ((angle + 360) % 36);
        if (idx <= 9) {
            return angleTable[idx];
        } else if (idx <= 18) {
            return angleTable[18 - idx];
        } else if (idx <= 27) {
            return (short) -angleTable[idx - 18];
        } else {
            return (short) -angleTable[36 - idx];
        }
    }

    static short cosTable(byte angle) { // 1000*cos(angle*10°)
        byte idx = (byte) ((angle + 360) % 36);
        if (idx <= 9) {
            return angleTable[9 - idx];
        } else if (idx <= 18) {
            return (short) -angleTable[idx - 9];
        } else if (idx <= 27) {
            return (short) -angleTable[27 - idx];
        } else {
            return angleTable[idx - 27];
        }
    }

    static int abs(int v) {
        return v > 0 ? v : -v;
    }

    static int min(int a, int b) {
        return a < b ? a : b;
    }

    static int max(int a, int b) {
        return a > b ? a : b;
    }

    /**
     * Each box is given as a centre with half-extents; boxes whose edges just touch count as
     * overlapping.
     */
    static boolean overlaps(int x1, int y1, int rx1, int ry1, int x2, int y2, int rx2, int ry2) {
        return max(x1 - rx1, x2 - rx2) <= min(x1 + rx1, x2 + rx2)
                && max(y1 - ry1, y2 - ry2) <= min(y1 + ry1, y2 + ry2);
    }

    static boolean inRect(int x, int y, int x1, int y1, int x2, int y2) {
        return x >= x1 && x <= x2 && y >= y1 && y <= y2;
    }
}

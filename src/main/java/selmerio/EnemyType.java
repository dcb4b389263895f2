/*
 * Holds one enemy template and fills it from a 21-byte record. The static load writes into an
 * existing instance, so a whole template array can be filled from one buffer by stepping pos by
 * 21.
 */
package selmerio;

/**
 * Enemy template, one per 21-byte record of prom.out. Sizes and positions are in pixels, hit boxes
 * in tenths of a pixel.
 */
public class EnemyType {

    byte kind;           // Battle.frames index and Enemy.layerBases index
    byte pattern;        // index into Enemy.patternStarts; 30 faces the player
    short srcX;          // sheet position of direction 0, row 0
    short srcY;
    short frameWidth;
    short frameHeight;
    short hitWidth;      // hit box half-size
    short hitHeight;
    short startBudget;   // hit points
    short distanceGain;  // score for a kill
    byte attackStage;
    byte moveMode;
    byte fireRate;
    byte effectType;     // Effect kind
    byte projectileKind; // 0 none, else Projectile2 kind + 1 dropped on death

    /**
     * Every field stays zero until load fills it.
     */
    public EnemyType(Battle world) {
    }

    /**
     * Bytes 0-1 kind and pattern, 2-5 srcX and srcY, 6-7 frame width and height (unsigned), 8-11
     * hit box, 12-13 startBudget, 14-15 distanceGain, then one byte each for attackStage, moveMode,
     * fireRate, effectType and projectileKind. 16-bit values are little-endian.
     */
    static void load(EnemyType t, byte[] buf, int pos) {
        t.kind = buf[pos];
        t.pattern = buf[pos + 1];
        // The low byte is masked to stay unsigned and the high byte is left signed, so the short
        // keeps its sign: bytes -2, -1 give 0xfffe, which is -2.
        t.srcX = (short) ((buf[pos + 2] & 0xff) | (buf[pos + 3] << 8));
        t.srcY = (short) ((buf[pos + 4] & 0xff) | (buf[pos + 5] << 8));
        // Masked, so a byte of 200 reads as 200 rather than -56.
        t.frameWidth = (short) (buf[pos + 6] & 0xff);
        t.frameHeight = (short) (buf[pos + 7] & 0xff);
        t.hitWidth = (short) ((buf[pos + 8] & 0xff) | (buf[pos + 9] << 8));
        t.hitHeight = (short) ((buf[pos + 10] & 0xff) | (buf[pos + 11] << 8));
        t.startBudget = (short) ((buf[pos + 12] & 0xff) | (buf[pos + 13] << 8));
        t.distanceGain = (short) ((buf[pos + 14] & 0xff) | (buf[pos + 15] << 8));
        // The single-byte fields are signed, so a byte above 127 reads as negative.
        t.attackStage = buf[pos + 16];
        t.moveMode = buf[pos + 17];
        t.fireRate = buf[pos + 18];
        t.effectType = buf[pos + 19];
        t.projectileKind = buf[pos + 20];
    }
}

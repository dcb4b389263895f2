/*
 * Keeps a fixed pool of enemy bullets in g.missiles. Live slots form a doubly linked list from
 * missileHead to missileTail, and free slots form a singly linked list from freeMissile; both are
 * linked by byte slot indices. spawnPattern turns an enemy's volley number and timer into calls to
 * spawn, which takes a free slot, appends it to the live list and sets its velocity from an angle
 * sector. Each frame, update moves a bullet and cycles its animation, then recycles it if it left
 * the field or touched the player, or draws it otherwise. Positions and velocities are in tenths
 * of a pixel.
 */
package selmerio;

public class Bullet {
    /**
     * Also this object's own index in g.missiles, so the list links and freeMissile store this
     * value as the node's address.
     */
    byte  type;       // 子弹槽位
    byte  kind;       // 子弹贴图类型
    byte  frame;
    /**
     * posX and posY are in tenths of a pixel; draw divides by 10 and centres the sprite on this
     * point.
     */
    short posX;
    short posY;
    short velX;
    short velY;
    /**
     * While the slot is free, nextIndex serves as the free-list link; -1 ends either list.
     */
    byte nextIndex;
    byte prevIndex;
    /**
     * Five bytes per bullet kind, read at kind * 5: source x and y in the sheet image, frame
     * width, frame height, and the number of animation frames laid side by side from the source x.
     */
    static final byte[] spriteData = new byte[]{
    	0x00, 0x00, 0x06, 0x0d, 0x03, 0x12,
        0x00, 0x07, 0x0d, 0x03, 0x27, 0x00,
        0x08, 0x0d, 0x03, 0x3f, 0x00, 0x08,
        0x0d, 0x03, 0x57, 0x00, 0x07, 0x0d,
        0x03, 0x00, 0x0d, 0x0d, 0x0c, 0x03,
        0x27, 0x0d, 0x0d, 0x0b, 0x03, 0x4e,
        0x0d, 0x0d, 0x0b, 0x03, 0x00, 0x1a,
        0x0d, 0x0d, 0x03, 0x27, 0x1a, 0x0b,
        0x0d, 0x03, 0x48, 0x1a, 0x0b, 0x0d,
        0x03, 0x00, 0x27, 0x0a, 0x0a, 0x08,
        0x50, 0x27, 0x0f, 0x0f, 0x02, 0x00,
        0x31, 0x06, 0x06, 0x08, 0x30, 0x31,
        0x08, 0x08, 0x01, 0x38, 0x31, 0x08,
        0x08, 0x01
    };
    
    public Bullet(byte type) {
        this.type = type;
    }
    
    
    static boolean isOutOfBounds(Bullet b) {
        // The field is 2400 by 3200 units (240 by 320 pixels), and a bullet is dropped only once
        // it is more than 60 units (6 pixels) past any edge.
        return b.posY < -60 || b.posY > 3260 || b.posX < -60 || b.posX > 2460;
    }


    // 回收子弹节点
    static void recycle(Battle g, Bullet b) {
        // The live list runs from g.missileHead to its tail g.missileTail. Unlinking has to move
        // whichever end the node sat on.
        if (b.prevIndex == -1)
            g.missileHead = b.nextIndex;
        else
            g.missiles[b.prevIndex].nextIndex = b.nextIndex;
        
        if (b.nextIndex != -1)
            g.missiles[b.nextIndex].prevIndex = b.prevIndex;
        else
            g.missileTail = b.prevIndex;
        
        // This overwrites nextIndex with the free-list head, so a loop walking the live list must
        // read b.nextIndex before calling update, which may recycle b.
        b.nextIndex = g.freeMissile;
        g.freeMissile = b.type;
    }

    /**
     * Mode 0 aims at the player shifted by (offX, offY), mode 2 aims at the absolute point (offX,
     * offY), and any other mode keeps the given angle sector. Returns 0 without spawning when no
     * slot is free or g.hitTimer is positive.
     */
    static byte spawn(Battle g, int kind, int x, int y, int speed, int mode, int angle, int offX, int offY) {
        if (g.freeMissile == -1 || g.hitTimer > 0)
            return 0;
        Bullet b = g.missiles[g.freeMissile];
        g.freeMissile = b.nextIndex;
        
        // The new node goes on the tail; when the live list is empty (tail -1), it also becomes
        // the head.
        if (g.missileTail != -1)
            g.missiles[g.missileTail].nextIndex = b.type;
        else
            g.missileHead = b.type;
        
        b.prevIndex = g.missileTail;
        b.nextIndex = -1;
        g.missileTail = b.type;
        b.frame = 0;
        b.kind = (byte) kind;
        b.posX = (short) x;
        b.posY = (short) y;
        
        if (mode == 0)
            angle = MathUtil.angleSector(g.playerX + offX - x, g.playerY + offY - y);
        else if (mode == 2)
            angle = MathUtil.angleSector(offX - x, offY - y);
        
        // Speed is scaled by the table value over 1000. For speed 40 and a table value of 500 the
        // step is 20 units, 2 pixels per frame. The minus makes a positive sine move toward
        // smaller y.
        b.velX = (short) (speed * MathUtil.cosTable((byte) angle) / 1000);
        b.velY = (short) (-speed * MathUtil.sinTable((byte) angle) / 1000);
        // Returning the aimed sector lets patterns fan extra shots around a centre shot from mode
        // 0; after a failed spawn, those follow-up shots fail the same test.
        return (byte) angle;
    }

	static void update(Battle g, Bullet b) {
	    b.posX += b.velX;
	    b.posY += b.velY;
	    // Each sprite frame is held for 6 updates: with 3 frames, frame counts 0 to 17 and then
	    // wraps, and draw shows frame / 6.
	    if (++b.frame >= spriteData[b.kind * 5 + 4] * 6)
	        b.frame = 0;
	    
	    // The bounds test comes first, so bullets off the field are never tested for a hit. A hit
	    // counts only while g.attackPhase is 0, sets it to 1 and removes the bullet, so bullets
	    // pass through while the phase is nonzero.
	    if (isOutOfBounds(b)) {
	        recycle(g, b);
	    } else if (g.attackPhase == 0 && MathUtil.overlaps(
	                    g.playerX, g.playerY, 80, 130,
	                    b.posX, b.posY, spriteData[b.kind * 5 + 2] / 2, spriteData[b.kind * 5 + 3] / 2)) {
	        g.attackPhase = 1;
	        recycle(g, b);
	    } else {
	        draw(g, b);
	    }
	}


    static void draw(Battle g, Bullet b) {
        // The source x steps one frame width per animation frame, and the target is the top-left
        // corner: with posX 1200 and width 13, the sprite starts at 120 - 6 = 114.
        SpriteDrawer.drawRegion(g.game.bufferGraphics, g.backgroundImage,
                spriteData[b.kind * 5] + b.frame / 6 * spriteData[b.kind * 5 + 2],
                spriteData[b.kind * 5 + 1],
                b.posX / 10 - spriteData[b.kind * 5 + 2] / 2,
                b.posY / 10 - spriteData[b.kind * 5 + 3] / 2,
                spriteData[b.kind * 5 + 2], spriteData[b.kind * 5 + 3]);
    }
    /**
     * Fires volley `type` (Enemy.volley) from the enemy position. Nothing fires while
     * e.timer is negative. forceSpawn skips the timer test except in patterns 8, 16, 17, 18 and
     * 22-24, which fire only on their own timer values. Shot speed grows with level difficulty.
     */
    static void spawnPattern(Battle g, Enemy e, byte type, boolean forceSpawn) {
        if (e.timer < 0)
            return;
        // Shot speed here is 20 + 10 per level, so level 3 gives 50 units a frame before the trig
        // scaling.
        if (type == 0) {
            if (e.timer == 0 || forceSpawn)
                spawn(g, e.source, e.x, e.y, 20 + g.game.level * 10, 0, 0, 0, 0);
        } else if (type == 1) {
            // Patterns 1 to 4 aim 25 pixels (250 units) above, below, left or right of the player
            // instead of at the player.
            if (e.timer == 0 || forceSpawn)
                spawn(g, e.source, e.x, e.y, 20 + g.game.level * 10, 0, 0, 0, -250);
        } else if (type == 2) {
            if (e.timer == 0 || forceSpawn)
                spawn(g, e.source, e.x, e.y, 20 + g.game.level * 10, 0, 0, 0, 250);
        } else if (type == 3) {
            if (e.timer == 0 || forceSpawn)
                spawn(g, e.source, e.x, e.y, 20 + g.game.level * 10, 0, 0, -250, 0);
        } else if (type == 4) {
            if (e.timer == 0 || forceSpawn)
                spawn(g, e.source, e.x, e.y, 20 + g.game.level * 10, 0, 0, 250, 0);
        } else if (type == 5) {
            // Pattern 5 uses fixed sector 27 whatever the player's position; pattern 6 fires the
            // same shot from 14 pixels either side of the enemy.
            if (e.timer == 0 || forceSpawn)
                spawn(g, e.source, e.x, e.y, 20 + g.game.level * 10, 1, 27, 0, 0);
        } else if (type == 6) {
            if (e.timer == 0 || forceSpawn) {
                spawn(g, e.source, e.x - 140, e.y, 20 + g.game.level * 10, 1, 27, 0, 0);
                spawn(g, e.source, e.x + 140, e.y, 20 + g.game.level * 10, 1, 27, 0, 0);
            }
        } else if (type == 7) {
            if (e.timer == 0 || forceSpawn) {
                // A spread of three, each with its own hard-coded bullet kind, using sectors 24,
                // 27 and 30 from the centre and 10 pixels either side.
                spawn(g, 0, e.x, e.y, 25 + g.game.level * 5, 1, 27, 0, 0);
                spawn(g, 10, e.x - 100, e.y, 25 + g.game.level * 5, 1, 24, 0, 0);
                spawn(g, 9, e.x + 100, e.y, 25 + g.game.level * 5, 1, 30, 0, 0);
            }
        } else if (type == 8) {
            // Pattern 8 ignores forceSpawn and fires its pair at timer 0, 20 and 40, giving three
            // pairs per period when the period exceeds 40.
            if (e.timer == 0 || e.timer == 20 || e.timer == 40) {
                spawn(g, e.source, e.x - 140, e.y, 20 + g.game.level * 10, 1, 27, 0, 0);
                spawn(g, e.source, e.x + 140, e.y, 20 + g.game.level * 10, 1, 27, 0, 0);
            }
        } else if (type == 9) {
            if (e.timer == 0 || forceSpawn)
                for (byte i = 0; i <= 8; i += 2)
                    spawn(g, e.source, e.x - 200 + 50 * i, e.y, 25 + g.game.level * 5, 1, 23 + i, 0, 0);
        } else if (type == 10) {
            // While the timer is 0 to 17, one shot per frame sweeps sectors 0, 2, ... 34; pattern
            // 11 sweeps the other way, from 36 down to 2.
            if (e.timer < 18 || forceSpawn)
                spawn(g, e.source, e.x, e.y, 15 + g.game.level * 5, 1, e.timer * 2, 0, 0);
        } else if (type == 11) {
            if (e.timer < 18 || forceSpawn)
                spawn(g, e.source, e.x, e.y, 15 + g.game.level * 5, 1, (18 - e.timer) * 2, 0, 0);
        } else if (type == 12) {
            if (e.timer == 0 || forceSpawn) {
                // Pattern 12 computes the aimed sector itself and fires only the two flanks at
                // plus and minus 2, leaving a gap where the player stands.
                byte angle = MathUtil.angleSector(g.playerX - e.x, g.playerY - e.y);
                spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 1, angle - 2, 0, 0);
                spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 1, angle + 2, 0, 0);
            }
        } else if (type == 13) {
            if (e.timer == 0 || forceSpawn) {
                // Pattern 13 fires an aimed centre shot and flanks it at plus and minus 3 using
                // the sector spawn returned.
                byte angle = spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 0, 0, 0, 0);
                spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 1, angle - 3, 0, 0);
                spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 1, angle + 3, 0, 0);
            }
        } else if (type == 14) {
            if (e.timer == 0 || forceSpawn) {
                byte angle = MathUtil.angleSector(g.playerX - e.x, g.playerY - e.y);
                spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 1, angle - 2, 0, 0);
                spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 1, angle + 2, 0, 0);
                spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 1, angle - 5, 0, 0);
                spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 1, angle + 5, 0, 0);
            }
        } else if (type == 15) {
            if (e.timer == 0 || forceSpawn) {
                byte angle = spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 0, 0, 0, 0);
                spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 1, angle - 3, 0, 0);
                spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 1, angle + 3, 0, 0);
                spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 1, angle - 6, 0, 0);
                spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 1, angle + 6, 0, 0);
            }
        } else if (type == 16) {
            if (e.timer == 0 || e.timer == 20) {
                // Patterns 16 and 17 repeat patterns 12 and 13 at timer 0 and 20, whatever
                // forceSpawn says.
                byte angle = MathUtil.angleSector(g.playerX - e.x, g.playerY - e.y);
                spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 1, angle - 2, 0, 0);
                spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 1, angle + 2, 0, 0);
            }
        } else if (type == 17) {
            if (e.timer == 0 || e.timer == 20) {
                byte angle = spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 0, 0, 0, 0);
                spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 1, angle - 3, 0, 0);
                spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 1, angle + 3, 0, 0);
            }
        } else if (type == 18) {
            // At timer 0 a single aimed shot fires; at 30, 60, 90 and 120 it recurses into
            // patterns 12 to 15 with forceSpawn set, for example 90 / 30 + 11 = 14.
            if (e.timer <= 120 && e.timer % 30 == 0)
                if (e.timer == 0)
                    spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 0, 0, 0, 0);
                else
                    spawnPattern(g, e, (byte) (e.timer / 30 + 11), true);
        } else if (type == 19) {
            if (e.timer == 0 || forceSpawn)
                for (byte i = 0; i <= 33; i += 3)
                    spawn(g, e.source, e.x, e.y, 30 + g.game.level * 10, 1, i, 0, 0);
        } else if (type == 20) {
            // Every third frame up to timer 21 fires one shot of kind 0 at sector 27, eight shots
            // in all (timer 0 to 21).
            if (e.timer % 3 == 0 && e.timer <= 21 || forceSpawn)
                spawn(g, 0, e.x, e.y, 40 + g.game.level * 10, 1, 27, 0, 0);
        } else if (type == 21) {
            // Every value here, including kind, jitter of the spawn point, speed and sector, comes
            // from a separate MathUtil.random call seeded with e.tick.
            if (e.timer % 3 == 0 && e.timer <= 39 || forceSpawn)
                spawn(g, MathUtil.random(e.tick, 16), e.x + MathUtil.random(e.tick, 100) - 50, e.y + MathUtil.random(e.tick, 100) - 50, MathUtil.random(e.tick, 40) + 5, 1, MathUtil.random(e.tick, 36), 0, 0);
        } else if (type == 22) {
            // Pattern 22 fires a ring of kind 14 at timer 0 of each 200, a ring of kind 15 at 70,
            // and an aimed fan of three at 30 of each 60.
            if (e.timer % 200 == 0)
                for (byte i = 0; i <= 33; i += 3)
                    spawn(g, 14, e.x, e.y, 35 + g.game.level * 5, 1, i, 0, 0);
            
            if (e.timer % 200 == 70)
                for (byte i = 0; i <= 33; i += 3)
                    spawn(g, 15, e.x, e.y, 35 + g.game.level * 5, 1, i, 0, 0);
            
            if (e.timer % 60 == 30) {
                byte angle = spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 0, 0, 0, 0);
                spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 1, angle - 3, 0, 0);
                spawn(g, e.source, e.x, e.y, 25 + g.game.level * 5, 1, angle + 3, 0, 0);
            }
        } else if (type == 23) {
            if (e.timer % 200 < 108 && e.timer % 3 == 0) {
                // Two mirrored sweeps every third frame: at timer 27 the sectors are 0 and 18, and
                // both move one sector per volley in opposite directions.
                spawn(g, 14, e.x, e.y, 20 + g.game.level * 5, 1, e.timer / 3 - 9, 0, 0);
                spawn(g, 14, e.x, e.y, 20 + g.game.level * 5, 1, 27 - e.timer / 3, 0, 0);
            }
            if (e.timer % 120 == 40 || e.timer % 120 == 50 || e.timer % 120 == 60) {
                // Pairs at sector -9 from 14 pixels either side of the enemy, at 40, 50 and 60 of
                // each 120.
                spawn(g, 15, e.x - 140, e.y, 30 + g.game.level * 10, 1, -9, 0, 0);
                spawn(g, 15, e.x + 140, e.y, 30 + g.game.level * 10, 1, -9, 0, 0);
            }
            if (e.timer % 160 == 35)
                for (byte i = 0; i < 36; i += 2)
                    spawn(g, 13, e.x, e.y, 30 + g.game.level * 10, 1, i, 0, 0);
        } else if (type == 24) {
            if (e.timer % 30 == 20) {
                // Pattern 24 layers four timers: an aimed fan of three every 30 frames, two
                // flanking aimed shots every 40, and mirrored sweeps every second frame.
                byte angle = spawn(g, 12, e.x, e.y, 30 + g.game.level * 10, 0, 0, 0, 0);
                spawn(g, 12, e.x, e.y, 30 + g.game.level * 10, 1, angle - 3, 0, 0);
                spawn(g, 12, e.x, e.y, 30 + g.game.level * 10, 1, angle + 3, 0, 0);
            }
            if (e.timer % 40 == 10) {
                byte angle = MathUtil.angleSector(g.playerX - e.x, g.playerY - e.y);
                spawn(g, 13, e.x - 100, e.y, 15 + g.game.level * 5, 1, angle - 2, 0, 0);
                spawn(g, 13, e.x + 100, e.y, 15 + g.game.level * 5, 1, angle + 2, 0, 0);
            }
            if (e.timer % 200 < 72 && e.timer % 2 == 0) {
                // At timer 10 the two sweeps use sectors 14 and 4.
                spawn(g, 15, e.x, e.y, 20 + g.game.level * 5, 1, e.timer / 2 + 9, 0, 0);
                spawn(g, 15, e.x, e.y, 20 + g.game.level * 5, 1, 9 - e.timer / 2, 0, 0);
            }
            // Multiples of 3 from 0 to 24 give nine volleys of three fast kind 0 shots, 8 pixels
            // below the enemy.
            if (e.timer % 3 == 0 && e.timer >= 0 && e.timer <= 24) {
                spawn(g, 0, e.x - 180, e.y + 80, 40 + g.game.level * 15, 1, 27, 0, 0);
                spawn(g, 0, e.x, e.y + 80, 40 + g.game.level * 15, 1, 27, 0, 0);
                spawn(g, 0, e.x + 180, e.y + 80, 40 + g.game.level * 15, 1, 27, 0, 0);
            }
        }
    }
}

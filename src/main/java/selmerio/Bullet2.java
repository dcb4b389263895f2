/*
 * Manages the player's shots in the fixed world.particles pool. spawn takes a slot from the free
 * list and appends it at the tail; step moves each shot up and then either frees it off-screen or
 * runs collides; draw renders it. Kinds 0 to 2 are plain shots whose power is used up by hits.
 * Other kinds carry power 60, animate through kinds 10 to 16 and hurt every enemy they touch each
 * update without being spent. Coordinates are ten times screen pixels, as draw divides by 10.
 */
package selmerio;

/**
 * Pooled shot. type is its own index in world.particles. Active shots form a doubly linked list
 * from particleHead to tail particleTail, free ones a list through next from freeParticle, and -1
 * ends each.
 */
public class Bullet2 {

    /**
     * Entries 0 to 2 are the source x of the kind 0 to 2 shot sprites in tileImage; entries 3 to 5
     * are their widths in pixels, read as frameOffsets[kind + 3].
     */
    static final byte[] frameOffsets = {0, 7, 12, 7, 5, 3};
    /**
     * Starting power of kinds 0 to 2, not a movement speed.
     */
    static final byte[] speeds = {10, 7, 4};

    byte type;

    byte kind;
    byte power;
    short x;
    short y;
    byte next;
    byte prev;

    public Bullet2(byte type) {
        this.type = type;
    }

    /**
     * The bullet must be in the active list. It is pushed onto the front of the free list, and its
     * prev is left as is because spawn overwrites it.
     */
    static void unlink(Battle world, Bullet2 bullet) {
        if (bullet.prev == -1) {
            world.particleHead = bullet.next;
        } else {
            world.particles[bullet.prev].next = bullet.next;
        }
        if (bullet.next != -1) {
            world.particles[bullet.next].prev = bullet.prev;
        } else {
            world.particleTail = bullet.prev;
        }
        bullet.next = world.freeParticle;
        world.freeParticle = bullet.type;
    }

    static void spawn(Battle world, byte kind, short x, short y) {
        // With the pool empty the shot is dropped.
        if (world.freeParticle == -1) {
            return;
        }
        Bullet2 bullet = world.particles[world.freeParticle];
        //remove from free list
        world.freeParticle = bullet.next;
        //link with last missile
        if (world.particleTail != -1) {
            world.particles[world.particleTail].next = bullet.type;
        } else {
            world.particleHead = bullet.type;
        }
        bullet.prev = world.particleTail;
        bullet.next = -1;
        world.particleTail = bullet.type;
        bullet.kind = kind;
        if (kind <= 2) {
            bullet.power = speeds[kind];
        } else {
            bullet.power = 60;
        }
        // x and y are offsets from the player's position.
        bullet.x = (short) (world.playerX + x);
        bullet.y = (short) (world.playerY + y);
    }

    static void step(Battle world, Bullet2 bullet) {
        if (bullet.kind <= 2) {
            // Plain shots rise 60 units (6 pixels) per update; the others rise 120.
            bullet.y -= 10 * 6;
        } else {
            bullet.y -= 20 * 6;
            bullet.kind += 1;
            // Cycles the animation through kinds 10 to 16. A kind spawned below 10 counts up to 17
            // first and then joins the cycle.
            if (bullet.kind == 17) {
                bullet.kind = 10;
            }
        }
        // -130 is the negative of the 130-unit shot height used in collides, so the shot is freed
        // once it is wholly above the top.
        if (bullet.y < -(5 + 125)) {
            unlink(world, bullet);
        } else {
            Bullet2.collides(world, bullet);
        }
    }

    static boolean collides(Battle world, Bullet2 bullet) {
        // e takes 0 and 2, so only the lists headed by bucketHeads[1] and bucketHeads[3] are
        // scanned, each walked through prevLink.
        for (byte e = 0; e <= 2; e += 2) {
            if (bullet.power <= 0) {
                break;
            }
            for (short index = world.bucketHeads[e + 1]; index != -1; index = world.enemies[index].prevLink) {
                // frameOffsets[kind + 3] * 5 is half the sprite width in world units, matching
                // draw, which treats x as the shot's centre.
                if (bullet.kind <= 2 && world.enemies[index].budget > 0 && MathUtil.overlaps(bullet.x, bullet.y, frameOffsets[bullet.kind + 3] * 5, 5 + 125, world.enemies[index].x, world.enemies[index].y, world.waves[world.enemies[index].typeIndex].hitWidth, world.waves[world.enemies[index].typeIndex].hitHeight)) {
                    world.enemies[index].blocked = true;
                    Effect.acquire(world, bullet.kind, false, bullet.x, (short) (world.waves[world.enemies[index].typeIndex].hitHeight + world.enemies[index].y - (bullet.kind == 0 ? 35 * 6 : bullet.kind == 1 ? 2 * 6 : 10)));
                    if (world.enemies[index].budget >= bullet.power) {
                        world.enemies[index].budget -= bullet.power;
                        bullet.power = 0;
                        // Draws the shot into the frame buffer starting at the enemy's lower edge,
                        // skipping the part of the sprite that would lie inside the enemy.
                        SpriteDrawer.drawRegion(world.game.bufferGraphics, world.tileImage, frameOffsets[bullet.kind], (world.enemies[index].y + world.waves[world.enemies[index].typeIndex].hitHeight - bullet.y + 5 + 125) / 10, bullet.x / 10 - frameOffsets[bullet.kind + 3] / 2, (world.enemies[index].y + world.waves[world.enemies[index].typeIndex].hitHeight) / 10, frameOffsets[bullet.kind + 3], 33 - bullet.kind);
                        Bullet2.unlink(world, bullet);
                        return true;
                    } else {
                        // The shot pierces: with power 10 against budget 4, the enemy drops to 0
                        // and the shot goes on to the next enemy with 6.
                        bullet.power -= world.enemies[index].budget;
                        world.enemies[index].budget = 0;
                    }
                } else if (bullet.kind >= 10 && world.enemies[index].budget > 0 && MathUtil.overlaps(bullet.x, bullet.y, 20 * 6, 15 * 6, world.enemies[index].x, world.enemies[index].y, world.waves[world.enemies[index].typeIndex].hitWidth, world.waves[world.enemies[index].typeIndex].hitHeight)) {
                    world.enemies[index].blocked = true;
                    // Kinds 10 and up lose no power, so they take 60 from each overlapping enemy
                    // every update, and budget can go below zero.
                    world.enemies[index].budget -= 10 * 6;
                }
            }
        }
        // Reached also after hits by kind 10 and up and after partial piercing; true is returned
        // only when a plain shot was spent and freed.
        return false;
    }

    static void draw(Battle world, Bullet2 bullet) {
        if (bullet.kind <= 2) {
            SpriteDrawer.drawRegion(world.game.bufferGraphics, world.tileImage, frameOffsets[bullet.kind], 0, (bullet.x - frameOffsets[bullet.kind + 3] * 5) / 10, bullet.y / 10 - 13, frameOffsets[bullet.kind + 3], 33 - bullet.kind);
        } else {
            // Each animation frame is 24 by 18 pixels, placed 24 apart from x 15 and centred on
            // the shot.
            SpriteDrawer.drawRegion(world.game.bufferGraphics, world.tileImage, 24 * (bullet.kind - 10) + 15, 0, bullet.x / 10 - 12, bullet.y / 10 - 9, 24, 18);
        }
    }
}

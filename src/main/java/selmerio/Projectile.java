/*
 * Moves homing shots kept in the fixed pool battle.explosions, chained by array indices rather
 * than references. spawn takes a node from the free list, appends it at explosionTail, places it
 * at the player's position plus an offset and picks a target; each update re-targets if needed,
 * steers, moves, frees the shot when it leaves the field and otherwise tests it against enemies.
 * Positions and speeds are in tenths of a pixel, as draw divides by 10. unlink is the only way a
 * shot returns to the free list, and it also lowers battle.spawned.
 */
package selmerio;

public class Projectile {

    /**
     * Fixed position of this shot in battle.explosions, used as its link value in both lists.
     */
    byte index;
    byte type;
    byte frame;
    /**
     * Index into battle.enemies of the enemy being chased, or -1 when none.
     */
    short target;
    short velocityX;
    short velocityY;
    short x;
    short y;
    /**
     * nextIndex and prevIndex hold neighbour indices in the active list, -1 marking an end.
     */
    byte nextIndex;
    byte prevIndex;

    public Projectile(byte index) {
        this.index = index;
    }

    /**
     * Removes the shot from the active list, where explosionHead is the head and explosionTail the
     * tail. It then pushes the shot onto the freeExplosion list, which links through nextIndex
     * only.
     */
    static void unlink(Battle battle, Projectile projectile) {
        if (projectile.prevIndex == -1) {
            battle.explosionHead=projectile.nextIndex;
        } else {
            battle.explosions[projectile.prevIndex].nextIndex=projectile.nextIndex;
        }
        if (projectile.nextIndex != -1) {
            battle.explosions[projectile.nextIndex].prevIndex=projectile.prevIndex;
        } else {
            battle.explosionTail=projectile.prevIndex;
        }
        projectile.nextIndex=battle.freeExplosion;
        battle.freeExplosion=projectile.index;
        --battle.spawned;
    }

    /**
     * Does nothing when the pool has no free node, so extra shots are dropped rather than
     * replacing live ones.
     */
    static void spawn(Battle battle, final byte type, final int offsetX, final int offsetY) {
        if (battle.freeExplosion == -1) {
            return;
        }

        Projectile projectile = battle.explosions[battle.freeExplosion];
        battle.freeExplosion = projectile.nextIndex;
        if (battle.explosionTail != -1) {
            battle.explosions[battle.explosionTail].nextIndex=projectile.index;
        } else {
            battle.explosionHead=projectile.index;
        }
        projectile.prevIndex=battle.explosionTail;
        projectile.nextIndex=-1;
        battle.explosionTail=projectile.index;
        projectile.type=type;
        projectile.x=(short)(battle.playerX + offsetX);
        projectile.y=(short)(battle.playerY + offsetY);
        // Shots start still; update builds speed from zero toward the target.
        projectile.velocityY=0;
        projectile.velocityX=0;
        projectile.frame=0;
        findTarget(battle, projectile);
    }

    // Picks a random living enemy from one of the two enemy lists.
    static void findTarget(Battle battle, Projectile projectile) {
        // With score and combo both 0 there is no count to choose from, so the shot gets no
        // target.
        if (battle.combo + battle.score == 0) {
            projectile.target = -1;
        }
        else {
            final short pick = (short)MathUtil.random(battle.game.frame, battle.score + battle.combo);
            // A pick below score selects list 2 and counts from pick; otherwise list 0 and counts
            // from pick minus score.
            short enemyIndex = battle.bucketHeads[(pick < battle.score) ? 2 : 0];
            projectile.target = (short)((pick < battle.score) ? pick : (pick - battle.score));
            // Counts only enemies with budget above 0 that are active. Example: score 3, combo 2,
            // pick 4 gives the second such enemy in list 0.
            do {
                if (battle.enemies[enemyIndex].budget > 0 && battle.enemies[enemyIndex].active) {
                    --projectile.target;
                    if (projectile.target < 0) {
                        break;
                    }
                }
                enemyIndex = battle.enemies[enemyIndex].nextLink;
            } while (enemyIndex != -1);
            // The loop stops on the chosen enemy or runs off the list's end, so target is that
            // enemy's index or -1.
            projectile.target = enemyIndex;
        }
    }

    static boolean isOffscreen(Projectile projectile) {
        return projectile.y < -80 || projectile.y > 3280 || projectile.x < -80 || projectile.x > 2480;
    }

    /**
     * Steers toward the target, limits the speed, sets the sprite frame from the heading, moves
     * the shot and then frees it or checks for hits.
     */
    static void update(Battle battle, Projectile projectile) {
        if (projectile.target == -1 || battle.enemies[projectile.target].budget <= 0) {
            findTarget(battle, projectile);
        }
        if (projectile.target == -1) {
            // Without a target the shot speeds up by 6 tenths per tick toward smaller y, upward on
            // screen.
            projectile.velocityY -= 6;
        }else {
            // The sector is taken from the vector enemy-to-shot, and subtracting cos while adding
            // sin turns the shot toward the enemy.
            final byte angleSector = MathUtil.angleSector(projectile.x - battle.enemies[projectile.target].x, projectile.y - battle.enemies[projectile.target].y);
            projectile.velocityX -= MathUtil.cosTable(angleSector) / 100;
            projectile.velocityY += MathUtil.sinTable(angleSector) / 100;
        }
        final byte angleSector2 = MathUtil.angleSector(projectile.velocityX, projectile.velocityY);
        // A squared speed above 2500 (50 tenths, 5 px per tick) is reset to the table values over
        // 20 along the current heading.
        if (projectile.velocityX * projectile.velocityX + projectile.velocityY * projectile.velocityY > 2500) {
            projectile.velocityX=(short)(MathUtil.cosTable(angleSector2) / 20);
            projectile.velocityY=(short)(-MathUtil.sinTable(angleSector2) / 20);
        }
        // Three sectors share one of 12 frames, e.g. sector 5 gives (6 % 36) / 3 = 2 and sector 35
        // wraps to frame 0.
        projectile.frame=(byte)((angleSector2 + 1) % 36 / 3);
        projectile.x+=projectile.velocityX;
        projectile.y+=projectile.velocityY;
        // The shot is freed before checkHits so a removed shot is never tested against enemies.
        if (isOffscreen(projectile)) {
            unlink(battle, projectile);
            return;
        }
        checkHits(battle, projectile);
    }

    static boolean checkHits(Battle battle, Projectile projectile) {
        // Buckets 0 and 2 are walked from their tails at bucket+1, back through prevLink.
        for (byte bucket = 0; bucket <= 2; bucket+=2) {
            for (short enemyIndex = battle.bucketHeads[bucket + 1]; enemyIndex != -1; enemyIndex = battle.enemies[enemyIndex].prevLink) {
                // The shot's box is 80x80 tenths (8 px). Enemy box sizes come from waves[typeIndex].
                if (battle.enemies[enemyIndex].budget > 0 && MathUtil.overlaps(projectile.x, projectile.y, 80, 80, battle.enemies[enemyIndex].x, battle.enemies[enemyIndex].y, battle.waves[battle.enemies[enemyIndex].typeIndex].hitWidth, battle.waves[battle.enemies[enemyIndex].typeIndex].hitHeight)) {
                    battle.enemies[enemyIndex].blocked = true;
                    // The hit effect is placed 100 tenths (10 px) above the shot, and each hit
                    // takes 8 from the enemy's budget.
                    Effect.acquire(battle, (byte)1, false, projectile.x, (short)(projectile.y - 100));
                    battle.enemies[enemyIndex].budget-=8;
                    unlink(battle, projectile);
                    return true;
                }
            }
        }
        return false;
    }

    static void draw(Battle battle, Projectile projectile) {
        // frame picks a 16-px column in the strip at y 36 of tileImage, drawn at the shot's pixel
        // position minus 4.
        SpriteDrawer.drawRegion(battle.game.bufferGraphics, battle.tileImage, projectile.frame * 16, 36, projectile.x / 10 - 4, projectile.y / 10 - 4, 16, 16);
    }
}

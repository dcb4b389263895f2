/*
 * Runs the end-of-level boss as a state machine, one step per update. State 0 waits for the
 * level's start frame and spawns the boss from its attackTable row. State 1 adds damage sparks
 * and, once the boss's budget reaches zero, counts down a death sequence. State 2 plays shrinking
 * explosions where it fell, and state 3 does nothing further. The row for level n starts at (n -
 * 1) * 10, so level must be 1 to 3.
 */
package selmerio;

public class BossController {

    Battle world;
    Enemy enemy;

    /**
     * 0 waiting, 1 fighting or dying, 2 falling, 3 finished.
     */
    short state;
    short fallTimer;
    short fallX;
    short fallY;

    public BossController(Battle world) {
        this.world = world;
    }

    void update() {
        if (state == 0) {
            if (world.game.frame >= attackTable[(world.game.level - 1) * 10]) {
                tableIndex = (world.game.level - 1) * 10;
                // The even stage level * 2 makes ResourceLoader load boss(level).png, e.g. level 2
                // requests stage 4.
                world.game.canvas.intro.requestStage((byte) (world.game.level * 2)); //load boss images
                // Taken before spawnEnemy, so it points at the slot that was free when the boss
                // was spawned.
                enemy = world.enemies[world.freeBucket];
                world.spawnEnemy(attackTable[tableIndex + 1], attackTable[tableIndex + 2], attackTable[tableIndex + 3], attackTable[tableIndex + 4], attackTable[tableIndex + 5], attackTable[tableIndex + 6], attackTable[tableIndex + 7]);
                state = 1;
            }
        } else if (state == 1) {
            // Once tick passes the row's tick limit (700 for boss 1), it is set back to 100.
            if (enemy.tick > attackTable[tableIndex + 9]) {
                enemy.tick = 100;
            }
            // Random sparks appear only while the boss is alive and its budget is under the row's
            // effect threshold (2600 for boss 1). The random bound 2 + budget / 50 shrinks as
            // budget drops: 1000 gives 22 and 100 gives 4.
            if (enemy.budget > 0 && enemy.budget < attackTable[tableIndex + 8] && MathUtil.random(1234, 2 + enemy.budget / 50) == 0) {
                Effect.acquire(world, (byte) 4, false, (short) (enemy.x - world.waves[enemy.typeIndex].hitWidth + MathUtil.random(13818, world.waves[enemy.typeIndex].hitWidth * 2)), (short) (enemy.y - world.waves[enemy.typeIndex].hitHeight + MathUtil.random(726421, world.waves[enemy.typeIndex].hitHeight * 2)));
            }
            if (enemy.budget <= 0 && enemy.budget >= -75) {
                world.clearMissiles();
                for (byte cc = 0; cc < 5; cc++) { //dramatic finale
                    Effect.acquire(world, (byte) MathUtil.random(enemy.budget, 5), false, (short) (enemy.x - world.waves[enemy.typeIndex].hitWidth - 200 + MathUtil.random(cc, world.waves[enemy.typeIndex].hitWidth * 2 + 400)), (short) (enemy.y - world.waves[enemy.typeIndex].hitHeight - 200 + MathUtil.random(cc, world.waves[enemy.typeIndex].hitHeight * 2 + 400)));
                }
                // Below zero, budget works as a frame counter: from 0 it takes 76 updates to reach
                // -76, and vibration runs for budgets -1 to -49.
                enemy.budget--;
                if (world.game.canvas.menu.sound == 1 && enemy.budget < 0 && enemy.budget > -50) {
                    world.game.canvas.display.vibrate(200);
                }
            }
            // Checked after the decrement in the same update, so state 2 starts on the update that
            // takes budget to -76.
            if (enemy.budget < -75) {
                fallX = enemy.x;
                fallY = enemy.y;
                this.fallTimer = 150; //duration of fall explosions
                Enemy.releaseEntity(world, enemy);
                state = 2; //falling down
            }
        } else if (state == 2) {
            for (byte cc = 0; cc < 3; cc++) { //dramatic finale
                // The spread grows with fallTimer, so explosions start 150 units outside the hit
                // box of waves[16] and close in by 2 per update.
                Effect.acquire(world, (byte) MathUtil.random(enemy.budget, 5), false, (short) (fallX - world.waves[16].hitWidth - fallTimer + MathUtil.random(cc, (world.waves[16].hitWidth + fallTimer) * 2)), (short) (fallY - world.waves[16].hitHeight - fallTimer + MathUtil.random(cc, (world.waves[16].hitHeight + fallTimer) * 2)));
            }
            fallTimer -= 2;
            // 150 / 2 gives 75 updates of falling before the game is told to exit.
            if (fallTimer <= 0) {
                world.game.exiting = true;
                state = 3; //finished
            }
        }
    }

    void reset() {
        
    }
    /**
     * Start of this boss's attackTable row, set at spawn and read for the effect threshold and
     * tick limit.
     */
    int tableIndex;
    short[] attackTable = {
        //start frame, seven spawn values, effect threshold, tick limit
        5755, 16, 1200, -800, 220, 220, 22, 12, 2600, 700, //boss1
        6100, 46, 1200, -700, 120, 180, 23, 12, 3200, 1000, //boss2
        6700, 47, 1200, -700, 120, 180, 24, 12, 3200, 680
    }; //boss3

}

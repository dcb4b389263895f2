/*
 * Checks the rules of play in a level started through the menu with fixed settings and scripted
 * waves turned off. Each test spawns its own enemies, bullets and items and steps the game through
 * Phone. Before each test, setup steps up to 100 times until attackPhase is 0. The tests cover
 * template loading, every bullet volley, hits by shots, missiles, bombs and enemy bullets,
 * movement by keys and pointer, item pickups, death and respawn, and extra lives from score.
 */
package selmerio;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** The rules that play rests on, in a level started from the menu. */
public class BattleTest {

    GameScreen game;
    Battle world;

    @Before
    public void startLevelOne() throws Exception {
        GameScreen2 menu = Phone.start().menu;
        menu.difficulty = 1;
        menu.firepower = 0;
        menu.sound = 0;
        game = Phone.startGame();
        world = game.world;
        // A known life count, so the death test can expect 4 after one life is lost.
        world.lives = 5;
        // No scripted waves: only the enemies a test spawns.
        game.nextEventFrame = -1;
        Phone.stepWhile(() -> world.attackPhase != 0, 100);
    }

    /** Spawns template at (x, y), never firing, and returns it. */
    Enemy spawn(int template, int x, int y) {
        // The free slot is read before the spawn, and the new enemy is looked up in that slot
        // afterwards.
        byte slot = world.freeBucket;
        Enemy.spawnEntity(world, (short) template, (short) x, (short) y, (short) -30000, (short) 30000, (byte) 0, (byte) 0);
        return world.enemies[slot];
    }

    @Test
    public void templatesLoadFromTwentyOneByteRecords() {
        // The little-endian pairs work out as follows: 0x2c, 0x01 is 300; -2, -1 is -2; 100, 0 is
        // 100; 0x90, 1 is 400; 0xb8, 0x0b is 3000; 0x10, 0x27 is 10000. (byte) 200 stays 200
        // through the mask.
        byte[] record = {3, 30, 0x2c, 0x01, -2, -1, (byte) 200, 32, 100, 0, (byte) 0x90, 1, (byte) 0xb8, 0x0b,
            0x10, 0x27, 2, 1, 50, 4, 3};
        EnemyType t = new EnemyType(world);
        EnemyType.load(t, record, 0);
        assertEquals(3, t.kind);
        assertEquals(30, t.pattern);
        assertEquals(300, t.srcX);
        assertEquals(-2, t.srcY);
        assertEquals(200, t.frameWidth);
        assertEquals(32, t.frameHeight);
        assertEquals(100, t.hitWidth);
        assertEquals(400, t.hitHeight);
        assertEquals(3000, t.startBudget);
        assertEquals(10000, t.distanceGain);
        assertEquals(2, t.attackStage);
        assertEquals(1, t.moveMode);
        assertEquals(50, t.fireRate);
        assertEquals(4, t.effectType);
        assertEquals(3, t.projectileKind);
        // The bosses of prom.out draw from frames[1], stay while their finale runs and outlast
        // BossController's effect threshold.
        short[] table = world.effects.attackTable;
        // attackTable is read in rows of ten per level: entry level*10+1 names the boss template,
        // and entry level*10+8 is the value its startBudget must exceed.
        for (int level = 0; level < 3; level++) {
            EnemyType boss = world.waves[table[level * 10 + 1]];
            assertEquals(1, boss.kind);
            assertTrue(boss.moveMode > 0);
            assertTrue(boss.startBudget > table[level * 10 + 8]);
        }
    }

    @Test
    public void everyVolleyFires() {
        // Volley types 0 to 24, each fired from a fresh world with five lives.
        for (byte type = 0; type <= 24; type++) {
            world.reset();
            world.lives = 5;
            Enemy e = spawn(15, 1200, 800);
            // Timer and tick run through 220 values so each volley meets whatever timing it fires
            // on; the assertion needs only one enemy bullet, which shows as missileHead other than
            // -1.
            for (short timer = 0; timer < 220; timer++) {
                e.timer = timer;
                e.tick = timer;
                Bullet.spawnPattern(world, e, type, false);
            }
            assertTrue("volley " + type, world.missileHead != -1);
            // Rendering a hundred times over those bullets makes the test fail if drawing any
            // volley throws.
            for (int i = 0; i < 100; i++) {
                world.render();
            }
        }
    }

    @Test
    public void shotsMissilesBombsAndBulletsHit() {
        // Auto-fire at weapon level 0 hits the plane above the player and kills it for its score.
        Enemy plane = spawn(0, world.playerX, world.playerY - 600);
        int distance = world.distance;
        // Up to 30 steps for the plane's budget to reach 0, then one more step so the kill is
        // scored.
        Phone.stepWhile(() -> plane.budget > 0, 30);
        Phone.step();
        assertEquals(distance + world.waves[0].distanceGain, world.distance);
        assertEquals(0, world.combo);
        // A tank destroyed before it entered rolls in as a wreck and is no target.
        Enemy wreck = spawn(12, 1800, -200);
        wreck.budget = 0;
        // Steps until the wreck becomes active, then checks that world.score is still 0.
        Phone.stepWhile(() -> !wreck.active, 100);
        assertEquals(0, world.score);
        // A homing missile turns to a live enemy off the player's line.
        Enemy tank = spawn(12, 300, 1000);
        Phone.step();
        // A kind 0 projectile spawned at 0, 0 is read back from explosionHead, and its target must
        // be the tank's pool index.
        Projectile.spawn(world, (byte) 0, 0, 0);
        Projectile missile = world.explosions[world.explosionHead];
        assertEquals(tank.poolIndex, missile.target);
        short budget = tank.budget;
        Phone.stepWhile(() -> tank.budget == budget, 100);
        // One missile hit takes exactly 8 off the tank's budget.
        assertEquals(budget - 8, tank.budget);
        // FIRE drops a bomb: enemy bullets go, and the blast hits what it crosses.
        Bullet.spawn(world, 0, 1200, 400, 10, 1, 27, 0, 0);
        Enemy big = spawn(9, 1200, 1500);
        Phone.step();
        short bombs = world.bombs;
        Phone.key(Canvas.FIRE);
        Phone.step();
        assertEquals(bombs - 1, world.bombs);
        assertEquals(-1, world.missileHead);
        // Passes once the blast lowers big's budget below its template's startBudget within 30
        // steps.
        Phone.stepWhile(() -> big.budget == world.waves[9].startBudget, 30);
        // An enemy bullet that reaches the player starts the death.
        Phone.stepWhile(() -> world.hitTimer > 0 || world.attackPhase != 0, 100);
        Bullet.spawn(world, 0, world.playerX, world.playerY, 0, 1, 0, 0, 0);
        Phone.step();
        assertEquals(1, world.attackPhase);
    }

    @Test
    public void playerMovesByKeysAndPointer() {
        short x = world.playerX;
        // Key '1' sets both speeds to -30, one step moves the player 30 left, and releasing the
        // key zeroes both speeds.
        Phone.canvas.keyPressed('1');
        assertEquals(-30, world.dxSpeed);
        assertEquals(-30, world.dySpeed);
        Phone.step();
        assertEquals(x - 30, world.playerX);
        Phone.canvas.keyReleased('1');
        assertEquals(0, world.dxSpeed);
        assertEquals(0, world.dySpeed);
        // A tap steers toward the point, a drag moves it, and the player stops on it.
        Phone.tap(200, world.playerY / 10);
        Phone.step();
        assertEquals(30, world.dxSpeed);
        // A drag to pixel (60, 200) sets the target to world (600, 2000); stepping until targetX
        // is -1 leaves the player exactly there.
        Phone.canvas.pointerDragged(60, 200);
        Phone.stepWhile(() -> game.targetX != -1, 100);
        assertEquals(600, world.playerX);
        assertEquals(2000, world.playerY);
    }

    @Test
    public void itemsArePickedUp() {
        // A weapon item raises the weapon level, then past level 5 it scores 4000.
        Projectile2.spawn(world, (byte) 0, world.playerX, world.playerY, (byte) 0);
        int distance = world.distance;
        short level = world.waveLevel;
        Phone.step();
        assertEquals(level + 1, world.waveLevel);
        assertEquals(distance + 200, world.distance);
        // At weapon level 5 the level stays at 5 and 4000 is added instead, which makes 4200 since
        // distance was read.
        world.waveLevel = 5;
        Projectile2.spawn(world, (byte) 0, world.playerX, world.playerY, (byte) 0);
        Phone.step();
        assertEquals(5, world.waveLevel);
        assertEquals(distance + 4200, world.distance);
        short bombs = world.bombs;
        Projectile2.spawn(world, (byte) 1, world.playerX, world.playerY, (byte) 0);
        Phone.step();
        assertEquals(bombs + 1, world.bombs);
        Projectile2.spawn(world, (byte) 2, world.playerX, world.playerY, (byte) 0);
        Phone.step();
        // The score for item kind 2 depends on currentWave, looked up in this table from 0 to 5;
        // shotHead -1 then shows the item list is empty.
        int[] score = {0, 0, 200, 500, 1000, 2000};
        assertEquals(distance + 4200 + score[world.currentWave], world.distance);
        assertEquals(-1, world.shotHead);
        // An enemy that carries an item drops it where it dies.
        Enemy carrier = spawn(6, 300, 1000);
        Phone.step();
        carrier.budget = 0;
        Phone.step();
        // The item dropped by template 6 has kind projectileKind - 1, since the template stores
        // kind + 1.
        assertEquals(world.waves[6].projectileKind - 1, world.shots[world.shotHead].kind);
    }

    @Test
    public void deathDropsItemsAndRespawnsForALife() {
        world.waveLevel = 3;
        world.bombs = 5;
        world.attackPhase = 1;
        // Death runs from attackPhase 1 to 8 within 10 steps; by then the bombs are gone and the
        // item list holds kind 0 at its head and kind 1 next.
        Phone.stepWhile(() -> world.attackPhase < 8, 10);
        assertEquals(0, world.bombs);
        assertEquals(0, world.shots[world.shotHead].kind);
        assertEquals(1, world.shots[world.shots[world.shotHead].nextIndex].kind);
        // attackPhase 100 marks the respawn: one life is spent, x returns to 1200, the weapon
        // level returns to the menu's firepower, and one more step puts y at 3260.
        Phone.stepWhile(() -> world.attackPhase != 100, 20);
        assertEquals(4, world.lives);
        assertEquals(1200, world.playerX);
        assertEquals(Phone.canvas.menu.firepower, world.waveLevel);
        Phone.step();
        assertEquals(3260, world.playerY);
    }

    @Test
    public void everyTwentyThousandGivesOneLife() {
        // Going from 19800 to 20300 crosses 20000 and gives one life; the jump to 60500 passes
        // both 40000 and 60000 but gives only one more (6 to 7); once gameOver is 1,
        // checkMilestone adds nothing.
        world.distance = 19800;
        world.checkMilestone();
        world.distance = 20300;
        world.checkMilestone();
        assertEquals(6, world.lives);
        world.distance = 60500;
        world.checkMilestone();
        assertEquals(7, world.lives);
        world.gameOver = 1;
        world.distance = 80000;
        world.checkMilestone();
        assertEquals(7, world.lives);
    }
}

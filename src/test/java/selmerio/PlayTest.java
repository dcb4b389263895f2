package selmerio;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {

    /** Sends the five payment messages as a paid line delivers them. */
    static void pay(GameScreen game) {
        org.microemu.cldc.sms.Connection.delivering = true;
        try {
            for (byte k = 0; k < 5; k++) {
                assertTrue(game.paySender.sendMessage(k) != 0);
            }
        } finally {
            org.microemu.cldc.sms.Connection.delivering = false;
        }
    }

    @Test
    public void levelOnePlaysToItsBossAndEnds() throws Exception {
        Phone.restart();
        GameScreen game = Phone.startGame();
        assertEquals(1, game.level);
        assertNotNull(game.world.frames[3]);
        Phone.playTo(1000);
        assertTrue("the map scrolls", game.time > 3200);
        assertTrue("enemies came and were shot", game.world.distance > 0);
        Phone.beatBoss(5755, 16);
        assertTrue("the player left the screen", game.world.playerY <= -6000);
        assertEquals(5, game.pendingPayments);
        Phone.step();
        assertEquals(101, Phone.canvas.intro.stage);
    }

    @Test
    public void levelsTwoAndThreeStartAfterTheLevelBefore() throws Exception {
        Phone.restart();
        GameScreen game = Phone.startGame();
        pay(game);
        Phone.skipLevel();
        Phone.stepWhile(() -> game.level == 1, 400);
        Phone.step();
        assertEquals(2, game.level);
        assertEquals(3, Phone.canvas.intro.stage);
        assertEquals(1, game.frame);
        Phone.beatBoss(6100, 46);
        Phone.step();
        assertEquals(3, game.level);
        assertEquals(5, Phone.canvas.intro.stage);
        assertEquals(1, game.frame);
        assertEquals(1, Phone.canvas.screen);
    }

    @Test
    public void beatingTheThirdBossEndsTheGameInTheNameEntry() throws Exception {
        Phone.restart();
        GameScreen game = Phone.startGame();
        pay(game);
        for (int level = 1; level < 3; level++) {
            Phone.skipLevel();
            byte before = game.level;
            Phone.stepWhile(() -> game.level == before, 400);
            Phone.step();
        }
        assertEquals(3, game.level);
        Phone.beatBoss(6700, 47);
        assertEquals(0, Phone.canvas.screen);
        assertEquals(1, Phone.canvas.menu.screenState);
        assertEquals(game.world.distance, Phone.canvas.menu.deck.getCardId(0));
    }

    @Test
    public void losingTheLastLifeEndsTheGame() throws Exception {
        Phone.restart();
        GameScreen game = Phone.startGame();
        Phone.playTo(1000);
        Battle world = game.world;
        world.lives = 0;
        Bullet.spawn(world, 0, world.playerX, world.playerY, 0, 1, 0, 0, 0);
        Phone.stepWhile(() -> world.gameOver == 0, 30);
        assertEquals(1, world.gameOver);
        Phone.step();
        assertEquals(100, Phone.canvas.intro.stage);
        for (int i = 0; i < 200; i++) {
            Phone.step();
        }
        assertEquals(0, Phone.canvas.screen);
        assertEquals(1, Phone.canvas.menu.screenState);
        assertEquals(0, Phone.canvas.intro.stage);
    }

    @Test
    public void pauseMenuStopsPlayAndOffersSoundMenuAndResume() throws Exception {
        GameScreen game = Phone.startGame();
        Phone.playTo(50);
        Phone.tap(220, 20);
        assertTrue(game.menuOpen);
        Phone.key(Canvas.LEFT);
        Phone.step();
        assertEquals(50, game.frame);
        byte sound = Phone.canvas.menu.digitC;
        Phone.tap(98, 166);
        assertEquals(1 - sound, Phone.canvas.menu.digitC);
        Phone.tap(98, 166);
        Phone.tap(141, 166);
        assertFalse(game.menuOpen);
        Phone.step();
        assertEquals(51, game.frame);
        Phone.tap(220, 20);
        Phone.tap(120, 166);
        Phone.step();
        assertEquals(0, Phone.canvas.screen);
        assertNotNull(Phone.canvas.menu.bgImage);
    }
}

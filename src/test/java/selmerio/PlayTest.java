/*
 * Play-through tests that drive levels 1 to 3 through Phone. pay marks the payments as sent, and
 * skipLevel jumps ahead through the pause menu. The tests cover boss endings, game over and the
 * pause menu. One test reloads the game's classes in a loader that hands out resources one byte
 * per read and checks that the data still parses as it does in the running game.
 */
package selmerio;

import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {

    /** Sends the five payment messages as a paid line delivers them. */
    static void pay(GameScreen game) {
        org.microemu.cldc.sms.Connection.delivering = true;
        try {
            for (byte k = 0; k < 5; k++) {
                // Each send succeeds while delivering is on, leaving all five flags set in the
                // store.
                assertTrue(game.paySender.sendMessage(k) != 0);
            }
        } finally {
            org.microemu.cldc.sms.Connection.delivering = false;
        }
    }

    /** Loads the game's classes again, with the data files handed out one byte per read. */
    static class BytewiseLoader extends ClassLoader {
        BytewiseLoader() {
            super(PlayTest.class.getClassLoader());
        }

        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Classes outside the package, and TWMidlet, come from the parent, so the reloaded
            // GameScreen3 constructor accepts the running midlet's TWMidlet type.
            if (!name.startsWith("selmerio.") || name.equals("selmerio.TWMidlet")) {
                return super.loadClass(name, resolve);
            }
            // A second defineClass for the same name in one loader would throw LinkageError, so an
            // earlier definition is returned.
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) {
                return loaded;
            }
            try {
                // The class bytes are defined in this loader, so the reloaded classes'
                // getResourceAsStream calls come back to this loader's override.
                byte[] code = Files.readAllBytes(Paths.get(getParent().getResource(name.replace('.', '/') + ".class").toURI()));
                return defineClass(name, code, 0, code.length);
            } catch (Exception e) {
                throw new ClassNotFoundException(name, e);
            }
        }

        public InputStream getResourceAsStream(String name) {
            return new FilterInputStream(getParent().getResourceAsStream(name)) {
                public int read(byte[] b, int off, int len) throws IOException {
                    // Every bulk read is capped at one byte, so the game's loaders load whole data
                    // only if they keep reading until each buffer is full.
                    return super.read(b, off, Math.min(len, 1));
                }
            };
        }
    }

    /** A field of owner, or of the class owner itself names, made accessible. */
    static Field declared(Object owner, String name) throws Exception {
        // A Class owner names a static field, which field reads with a null target.
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Object field(Object owner, String name) throws Exception {
        return declared(owner, name).get(owner instanceof Class ? null : owner);
    }

    @Test
    public void dataDeliveredInPiecesLoadsWhole() throws Exception {
        GameScreen real = Phone.startGame();
        ClassLoader loader = new BytewiseLoader();
        Constructor<?> canvas = loader.loadClass("selmerio.GameScreen3").getDeclaredConstructor(TWMidlet.class);
        canvas.setAccessible(true);
        Object game = field(canvas.newInstance(Phone.midlet), "game");
        // patternSteps, and every EnemyType field of every wave, must match the running game's
        // copy field by field.
        assertArrayEquals(Enemy.patternSteps, (short[]) field(loader.loadClass("selmerio.Enemy"), "patternSteps"));
        Object[] waves = (Object[]) field(field(game, "world"), "waves");
        for (int i = 0; i < waves.length; i++) {
            for (Field f : EnemyType.class.getDeclaredFields()) {
                assertEquals(f.get(real.world.waves[i]), field(waves[i], f.getName()));
            }
        }
        Object stage = field(game, "stage");
        // The real tile image is handed over and the level is set before startLevel, so the copy
        // loads the same level's data.
        declared(stage, "tileImage").set(stage, real.stage.tileImage);
        declared(game, "level").set(game, real.level);
        Method startLevel = game.getClass().getDeclaredMethod("startLevel");
        startLevel.setAccessible(true);
        startLevel.invoke(game);
        byte[] file = Files.readAllBytes(Paths.get(PlayTest.class.getResource("/lv" + real.level + ".out").toURI()));
        // levelData is compared only up to the file's length, since copyOf cuts the array to that
        // length.
        assertArrayEquals(file, Arrays.copyOf((byte[]) field(game, "levelData"), file.length));
        // The map is compared over rowCount * 10 cells, ten per row.
        int cells = real.stage.rowCount * 10;
        assertArrayEquals(Arrays.copyOf(real.stage.mapData, cells), Arrays.copyOf((short[]) field(stage, "mapData"), cells));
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
        // Level 1's boss is template 16 at frame 5755; once it is beaten the player leaves upward
        // to y -6000 or less and five payments wait.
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
        // Steps until the level number changes; one more step starts level 2 at stage 3, frame 1.
        // Beating boss 46 at frame 6100 then leads to level 3 at stage 5.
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
        // Skips levels 1 and 2, waiting each time for the level number to change.
        for (int level = 1; level < 3; level++) {
            Phone.skipLevel();
            byte before = game.level;
            Phone.stepWhile(() -> game.level == before, 400);
            Phone.step();
        }
        assertEquals(3, game.level);
        Phone.beatBoss(6700, 47);
        // After the third boss the game returns to screen 0 with the name entry open and the final
        // distance as the top score.
        assertEquals(0, Phone.canvas.screen);
        assertEquals(1, Phone.canvas.menu.screenState);
        assertEquals(game.world.distance, Phone.canvas.menu.deck.getScore(0));
    }

    @Test
    public void losingTheLastLifeEndsTheGame() throws Exception {
        Phone.restart();
        GameScreen game = Phone.startGame();
        Phone.playTo(1000);
        Battle world = game.world;
        // With 0 lives, a bullet on the player sets gameOver within 30 steps; stage 100 follows,
        // and 200 steps later the menu's name entry shows at stage 0.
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
        // (220, 20) opens the pause menu; LEFT and a step leave the frame at 50.
        Phone.tap(220, 20);
        assertTrue(game.menuOpen);
        Phone.key(Canvas.LEFT);
        Phone.step();
        assertEquals(50, game.frame);
        byte sound = Phone.canvas.menu.sound;
        // (98, 166) toggles the sound and is tapped twice to restore it; (141, 166) resumes, and
        // the frame advances to 51.
        Phone.tap(98, 166);
        assertEquals(1 - sound, Phone.canvas.menu.sound);
        Phone.tap(98, 166);
        Phone.tap(141, 166);
        assertFalse(game.menuOpen);
        Phone.step();
        assertEquals(51, game.frame);
        Phone.tap(220, 20);
        // (120, 166) leaves the level for the menu, which has its background image loaded.
        Phone.tap(120, 166);
        Phone.step();
        assertEquals(0, Phone.canvas.screen);
        assertNotNull(Phone.canvas.menu.bgImage);
    }
}

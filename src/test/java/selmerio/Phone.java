/*
 * Boots TWMidlet in the headless MicroEmulator with in-memory record stores, then stops the game
 * thread so that tests drive every loop step themselves. The static midlet, canvas and screen are
 * shared by all tests: start reuses them while that midlet is current, and restart forces a new
 * boot. The helpers build on one another: menu on start, startGame on menu, playTo, stepWhile and
 * beatBoss on step, and skipLevel on tap.
 */
package selmerio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts TWMidlet as the phone does, then stops its game thread and drives its canvas one loop
 * step at a time.
 */
final class Phone {

    static TWMidlet midlet;
    static GameScreen3 canvas;
    static Graphics screen;

    /** The started MIDlet's canvas; starts it when none runs, as after Exit. */
    static GameScreen3 start() throws Exception {
        if (canvas == null || MIDletBridge.getCurrentMIDlet() != midlet) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "selmerio.TWMidlet"});
            midlet = (TWMidlet) MIDletBridge.getCurrentMIDlet();
            // An off-screen 240x320 image whose Graphics receives every paint.
            screen = Image.createImage(240, 320).getGraphics();
            // startApp runs on the emulator's MIDlet thread, and the menu's stage loads on the
            // game thread it starts.
            canvas = null;
            // Polls every 10 ms, up to about five seconds, until the display shows a canvas whose
            // intro has finished loading.
            for (int i = 0; i < 500 && (canvas == null || canvas.intro.loading); i++) {
                Thread.sleep(10);
                canvas = (GameScreen3) Display.getDisplay(midlet).getCurrent();
            }
            // The thread is taken before stopThread and then joined, so no game loop runs
            // alongside the tests' own steps.
            Thread thread = canvas.gameThread;
            canvas.stopThread();
            thread.join();
        }
        return canvas;
    }

    /** A newly started MIDlet, with empty record stores. */
    static GameScreen3 restart() throws Exception {
        canvas = null;
        return start();
    }

    /** Back to the main menu with its stage loaded. */
    static GameScreen3 menu() throws Exception {
        start();
        canvas.screen = 0;
        canvas.paused = false;
        canvas.menu.screenState = 0;
        canvas.menu.menuIndex = 0;
        // Requesting stage 0 and stepping once makes the menu stage load now, not at a later step.
        canvas.intro.requestStage((byte) 0);
        step();
        return canvas;
    }

    /** Starts a game with FIRE on the menu's first item. */
    static GameScreen startGame() throws Exception {
        menu();
        key(Canvas.FIRE);
        step();
        return canvas.game;
    }

    /** One pass of GameScreen3.run's game loop, without its sleep, then a paint. */
    static void step() {
        canvas.step();
        canvas.paint(screen);
    }

    /** Steps the level to frame, keeping the player alive. */
    static void playTo(int frame) {
        while (canvas.game.frame < frame) {
            // Lives are forced to 100 before each step so the level can't end by death; leaving
            // screen 1 fails at once.
            canvas.game.world.lives = 100;
            step();
            if (canvas.screen != 1) {
                throw new AssertionError("left the level at frame " + canvas.game.frame);
            }
        }
    }

    /** The pause menu's skip-level tap at the bottom left, then resume. */
    static void skipLevel() {
        // (220, 20) opens the pause menu, (10, 250) is the skip, and (141, 166) resumes.
        tap(220, 20);
        tap(10, 250);
        tap(141, 166);
    }

    /** Steps while going holds, at most max times. */
    static void stepWhile(java.util.function.BooleanSupplier going, int max) {
        // going is checked before each step, so at most max steps run, and a condition that is
        // already false runs none.
        for (int i = 0; going.getAsBoolean(); i++) {
            if (i == max) {
                throw new AssertionError("still going after " + max + " steps");
            }
            step();
        }
    }

    /**
     * Plays to the boss at frame, checks it is template, lets it come in, leaves it one hit point
     * and steps until the level is over.
     */
    static void beatBoss(int frame, int template) {
        GameScreen game = canvas.game;
        byte level = game.level;
        // Steps to frame + 1 and once more, so the boss has appeared as effects.enemy before its
        // template and frames[1] are checked.
        playTo(frame + 1);
        step();
        Enemy boss = game.world.effects.enemy;
        if (boss.typeIndex != template || canvas.game.world.frames[1] == null) {
            throw new AssertionError("no boss " + template + " at frame " + frame);
        }
        playTo(frame + 100);
        // After 100 more frames the boss has come in; a budget of 1 lets the next hit kill it.
        boss.budget = 1;
        stepWhile(() -> {
            game.world.lives = 100;
            // Stops when the level number changes, the screen leaves 1, or payments are pending.
            return game.level == level && canvas.screen == 1 && game.pendingPayments == 0;
        }, 2000);
    }

    static void key(int gameAction) {
        // Press and release, using the canvas's key code for the game action.
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        canvas.keyReleased(canvas.getKeyCode(gameAction));
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }
}

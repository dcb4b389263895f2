/*
 * Tests the menu on the emulator through Phone. The tests cover moving and opening items by keys
 * and taps, changing the three settings while music threads start and stop, Exit saving the
 * settings, and the low-storage path when every record-store call fails. Assertions read the
 * menu's fields straight after each key or tap.
 */
package selmerio;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;

public class MenuTest {

    @Test
    public void menuMovesByKeysAndTapsAndOpensItsScreens() throws Exception {
        GameScreen3 canvas = Phone.menu();
        GameScreen2 menu = canvas.menu;
        // UP from index 0 wraps to 5, the last item; three DOWNs then go 5, 0, 1, 2.
        Phone.key(Canvas.UP);
        assertEquals(5, menu.menuIndex);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.DOWN);
        assertEquals(2, menu.menuIndex);
        // FIRE on item 2 opens screen state 3, the step loads stage 50 with its image, and FIRE
        // again returns to state 0.
        Phone.key(Canvas.FIRE);
        Phone.step();
        assertEquals(3, menu.screenState);
        assertEquals(50, canvas.intro.stage);
        assertNotNull(menu.screenImage);
        Phone.key(Canvas.FIRE);
        assertEquals(0, menu.screenState);
        // A first tap selects an item, a second opens it; any tap leaves the screen.
        Phone.tap(100, 228);
        assertEquals(3, menu.menuIndex);
        assertEquals(0, menu.screenState);
        Phone.tap(100, 228);
        Phone.step();
        assertEquals(4, menu.screenState);
        assertEquals(51, canvas.intro.stage);
        Phone.tap(10, 10);
        assertEquals(0, menu.screenState);
        Phone.tap(100, 248);
        Phone.tap(100, 248);
        Phone.step();
        assertEquals(5, menu.screenState);
        assertEquals(52, canvas.intro.stage);
        Phone.key(Canvas.FIRE);
        Phone.tap(10, 10);
        assertEquals(0, menu.screenState);
        assertEquals(4, menu.menuIndex);
    }

    @Test
    public void settingsWrapAndSwitchTheMusic() throws Exception {
        GameScreen3 canvas = Phone.start();
        GameScreen2 menu = canvas.menu;
        // Back from help with the music on, the menu's stage load starts the music thread. Its
        // loop runs long enough to be compiled, then a game starts and the thread must end. This
        // comes first, while no other music thread has shaped how the JIT compiles the loop.
        menu.sound = 1;
        canvas.intro.requestStage((byte) 50);
        Phone.menu();
        Thread music = canvas.musicThread;
        waitForMusic(canvas);
        // After two seconds of music, FIRE starts a game; joining with a timeout and then checking
        // isAlive shows the thread really ended rather than the join running out.
        Thread.sleep(2000);
        Phone.key(Canvas.FIRE);
        music.join(2000);
        assertFalse(music.isAlive());
        // The settings are zeroed so the rest of the test starts from known values.
        menu.difficulty = 0;
        menu.firepower = 0;
        menu.sound = 0;
        // A game started with the music off, then back to the menu.
        Phone.startGame();
        Phone.menu();
        // DOWN then FIRE opens item 1, the settings screen (state 2).
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        assertEquals(2, menu.screenState);
        // LEFT from difficulty 0 wraps to 2, and RIGHT wraps back to 0.
        Phone.key(Canvas.LEFT);
        assertEquals(2, menu.difficulty);
        Phone.key(Canvas.RIGHT);
        assertEquals(0, menu.difficulty);
        assertEquals(0, menu.cursor);
        // UP from field 0 wraps to field 2, sound; turning sound on sets musicThread, and turning
        // it off clears musicThread to null.
        Phone.key(Canvas.UP);
        assertEquals(2, menu.selectedField);
        Phone.key(Canvas.RIGHT);
        assertEquals(1, menu.sound);
        assertNotNull(canvas.musicThread);
        waitForMusic(canvas);
        Phone.key(Canvas.LEFT);
        assertEquals(0, menu.sound);
        assertNull(canvas.musicThread);
        // Taps: a field's arrows change it, the box sets all three to 1, the corner leaves.
        Phone.tap(199, 227);
        assertEquals(1, menu.selectedField);
        assertEquals(1, menu.firepower);
        Phone.tap(127, 227);
        assertEquals(0, menu.firepower);
        Phone.step();
        Phone.tap(200, 203);
        assertEquals(1, menu.difficulty);
        assertEquals(1, menu.firepower);
        assertEquals(1, menu.sound);
        waitForMusic(canvas);
        Phone.tap(127, 275);
        assertEquals(0, menu.sound);
        Phone.tap(200, 155);
        assertEquals(0, menu.screenState);
    }

    static void waitForMusic(GameScreen3 canvas) throws InterruptedException {
        // Polls every 10 ms, up to 500 times (about five seconds), until music exists and ready is
        // set; a timeout fails only through the assertNotNull.
        for (int i = 0; i < 500 && (canvas.music == null || !canvas.ready); i++) {
            Thread.sleep(10);
        }
        assertNotNull(canvas.music);
    }

    @Test
    public void exitSavesTheSettingsAndDestroysTheMidlet() throws Exception {
        GameScreen3 canvas = Phone.menu();
        GameScreen2 menu = canvas.menu;
        menu.difficulty = 2;
        menu.firepower = 1;
        menu.sound = 0;
        Phone.key(Canvas.UP);
        Phone.key(Canvas.FIRE);
        // Exit changes the emulator's current MIDlet away from Phone's. A new ResourceSet on the
        // same store then reads 2 and 1 back over the zeroed fields, which shows that save ran.
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
        menu.difficulty = 0;
        menu.firepower = 0;
        new ResourceSet("/twshit", menu);
        assertEquals(2, menu.difficulty);
        assertEquals(1, menu.firepower);
        assertEquals(0, menu.sound);
    }

    @Test
    public void fullStorageKeepsTheMenuUpWithNoEntry() throws Exception {
        GameScreen3 canvas = Phone.restart();
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // The proxy manager throws RecordStoreFullException on every call, and the proxy emulator
        // hands it out while passing all other calls to the real emulator.
        RecordStoreManager full = (RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {RecordStoreManager.class}, (proxy, method, args) -> {
                    throw new RecordStoreFullException();
                });
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) ->
                        method.getName().equals("getRecordStoreManager") ? full : method.invoke(emulator, args)));
        try {
            new ResourceSet("/twshit", canvas.menu);
        } finally {
            // The real emulator is restored even if construction throws, so later tests have
            // storage again.
            MIDletBridge.setMicroEmulator(emulator);
        }
        try {
            // Construction alone must set lowStorage through the failed read.
            assertTrue(canvas.menu.lowStorage);
            GameScreen game = Phone.startGame();
            Phone.playTo(300);
            Phone.skipLevel();
            Phone.stepWhile(() -> Phone.canvas.screen == 1, 400);
            // With lowStorage set, pendingPayments stays 0 after level 1 and the menu returns at
            // screen state 0.
            assertEquals(0, game.pendingPayments);
            assertEquals(0, canvas.menu.screenState);
            Phone.step();
        } finally {
            // Reset in finally, because Phone.start keeps using this canvas while its MIDlet is
            // current.
            canvas.menu.lowStorage = false;
        }
    }
}

/*
 * Checks that Phone.restart leaves its canvas on the display, intro loading finished, screen 0
 * shown and the menu's three images loaded, and that one step then runs.
 */
package selmerio;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {

    @Test
    public void phoneStartsTheMidletWithTheMenuLoaded() throws Exception {
        GameScreen3 canvas = Phone.restart();
        assertSame(canvas, Display.getDisplay(Phone.midlet).getCurrent());
        assertFalse(canvas.intro.loading);
        assertEquals(0, canvas.screen);
        assertNotNull(canvas.menu.bgImage);
        assertNotNull(canvas.menu.menuImage);
        assertNotNull(canvas.menu.tileImage);
        Phone.step();
    }
}

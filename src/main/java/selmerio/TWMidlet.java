/*
 * Entry point: builds the full-screen canvas, shows it and starts its thread in startApp, and
 * stops the thread on destroy. exitGame saves the menu's data before shutting down.
 */
package selmerio;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TWMidlet extends MIDlet {

    private final GameScreen3 canvas;

    public TWMidlet() {
        System.out.println("starting free: " + Runtime.getRuntime().freeMemory());
        canvas = new GameScreen3(this);
        canvas.setFullScreenMode(true);
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
        canvas.startThread();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        canvas.stopThread();
    }

    void exitGame() {
        System.out.println("free before exit: " + Runtime.getRuntime().freeMemory());
        // Saving comes before destroyApp so the data is written before the thread stops.
        canvas.menu.resources.save(canvas.menu);
        destroyApp(false);
        notifyDestroyed();
    }
}

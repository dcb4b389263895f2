package selmerio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TWMidlet extends MIDlet {

    private final GameScreen3 canvas;

    public TWMidlet() {
        System.out.println(new StringBuffer().append("starting free: ").append(Runtime.getRuntime().freeMemory()).toString());
        canvas = new GameScreen3(this);
        ((Canvas) canvas).setFullScreenMode(true);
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

    /**
     * Saves through the menu's resources before stopping the thread, so the save runs ahead of
     * teardown and notifyDestroyed.
     */
    void exitGame() {
        System.out.println(new StringBuffer().append("free before exit: ").append(Runtime.getRuntime().freeMemory()).toString());
        canvas.menu.resources.save(canvas.menu);
        destroyApp(false);
        notifyDestroyed();
    }
}

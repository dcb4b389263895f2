/*
 * Hosts the game on a MIDP Canvas and runs both the frame loop and the background music. Paint and
 * input calls are routed to the intro loader, the menu (screen 0) or the level (screen 1). A
 * single run() serves two threads: whichever of gameThread and musicThread names the current
 * thread decides which loop it runs, and clearing that field ends the loop. Input is ignored while
 * the loader has a stage pending. controlMusic(3) starts the music thread, whose loop then acts on
 * the volatile musicPending and musicStopPending flags.
 */
package selmerio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

class GameScreen3 extends Canvas implements Runnable {
   public final TWMidlet midlet;
   Thread gameThread;
   volatile Thread musicThread;
   GameScreen game;
   GameScreen2 menu;
   ResourceLoader intro;
   public int screen;
   boolean paused;
   boolean ready;
   Display display;
   /**
    * The minimum number of milliseconds from the end of one frame's drawing to the end of the next
    * step(); a shorter step sleeps for the rest.
    */
   final int frameMillis = 4;
   /**
    * Started by startSound(). Each must be set before startSound() is called with its id; a null
    * player only makes that call print a stack trace.
    */
   static Player menuSound;
   static Player gameSound;
   Player music;
   /**
    * Set from other threads and cleared by the music loop once handled; volatile so the loop sees
    * each change.
    */
   volatile boolean musicPending = false;
   volatile boolean musicStopPending = false;
   boolean fontSet = false;

   GameScreen3(TWMidlet midlet) {
      this.ready = true;
      this.midlet = midlet;
      this.display = Display.getDisplay(midlet);
      this.paused = false;
      this.intro = new ResourceLoader(this);
      this.menu = new GameScreen2(this);
      this.game = new GameScreen(this);
      this.intro.requestStage((byte)0);
      this.screen = 0;
      // Makes the music thread, once started, create and play the tune before anything else.
      this.musicPending = true;
   }

   public void startThread() {
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   public void run() {
      Thread thread = Thread.currentThread();
      // Back-dated so that the first frame does not sleep.
      long prevTime = System.currentTimeMillis() - this.frameMillis - 1;

      while(thread == this.gameThread) {
         this.step();
         long currentTime = System.currentTimeMillis();
         // Example: if step() finishes 1 ms after prevTime, the loop sleeps 3 ms. prevTime is
         // taken after the repaint, so drawing time is not counted.
         if (currentTime - prevTime < this.frameMillis) {
            try {
               Thread.sleep(this.frameMillis + prevTime - currentTime);
            } catch (Exception e) {
            }
         }

         this.repaint();
         this.serviceRepaints();
         prevTime = System.currentTimeMillis();
      }

      // Entered only by the music thread; the game thread fails this test and leaves run().
      while(thread == this.musicThread) {
         if (this.musicPending) {
            // ready stays false while a player call is in progress.
            this.ready = false;
            this.controlMusic(0);
            this.controlMusic(1);
            this.musicPending = false;
            this.ready = true;
         }

         if (this.musicStopPending) {
            this.ready = false;
            // controlMusic(2) nulls musicThread, which ends this loop after the current pass.
            this.controlMusic(2);
            this.musicStopPending = false;
            this.ready = true;
         }

         // A player neither CLOSED nor STARTED gets start() again while sound is 1, so the tune
         // resumes after it ends.
         if (this.music != null && this.music.getState() != Player.CLOSED && this.menu.sound == 1 && this.music.getState() != Player.STARTED) {
            this.ready = false;
            this.controlMusic(1);
            this.ready = true;
         }
      }

   }

   /** One frame of the game loop: a pending stage load, then the menu or the level. */
   void step() {
      // The loading screen is painted before loadStage() blocks. A set paused flag marks a level
      // to start once loading ends.
      if (this.intro.loading) {
         this.repaint();
         this.serviceRepaints();
         this.intro.loadStage();
         if (this.paused) {
            this.game.startLevel();
            this.paused = false;
         }
      }

      if (this.screen == 0) {
         this.menu.tick();
      } else if (this.screen == 1) {
         this.game.update();
      }
   }

   public void stopThread() {
      this.gameThread = null;
   }

   public void paint(Graphics g) {
      if (!this.fontSet) {
         g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
         this.fontSet = true;
      }

      if (this.intro.loading) {
         this.intro.drawLoading(g);
      } else if (this.screen == 0) {
         this.menu.paint(g);
      } else if (this.screen == 1) {
         this.game.paint(g);
      }
   }

   public void keyPressed(int keyCode) {
      if (!this.intro.loading) {
         if (this.screen == 0) {
            this.menu.handleKey(keyCode);
         } else if (this.screen == 1) {
            this.game.keyPressed(keyCode);
         }

      }
   }

   public void keyReleased(int keyCode) {
      if (!this.intro.loading) {
         if (this.screen == 1) {
            this.game.keyReleased(keyCode);
         }

      }
   }

   public void pointerPressed(int x, int y) {
      if (!this.intro.loading) {
         if (this.screen == 0) {
            this.menu.handlePointer(x, y);
         } else if (this.screen == 1) {
            this.game.handlePointer(x, y);
         }

      }
   }

   public void pointerReleased(int x, int y) {
      if (!this.intro.loading) {
         if (this.screen == 1) {
            this.game.handlePointerRelease(x, y);
         }

      }
   }

   public void pointerDragged(int x, int y) {
      if (!this.intro.loading) {
         if (this.screen == 1) {
            this.game.setTarget(x, y);
         }

      }
   }

   /**
    * Ids 0 and 1 are independent: the && leaves the other player untouched, and each start sits in
    * its own try, so a failure is only printed.
    */
   static void startSound(int soundId) {
      try {
         if (soundId == 0 && menuSound.getState() != Player.STARTED) {
            menuSound.start();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         if (soundId == 1 && gameSound.getState() != Player.STARTED) {
            gameSound.start();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Action 0 creates and realizes the tune from /music.mid; 1 starts it; 2 closes and drops it
    * and ends the music thread; 3 starts the music thread unless one is already running. Errors in
    * 0 and 1 are ignored, so a failed create leaves music as it was, and 1 does nothing while
    * music is null.
    */
   void controlMusic(int action) {
      if (action == 0) {
         try {
            this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/music.mid"), "audio/midi");
            this.music.realize();
         } catch (Exception e) {
         }
      }

      if (action == 1) {
         try {
            this.music.start();
         } catch (Exception e) {
         }
      }

      if (action == 2) {
         if (this.music != null) {
            this.music.close();
         }
         this.music = null;
         System.gc();
         this.musicThread = null;
      }

      if (action == 3) {
         if (this.musicThread != null) {
            return;
         }

         this.musicThread = new Thread(this);
         // A stop asked for while no music thread ran (a game started with music off) is not
         // meant for the new one.
         this.musicStopPending = false;
         this.musicThread.start();
      }

   }
}

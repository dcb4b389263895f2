/*
 * Swaps image and sound sets in and out of memory by stage code. requestStage records a stage and
 * raises loading. loadStage then frees the images of the other screens, runs the garbage
 * collector, creates the images the stage needs and clears loading. Stage 0 is the menu, odd
 * stages 1 to 11 are levels, even stages 2 to 12 are bosses, 50 to 52 are help, score and credits,
 * 100 is game over and 101 the cut scene. Loaded images go into fields of game.game.world,
 * game.game.stage and game.menu.
 */
package selmerio;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

public class ResourceLoader {

    GameScreen3 game;
    /**
     * Created once here and never freed by loadStage; if creation fails it stays null.
     */
    Image loadingImage;
    boolean loading;
    byte stage;

    public ResourceLoader(GameScreen3 game) {
        this.game = game;
        try {
            this.loadingImage = Image.createImage("/loading.png");
        } catch (Exception e) {
            System.out.println("tmd");
        }
        // -1 matches no stage code, so the first request, even for stage 0, is not skipped.
        this.stage = -1;
    }

    void requestStage(byte stage) {
        // A repeated request for the current stage is ignored, so nothing is freed or reloaded.
        if (this.stage == stage) {
            return;
        }
        this.loading = true;
        this.stage = stage;
    }

    /**
     * Each branch nulls the old images and calls System.gc() before loading, so old and new images
     * need not be in memory at the same time. Any other stage code loads nothing but still clears
     * loading.
     */
    void loadStage() {
        if (stage == 0) {
            for (byte cc = 0; cc < 4; cc++) {
                game.game.world.frames[cc] = null; //free all frames
            }
            //battle stuff
            game.game.stage.tileImage = null;
            game.game.world.hudSheet = null;
            game.game.world.backgroundImage = null;
            game.game.world.hudImage = null;
            game.game.world.tileImage = null;
            game.game.world.spriteSheet = null;
            game.game.world.bannerImage = null;
            game.game.world.overlayImage = null;
            game.game.world.hudIcons = null;

            System.gc();

            try {
                //options stuff
                try {
                    // All four calls share one try, so if menuSound is null the exception also
                    // skips closing gameSound.
                    game.menuSound.close();
                    game.gameSound.close();
                    game.menuSound.deallocate();
                    game.gameSound.deallocate();
                    System.gc();
                } catch (Exception ex) {
                }
                if (game.menu.sound == 1) {
                    game.controlMusic(3);
                    game.musicStopPending = false;
                    game.musicPending = true;
                }
                // A failed createImage skips every image after it in this try and leaves those
                // fields null.
                game.menu.bgImage = Image.createImage("/opbg.png");
                game.menu.menuImage = Image.createImage("/opsel.png");
                game.menu.boardImage = Image.createImage("/option.png");
                game.menu.tileImage = Image.createImage("/char.png");
                game.menu.screenImage = Image.createImage("/score.png");
            } catch (Exception e) {
                System.out.println("load 0 shit");
            }

        } else if (stage <= 12) { //level stages: bg1 to bg6 and bosses
            game.menu.bgImage = null;
            game.menu.menuImage = null;
            game.menu.boardImage = null;
            game.menu.screenImage = null;
            game.menu.tileImage = null;

            System.gc();

            try {
                //shared battle resources
                if (stage == 1) {
                    try {
                        // Sound failures have their own catch so the shared images below still
                        // load. A player may have no VolumeControl (getControl gives null).
                        InputStream is = getClass().getResourceAsStream("/bonus.wav");
                        game.menuSound = Manager.createPlayer(is, "audio/x-wav");
                        game.menuSound.realize();
                        is = getClass().getResourceAsStream("/explosion.wav");
                        game.gameSound = Manager.createPlayer(is, "audio/x-wav");
                        game.gameSound.realize();
                        ((VolumeControl) game.menuSound.getControl("VolumeControl")).setLevel(100);
                    } catch (Exception ex) {
                    }

                    game.game.world.frames[0] = Image.createImage("/cplane.png");//player air
                    game.game.world.frames[2] = Image.createImage("/cland.png");//player land
                    game.game.world.hudSheet = Image.createImage("/num.png");
                    game.game.world.backgroundImage = Image.createImage("/bullets.png");
                    game.game.world.tileImage = Image.createImage("/myb.png");
                    game.game.world.spriteSheet = Image.createImage("/food.png");
                    game.game.world.bannerImage = Image.createImage("/se.png");
                    game.game.world.hudIcons = Image.createImage("/info.png");
                    game.game.world.overlayImage = Image.createImage("/pause.png");
                }
                //level specific stuff
                if ((stage & 0x01) == 1) { //enemy plane1, enemy land1, bg1, myp
                    game.game.world.frames[1] = game.game.world.frames[3] = null;
                    game.game.stage.tileImage = null;
                    game.game.world.hudImage = null;
                    System.gc();

                    // stage / 2 + 1 gives the level number: stage 1 loads bg1, plane1 and land1,
                    // and stage 11 loads bg6.
                    game.game.stage.tileImage = Image.createImage("/bg" + (stage / 2 + 1) + ".png");
                    game.game.world.frames[1] = Image.createImage("/plane" + (stage / 2 + 1) + ".png");//enemy plane
                    game.game.world.frames[3] = Image.createImage("/land" + (stage / 2 + 1) + ".png");//enemy land
                    game.game.world.hudImage = Image.createImage("/myp.png");
                } else { //boss1, boss2, boss3
                    game.game.world.frames[1] = null;
                    game.game.world.frames[3] = null;

                    System.gc();

                    // stage / 2 is the boss number: stage 2 loads boss1.png and stage 6 loads
                    // boss3.png. Only frames[1] is reloaded; frames[3] stays null during a boss.
                    game.game.world.frames[1] = Image.createImage("/boss" + (stage / 2) + ".png");
                }
            } catch (Exception e) {
                System.out.println("load shit");
            }
        } else if (stage == 100) { //game over
                // Only hudImage changes; the battle images stay loaded.
                game.game.world.hudImage = null;
            try {
                game.game.world.hudImage = Image.createImage("/gameover.png");
            } catch (Exception e) {
                System.out.println("load 100 fuck");
            }
        } else if (stage == 101) { //cut scene
                game.game.world.hudImage = null;
            try {
                game.game.world.hudImage = Image.createImage("/cut.png");
            } catch (Exception e) {
                System.out.println("load 101 fuck");
            }
        } else if (stage == 50) { //help
            // Help, score and credits share the single screenImage slot, so each replaces the
            // others.
            game.menu.screenImage = null;
            System.gc();
            try {
                //help stuff
                game.menu.screenImage = Image.createImage("/help.png");
            } catch (Exception e) {
                System.out.println("asdf0");
            }

        } else if (stage == 51) { //score
            game.menu.screenImage = null;
            System.gc();
            try {
                //scorestuff
                game.menu.screenImage = Image.createImage("/score.png");
            } catch (Exception e) {
                System.out.println("asdf1");
            }
        } else if (stage == 52) { //credits
            game.menu.screenImage = null;
            System.gc();
            try {
                //credit stuff
                game.menu.screenImage = Image.createImage("/credit.png");
            } catch (Exception e) {
                System.out.println("asdf2");
            }
        }
        System.gc();

        // Cleared whether or not the loads succeeded.
        this.loading = false;
    }

    void drawLoading(Graphics g) {
        // Drawn at the fixed screen position 213, 293, measured from its top-left corner.
        g.drawImage(this.loadingImage, 213, 293, Graphics.TOP | Graphics.LEFT);
    }
}

/*
 * Plays one level of a vertically scrolling battle, drawing into a 240x320 off-screen image that
 * paint copies to the screen. startLevel reads the level's event stream and resets the Battle.
 * update then runs once per tick: it scrolls the background, spawns the enemies due on this frame,
 * steers the player toward a tapped point, and renders the world. Key and pointer handlers only
 * set speeds, targets, menu state and payment choices, which update and paint read later. When
 * exiting is set, the player flies off the top and the next level starts; after level 1, moving on
 * first needs all five payment flags.
 */
package selmerio;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {

    final short bufferSize;
    GameScreen3 canvas;
    ScrollingBackground stage;
    Battle world;
    Image backBuffer;
    Graphics bufferGraphics;
    /**
     * Scroll position in tenths of a pixel, since it is divided by 10 before use.
     */
    int time;
    int frame;
    /**
     * Added to time every frame; set to 0 once the map has fully scrolled.
     */
    short timeStep;
    byte level;
    byte[] levelData;
    short dataPos;
    short nextEventFrame;
    boolean exiting;
    boolean menuOpen;
    /**
     * Number of the five payment flags still unset; while it is above 0, update does nothing and
     * paint shows the payment dialog.
     */
    byte pendingPayments;
    PaySender paySender;
    byte selectedOption;
    /**
     * Tapped target in the same tenths-of-a-pixel units as playerX; -1 means there is no target.
     */
    int targetX;
    int targetY;
    /**
     * 0 shows no status box, 1 shows the sending notice and 2 shows the retry prompt, as paint
     * draws them.
     */
    byte payStatus;
    String[] messages = {
        "敌入侵战机已侵入我国领空，为确保战区其它战机顺利集结，发布任务：摧毁敌空中指挥战舰。",
        "海上入侵的敌机已被击退，总部下达命令：攻击敌机后勤基地，摧毁敌沙漠战机。",
        "敌基地被毁，总部下令进攻敌后方重要港口达班港，反攻开始！"
    };
    short[][] messageTimes = {
        {1000, 10, 20, 2027, 30, 3031, 40, 999},
        {1000, 10, 2016, 3018, 20, 30, 999},
        {1000, 10, 20, 2023, 999}
    };

    public GameScreen(GameScreen3 canvas) {
        // A level file must fit in these 20000 bytes; startLevel reads no more.
        bufferSize = 20000;
        levelData = new byte[bufferSize];
        this.canvas = canvas;
        stage = new ScrollingBackground(this);
        try {
            backBuffer = Image.createImage(240, 320);
        } catch (Exception ex) {
            System.out.println("garbage 2");
        }
        bufferGraphics = backBuffer.getGraphics();
        world = new Battle(this);
        paySender = new PaySender("/twpay", this.canvas.menu);
    }

    /**
     * A pressed key sets that axis's speed to ±30 and drops any tapped target, so keys override
     * touch steering.
     */
    public void keyPressed(int keyCode) {
        if (menuOpen) {
            return;
        }
        int gameAction = canvas.getGameAction(keyCode);
        if ((keyCode == '1') || gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM3) {
            world.dySpeed = -30;
        }
        if ((keyCode == '7') || gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM9) {
            world.dySpeed = 30;
        }
        if ((keyCode == '1') || gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM7) {
            world.dxSpeed = -30;
        }
        if ((keyCode == '3') || gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM9) {
            world.dxSpeed = 30;
        }
        if (gameAction == Canvas.FIRE && world.hitTimer < 6) {
            world.bombRequested = true;
        }
        targetY = -1;
        targetX = -1;
    }

    /**
     * Any key of an axis zeroes that axis's speed, so releasing one of two held keys stops
     * movement on that axis.
     */
    public void keyReleased(int keyCode) {
        int gameAction = canvas.getGameAction(keyCode);
        if ((keyCode == '1') || gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM3 || keyCode == '7'
                || gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM9) {
            world.dySpeed = 0;
        }
        if ((keyCode == '1') || gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM7 || keyCode == '3'
                || gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM9) {
            world.dxSpeed = 0;
        }
        targetY = -1;
        targetX = -1;
    }

    void startLevel() {
        targetY = -1;
        targetX = -1;
        pendingPayments = 0;
        payStatus = 0;
        menuOpen = false;
        // A fixed seed makes MathUtil.random give the same sequence every time a level starts.
        MathUtil.seed = 19811219;
        frame = 0;
        try {
            InputStream stream;
            stream = getClass().getResourceAsStream("/lv" + level + ".out");
            // A stream may deliver the file in several reads, so reading goes on to its end.
            for (int n = 0, got; (got = stream.read(levelData, n, bufferSize - n)) > 0; n += got) {
            }
            stream.close();
        } catch (Exception ex) {
            System.out.println("j-garbage shit produced: " + ex.getMessage());
        }
        stage.loadMap(level);
        // 3200 tenths means the scroll starts at 320 pixels and moves 0.2 pixels per frame.
        time = 3200;
        timeStep = 2;
        dataPos = 0;
        // The stream opens with a 2-byte little-endian frame number, so the bytes 0x2C 0x01 give
        // frame 300.
        nextEventFrame = (short) ((levelData[dataPos++] & 0xff) | ((levelData[dataPos++] & 0xff) << 8));
        exiting = false;
        world.reset();
    }

    public void update() {
        if (pendingPayments > 0) {
            return;
        }
        if (menuOpen) {
            return;
        }
        // Once time/10 reaches rowCount*24, timeStep drops to 0 and the scroll holds at that
        // position.
        if (time / 10 >= stage.rowCount * 24) {
            timeStep = 0;
        } else {
            time += timeStep;
        }
        stage.paint(bufferGraphics, time / 10);
        // Events fire only on an exact frame match. Each event is a count byte followed by that
        // many records of five 16-bit values and two bytes, and then the next frame number.
        if (frame == nextEventFrame) {
            byte count = levelData[dataPos++];
            for (byte k = 0; k < count; k++) {
                // The high bytes here are not masked, so each value is sign-extended: 0x10 0xFF
                // gives -240.
                world.spawnEnemy(
                        (levelData[dataPos++] & 0xff) | (levelData[dataPos++] << 8),
                        (levelData[dataPos++] & 0xff) | (levelData[dataPos++] << 8),
                        (levelData[dataPos++] & 0xff) | (levelData[dataPos++] << 8),
                        (levelData[dataPos++] & 0xff) | (levelData[dataPos++] << 8),
                        (levelData[dataPos++] & 0xff) | (levelData[dataPos++] << 8),
                        levelData[dataPos++],
                        levelData[dataPos++]);
            }
            nextEventFrame = (short) ((levelData[dataPos++] & 0xff) | ((levelData[dataPos++] & 0xff) << 8));
        }
        if (exiting) {
            world.dySpeed = world.dxSpeed = 0;
            // The ship rises 40 units per frame, so the 41-unit window checked below is hit at
            // least once.
            world.playerY -= 40;
            if (world.playerY <= -960 && world.playerY >= -1000) {
                canvas.intro.requestStage((byte) 100);
            }
            if (world.playerY <= -6000) {
                if (level == 1) {
                    // On low storage the payment check is skipped and the run ends with the
                    // distance recorded.
                    if (canvas.menu.lowStorage) {
                        canvas.menu.startEntry(world.distance);
                        canvas.screen = 0;
                        canvas.paused = false;
                        canvas.intro.requestStage((byte) 0);
                        return;
                    }
                    byte[] response = new byte[5];
                    paySender.loadSentFlags(response);
                    // Counts the flags that are still unset: flags {1,1,0,0,0} leave
                    // pendingPayments at 3 and show the dialog.
                    pendingPayments = 5;
                    for (byte idx = 0; idx < 5; idx++) {
                        if (response[idx] > 0) {
                            pendingPayments--;
                        }
                    }
                    if (pendingPayments > 0) {
                        menuOpen = false;
                        selectedOption = -1;
                        canvas.intro.requestStage((byte) 101);
                        return;
                    }
                }
                level++;
                // Levels run from 1 to 3, and reaching 4 ends the run.
                if (level == 4) {
                    canvas.menu.startEntry(world.distance);
                    canvas.screen = 0;
                    canvas.paused = false;
                    canvas.intro.requestStage((byte) 0);
                    return;
                }
                canvas.paused = true;
                // Level 2 requests stage 3 and level 3 requests stage 5.
                canvas.intro.requestStage((byte) (level * 2 - 1));
                return;
            }
        }
        if (!exiting && targetX != -1 && targetY != -1) {
            // 900 is 30 squared, so within 30 units (3 pixels) the ship snaps onto the target and
            // stops.
            if ((targetX - world.playerX) * (targetX - world.playerX)
                    + (targetY - world.playerY) * (targetY - world.playerY) <= 900) {
                world.playerX = (short) targetX;
                world.playerY = (short) targetY;
                world.dySpeed = world.dxSpeed = 0;
                targetY = -1;
                targetX = -1;
            } else {
                // dy is passed as playerY - targetY, so this yields dxSpeed = 30·cos and dySpeed =
                // 30·sin of the sector. A target straight below gives sector 9, so dxSpeed is 0 and
                // dySpeed is 30.
                byte angle = MathUtil.angleSector(targetX - world.playerX, world.playerY - targetY);
                world.dxSpeed = (byte) (30 * MathUtil.cosTable(angle) / 1000);
                world.dySpeed = (byte) (30 * MathUtil.sinTable(angle) / 1000);
            }
        }
        world.render();
        frame++;
    }

    public void paint(Graphics graphics) {
        // Anchor 20 is TOP|LEFT.
        graphics.drawImage(backBuffer, 0, 0, 20);
        // The briefing for the level is shown during its first 200 frames; messages is indexed by
        // level-1, so level must be between 1 and 3.
        if (frame < 200) {
            SpriteDrawer.drawColoredText(graphics, messages[level - 1], messageTimes[level - 1], frame);
        }
        if (pendingPayments > 0) {
            SpriteDrawer.drawRegion(graphics, world.hudImage, 0, 0, 15, 93, 209, 134);
            // Picks a digit sprite 10 pixels wide by the pending count: a count of 3 reads from
            // source x 137.
            SpriteDrawer.drawRegion(graphics, world.hudImage, 117 + (pendingPayments - 1) * 10, 134, 68, 152, 10, 8);
            if (selectedOption >= 0) {
                // Highlights the option that is pressed, with a 19-pixel row in the source and a
                // 23-pixel step on screen.
                SpriteDrawer.drawRegion(graphics, world.hudImage, 0, 134 + selectedOption * 19, 93, 177 + selectedOption * 23, 117, 19);
            }
            if (payStatus > 0) {
                if (payStatus == 2) {
                    graphics.setColor(7434353);
                    graphics.fillRect(30, 121, 179, 40);
                    graphics.setColor(16775521);
                    graphics.drawString("发送缴费信息失败，", 48, 125, 20);
                    graphics.drawString("是否重试？", 48, 143, 20);
                } else if (payStatus == 1) {
                    graphics.setColor(7434353);
                    graphics.fillRect(30, 121, 179, 40);
                    graphics.setColor(16775521);
                    graphics.drawString("正在发送", 88, 134, 20);
                }
            }
        } else if (menuOpen) {
            SpriteDrawer.drawRegion(graphics, world.overlayImage, 0, 0, 79, 140, 83, 39);
            if (canvas.menu.sound == 0) {
                SpriteDrawer.drawRegion(graphics, world.overlayImage, 83, 0, 92, 160, 14, 14);
            }
        }
    }

    void setTarget(int x, int y) {
        if (menuOpen || pendingPayments > 0) {
            return;
        }
        // Scales screen pixels into the tenths-of-a-pixel units that update compares with playerX
        // and playerY.
        targetX = x * 10;
        targetY = y * 10;
    }

    /**
     * During payment, a press only highlights an option; handlePointerRelease acts on it. Outside
     * the menu, the top-right box opens the menu and any other tap sets a steering target.
     */
    void handlePointer(int x, int y) {
        if (pendingPayments > 0) {
            if (MathUtil.inRect(x, y, 93, 177, 210, 196)) {
                selectedOption = 0;
            } else if (MathUtil.inRect(x, y, 93, 200, 210, 219)) {
                selectedOption = 1;
            } else {
                selectedOption = -1;
            }
        } else if (!menuOpen) {
            if (MathUtil.inRect(x, y, 211, 12, 229, 29)) {
                menuOpen = true;
            } else {
                setTarget(x, y);
            }
        } else if (MathUtil.inRect(x, y, 92, 160, 105, 173)) {
            // sound flips between 0 and 1, and effects play sound only when it is 1.
            canvas.menu.sound = (byte) (1 - canvas.menu.sound);
        } else if (MathUtil.inRect(x, y, 114, 160, 127, 173)) {
            canvas.screen = 0;
            canvas.paused = false;
            canvas.intro.requestStage((byte) 0);
        } else if (MathUtil.inRect(x, y, 135, 160, 148, 173)) {
            menuOpen = false;
        } else if (MathUtil.inRect(x, y, 0, 0, 20, 20)) {
            // Inside the menu, the top-left corner adds a life and the lower-left strip sets
            // exiting.
            world.lives++;
        } else if (MathUtil.inRect(x, y, 0, 200, 20, 320)) {
            exiting = true;
        }
    }

    void handlePointerRelease(int x, int y) {
        int selectedIndex = -1;
        if (pendingPayments > 0) {
            if (MathUtil.inRect(x, y, 93, 177, 210, 196)) {
                selectedIndex = 0;
            } else if (MathUtil.inRect(x, y, 93, 200, 210, 219)) {
                selectedIndex = 1;
            } else {
                selectedOption = -1;
            }
            // An option acts only if the press and the release both land on it.
            if (selectedIndex >= 0 && selectedIndex == selectedOption) {
                if (selectedOption == 0) {
                    payStatus = 1;
                    // Repainting and servicing the repaint before the blocking sends makes the
                    // sending notice visible while they run.
                    canvas.repaint();
                    canvas.serviceRepaints();
                    // Sends messages 0 to 4 in order and stops at the first call that returns 0;
                    // the flags are then read again to count what is still unpaid.
                    for (byte k = 0; k < 5 && paySender.sendMessage(k) != 0; k++) {
                    }
                    byte[] result = new byte[5];
                    paySender.loadSentFlags(result);
                    pendingPayments = 5;
                    for (byte idx = 0; idx < 5; idx++) {
                        if (result[idx] > 0) {
                            pendingPayments--;
                        }
                    }
                    selectedOption = -1;
                    if (pendingPayments > 0) {
                        payStatus = 2;
                        canvas.repaint();
                        canvas.serviceRepaints();
                    }
                } else {
                    // Option 1 gives up, records the distance and returns to stage 0.
                    canvas.menu.startEntry(world.distance);
                    canvas.screen = 0;
                    canvas.paused = false;
                    canvas.intro.requestStage((byte) 0);
                }
            }
        }
    }
}

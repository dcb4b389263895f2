/*
 * Runs the title menu and the screens it leads to: a six-item menu, a ten-row name-entry table, a
 * three-option settings board, and three picture screens for help, scores and the end.
 * screenState, 0 to 5, picks both the key handler in handleKey and the drawer in paint, so the two
 * dispatchers must stay in step. Key handlers and handlePointer change screenState, menuIndex,
 * selectedField and cursor, which the draw methods read on the next paint, while tick advances
 * frame for the blinking and animated sprites. Choosing item 0 writes the starting level, lives
 * and distances into the canvas's game and world and sets canvas.screen to 1. Score rows and names
 * come from deck, whose load and save calls use slots as the six-glyph name being edited.
 */
package selmerio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen2 {

    GameScreen3 canvas;
    boolean lowStorage;
    Image bgImage;
    Image menuImage;
    Image screenImage;
    Image boardImage;
    Image tileImage;
    int frame;
    int menuIndex;
    int screenState;
    Deck deck;
    ResourceSet resources;
    /**
     * Six glyph indices of the name being edited; startEntry sets each to 10 and handleEntryKey
     * keeps each in 0..38.
     */
    byte[] slots;
    int selectedSlot;
    /**
     * In the entry screen the table row being edited (from deck.load); in the settings screen the
     * option row 0..2.
     */
    int selectedField;
    /**
     * In the entry screen the name column 0..5; in the settings screen a copy of the selected
     * option's value.
     */
    int cursor;
    byte startLives;
    byte difficulty;
    byte firepower;
    byte sound;

    public GameScreen2(GameScreen3 canvas) {
        this.slots = new byte[6];
        this.canvas = canvas;
        this.lowStorage = false;
        this.frame = 0;
        this.menuIndex = 0;
        this.screenState = 0;
        this.deck = new Deck("/selmerio", 6, this);
        this.resources = new ResourceSet("/twshit", this);
    }

    /**
     * Moves the highlight with wrap and acts on FIRE: item 5 exits, 0 starts a game, 1 opens
     * settings, and 2, 3 and 4 request stages 50, 51 and 52 and switch to states 3, 4 and 5.
     */
    void handleMenuKey(int key) {
        if (this.canvas.getGameAction(key) == Canvas.UP) {
            // Adding 5 mod 6 steps back one with wrap, so moving up from item 0 lands on item 5.
            this.menuIndex = (this.menuIndex + 5) % 6;
        }
        else if (this.canvas.getGameAction(key) == Canvas.DOWN) {
            this.menuIndex = (this.menuIndex + 1) % 6;
        }
        else if (this.canvas.getGameAction(key) == Canvas.FIRE) {
            if (this.menuIndex == 5) {
                this.canvas.midlet.exitGame();
            }
            else if (this.menuIndex == 0) {
                // level must be set before it is read for the play index, which is 1*2-1 = 1.
                // startLives must likewise be set before it is copied into lives.
                this.canvas.musicStopPending = true;
                this.canvas.game.level = 1;
                this.canvas.intro.requestStage((byte)(this.canvas.game.level * 2 - 1));
                this.startLives = 6;
                this.canvas.game.world.lastDistance = 0;
                this.canvas.game.world.distance = 0;
                this.canvas.game.world.lives = this.startLives;
                this.canvas.paused = true;
                this.canvas.screen = 1;
                // sound is the 0/1 setting that also switches music in the settings screen.
                // Display.vibrate takes milliseconds.
                if (this.sound == 1) {
                    this.canvas.display.vibrate(200);
                }
            }
            else if (this.menuIndex == 1) {
                // Settings open on the first option, with cursor mirroring its current value.
                this.screenState = 2;
                this.selectedField = 0;
                this.cursor = this.difficulty;
            }
            else if (this.menuIndex == 2) {
                this.canvas.intro.requestStage((byte)50);
                this.screenState = 3;
            }
            else if (this.menuIndex == 3) {
                this.canvas.intro.requestStage((byte)51);
                this.screenState = 4;
            }
            else if (this.menuIndex == 4) {
                this.canvas.intro.requestStage((byte)52);
                this.screenState = 5;
            }
        }
    }

    /**
     * Prepares the entry screen for a new name; with lowStorage set it goes back to the menu
     * without touching deck.
     */
    void startEntry(int slot) {
        if (this.lowStorage) {
            this.screenState = 0;
            return;
        }
        this.screenState = 1;
        for (byte i = 0; i < 6; ++i) {
            this.slots[i] = 10;
        }
        this.selectedSlot = slot;
        // The value deck.load returns becomes the row the new name occupies; the name starts as
        // six copies of glyph 10.
        this.selectedField = this.deck.load(this.selectedSlot, this.slots);
        this.cursor = 0;
        // A row above 9 lies outside the ten drawn rows, so the entry step is skipped and the
        // score table is shown directly.
        if (this.selectedField > 9) {
            this.screenState = 4;
        }
    }

    void handleEntryKey(int key) {
        if (this.canvas.getGameAction(key) == Canvas.FIRE) {
            // FIRE stores the edited name for that row and then shows the score table.
            this.deck.save(this.selectedField, this.slots);
            this.screenState = 4;
        }
        else if (this.canvas.getGameAction(key) == Canvas.UP) {
            // Adding 38 mod 39 steps the glyph back one with wrap, e.g. 0 becomes 38; DOWN steps
            // forward, 38 becoming 0.
            this.slots[this.cursor] = (byte)((this.slots[this.cursor] + 38) % 39);
        }
        else if (this.canvas.getGameAction(key) == Canvas.DOWN) {
            this.slots[this.cursor] = (byte)((this.slots[this.cursor] + 1) % 39);
        }
        else if (this.canvas.getGameAction(key) == Canvas.LEFT) {
            // The cursor wraps over the six columns, e.g. LEFT from column 0 goes to 5.
            this.cursor = (this.cursor + 5) % 6;
        }
        else if (this.canvas.getGameAction(key) == Canvas.RIGHT) {
            this.cursor = (this.cursor + 1) % 6;
        }
    }

    /**
     * UP and DOWN move among difficulty, firepower and sound; LEFT and RIGHT change the selected
     * one; FIRE returns to the menu.
     */
    void handleSettingsKey(int key) {
        if (this.canvas.getGameAction(key) == Canvas.FIRE) {
            this.screenState = 0;
        }
        else if (this.canvas.getGameAction(key) == Canvas.UP) {
            this.selectedField = (this.selectedField + 2) % 3;
            // After each move cursor is reloaded from the newly selected option so it never shows
            // a stale value.
            this.cursor = ((this.selectedField == 0) ? this.difficulty : ((this.selectedField == 1) ? this.firepower : this.sound));
        }
        else if (this.canvas.getGameAction(key) == Canvas.DOWN) {
            this.selectedField = (this.selectedField + 1) % 3;
            this.cursor = ((this.selectedField == 0) ? this.difficulty : ((this.selectedField == 1) ? this.firepower : this.sound));
        }
        else if (this.canvas.getGameAction(key) == Canvas.LEFT) {
            if (this.selectedField == 0) {
                // Difficulty and firepower cycle through 0..2; adding 2 mod 3 steps back, so 0
                // becomes 2.
                this.difficulty = (byte)((this.difficulty + 2) % 3);
            }
            else if (this.selectedField == 1) {
                this.firepower = (byte)((this.firepower + 2) % 3);
            }
            else if (this.selectedField == 2 && this.canvas.ready) {
                this.sound = (byte)(1 - this.sound);
                if (this.sound == 1) {
                    // Switching sound on calls controlMusic(3) and sets musicPending; switching
                    // off calls controlMusic(2).
                    this.canvas.controlMusic(3);
                    this.canvas.musicPending = true;
                }
                else {
                    this.canvas.controlMusic(2);
                }
            }
            this.cursor = ((this.selectedField == 0) ? this.difficulty : ((this.selectedField == 1) ? this.firepower : this.sound));
        }
        else if (this.canvas.getGameAction(key) == Canvas.RIGHT) {
            if (this.selectedField == 0) {
                // RIGHT mirrors the LEFT branch, stepping difficulty and firepower forward, e.g. 2
                // wraps to 0; sound still just toggles.
                this.difficulty = (byte)((this.difficulty + 1) % 3);
            }
            else if (this.selectedField == 1) {
                this.firepower = (byte)((this.firepower + 1) % 3);
            }
            else if (this.selectedField == 2 && this.canvas.ready) {
                this.sound = (byte)(1 - this.sound);
                if (this.sound == 1) {
                    this.canvas.controlMusic(3);
                    this.canvas.musicPending = true;
                }
                else {
                    this.canvas.controlMusic(2);
                }
            }
            this.cursor = ((this.selectedField == 0) ? this.difficulty : ((this.selectedField == 1) ? this.firepower : this.sound));
        }
    }

    void handleHelpKey(int key) {
        if (this.canvas.getGameAction(key) == Canvas.FIRE) {
            this.screenState = 0;
        }
    }

    void handleScoreKey(int key) {
        if (this.canvas.getGameAction(key) == Canvas.FIRE) {
            this.screenState = 0;
        }
    }

    void handleEndKey(int key) {
        if (this.canvas.getGameAction(key) == Canvas.FIRE) {
            this.screenState = 0;
        }
    }

    /**
     * Routes a key to the handler for the current screenState; values outside 0..5 make keys do
     * nothing.
     */
    public void handleKey(int key) {
        if (this.screenState == 0) {
            this.handleMenuKey(key);
        }
        else if (this.screenState == 1) {
            this.handleEntryKey(key);
        }
        else if (this.screenState == 2) {
            this.handleSettingsKey(key);
        }
        else if (this.screenState == 3) {
            this.handleHelpKey(key);
        }
        else if (this.screenState == 4) {
            this.handleScoreKey(key);
        }
        else if (this.screenState == 5) {
            this.handleEndKey(key);
        }
    }

    public void tick() {
        ++this.frame;
    }

    /**
     * Clears the 240x320 screen to black, then draws the banner, a two-frame animation, a footer,
     * the six menu labels and the highlight marker.
     */
    void drawMenu(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        SpriteDrawer.drawRegion(graphics, this.bgImage, 0, 0, 18, 5, 203, 139);
        // (frame >> 4) & 1 changes every 16 ticks, so frames 0..15 take the sheet column at x 0
        // and frames 16..31 the one at x 96.
        SpriteDrawer.drawRegion(graphics, this.bgImage, (this.frame >> 4 & 0x1) * 96, 139, 71, 40, 96, 58);
        SpriteDrawer.drawRegion(graphics, this.bgImage, 0, 197, 57, 307, 179, 10);
        for (byte i = 0; i < 6; ++i) {
            // Label i comes from row i*14 of menuImage and is drawn at y 163 + 20*i, the same
            // bands handlePointer tests.
            SpriteDrawer.drawRegion(graphics, this.menuImage, 0, i * 14, 84, 163 + i * 20, 73, 14);
        }
        // The marker sits 2 px below its label, e.g. menuIndex 3 puts it at y 225.
        SpriteDrawer.drawRegion(graphics, this.bgImage, 192, 186, 69, 165 + this.menuIndex * 20, 6, 11);
        // With lowStorage set, a filled box with three lines of text is drawn over the menu.
        if (this.lowStorage) {
            graphics.setColor(7434353);
            graphics.fillRect(27, 99, 186, 62);
            graphics.setColor(16775521);
            graphics.drawString("\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3\uff0c\u6e38\u620f\u9000\u51fa", 32, 104, 20);
            graphics.drawString("\u65f6\u65e0\u6cd5\u4fdd\u5b58\u7528\u6237\u6570\u636e\u3002\u8bf7", 32, 122, 20);
            graphics.drawString("\u5220\u9664\u4e0d\u5fc5\u8981\u7684\u5e94\u7528\u7a0b\u5e8f\u3002", 32, 140, 20);
        }
    }

    /**
     * Draws the ten score rows and overlays the name under edit on its row so changes appear as
     * they are typed.
     */
    void drawEntry(final Graphics graphics) {
        final byte[] name = new byte[6];
        graphics.drawImage(this.screenImage, 0, 0, 20);
        for (byte row = 0; row < 10; ++row) {
            final int score = this.deck.getScore(row);
            this.deck.readName(row, name);
            // Only the row being edited shows slots instead of the stored name; a selectedField
            // above 9 matches no row.
            if (row == this.selectedField) {
                for (byte col = 0; col < 6; ++col) {
                    name[col] = this.slots[col];
                }
            }
            // Scores end at x 120 and names start at x 150, with rows 19 px apart from y 82.
            SpriteDrawer.drawDigits(graphics, this.tileImage, 10, 10, 0, score, 120, 82 + row * 19, true);
            SpriteDrawer.drawBytes(graphics, this.tileImage, 10, 10, 0, name, 150, 82 + row * 19);
        }
        final byte[] cursorGlyph = { 38 };
        // frame & 0x10 is set for 16 of every 32 ticks, so the cursor glyph 38 blinks; e.g. cursor
        // 2 on row 3 puts it at x 170, y 139.
        if ((this.frame & 0x10) == 0x10) {
            SpriteDrawer.drawBytes(graphics, this.tileImage, 10, 10, 1, cursorGlyph, 150 + this.cursor * 10, 82 + this.selectedField * 19);
        }
        graphics.setColor(7434353);
        graphics.fillRect(24, 39, 192, 40);
        graphics.setColor(16775521);
        graphics.drawString("\u4e0a\u4e0b\u952e\u9009\u62e9\u5b57\u7b26\uff0c\u5de6\u53f3\u952e\u79fb", 24, 42, 20);
        graphics.drawString("\u52a8\u5149\u6807\uff0c\u786e\u5b9a\u952e\u7ed3\u675f\u8f93\u5165\u3002", 24, 60, 20);
    }

    /**
     * Draws the settings board, the marker and label for the selected option, each option's value
     * sprite, and the two arrows on the selected row.
     */
    void drawSettings(final Graphics graphics) {
        SpriteDrawer.drawRegion(graphics, this.boardImage, 0, 0, 7, 148, 228, 154);
        // Option rows are 48 px apart, so selectedField 2 puts the marker at y 248.
        SpriteDrawer.drawRegion(graphics, this.boardImage, 0, 154, 16, 152 + this.selectedField * 48, 22, 11);
        if (this.selectedField == 0 || this.selectedField == 2) {
            SpriteDrawer.drawRegion(graphics, this.boardImage, 22, 154, 71, (this.selectedField == 0) ? 152 : 248, 70, 11);
        }
        else if (this.selectedField == 1) {
            SpriteDrawer.drawRegion(graphics, this.boardImage, 92, 154, 95, 200, 46, 11);
        }
        for (byte row = 0; row < 3; ++row) {
            final byte value = (row == 0) ? difficulty : ((row == 1) ? firepower : sound);
            // Each option has a 36-px block of value sprites 12 px tall, so firepower 2 takes
            // source y 36 + 24 = 60.
            SpriteDrawer.drawRegion(graphics, this.boardImage, 228, row * 36 + value * 12, 151, 174 + row * 48, 23, 12);
        }
        // The left and right arrows are drawn at x 123 and 195, the same spots handlePointer tests
        // for LEFT and RIGHT taps.
        SpriteDrawer.drawRegion(graphics, this.boardImage, 228, 96, 123, 173 + this.selectedField * 48, 8, 13);
        SpriteDrawer.drawRegion(graphics, this.boardImage, 236, 96, 195, 173 + this.selectedField * 48, 8, 13);
    }

    void drawHelp(final Graphics graphics) {
        graphics.drawImage(this.screenImage, 0, 0, 20);
    }

    /**
     * Draws the same ten-row table as drawEntry, without the edit overlay or cursor.
     */
    void drawScore(final Graphics graphics) {
        final byte[] name = new byte[6];
        graphics.drawImage(this.screenImage, 0, 0, 20);
        for (byte row = 0; row < 10; ++row) {
            final int score = this.deck.getScore(row);
            this.deck.readName(row, name);
            SpriteDrawer.drawDigits(graphics, this.tileImage, 10, 10, 0, score, 120, 82 + row * 19, true);
            SpriteDrawer.drawBytes(graphics, this.tileImage, 10, 10, 0, name, 150, 82 + row * 19);
        }
    }

    void drawEnd(final Graphics graphics) {
        graphics.drawImage(this.screenImage, 0, 0, 20);
    }

    /**
     * Draws the screen for the current screenState; values outside 0..5 leave the screen as it
     * was.
     */
    public void paint(final Graphics graphics) {
        if (this.screenState == 0) {
            this.drawMenu(graphics);
        }
        else if (this.screenState == 1) {
            this.drawEntry(graphics);
        }
        else if (this.screenState == 2) {
            this.drawSettings(graphics);
        }
        else if (this.screenState == 3) {
            this.drawHelp(graphics);
        }
        else if (this.screenState == 4) {
            this.drawScore(graphics);
        }
        else if (this.screenState == 5) {
            this.drawEnd(graphics);
        }
    }

    /**
     * Maps a tap to the same actions as keys, sending codes -5, -3 and -4 through the key
     * handlers, whose effect depends on what canvas.getGameAction returns for them.
     */
    void handlePointer(int x, int y) {
        if (this.screenState > 0) {
            if (this.screenState == 2) {
                // This box sits right of the board's first rows and writes values directly,
                // without going through handleSettingsKey.
                if (MathUtil.inRect(x, y, 175, 195, 224, 211)) {
                    // sound is tested before being overwritten so music starts only when it was
                    // off. This box sets all three settings to 1.
                    if (this.sound == 0) {
                        this.canvas.controlMusic(3);
                        this.canvas.musicPending = true;
                    }
                    this.sound = 1;
                    this.firepower = 1;
                    this.difficulty = 1;
                    return;
                }
                // A tap on this box is passed on as key code -5, the same way taps on the help,
                // score and end screens are.
                if (MathUtil.inRect(x, y, 175, 148, 224, 164)) {
                    this.handleKey(-5);
                    return;
                }
                // Each option owns a 48-px band, y 151..198 for difficulty, 199..246 for firepower
                // and 247..294 for sound, plus a strip for its label; tapping it selects that
                // option.
                if (MathUtil.inRect(x, y, 16, 163, 224, 198) || MathUtil.inRect(x, y, 15, 151, 147, 163)) {
                    this.selectedField = 0;
                    this.cursor = this.difficulty;
                    // Inside the band, the two arrow boxes act as LEFT and RIGHT for the option
                    // just selected.
                    if (MathUtil.inRect(x, y, 123, 173, 131, 186)) {
                        this.handleSettingsKey(-3);
                        return;
                    }
                    if (MathUtil.inRect(x, y, 195, 173, 203, 186)) {
                        this.handleSettingsKey(-4);
                        return;
                    }
                    return;
                } else {
                    if (MathUtil.inRect(x, y, 16, 211, 224, 246) || MathUtil.inRect(x, y, 15, 199, 147, 211)) {
                        this.selectedField = 1;
                        this.cursor = this.firepower;
                        if (MathUtil.inRect(x, y, 123, 221, 131, 234)) {
                            this.handleSettingsKey(-3);
                            return;
                        }
                        if (MathUtil.inRect(x, y, 195, 221, 203, 234)) {
                            this.handleSettingsKey(-4);
                            return;
                        }
                        return;
                    }
                    if (MathUtil.inRect(x, y, 16, 259, 224, 294) || MathUtil.inRect(x, y, 15, 247, 147, 259)) {
                        this.selectedField = 2;
                        this.cursor = this.sound;
                        if (MathUtil.inRect(x, y, 123, 269, 131, 282)) {
                            this.handleSettingsKey(-3);
                            return;
                        }
                        if (MathUtil.inRect(x, y, 195, 269, 203, 282)) {
                            this.handleSettingsKey(-4);
                            return;
                        }
                    }
                    // Taps on the settings screen outside every box are ignored.
                    return;
                }
            }
            this.handleKey(-5);
        } else {
            byte item;
            // Scans the six label bands, x 84..157 and y 163+20*i..177+20*i; e.g. y 190 falls in
            // item 1's band 183..197, and item stays 6 when no band matches.
            for (item = 0; item < 6 && !MathUtil.inRect(x, y, 84, 163 + 20 * item, 157, 177 + 20 * item); ++item) {}
            if (item == 6) {
                return;
            }
            // A tap on the highlighted item activates it as a FIRE key would; a tap on another
            // item only moves the highlight there.
            if (item == menuIndex) {
                this.handleMenuKey(-5);
            }
            else {
                menuIndex = item;
            }
        }
    }
}

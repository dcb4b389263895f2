/*
 * Draws a vertically scrolling tile map. loadMap reads rows of 10 tile codes from /bgN.out and
 * pre-draws 15 rows into a 240 by 360 buffer. paint draws one more row whenever the scroll
 * position passes the last drawn row, then copies the buffer to the screen in up to two pieces so
 * it wraps like a ring. tileImage must be set before loadMap.
 */
package selmerio;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollingBackground {

    GameScreen game;
    Image tileImage;
    Image buffer;
    Graphics bufferGraphics;
    short rowCount;

    /**
     * mapData holds 10 codes per row, so a map may have at most 100 rows.
     */
    final short mapLimit = 100;
    short currentRow;
    short[] mapData;

    public ScrollingBackground(GameScreen game) {
        this.game = game;
        this.buffer = Image.createImage(240, 360);
        this.bufferGraphics = this.buffer.getGraphics();
        this.mapData = new short[10 * this.mapLimit];
    }

    void loadMap(byte level) {
        byte[] buffer = new byte[2];
        try {
            DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/bg" + level + ".out"));
            is.readFully(buffer, 0, 2);
            // The count is 16-bit little-endian: bytes 0x2C, 0x01 give 300.
            rowCount = (short) ((buffer[0] & 0x00FF) + ((buffer[1] << 8) & 0xFF00));
            for (int cc = 0; cc < rowCount * 10; cc++) {
                is.readFully(buffer, 0, 2);
                mapData[cc] = (short) ((buffer[0] & 0x00FF) + ((buffer[1] << 8) & 0xFF00));
            }
            is.close();
        } catch (Exception e) {
            System.out.println("fxxx j-garbage: " + e.getMessage());
        }
        currentRow = 0;
        // Fills all 15 buffer rows: one screen's 320 pixels plus a spare row.
        while (this.currentRow < 15) {
            this.drawRow();
        }
    }

    void drawRow() {
        // Row r goes to buffer y (14 - r % 15) * 24, so row 0 is at the bottom, row 14 at the top,
        // and row 15 overwrites row 0's place.
        for (int cc = 0; cc < 10; cc++) {
            // A code over 99 stacks two tiles: the low two digits are drawn first and code / 100
            // over them. Tile d sits at column d % 10, row d / 10 of a sheet of 24-pixel tiles, so
            // 1523 draws tile 23 (x 72, y 48) and then tile 15 (x 120, y 24).
            if (mapData[this.currentRow * 10 + cc] > 99) {
                SpriteDrawer.drawRegion(bufferGraphics, this.tileImage,
                        (mapData[this.currentRow * 10 + cc] % 100) % 10 * 24, ((mapData[this.currentRow * 10 + cc] % 100) / 10) * 24,
                        cc * 24, (14 - this.currentRow % 15) * 24,
                        24, 24);

                SpriteDrawer.drawRegion(bufferGraphics, this.tileImage,
                        (mapData[this.currentRow * 10 + cc] / 100) % 10 * 24, ((mapData[this.currentRow * 10 + cc]  / 100) / 10) * 24,
                        cc * 24, (14 - this.currentRow % 15) * 24,
                        24, 24);
            } else {
                SpriteDrawer.drawRegion(bufferGraphics, this.tileImage,
                        mapData[this.currentRow * 10 + cc] % 10 * 24, (mapData[this.currentRow * 10 + cc] / 10) * 24,
                        cc * 24, (14 - this.currentRow % 15) * 24,
                        24, 24);
            }
        }
        this.currentRow++;
    }

    void paint(Graphics g, int posY) {
        // At most one row is added per call, so posY must not grow by more than 24 pixels between
        // calls.
        if (posY / 24 >= this.currentRow) {
            this.drawRow();
        }
        // The buffer is read bottom-up: for posY 100 the first copy starts at buffer row 259, and
        // the second puts buffer row 0 at screen row 100.
        SpriteDrawer.drawRegion(g, this.buffer, 0, 359 - (posY % 360), 0, 0, 240, 320);
        if (posY % 360 <= 320) {
            SpriteDrawer.drawRegion(g, this.buffer, 0, 0, 0, posY % 360, 240, 320);
        }
    }
}

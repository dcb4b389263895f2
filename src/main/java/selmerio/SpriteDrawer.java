/*
 * Draws parts of sprite sheets onto a 240x320 screen. drawRegion clips to the destination
 * rectangle and draws the whole sheet offset so the wanted source region lands at (x, y), then
 * resets the clip to the full screen; drawDigits and drawBytes are built on it for numbers and
 * glyph strips. drawColoredText draws text in segments, breaking lines and changing colour at
 * marked positions. Anchor value 20 is Graphics.TOP | Graphics.LEFT.
 */
package selmerio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteDrawer {

    // Clips the sprite sheet to the destination rect and blits it at (x, y).
    static void drawRegion(final Graphics graphics, final Image image, final int srcX, final int srcY, final int x, final int y, final int width, final int height) {
        // Everything outside (x, y, width, height) is clipped away, so only the source region at
        // (srcX, srcY) is visible.
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 20);
        // Callers rely on the clip being the full screen afterwards, not on the clip they set
        // before the call.
        graphics.setClip(0, 0, 240, 320);
    }

    // Draws a number right-to-left using digit sprites laid out across the image.
    static void drawDigits(final Graphics graphics, final Image image, final int digitWidth, final int digitHeight, final int spacing, int value, final int x, int y, final boolean drawZero) {
        // Draws the ones digit at x and recurses with value / 10 one digit left; e.g. 305 draws 5
        // at x, 0 at x-10 and 3 at x-20 with spacing 0 and width 10.
        if (value < 10) {
            // A lone zero is drawn only when drawZero is true; recursive calls pass false, but an
            // inner 0 like the one in 305 is still drawn by the value % 10 branch.
            if (value == 0 && !drawZero) {
                return;
            }
            SpriteDrawer.drawRegion(graphics, image, value * digitWidth, 0, x, y, digitWidth, digitHeight);
        }
        else {
            SpriteDrawer.drawRegion(graphics, image, value % 10 * digitWidth, 0, x, y, digitWidth, digitHeight);
            SpriteDrawer.drawDigits(graphics, image, digitWidth, digitHeight, spacing, value / 10, x - spacing - digitWidth, y, false);
        }
    }

    // Draws a run of byte-indexed sprite frames in a horizontal strip.
    static void drawBytes(final Graphics graphics, final Image image, final int width, final int height, final int spacing, final byte[] frames, final int x, final int y) {
        for (int i = 0; i < frames.length; ++i) {
            // Byte value n selects column n*width in the sheet's top row, and glyphs step right by
            // width plus spacing.
            SpriteDrawer.drawRegion(graphics, image, frames[i] * width, 0, x + (width + spacing) * i, y, width, height);
        }
    }

    // Renders colored rich-text (packed color + position) into a wrapped region.
    static void drawColoredText(final Graphics graphics, final String text, final short[] marks, final int count) {
        int start = 0;
        int j = 0;
        int x = 40;
        int y = 100;
        int limit;
        // limit is the smaller of count and the text length, e.g. count 12 on a 30-character text
        // draws only the first 12.
        if (count > text.length()) {
            limit = text.length();
        }
        else {
            limit = count;
        }
        for (int k = 0; k < marks.length; ++k) {
            // When the next mark lies past limit, the text from the last mark up to limit is drawn
            // and drawing stops; characters past the final mark are drawn only in that case.
            if (marks[k] % 1000 > limit) {
                graphics.drawString(text.substring(start, limit), x, y, 20);
                break;
            }
            graphics.drawString(text.substring(start, marks[k] % 1000), x, y, 20);
            // Each character is taken to be 16 px wide when moving x to the next segment.
            x += (marks[k] % 1000 - start) * 16;
            start = marks[k] % 1000;
            if (marks[k] / 1000 == 0) {
                x = 40;
                // Lines restart at x 40 and move down 20 px from y 100.
                y += 20;
            }
            else {
                if (marks[k] / 1000 == 1) {
                    graphics.setColor(16777215);
                    continue;
                }
                if (marks[k] / 1000 == 2) {
                    graphics.setColor(14704720);
                    continue;
                }
                if (marks[k] / 1000 == 3) {
                    graphics.setColor(7368944);
                    continue;
                }
                if (marks[k] / 1000 == 4) {
                    graphics.setColor(3207408);
                    continue;
                }
                continue;
            }
        }
    }
}

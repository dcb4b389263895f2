/*
 * Runs a name entry through Phone key presses and checks that the score and name are stored, read
 * back by a fresh Deck, and reused by the next entry; the second test checks Deck ranking
 * directly.
 */
package selmerio;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ScoreTest {

    static byte[] name(int... glyphs) {
        byte[] name = new byte[glyphs.length];
        for (int i = 0; i < name.length; i++) {
            name[i] = (byte) glyphs[i];
        }
        return name;
    }

    static byte[] card(Deck deck, int row) {
        byte[] name = new byte[6];
        deck.readName(row, name);
        return name;
    }

    @Test
    public void nameEntryIsSavedAndShownInTheScoreList() throws Exception {
        GameScreen3 canvas = Phone.restart();
        GameScreen2 menu = canvas.menu;
        Phone.menu();
        menu.startEntry(5000);
        assertEquals(1, menu.screenState);
        assertEquals(0, menu.selectedField);
        assertArrayEquals(name(10, 10, 10, 10, 10, 10), menu.slots);
        // The keys give the expected name: DOWN raises field 0 from 10 to 11, RIGHT moves to field
        // 1, UP lowers it to 9, two LEFTs wrap from field 0 to field 5, and UP lowers that to 9.
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.UP);
        Phone.key(Canvas.LEFT);
        Phone.key(Canvas.LEFT);
        Phone.key(Canvas.UP);
        Phone.step();
        Phone.key(Canvas.FIRE);
        byte[] entered = name(11, 9, 10, 10, 10, 9);
        assertEquals(4, menu.screenState);
        assertArrayEquals(entered, card(menu.deck, 0));
        Phone.step();
        // The score list from the menu, and the table a restarted MIDlet reads.
        Phone.menu();
        Phone.tap(100, 228);
        Phone.tap(100, 228);
        Phone.step();
        assertEquals(4, menu.screenState);
        Deck stored = new Deck("/selmerio", 6, menu);
        assertEquals(5000, stored.getScore(0));
        assertArrayEquals(entered, card(stored, 0));
        // The next entry starts from the last saved name.
        menu.startEntry(3000);
        // Unlike the first entry, which opened on field 0, the cursor here opens on field 1.
        assertEquals(1, menu.selectedField);
        assertArrayEquals(entered, menu.slots);
    }

    @Test
    public void scoresRankBelowEqualOnesAndTheTenthDropsOut() throws Exception {
        Deck deck = new Deck("/ranking", 6, Phone.start().menu);
        byte[] name = name(1, 2, 3, 4, 5, 6);
        // load returns the row a score takes, or 10 when it takes none, as a score of 0 does here.
        assertEquals(10, deck.load(0, name));
        assertEquals(0, deck.load(500, name));
        assertEquals(0, deck.load(700, name));
        // An equal score ranks below the one already held, so this 500 goes under the earlier 500
        // and takes row 2.
        assertEquals(2, deck.load(500, name(7, 7, 7, 7, 7, 7)));
        assertArrayEquals(name(7, 7, 7, 7, 7, 7), card(deck, 2));
        assertEquals(500, deck.getScore(1));
        for (int score = 100; score < 800; score += 100) {
            deck.load(score, name);
        }
        // The table is now full: 700, 700, 600, 500, 500, 500, 400, 300, 200, 100.
        assertEquals(100, deck.getScore(9));
        // A tying 100 ranks below the last row and drops out, while 150 takes row 9 and pushes the
        // old 100 out.
        assertEquals(10, deck.load(100, name));
        assertEquals(9, deck.load(150, name));
        assertEquals(150, deck.getScore(9));
        assertEquals(700, deck.getScore(0));
        assertArrayEquals(name(1, 2, 3, 4, 5, 6), name);
    }
}

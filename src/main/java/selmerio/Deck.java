/*
 * Keeps a ten-row high-score table in memory, read from its record store when the constructor runs
 * and written back whole by save. load finds a new score's rank, shifts the lower rows down and
 * returns the rank, so the caller can edit that row's name before calling save with the same row.
 * save also keeps the name as the one load offers next time. Rows stay ordered from the highest
 * score down, and equal scores keep their earlier order.
 */
package selmerio;

import javax.microedition.rms.RecordStoreException;

/**
 * The ten best scores, each with a name of nameLength glyphs, kept in one record of its store: ten
 * rows of a big-endian int score and the name, then the last saved name.
 */
public class Deck {

    final String storeName;
    final int nameLength;
    /**
     * All ten scores start at 0, so a score of 0 or less never ranks: load needs a score strictly
     * above a row to take that row.
     */
    int[] scores = new int[10];
    byte[][] names;
    // null until a name has been saved
    byte[] lastName;

    public Deck(String storeName, int nameLength, GameScreen2 menu) {
        this.storeName = storeName;
        this.nameLength = nameLength;
        names = new byte[10][nameLength];
        for (byte row = 0; row < 10; ++row) {
            for (byte i = 0; i < nameLength; ++i) {
                // Rows that were never read or saved keep the fill value 10 in every glyph.
                names[row][i] = 10;
            }
        }
        try {
            // readRecord returns null for an empty store, and then the defaults stay; otherwise
            // the record holds 10 rows of 4 + nameLength bytes, followed by nameLength bytes of
            // last name.
            byte[] data = ResourceSet.readRecord(storeName);
            if (data != null) {
                int pos = 0;
                for (byte row = 0; row < 10; ++row) {
                    // The score is big-endian, so bytes 0, 0, 1, 0 give 256; masking each byte
                    // with 0xff keeps a byte such as -1 from sign-extending over the higher bits.
                    scores[row] = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | data[pos + 3] & 0xff;
                    System.arraycopy(data, pos + 4, names[row], 0, nameLength);
                    // With nameLength 3 each row takes 7 bytes, so row 2 starts at 14 and the last
                    // name at 70.
                    pos += 4 + nameLength;
                }
                lastName = new byte[nameLength];
                System.arraycopy(data, pos, lastName, 0, nameLength);
            }
        } catch (RecordStoreException e) {
            // A failing store leaves the default table and a null lastName; the error is only
            // printed.
            System.out.println("load scores: " + e);
        }
    }

    int getScore(int row) {
        return scores[row];
    }

    void readName(int row, byte[] name) {
        System.arraycopy(names[row], 0, name, 0, nameLength);
    }

    /**
     * Puts score in at its rank, below equal scores, and returns the rank, or 10 when it makes no
     * row. Fills name with the last saved name, if there is one.
     */
    int load(int score, byte[] name) {
        int rank;
        // The scan stops at the first row with a strictly lower score: scores 500, 300, 300, 100
        // and a new 300 give rank 3, below both 300s.
        for (rank = 0; rank < 10 && scores[rank] >= score; ++rank) {}
        if (rank == 10) {
            return 10;
        }
        // name is overwritten only when a name was saved before; otherwise the caller's bytes go
        // into the row as they are.
        if (lastName != null) {
            System.arraycopy(lastName, 0, name, 0, nameLength);
        }
        // The tenth row drops out; its array is reused for the new row.
        byte[] dropped = names[9];
        // Walking from the bottom up moves each row into the one below before that row is
        // overwritten; only row references move, not their contents.
        for (int row = 9; row > rank; --row) {
            scores[row] = scores[row - 1];
            names[row] = names[row - 1];
        }
        scores[rank] = score;
        names[rank] = dropped;
        // The row gets a copy, so later edits to name reach the table only when save copies them
        // in.
        System.arraycopy(name, 0, dropped, 0, nameLength);
        return rank;
    }

    void save(int row, byte[] name) {
        System.arraycopy(name, 0, names[row], 0, nameLength);
        // lastName gets its own array, so later edits to the caller's buffer leave it unchanged.
        lastName = new byte[nameLength];
        System.arraycopy(name, 0, lastName, 0, nameLength);
        // The size matches the layout the constructor reads: 10 rows of 4 + nameLength bytes plus
        // one more name.
        byte[] data = new byte[10 * (4 + nameLength) + nameLength];
        int pos = 0;
        for (byte r = 0; r < 10; ++r) {
            // The high byte goes first, so the constructor rebuilds the same int.
            data[pos] = (byte) (scores[r] >> 24);
            data[pos + 1] = (byte) (scores[r] >> 16);
            data[pos + 2] = (byte) (scores[r] >> 8);
            data[pos + 3] = (byte) scores[r];
            System.arraycopy(names[r], 0, data, pos + 4, nameLength);
            pos += 4 + nameLength;
        }
        System.arraycopy(lastName, 0, data, pos, nameLength);
        try {
            // Every save rewrites the whole table; if the write fails, the error is printed and
            // the in-memory table keeps the change.
            ResourceSet.writeRecord(storeName, data);
        } catch (RecordStoreException e) {
            System.out.println("save scores: " + e);
        }
    }
}

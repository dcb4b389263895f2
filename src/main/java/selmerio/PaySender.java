/*
 * Tracks which of five payment messages have been sent. The flags are loaded from the record store
 * when the object is built and rewritten after each new send. sendMessage returns at once on a set
 * flag; otherwise it sends through SmsScoreSender with the current distance and sets the flag only
 * when that call returns 0.
 */
package selmerio;

import javax.microedition.rms.RecordStoreException;

/**
 * Sends the five payment messages after level 1, each at most once. The sent flags live in one
 * record of its store, so a message sent once is never sent or charged again.
 */
public class PaySender {

    final String storeName;
    final GameScreen2 menu;
    /**
     * Zero means not sent yet; the flags stay all zero when the store is empty or can't be read.
     */
    byte[] sentFlags = new byte[5];

    public PaySender(String storeName, GameScreen2 menu) {
        this.storeName = storeName;
        this.menu = menu;
        try {
            byte[] data = ResourceSet.readRecord(storeName);
            if (data != null) {
                sentFlags = data;
            }
        } catch (RecordStoreException e) {
            System.out.println("load payments: " + e);
        }
    }

    void loadSentFlags(byte[] flags) {
        System.arraycopy(sentFlags, 0, flags, 0, 5);
    }

    /**
     * Returns nonzero when message index is sent, now or before, and 0 when sending failed.
     */
    int sendMessage(byte index) {
        if (sentFlags[index] > 0) {
            return 1;
        }
        // A nonzero result from sendScore counts as a failure and leaves the flag clear, so a
        // later call tries again.
        if (SmsScoreSender.sendScore(menu.canvas.game.world.distance) != 0) {
            return 0;
        }
        sentFlags[index] = 1;
        try {
            // The flag is set in memory before the write, so a failed write still blocks a resend
            // in this run, though not after a restart.
            ResourceSet.writeRecord(storeName, sentFlags);
        } catch (RecordStoreException e) {
            System.out.println("save payments: " + e);
        }
        return 1;
    }
}

/*
 * Tests the payment dialog after level 1, reached through endLevelOne, on a line that fails and on
 * one that delivers. The emulator's sms Connection.delivering switch decides whether sends succeed
 * and is always switched off again in finally.
 */
package selmerio;

import static org.junit.Assert.*;

import org.junit.Test;

public class PaymentTest {

    /** Ends level 1 by the pause menu's skip and steps to the payment dialog. */
    static GameScreen endLevelOne() throws Exception {
        Phone.restart();
        GameScreen game = Phone.startGame();
        Phone.playTo(1000);
        Phone.skipLevel();
        // Steps until pendingPayments becomes 5; one more step shows stage 101.
        Phone.stepWhile(() -> game.pendingPayments == 0, 400);
        Phone.step();
        assertEquals(101, Phone.canvas.intro.stage);
        assertEquals(5, game.pendingPayments);
        return game;
    }

    @Test
    public void unpaidLineShowsTheFailureAndDeclineLeadsToTheNameEntry() throws Exception {
        GameScreen game = endLevelOne();
        // The tap at (150, 185) tries to pay; with delivering off the send fails, pendingPayments
        // stays 5, payStatus becomes 2 and the frame count stops.
        Phone.tap(150, 185);
        assertEquals(5, game.pendingPayments);
        assertEquals(2, game.payStatus);
        int frame = game.frame;
        Phone.step();
        assertEquals(frame, game.frame);
        // The tap at (150, 210) declines and leads to the menu's name entry, with the level's
        // distance in row 0 of the new, empty deck.
        Phone.tap(150, 210);
        Phone.step();
        assertEquals(0, Phone.canvas.screen);
        assertEquals(1, Phone.canvas.menu.screenState);
        assertEquals(game.world.distance, Phone.canvas.menu.deck.getScore(0));
    }

    @Test
    public void paidLineStoresTheFlagsAndLevelTwoStarts() throws Exception {
        GameScreen game = endLevelOne();
        org.microemu.cldc.sms.Connection.delivering = true;
        try {
            Phone.tap(150, 185);
        } finally {
            org.microemu.cldc.sms.Connection.delivering = false;
        }
        assertEquals(0, game.pendingPayments);
        Phone.step();
        Phone.step();
        assertEquals(2, game.level);
        assertEquals(3, Phone.canvas.intro.stage);
        assertEquals(1, game.frame);
        // A new PaySender on "/twpay" reads the flags back from the store; each sendMessage then
        // returns nonzero without sending, since delivering is off again.
        PaySender later = new PaySender("/twpay", Phone.canvas.menu);
        byte[] flags = new byte[5];
        later.loadSentFlags(flags);
        for (byte k = 0; k < 5; k++) {
            assertEquals(1, flags[k]);
            assertTrue(later.sendMessage(k) != 0);
        }
    }
}

/*
 * Stand-in for the phone's SMS network, the billing line of the payment after level 1.
 * MicroEmulator opens "sms://" URLs through this class. The line is unpaid: send throws
 * IOException unless a test's own call has set delivering.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    /** Set only by tests; nothing in the program or its start sets it. */
    public static boolean delivering;

    public javax.microedition.io.Connection open(String name) throws IOException {
        return this;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException(type);
        }
        // This stub drops the address and payload text, unlike a JSR-120 text message, which keeps
        // both.
        return new TextMessage() {
            public void setAddress(String address) {
            }

            public void setPayloadText(String text) {
            }
        };
    }

    public void send(Message message) throws IOException {
        if (!delivering) {
            throw new IOException("SMS not delivered: no paid line");
        }
    }

    public void close() {
    }
}

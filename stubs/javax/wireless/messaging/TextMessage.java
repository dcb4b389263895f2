/*
 * Stand-in for the Wireless Messaging API (JSR-120), which no registry serves and MicroEmulator
 * lacks: only the members that selmerio.SmsScoreSender calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String text);
}

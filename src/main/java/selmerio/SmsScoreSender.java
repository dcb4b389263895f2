/*
 * Sends a score as one text message through the Wireless Messaging API and reports the outcome as
 * an int. 0 means sent; -1 means the text could not be built or is over 70 characters; -2, -3 and
 * -4 mean opening the connection threw an IOException, SecurityException or NullPointerException;
 * -5, -6 and -7 mean the same errors while creating or sending the message. Any other Throwable is
 * rethrown after the connection is closed.
 */
package selmerio;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

class SmsScoreSender {

    public SmsScoreSender() {
    }

    public static int sendScore(int userScore) {

        String appName = "Dragon Force";
        String countryCode = "Sample Studio";
        // imei holds the score as decimal text and fills the second field of the message.
        String imei = "" + userScore;

        String msg = null;

        // Construct the SMS
        String head = new String("|MotoGame|1.0|");
        String split = new String("|");
        if (appName == null || countryCode == null || imei == null ||
            appName.length() < 1 || countryCode.length() < 1 || imei.length() < 1) {
            return -1;
        }
        // The message is the fixed head, then appName, the score and countryCode, each followed by
        // "|", plus one more "|".
        msg = head + appName + split + imei + split + countryCode + split + "|";
        String phone = "55501234";
        String recipient = "sms://" + phone;

        // Send sms to destination
        if (msg.length() > 70) {
            return -1;
        }
        MessageConnection connection = null;
        int returnValue = 0;
        try {
            connection = (MessageConnection)Connector.open(recipient);
        } catch (IOException e) {
            return -2;
        } catch (SecurityException e) {
            return -3;
        } catch (NullPointerException e) {
            return -4;
        }

        try {
            TextMessage textMsg = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
            textMsg.setPayloadText(msg);
            textMsg.setAddress(recipient);
            connection.send(textMsg);
            connection.close();
        } catch (IOException e) {
            // returnValue is set before close, so the error code is returned whether or not close
            // succeeds.
            try {
                returnValue = -5;
                connection.close();
                return returnValue;
            } catch (IOException ex) {

            }
            return returnValue;
        } catch (SecurityException e) {
            try {
                returnValue = -6;
                connection.close();
                return returnValue;
            } catch (IOException ex1) {

            }
            return returnValue;
        } catch (NullPointerException e) {
            try {
                returnValue = -7;
                connection.close();
                return returnValue;
            } catch (IOException ex2) {

            }
            return returnValue;
        } catch (Throwable e) {
            try {
                connection.close();
            } catch (IOException ex) {

            }
            throw e;
        }
        try {
            connection.close();
        } catch (IOException ex) {

        }

        return returnValue;
    }
}

// Stand-in for the phone network's SMS billing (sms:// of JSR-120, which MicroEmulator leaves
// unimplemented): records each SMS the MIDlet sends and answers "unpaid" unless a test sets it paid.
package stubs;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * Registers itself as the {@code sms} scheme of MicroEmulator's Connector. Window start:
 * {@code --impl stubs.SmsStandIn}; in a test: {@code new SmsStandIn().registerImplementation(null)}.
 * By default every send fails with an IOException (the account cannot pay); {@link #setPaid} makes
 * sends succeed.
 */
public class SmsStandIn implements ImplementationInitialization {

    /** Each send attempt as "address text", e.g. "sms://9029 NAP tester". */
    public static final List<String> sent = new CopyOnWriteArrayList<>();
    private static volatile boolean paid;

    public static void setPaid(boolean value) {
        paid = value;
    }

    @Override
    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", new ConnectorAdapter() {
            @Override
            public Connection open(String name, int mode, boolean timeouts) {
                return new Sms(name);
            }
        });
        System.out.println("SMS stand-in registered (unpaid unless set paid)");
    }

    @Override
    public void notifyMIDletStart() {
    }

    @Override
    public void notifyMIDletDestroyed() {
    }

    private static final class Sms implements MessageConnection {
        private final String address;

        Sms(String address) {
            this.address = address;
        }

        @Override
        public Message newMessage(String type) {
            return newMessage(type, address);
        }

        @Override
        public Message newMessage(String type, String to) {
            // Ignores type and always builds a text message; JSR-120 gives a binary one or throws
            // IllegalArgumentException.
            Text m = new Text();
            m.setAddress(to);
            return m;
        }

        @Override
        public int numberOfSegments(Message m) {
            // Always 1, whatever the text's length; JSR-120 counts the segments the message needs.
            return 1;
        }

        @Override
        public Message receive() throws IOException {
            throw new IOException("SMS stand-in receives nothing");
        }

        @Override
        public void send(Message m) throws IOException {
            String line = m.getAddress() + " " + ((TextMessage) m).getPayloadText();
            sent.add(line);
            System.out.println("SMS stand-in: " + line + (paid ? " (paid)" : " (unpaid)"));
            if (!paid) {
                throw new IOException("SMS not paid");
            }
        }

        @Override
        public void setMessageListener(MessageListener l) {
        }

        @Override
        public void close() {
        }
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text;

        @Override
        public String getAddress() {
            return address;
        }

        @Override
        public void setAddress(String address) {
            this.address = address;
        }

        @Override
        public Date getTimestamp() {
            return null;
        }

        @Override
        public String getPayloadText() {
            return text;
        }

        @Override
        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}

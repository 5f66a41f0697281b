package org.microemu.cldc.mms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;
import javax.wireless.messaging.SizeExceededException;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the phone's JSR-205 mms:// client connection; MicroEmulator's Connector finds it
 * as org.microemu.cldc.<scheme>.Connection. Each send writes the message into a new numbered
 * folder under the folder named by the system property mms.outbox.dir: message.txt with the
 * recipient, the subject and a line per part, and each part's bytes in a file named after its
 * content id and MIME subtype (id0.png).
 */
public class Connection implements MessageConnection, ClosedConnection {
    private String url;

    public javax.microedition.io.Connection open(String name) throws IOException {
        url = name;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, url);
    }

    public Message newMessage(String type, String address) {
        if (!"multipart".equals(type)) {
            throw new IllegalArgumentException("message type not supported: " + type);
        }
        Multipart message = new Multipart();
        message.setAddress(address);
        return message;
    }

    public int numberOfSegments(Message message) {
        // Always 1 in this stub; in JSR-205 this is the number of segments the message needs, or 0
        // if it cannot be sent.
        return 1;
    }

    public Message receive() throws IOException, InterruptedIOException {
        throw new IOException("client connection cannot receive");
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("client connection cannot receive");
    }

    public void send(Message message) throws IOException, InterruptedIOException {
        // Writes to local files instead of sending over the network, and fails unless
        // mms.outbox.dir is set.
        String outbox = System.getProperty("mms.outbox.dir");
        if (outbox == null) {
            throw new IOException("mms.outbox.dir not set");
        }
        MultipartMessage mms = (MultipartMessage) message;
        File folder;
        int n = 1;
        while ((folder = new File(outbox, String.valueOf(n))).exists()) {
            n++;
        }
        if (!folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        StringBuffer text = new StringBuffer();
        text.append("To: ").append(mms.getAddress()).append('\n');
        text.append("Subject: ").append(mms.getSubject()).append('\n');
        MessagePart[] parts = mms.getMessageParts();
        for (int i = 0; i < parts.length; i++) {
            String type = parts[i].getMIMEType();
            String file = parts[i].getContentID() + "." + type.substring(type.indexOf('/') + 1);
            text.append("Part: ").append(file).append(' ').append(type).append(' ')
                .append(parts[i].getEncoding()).append(' ').append(parts[i].getContent().length).append('\n');
            write(new File(folder, file), parts[i].getContent());
        }
        write(new File(folder, "message.txt"), text.toString().getBytes("UTF-8"));
    }

    private static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public void close() throws IOException {
    }

    static final class Multipart implements MultipartMessage {
        private String address;
        private String subject;
        private Vector parts = new Vector();

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public void addMessagePart(MessagePart part) throws SizeExceededException {
            // Accepts any part, unlike JSR-205, which throws for a null part or a content id
            // already used in the message, and SizeExceededException past the size limit.
            parts.addElement(part);
        }

        public MessagePart[] getMessageParts() {
            MessagePart[] result = new MessagePart[parts.size()];
            parts.copyInto(result);
            return result;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void removeAddresses() {
            address = null;
        }
    }
}

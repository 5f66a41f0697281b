/*
 * Sends the compose form's image, plus its trimmed body text when that is not empty, as one
 * multipart MMS to each recipient in turn. The constructor shows a progress popup. run checks the
 * form's aborted flag under MessageForm.lock before encoding and again before closing the form, so
 * an abort in between stops the send. One message object is built for the first recipient and
 * readdressed for each later one.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;
import javax.wireless.messaging.SizeExceededException;

public final class MmsSender implements Runnable {
    private MessageForm composeForm;
    private ComposeScreen composer;

    public MmsSender(MessageForm composeForm, ComposeScreen composer) {
        composeForm.showPopupMessage("正在发送彩信...");
        this.composeForm = composeForm;
        this.composer = composer;
    }

    public final void run() {
        System.currentTimeMillis();

        byte[] imageBytes = null;
        synchronized (MessageForm.lock) {
            // An abort before encoding ends the run with nothing sent.
            if (this.composeForm.aborted) {
                return;
            }
        }

        try {
            // Any encoding failure offers the user a choice dialog instead and ends the run.
            imageBytes = ImageEncoder.encode(composeForm.sourceImage);
        } catch (Exception e) {
            NavScreen.showChoice("信息过大, 调整图片大小?",
                                new int[] { 18, 19 },
                                new int[] { -106, -107 }, true);
            return;
        }

        if (imageBytes == null) {
            return;
        }

        String text = composeForm.bodyField.getText().trim();
        Vector recipients = this.composeForm.getRecipients();

        // With no recipients the popup is removed and nothing is sent.
        if (recipients == null || recipients.size() == 0) {
            this.composeForm.dismissPopup();
            return;
        }

        synchronized (MessageForm.lock) {
            if (this.composeForm.aborted) {
                return;
            }

            this.composeForm.dismissPopup();
            // Back (2) closes the form, so a failure below shows on the screen under it.
            this.composer.invoke(this.composeForm, 2);
        }

        MultipartMessage multipart = null;
        MessagePart imagePart = null;
        MessageConnection conn = null;

        for (int i = 0; i < recipients.size(); i++) {
            String addr = new StringBuffer().append("mms://").
                         append(recipients.elementAt(i)).toString();
            try {
                conn = (MessageConnection) Connector.open(addr);
                // The message is built once, on the first pass, from the first open connection;
                // later recipients reuse it with only the address changed.
                if (multipart == null) {
                    multipart = (MultipartMessage) conn.newMessage("multipart");
                    // The image is part id0 as image/png; the text, when present, is part id1
                    // encoded as UTF-8.
                    imagePart = new MessagePart(imageBytes, 0, imageBytes.length,
                                                "image/png", "id0", null, null);
                    multipart.addMessagePart(imagePart);

                    if (text.length() != 0) {
                        byte[] textBytes = text.getBytes("UTF-8");
                        multipart.addMessagePart(new MessagePart(textBytes, 0,
                                                                  textBytes.length,
                                                                  "text/plain",
                                                                  "id1",
                                                                  null,
                                                                  "UTF-8"));
                    }
                    multipart.setSubject(this.composeForm.getSubject());
                }
                // Clears the earlier addresses so that each send goes to this recipient alone.
                multipart.removeAddresses();
                multipart.setAddress(addr);
                conn.send(multipart);
            } catch (InterruptedIOException ioe) {
                // Every failure shows the same message, and the loop goes on to the next
                // recipient.
                NavScreen.showMessage("彩信发送失败，请检查彩信设置");
            } catch (SecurityException se) {
                NavScreen.showMessage("彩信发送失败，请检查彩信设置");
            } catch (SizeExceededException see) {
                NavScreen.showMessage("彩信发送失败，请检查彩信设置");
            } catch (Exception e) {
                NavScreen.showMessage("彩信发送失败，请检查彩信设置");
            }

            // The connection is closed after each attempt; a failing close is ignored.
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        // Reached only after the loop; the early returns keep the reference.
        composeForm = null;
    }
}

package javax.wireless.messaging;

/**
 * Stand-in for JSR-205's javax.wireless.messaging.MessagePart: one part of an MMS, its bytes,
 * MIME type, content id and text encoding.
 */
public class MessagePart {
    private byte[] content;
    private String mimeType;
    private String contentId;
    private String contentLocation;
    private String encoding;

    public MessagePart(byte[] contents, int offset, int length, String mimeType, String contentId,
                       String contentLocation, String enc) throws SizeExceededException {
        // Copies the bytes with no checks, unlike JSR-205, which throws SizeExceededException for
        // content over the supported size and rejects a null MIME type or content id.
        this.content = new byte[length];
        System.arraycopy(contents, offset, this.content, 0, length);
        this.mimeType = mimeType;
        this.contentId = contentId;
        this.contentLocation = contentLocation;
        this.encoding = enc;
    }

    public byte[] getContent() {
        return content;
    }

    public String getMIMEType() {
        return mimeType;
    }

    public String getContentID() {
        return contentId;
    }

    public String getContentLocation() {
        return contentLocation;
    }

    public String getEncoding() {
        return encoding;
    }
}

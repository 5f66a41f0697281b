package javax.wireless.messaging;

/**
 * Stand-in for JSR-205's javax.wireless.messaging.MultipartMessage: an MMS of several parts,
 * made by the mms:// connection (org.microemu.cldc.mms.Connection).
 */
public interface MultipartMessage extends Message {
    /**
     * Only a subset of JSR-205's methods.
     */
    void addMessagePart(MessagePart part) throws SizeExceededException;

    MessagePart[] getMessageParts();

    String getSubject();

    void setSubject(String subject);

    void removeAddresses();
}

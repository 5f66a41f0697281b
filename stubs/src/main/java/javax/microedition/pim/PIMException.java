package javax.microedition.pim;

/**
 * Stand-in for JSR-75's javax.microedition.pim.PIMException.
 */
public class PIMException extends Exception {
    /**
     * Keeps only the message; JSR-75's PIMException also carries a reason code, read with
     * getReason.
     */
    public PIMException(String detailMessage) {
        super(detailMessage);
    }
}

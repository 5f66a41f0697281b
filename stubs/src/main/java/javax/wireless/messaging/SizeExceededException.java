package javax.wireless.messaging;

import java.io.IOException;

/**
 * Stand-in for JSR-205's javax.wireless.messaging.SizeExceededException.
 */
public class SizeExceededException extends IOException {
    public SizeExceededException(String reason) {
        super(reason);
    }
}

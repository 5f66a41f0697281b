/*
 * Sends message types 1, 214 and 414 and parses replies into texts, flags and a kept reply node.
 * parseResponse stores each node's type and status in the inherited messageType and status. It
 * stops at the first type it recognises: 1, 63, 64, 214 or 414. An unrecognised node whose value0
 * is 37 forces type 111 and status 64 but does not stop the scan.
 */
package unnamed;

/**
 * Request handler for message types 1, 63, 64, 214 and 414.
 */
public final class LoginRequest extends BaseHandler {

    /** Text returned with a failed status*/
    public String failureText;

    /** Text returned with a successful status*/
    public String successText;

    public boolean hasAlternate = false;
    public boolean hasFlag = false;

    public TxNode pendingResponse;

    public LoginRequest(DataSyncBase ownerTask, DeviceInfo info) {
        super(ownerTask, info);
    }

    /**
     * Clears the flags and both texts; pendingResponse is left as it was.
     */
    public final void reset() {
        super.reset();
        
        hasAlternate = false;
        hasFlag = false;

        failureText = null;
        successText = null;

    }


    public final void sendPair(String userName, String password) {
        sendRequest(1, new String[]{userName, password });
    }

    /**
     * With the flag set, the 414 request carries the single int value 1; without it, the request
     * has no values.
     */
    public final void sendWithFlag(boolean flag) {
        if(flag) {
            int[] values = new int[1];
            values[0] = 1;
            sendRequest(414, values, null, null, null, 0);
        } else {
            sendRequest(414, (String[])null);
        }
    }

    public final void sendCancel() {
        sendRequest(214, (String[])null);
    }

    /**
     * Returns 6 for a null reply. Otherwise it returns the status of the last node examined, which
     * is 64 when it was forced by a type-37 node.
     */
    public final int parseResponse(TxNode reply, TxNode request) {
        if(reply == null) {
            return 6;
        }

        if (reply.getChildCount() > 0) {
            TxNode node;

            for (int i = 0; i < reply.getChildCount(); i++) {
                node = reply.getChild(i);

                // Overwritten for every node, so a later recognised node replaces values forced by
                // an earlier type-37 node.
                messageType = node.getValue1();
	            super.status = node.getValue2();

	            if (messageType == 1) {
	                if (super.status == 64) {
	                	if(node.getValueCount() > 3 && node.getValue(3) == 1L) {
	                	}
                	} else {
	                    if (node.getMessageCount() > 0) {
	                        failureText = node.getMessage(0);

	                    }
	                }

                    break;

	            } else if(messageType == 63) {
	                if (super.status == 64) {

                        if (node.getMessageCount() > 0) {
                            successText = node.getMessage(0);

                        }

	                } else {
	                    if (node.getMessageCount() > 0) {
	                        failureText = node.getMessage(0);
	                    }
	                }

                    break;

	            } else if(messageType == 64) {
	                if (super.status == 64) {
                        // Reads message 0 without checking the message count, so a type 64 reply
                        // is expected to carry one message; type 214 below does the same.
                        successText = node.getMessage(0);
	                }  else {
                        failureText = node.getMessage(0);
	                }

                    break;
	            } else if(messageType == 414) {
                    hasFlag = false;
                    messageType = 414;
                    // The whole 414 node is kept for the caller to read; no text is taken from it
                    // here.
                    pendingResponse = node;

                    break;
	            } else if(messageType == 214) {
	                if (super.status == 64) {
                        successText = node.getMessage(0);

	                }  else {
                        failureText = node.getMessage(0);

	                }

                    hasFlag = false;
                    messageType = 214;

                    break;

	            } else {
                    int type = node.getValue0();

                    if (type
                        == 37) {
                        hasFlag = true;
                        messageType = 111;
                        super.status = 64;
                    }
                }
            }
        }

        return super.status;
    }
}

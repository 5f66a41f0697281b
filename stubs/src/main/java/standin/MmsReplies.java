package standin;

import unnamed.TxNode;

/** The stand-in server's answers to the map MMS sent by the server (135). */
final class MmsReplies {

    /** The reply to request (its message record first), or null when its type is not one of these. */
    static TxNode reply(int type, TxNode request, String caller, String host) {
        return null;
    }

    private MmsReplies() {
    }
}

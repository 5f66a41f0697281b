package standin;

import unnamed.TxNode;

/** The stand-in server's answers to the favourites and recent places sync (60) and their filters (19, 20), kept per caller. */
final class ListReplies {

    /** The reply to request (its message record first), or null when its type is not one of these. */
    static TxNode reply(int type, TxNode request, String caller, String host) {
        return null;
    }

    private ListReplies() {
    }
}

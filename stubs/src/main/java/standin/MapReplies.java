package standin;

import unnamed.TxNode;

/** The stand-in server's answers to locating (211), position info (123) and map tiles (199). */
final class MapReplies {

    /** The reply to request (its message record first), or null when its type is not one of these. */
    static TxNode reply(int type, TxNode request, String caller, String host) {
        return null;
    }

    private MapReplies() {
    }
}

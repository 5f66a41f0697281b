package standin;

import unnamed.TxNode;

/** The stand-in server's answers to search requests: places (26), the category tree and city hotspots. */
final class SearchReplies {

    /** The reply to request (its message record first), or null when its type is not one of these. */
    static TxNode reply(int type, TxNode request, String caller, String host) {
        return null;
    }

    private SearchReplies() {
    }
}

package standin;

import unnamed.TxNode;

/** The stand-in server's answers to geocoding (13), driving routes (32, 33, 34, 38, 202, 206) and bus transfers (212). */
final class RouteReplies {

    /** The reply to request (its message record first), or null when its type is not one of these. */
    static TxNode reply(int type, TxNode request, String caller, String host) {
        return null;
    }

    private RouteReplies() {
    }
}

package standin;

import unnamed.TxNode;

/** The stand-in server's answers to the map MMS sent by the server (135). */
final class MmsReplies {

    /** The reply to request (its message record first), or null when its type is not one of these. */
    static TxNode reply(int type, TxNode request, String caller, String host) {
        if (type != 135) {
            return null;
        }
        // msgs: VIEWMAP (the map) or VIEWSUMMARY (a route's map), the recipients joined by ';', the text,
        // the subject, the zoom level, the screen's size, the route; the map's centre is child 0
        TxNode msg = request.getChild(0);
        String to = msg.getMessage(1).replace(";", ", ");
        // the stand-in sends nothing: it records the message in its log
        System.out.println("MMS (135) from " + caller + " to " + to + ": " + msg.getMessage(0) + ", " + msg.getMessage(2));
        String what = "VIEWSUMMARY".equals(msg.getMessage(0)) ? "路线图" : "地图";
        return StandInServer.status(135, 64, what + "彩信已发送至" + to);
    }

    private MmsReplies() {
    }
}

package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import unnamed.TxNode;

/**
 * Stands in for the app's server and for the operator's WAP proxy in front of it, which can't be had.
 * Every request reaches it as the proxy (any path, the real host in X-Online-Host); bodies are TxNode
 * trees in the app's own encoding. Pages under /pay/ are the subscription pages the server links to.
 * Billing: each caller (x-up-Calling-Line-ID) starts unpaid and only a test's in-process markPaid call
 * changes that; an unpaid caller's paid request is answered with the interception record and the offer
 * page, and ordering from that page answers that the order failed. A subscriber's state page offers
 * unsubscribing, which makes the caller unpaid again.
 */
public final class StandInServer implements HttpHandler {

    /** The newest client version the stand-in knows: the one this build reports. */
    static final String LATEST_VERSION = "5.1.100#03.252.902";

    /** Callers marked paid, by calling line id. */
    private static final Hashtable paid = new Hashtable();

    private final HttpServer server;

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    /** args[0] = the port to serve on 127.0.0.1. */
    public static void main(String[] args) throws IOException {
        StandInServer s = start(Integer.parseInt(args[0]));
        System.out.println("stand-in server on 127.0.0.1:" + s.getPort() + " (every caller unpaid)");
    }

    /** Starts serving on 127.0.0.1 at port (0 = any free port). */
    public static StandInServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StandInServer s = new StandInServer(server);
        server.createContext("/", s);
        server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** For tests only: sign-in's server parameter SERVER_SEND_MMS is "1", so the server sends the map MMS (135). */
    public static boolean serverSendsMms;

    /** For tests only: marks a caller as subscribed. */
    public static void markPaid(String caller) {
        paid.put(caller, caller);
    }

    static boolean isPaid(String caller) {
        return caller != null && paid.containsKey(caller);
    }

    public void handle(HttpExchange ex) throws IOException {
        String caller = ex.getRequestHeaders().getFirst("x-up-Calling-Line-ID");
        String host = ex.getRequestHeaders().getFirst("X-Online-Host");
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        if (path.equals("/pay/order")) {
            // the stand-in takes no orders
            send(ex, "application/octet-stream", TxNode.encode(status(0, 183, "订购失败")));
        } else if (path.equals("/pay/account")) {
            // a subscriber's state: text, detail and the unsubscribe page
            TxNode root = status(0, 182, "您已订购包月服务");
            root.getChild(0).addMessage(", 可随时退订.");
            root.getChild(0).addMessage("http://" + host + "/pay/cancel");
            send(ex, "application/octet-stream", TxNode.encode(root));
        } else if (path.equals("/pay/cancel")) {
            paid.remove(caller);
            send(ex, "application/octet-stream", TxNode.encode(status(0, 183, "退订成功")));
        } else if (path.endsWith("/gps_encrypt")) {
            send(ex, "application/octet-stream", TxNode.encode(MapReplies.offset(TxNode.decode(body, 0))));
        } else if (path.startsWith("/pay/")) {
            send(ex, "text/html; charset=utf-8", offerPage(caller, host).getBytes("UTF-8"));
        } else {
            TxNode request = TxNode.decode(body, 0);
            send(ex, "application/octet-stream", TxNode.encode(SearchReplies.addTables(request.getChild(0), reply(request, caller, host))));
        }
    }

    /** The reply to one request tree: its status record first, then option records. */
    static TxNode reply(TxNode request, String caller, String host) {
        TxNode msg = request.getChild(0);
        int type = msg.getValue0();
        if (type != 1 && type != 414 && type != 214 && type != 210 && !isPaid(caller)) {
            // the app's interception record: [0, type, 65, 1] + the page to fetch
            TxNode root = status(type, 65, offerUrl(host));
            root.getChild(0).addValue(1);
            root.getChild(0).addMessage("您尚未订购本服务");
            return root;
        }
        switch (type) {
            case 1:
                return login(caller, msg, host);
            case 414:
                return versions(msg, host);
            case 214:
                return status(214, 64, "隐私声明: 号码" + caller + "的请求只在本机的替身服务器中处理, 不保存, 不外传.");
            case 210:
                return isPaid(caller) ? status(210, 64, "http://" + host + "/pay/account") : status(210, 65, offerUrl(host));
        }
        TxNode answer = SearchReplies.reply(type, request, caller, host);
        if (answer == null) {
            answer = MapReplies.reply(type, request, caller, host);
        }
        if (answer == null) {
            answer = ListReplies.reply(type, request, caller, host);
        }
        if (answer == null) {
            answer = RouteReplies.reply(type, request, caller, host);
        }
        if (answer == null) {
            answer = MmsReplies.reply(type, request, caller, host);
        }
        return answer != null ? answer : status(type, 65, "暂不支持此项服务");
    }

    /**
     * Type 1: the caller is accepted; login info (37), preferences (101), the help text (163) and,
     * for a client the version list names as old, the update notice (172) ride along.
     */
    private static TxNode login(String caller, TxNode msg, String host) {
        if (caller == null) {
            return status(1, 65, "无法识别您的手机号码");
        }
        TxNode root = status(1, 64, null);
        TxNode info = new TxNode();
        info.addValue(37);
        TxNode account = new TxNode();
        account.addMessage(caller);
        account.addMessage("0");
        account.addMessage("");
        info.addChild(account);
        root.addChild(info);

        // rows [id, default, other choices] + messages [title, label of each choice]; only rows the
        // app lists or names carry labels
        TxNode prefs = new TxNode();
        prefs.addValue(101);
        prefs.addMessage("1");
        prefs.addChild(row(0, new int[] {6, 1, 2}, new String[] {"求路类型", "推荐路线", "最短路线", "避开高速"}));
        prefs.addChild(row(1, new int[] {0, 1}, null));
        prefs.addChild(row(2, new int[] {0, 2}, null));
        prefs.addChild(row(3, new int[] {2, 0, 1}, null));
        prefs.addChild(row(4, new int[] {2}, null));
        prefs.addChild(row(5, new int[] {0, 1}, new String[] {"显示方式", "标准", "简洁"}));
        prefs.addChild(row(6, new int[] {1}, null));
        prefs.addChild(row(7, new int[] {0}, null));
        prefs.addChild(row(8, new int[] {1, 0, 2}, null));
        prefs.addChild(row(9, new int[] {0}, new String[] {"客服电话", "5550100199"}));
        prefs.addChild(row(10, new int[] {1, 0, 2}, null));
        root.addChild(prefs);

        TxNode resources = new TxNode();
        resources.addValue(163);
        resources.addMessage("1");
        resources.addMessage("HELP");
        resources.addMessage("替身服务器的帮助: 在查找界面输入名称后选择查询; 业务设置中可查看订购, 隐私设置方法和版本.");
        root.addChild(resources);

        // server parameters: version, then a record of "KEY=value" messages
        TxNode params = new TxNode();
        params.addValue(164);
        params.addMessage("1");
        params.addChild(new TxNode());
        params.getChild(0).addMessage("SERVER_SEND_MMS=" + (serverSendsMms ? "1" : "0"));
        root.addChild(params);

        TxNode list = versions(msg, host).getChild(0);
        if (list.getChildCount() > 0) {
            // [?, ?, latest version, update URL, prompt]
            TxNode update = new TxNode();
            update.addValue(172);
            update.addMessage("0");
            update.addMessage("0");
            update.addMessage(list.getChild(0).getMessage(1));
            update.addMessage(list.getChild(0).getMessage(3));
            update.addMessage(list.getChild(0).getMessage(4));
            root.addChild(update);
        }
        return root;
    }

    /** Type 414: one entry when the version in the caller's 82 record is not the latest. */
    private static TxNode versions(TxNode msg, String host) {
        TxNode root = status(414, 64, null);
        for (int i = 0; i < msg.getChildCount(); i++) {
            TxNode client = msg.getChild(i);
            if (client.getValue0() == 82 && !LATEST_VERSION.equals(client.getMessage(2))) {
                TxNode entry = new TxNode();
                entry.addValue(1);
                entry.addMessage("MAP");
                entry.addMessage(LATEST_VERSION);
                entry.addMessage("");
                entry.addMessage("http://" + host + "/download/mapapp.jad");
                entry.addMessage("发现新版本" + LATEST_VERSION + ", 是否更新?");
                entry.addMessage("版本" + LATEST_VERSION);
                root.getChild(0).addChild(entry);
            }
        }
        return root;
    }

    private static TxNode row(int id, int[] values, String[] labels) {
        TxNode row = new TxNode();
        row.addValue(id);
        for (int i = 0; i < values.length; i++) {
            row.addValue(values[i]);
        }
        for (int i = 0; labels != null && i < labels.length; i++) {
            row.addMessage(labels[i]);
        }
        return row;
    }

    /** A root holding the status record [0, type, status] with text as message 0 when given. */
    static TxNode status(int type, int status, String text) {
        TxNode root = new TxNode();
        TxNode record = new TxNode();
        record.addValue(0);
        record.addValue(type);
        record.addValue(status);
        if (text != null) {
            record.addMessage(text);
        }
        root.addChild(record);
        return root;
    }

    private static String offerUrl(String host) {
        return "http://" + host + "/pay/offer";
    }

    private static String offerPage(String caller, String host) {
        return "<html><head><title>订购服务</title></head><body>"
                + "<p>号码" + caller + "尚未订购本服务, 订购后即可使用全部功能.</p>"
                + "<p><a href=\"http://" + host + "/pay/order\">订购包月服务</a></p>"
                + "</body></html>";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}

package standin;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Vector;

import unnamed.Address;
import unnamed.TxNode;

/**
 * The stand-in server's answers to search requests: places (26), filtered from the place list by keyword or
 * category, scope and page. The category tree with the city hotspots (option 31) and the province and city
 * table (option 115) that the search screens read ride on any reply when the caller's copy is older.
 */
final class SearchReplies {

    /** The category groups the tree offers, each a group label and its categories (as in the place list). */
    private static final String[][] GROUPS = {
        {"餐饮住宿", "餐饮", "酒店"}, {"购物游览", "购物", "景点"}, {"交通出行", "交通", "加油站"}, {"生活服务", "医院", "银行", "学校"}};

    /** The reply to request (its message record first), or null when its type is not one of these. */
    static TxNode reply(int type, TxNode request, String caller, String host) {
        if (type != 26) {
            return null;
        }
        // msgs [keyword|null, category id (-1: by keyword), limit, range, page size, offset]; child 0 the scope
        TxNode msg = request.getChild(0);
        String keyword = msg.getMessage(0) == null ? "" : msg.getMessage(0).trim();
        int category = Integer.parseInt(msg.getMessage(1));
        int range = Integer.parseInt(msg.getMessage(3));
        int pageSize = Integer.parseInt(msg.getMessage(4));
        int offset = Integer.parseInt(msg.getMessage(5));
        Address scope = Address.fromNode(msg.getChild(0));
        // a hotspot leaf id is 1000 * (city + 1) + category + 1: that city's places of that category, as links
        boolean hotspot = category >= 1000;
        String city = hotspot ? (String) cities().elementAt(category / 1000 - 1) : null;
        int index = category % 1000 - 1;
        String wanted = category < 0 ? null : index < categories().size() ? (String) categories().elementAt(index) : "";
        // a scope with a position, other than a city (range 3), is a centre: nearest first, with the distance
        boolean centred = !hotspot && range != 3 && scope.posX != 0 && scope.posY != 0;
        Vector found = new Vector();
        Vector distances = new Vector();
        for (int i = 0; i < Places.all().size(); i++) {
            Places p = (Places) Places.all().elementAt(i);
            boolean match = wanted != null ? p.category.equals(wanted)
                    : keyword.length() > 0 && (p.name.indexOf(keyword) >= 0 || p.street.indexOf(keyword) >= 0 || p.category.equals(keyword));
            if (hotspot) {
                match &= p.city.equals(city);
            } else if (!centred) {
                // the app's scope carries the city in province, and the province in city with "全省"
                match &= scope.province.length() == 0 || p.city.equals(scope.province)
                        || "全省".equals(scope.province) && p.province.equals(scope.city);
            }
            if (match) {
                // straight-line metres: an E5 unit of latitude is 1.11195 m
                int d = centred ? (int) (Places.distance(p.lat, p.lon, scope.posX, scope.posY) * 1.11195) : 0;
                int at = 0;
                while (at < distances.size() && ((Integer) distances.elementAt(at)).intValue() <= d) {
                    at++;
                }
                found.insertElementAt(p, at);
                distances.insertElementAt(new Integer(d), at);
            }
        }
        if (found.size() == 0) {
            return StandInServer.status(26, 65, "没有找到符合条件的结果");
        }
        // [0, 26, 64, results after this page, all results] {places}
        TxNode root = StandInServer.status(26, 64, null);
        TxNode record = root.getChild(0);
        record.addValue(Math.max(0, found.size() - offset - pageSize));
        record.addValue(found.size());
        for (int i = offset; i < found.size() && i < offset + pageSize; i++) {
            Places p = (Places) found.elementAt(i);
            // values [0, 0, distance in metres]; msgs [web page, name, phone, details, region, remark]; child 0 the address
            TxNode place = new TxNode();
            place.addValue(0);
            place.addValue(0);
            place.addValue(((Integer) distances.elementAt(i)).intValue());
            place.addMessage(hotspot ? "http://" + host + "/hotspot/" + Places.all().indexOf(p) : "");
            place.addMessage(p.name);
            place.addMessage(p.phone);
            place.addMessage("");
            place.addMessage("");
            place.addMessage("");
            Address a = p.toAddress();
            // the app names the place from the record's name when the address has none
            a.name = "";
            place.addChild(a.toNode());
            record.addChild(place);
        }
        return root;
    }

    /**
     * Adds to a reply the category tree (31) and the city table (115) when the versions the request's
     * record 87 reports (message 4, message 19) are not the current ones, as the app reads option records
     * from any reply. A request without 87 (map tiles) gets none. Returns root.
     */
    static TxNode addTables(TxNode msg, TxNode root) {
        String treeVersion = null;
        String cityVersion = null;
        for (int i = 0; i < msg.getChildCount(); i++) {
            if (msg.getChild(i).getValue0() == 87) {
                treeVersion = msg.getChild(i).getMessage(4);
                cityVersion = msg.getChild(i).getMessage(19);
            }
        }
        if (treeVersion == null) {
            return root;
        }
        TxNode tree = tree();
        String version = Integer.toHexString(Arrays.hashCode(TxNode.encode(tree)));
        if (!version.equals(treeVersion)) {
            TxNode option = new TxNode();
            option.addValue(31);
            option.addMessage(version);
            option.addChild(tree);
            root.addChild(option);
        }
        byte[] table = cityTable();
        version = Integer.toHexString(Arrays.hashCode(table));
        if (!version.equals(cityVersion)) {
            // [115] msg0 the version {msgs [?, version numbers…] + the table as binary}
            TxNode option = new TxNode();
            option.addValue(115);
            option.addMessage(version);
            TxNode data = new TxNode();
            data.addMessage("");
            data.addMessage("1");
            data.addMessage("0");
            data.binary = table;
            option.addChild(data);
            root.addChild(option);
        }
        return root;
    }

    /**
     * The tree as the app's MenuNode reads it: nodes [0, id, 0, 0, kind] + label, kind 1 plain, 4 a hotspot.
     * The app lists the root's children from the fourth on (CategoryMenuScreen firstIndex 3), so three unlisted
     * nodes come first. Category leaves are 1 + their index in categories(); hotspots are one group per city
     * with a leaf for each of its categories.
     */
    private static TxNode tree() {
        TxNode root = node(0, "", 1);
        for (int i = 0; i < 3; i++) {
            root.addChild(node(0, "", 1));
        }
        for (int g = 0; g < GROUPS.length; g++) {
            TxNode group = node(900 + g, GROUPS[g][0], 1);
            for (int c = 1; c < GROUPS[g].length; c++) {
                int id = categories().indexOf(GROUPS[g][c]) + 1;
                if (id > 0) {
                    group.addChild(node(id, GROUPS[g][c], 1));
                }
            }
            root.addChild(group);
        }
        for (int c = 0; c < cities().size(); c++) {
            TxNode group = node(990 + c, (String) cities().elementAt(c), 4);
            Vector seen = new Vector();
            for (int i = 0; i < Places.all().size(); i++) {
                Places p = (Places) Places.all().elementAt(i);
                if (p.city.equals(cities().elementAt(c)) && !seen.contains(p.category)) {
                    seen.addElement(p.category);
                    group.addChild(node(1000 * (c + 1) + categories().indexOf(p.category) + 1, p.category, 4));
                }
            }
            root.addChild(group);
        }
        return root;
    }

    private static TxNode node(int id, String label, int kind) {
        TxNode n = new TxNode();
        n.addValue(0);
        n.addValue(id);
        n.addValue(0);
        n.addValue(0);
        n.addValue(kind);
        n.addMessage(label);
        return n;
    }

    /**
     * The table AppDataStore.parseCities reads, a row for each city: [0][province][0], two int32 LE (longitude,
     * then latitude, which the app reads into posX) at the mean of the city's places, [city]; strings UTF-8
     * behind a length byte. A province whose cities are not named after it first gets a "全省" (whole
     * province) row, which the app's pickers and scopes know.
     */
    private static byte[] cityTable() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Vector done = new Vector();
        for (int i = 0; i < Places.all().size(); i++) {
            Places p = (Places) Places.all().elementAt(i);
            if (done.contains(p.province + "/" + p.city)) {
                continue;
            }
            done.addElement(p.province + "/" + p.city);
            if (!p.city.equals(p.province) && !done.contains(p.province)) {
                done.addElement(p.province);
                cityRow(out, p.province, "全省", 0, 0);
            }
            long lat = 0;
            long lon = 0;
            int n = 0;
            for (int j = 0; j < Places.all().size(); j++) {
                Places q = (Places) Places.all().elementAt(j);
                if (q.city.equals(p.city) && q.province.equals(p.province)) {
                    lat += q.lat;
                    lon += q.lon;
                    n++;
                }
            }
            cityRow(out, p.province, p.city, (int) (lon / n), (int) (lat / n));
        }
        return out.toByteArray();
    }

    private static void cityRow(ByteArrayOutputStream out, String province, String city, int lon, int lat) {
        out.write(0);
        string(out, province);
        out.write(0);
        int[] position = {lon, lat};
        for (int k = 0; k < 2; k++) {
            out.write(position[k]);
            out.write(position[k] >> 8);
            out.write(position[k] >> 16);
            out.write(position[k] >> 24);
        }
        string(out, city);
    }

    private static void string(ByteArrayOutputStream out, String s) {
        try {
            byte[] b = s.getBytes("UTF-8");
            out.write(b.length);
            out.write(b, 0, b.length);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The cities of the place list, in its order. */
    private static Vector cities() {
        return distinct(true);
    }

    /** The categories of the place list, in its order. */
    private static Vector categories() {
        return distinct(false);
    }

    private static Vector distinct(boolean cities) {
        Vector v = new Vector();
        for (int i = 0; i < Places.all().size(); i++) {
            Places p = (Places) Places.all().elementAt(i);
            String s = cities ? p.city : p.category;
            if (!v.contains(s)) {
                v.addElement(s);
            }
        }
        return v;
    }

    private SearchReplies() {
    }
}

package standin;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.Address;
import unnamed.FixedMath;
import unnamed.TxNode;

/**
 * The stand-in server's answers to geocoding (13), driving routes (32, 33, 34, 38, 202, 206) and bus transfers (212).
 * A route is a plain path from the start over the via point to the destination: each leg runs north or south along
 * the start's longitude, then east or west along the destination's latitude, and each straight run is one step.
 * Addresses arrive destination first, as the app sends them. Coordinates are E5 degrees, latitude first.
 */
final class RouteReplies {

    /** The stand-in's own turn codes (the app shows the server's icon for each code). */
    private static final int LEFT = 84;
    private static final int RIGHT = 81;
    private static final int AHEAD = 80;
    private static final int ARRIVE = 70;
    /** Driving speed in E5 units a 10 s (about 40 km/h): the app times each step by it. */
    private static final int SPEED = 100;

    /** Routes handed out, by route id; each caller's last request from here ([destination(, via)]) and last route's stops. */
    private static final Hashtable routes = new Hashtable();
    private static final Hashtable asked = new Hashtable();
    private static final Hashtable planned = new Hashtable();
    private static int lastId = 100;

    /** The reply to request (its message record first), or null when its type is not one of these. */
    static TxNode reply(int type, TxNode request, String caller, String host) {
        TxNode msg = request.getChild(0);
        Vector ask = addresses(msg);
        switch (type) {
            case 13:
                return geocode((Address) ask.elementAt(0));
            case 33:
                // from the current position: the GPS fixes (record 51) place it; without a fix the caller picks a
                // start from the places nearest to the destination (72), and request 32 names the pick
                TxNode fixes = request.getChildCount() > 1 ? request.getChild(1) : null;
                asked.put(caller, ask);
                if (fixes != null && fixes.getChildCount() > 0 && fixes.getChild(0).getValue(1) != 0) {
                    Address here = new Address();
                    here.name = "当前位置";
                    here.posX = (int) fixes.getChild(0).getValue(1);
                    here.posY = (int) fixes.getChild(0).getValue(2);
                    Vector stops = (Vector) ask.clone();
                    stops.insertElementAt(here, 1);
                    return route(33, stops, caller);
                }
                TxNode choose = StandInServer.status(33, 72, null);
                Vector near = nearest((Address) ask.elementAt(0));
                for (int i = 0; i < near.size(); i++) {
                    Places p = (Places) near.elementAt(i);
                    choose.getChild(0).addMessage(p.name + "(" + p.street + ")");
                }
                return choose;
            case 32:
                Vector last = (Vector) asked.get(caller);
                int pick = Integer.parseInt(msg.getMessage(0));
                Vector starts = last == null ? new Vector() : nearest((Address) last.elementAt(0));
                if (pick < 0 || pick >= starts.size()) {
                    return StandInServer.status(32, 69, "没有可选的起点");
                }
                last = (Vector) last.clone();
                last.insertElementAt(((Places) starts.elementAt(pick)).toAddress(), 1);
                return route(32, last, caller);
            case 34:
                return route(34, ask, caller);
            case 206:
                // the caller's last route, planned again
                last = (Vector) planned.get(caller);
                return last == null ? StandInServer.status(206, 69, null) : route(206, last, caller);
            case 38:
            case 202:
                Route r = (Route) routes.get(Integer.valueOf(msg.getMessage(0)));
                if (r == null) {
                    return StandInServer.status(type, 65, "没有这条路线");
                }
                if (type == 202) {
                    TxNode outline = StandInServer.status(202, 64, null);
                    outline.getChild(0).binary = r.polyline();
                    return outline;
                }
                // [route id, step, step]: the app keeps the third as the last step it holds
                int step = Integer.parseInt(msg.getMessage(1));
                TxNode segment = StandInServer.status(38, 64, msg.getMessage(0));
                segment.getChild(0).addMessage(msg.getMessage(1));
                segment.getChild(0).addMessage(msg.getMessage(1));
                segment.getChild(0).addChild(r.geometry(step, step));
                return segment;
            case 212:
                return busPlans((Address) ask.elementAt(1), (Address) ask.elementAt(0));
        }
        return null;
    }

    /** The address records among the request's arguments, in order. */
    private static Vector addresses(TxNode msg) {
        Vector v = new Vector();
        for (int i = 0; i < msg.getChildCount(); i++) {
            if (msg.getChild(i).getValue0() == 28) {
                v.addElement(Address.fromNode(msg.getChild(i)));
            }
        }
        return v;
    }

    /** The three places nearest to a, other than a itself. */
    private static Vector nearest(Address a) {
        Vector v = new Vector();
        Vector all = Places.all();
        for (int n = 0; n < 3; n++) {
            Places best = null;
            for (int i = 0; i < all.size(); i++) {
                Places p = (Places) all.elementAt(i);
                if (!v.contains(p) && (p.lat != a.posX || p.lon != a.posY)
                        && (best == null || Places.distance(p.lat, p.lon, a.posX, a.posY) < Places.distance(best.lat, best.lon, a.posX, a.posY))) {
                    best = p;
                }
            }
            v.addElement(best);
        }
        return v;
    }

    /** The street, else the name, else (a located position) the nearest place's name. */
    private static String placeName(Address a) {
        return a.street.trim().length() > 0 ? a.street : a.name.length() > 0 ? a.name : Places.nearest(a.posX, a.posY).name;
    }

    /** Request 13: the places whose name or street holds every part of the typed street ("X at Y" for a crossroad) in the typed city. */
    private static TxNode geocode(Address typed) {
        String[] parts = typed.street.split(" at ");
        TxNode root = StandInServer.status(13, 64, null);
        for (int i = 0; i < Places.all().size(); i++) {
            Places p = (Places) Places.all().elementAt(i);
            boolean match = inCity(p, typed);
            for (int k = 0; k < parts.length; k++) {
                String part = parts[k].trim();
                match &= part.length() == 0 && k > 0 || part.length() > 0 && (p.name + p.street).indexOf(part) >= 0;
            }
            if (match) {
                root.getChild(0).addChild(p.toAddress().toNode());
            }
        }
        return root.getChild(0).getChildCount() > 0 ? root : StandInServer.status(13, 65, "没有找到地址: " + typed.street);
    }

    /** A place lies in the typed city when the typed city and province name its city or province (or name none). */
    private static boolean inCity(Places p, Address typed) {
        String[] names = {typed.city, typed.province};
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null && names[i].length() > 0 && !names[i].equals(p.city) && !names[i].equals(p.province)) {
                return false;
            }
        }
        return true;
    }

    /** Request 212: plans from start to end, one direct line and one with a change at the place nearest to halfway. */
    private static TxNode busPlans(Address start, Address end) {
        int d = Places.distance(start.posX, start.posY, end.posX, end.posY);
        Address[] ends = {start, end};
        for (int i = 0; i < ends.length; i++) {
            if (ends[i].city.length() == 0) {
                // a located position: the city of the nearest place
                Places p = Places.nearest(ends[i].posX, ends[i].posY);
                ends[i].city = p.city;
                ends[i].province = p.province;
            }
        }
        boolean sameCity = start.city.equals(end.city) || start.city.equals(end.province);
        if (d == 0 || !sameCity) {
            return StandInServer.status(212, 65, d == 0 ? "起点和终点相同, 无需换乘" : "两地不在同一城市, 没有公交换乘方案");
        }
        Address half = new Address();
        half.posX = (start.posX + end.posX) / 2;
        half.posY = (start.posY + end.posY) / 2;
        Places change = (Places) nearest(half).elementAt(0);
        int line = 1 + Math.abs(start.posX + end.posY) / 100 % 300;
        String km = (d * 111 / 10000) / 10.0 + "公里";
        TxNode root = StandInServer.status(212, 64, null);
        root.getChild(0).addMessage("在" + placeName(start) + "乘" + line + "路, 经" + (1 + d / 700) + "站到" + placeName(end) + ", 全程约" + km);
        root.getChild(0).addMessage("在" + placeName(start) + "乘" + (line + 7) + "路到" + change.name + ", 换乘" + (line + 19) + "路到"
                + placeName(end) + ", 全程约" + (Places.distance(start.posX, start.posY, change.lat, change.lon) + Places.distance(change.lat, change.lon, end.posX, end.posY)) * 111 / 10000 / 10.0 + "公里");
        return root;
    }

    /** Requests 32, 33, 34 and 206: [destination, start(, via)] planned into a route, or 69 when there is nothing to drive. */
    private static TxNode route(int type, Vector ask, String caller) {
        Address dest = (Address) ask.elementAt(0);
        Address start = (Address) ask.elementAt(1);
        Vector stops = new Vector();
        stops.addElement(start);
        if (ask.size() > 2) {
            stops.addElement(ask.elementAt(2));
        }
        stops.addElement(dest);
        Route r = new Route();
        for (int i = 0; i + 1 < stops.size(); i++) {
            Address from = (Address) stops.elementAt(i);
            Address to = (Address) stops.elementAt(i + 1);
            r.run(from.posX, from.posY, to.posX, from.posY, placeName(from));
            r.run(to.posX, from.posY, to.posX, to.posY, placeName(to));
        }
        if (r.steps.size() == 0 || dest.posX == 0 && dest.posY == 0 || start.posX == 0 && start.posY == 0) {
            return StandInServer.status(type, 69, "没有找到路线");
        }
        planned.put(caller, ask);
        synchronized (routes) {
            r.id = ++lastId;
            routes.put(Integer.valueOf(r.id), r);
        }
        TxNode root = StandInServer.status(type, 64, null);
        TxNode list = new TxNode();
        list.addValue(15);
        list.addValue(r.id);
        TxNode steps = new TxNode();
        steps.addValue(2);
        steps.addValue(r.id);
        for (int i = 0; i < r.steps.size(); i++) {
            TxNode step = new TxNode();
            long[] values = {3, r.length(i), r.turn(i), 0, SPEED, r.names.indexOf(r.stepNames.elementAt(i)), -1, 0};
            for (int k = 0; k < values.length; k++) {
                step.addValue(values[k]);
            }
            step.binary = new byte[4];
            FixedMath.writeInt32(step.binary, r.id * 100 + i, 0);
            steps.addChild(step);
        }
        list.addChild(steps);
        root.getChild(0).addChild(list);
        // the first step's geometry comes with the route; 38 sends a step's, 202 the whole route's outline
        root.getChild(0).addChild(r.geometry(0, 0));
        return root;
    }

    /** One planned route: its steps (each a straight run [lat0, lon0, lat1, lon1]) and their road names. */
    private static final class Route {
        int id;
        final Vector steps = new Vector();
        final Vector stepNames = new Vector();
        final Vector names = new Vector();

        void run(int lat0, int lon0, int lat1, int lon1, String name) {
            if (lat0 != lat1 || lon0 != lon1) {
                steps.addElement(new int[] {lat0, lon0, lat1, lon1});
                stepNames.addElement(name);
                if (!names.contains(name)) {
                    names.addElement(name);
                }
            }
        }

        int length(int i) {
            int[] s = (int[]) steps.elementAt(i);
            return Places.distance(s[0], s[1], s[2], s[3]);
        }

        /** The turn from step i onto the next one: the sign of the cross product of their directions (x east, y north). */
        int turn(int i) {
            if (i == steps.size() - 1) {
                return ARRIVE;
            }
            int[] a = (int[]) steps.elementAt(i);
            int[] b = (int[]) steps.elementAt(i + 1);
            long cross = (long) (a[3] - a[1]) * (b[2] - b[0]) - (long) (a[2] - a[0]) * (b[3] - b[1]);
            return cross > 0 ? LEFT : cross < 0 ? RIGHT : AHEAD;
        }

        /** [18]: the Contour records of steps first..last (part id = route id * 100 + step) and the road-name table. */
        TxNode geometry(int first, int last) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = first; i <= last; i++) {
                int[] s = (int[]) steps.elementAt(i);
                // points at most 8000 apart, so that each delta fits the 2-byte form
                int n = 1 + Math.max(Math.abs(s[2] - s[0]), Math.abs(s[3] - s[1])) / 8000;
                byte[] head = new byte[19];
                head[0] = (byte) 0xC1; // id in 4 bytes, no start or end key (1 byte each), 2 skipped, count in 2 bytes
                FixedMath.writeInt32(head, id * 100 + i, 1);
                head[5] = -1;
                head[6] = -1;
                FixedMath.writeInt16(head, n, 9);
                FixedMath.writeInt32(head, s[0], 11);
                FixedMath.writeInt32(head, s[1], 15);
                out.write(head, 0, head.length);
                for (int k = 1; k <= n; k++) {
                    delta(out, s[0] + (s[2] - s[0]) * k / n - (s[0] + (s[2] - s[0]) * (k - 1) / n));
                    delta(out, s[1] + (s[3] - s[1]) * k / n - (s[1] + (s[3] - s[1]) * (k - 1) / n));
                }
            }
            TxNode geometry = new TxNode();
            geometry.addValue(18);
            TxNode contours = new TxNode();
            contours.binary = out.toByteArray();
            TxNode table = new TxNode();
            table.binary = new byte[names.size() * 4];
            for (int i = 0; i < names.size(); i++) {
                FixedMath.writeInt32(table.binary, i, i * 4);
                table.addMessage((String) names.elementAt(i));
            }
            geometry.addChild(contours);
            geometry.addChild(table);
            return geometry;
        }

        private static void delta(ByteArrayOutputStream out, int v) {
            if (v >= -64 && v < 64) {
                out.write(v << 1 & 0xFF);
            } else {
                int w = v << 2 | 1;
                out.write(w & 0xFF);
                out.write(w >> 8 & 0xFF);
            }
        }

        /** The 202 outline: first corner as int32 lat and lon, an int16 unit, then each corner's move as signed bytes of units. */
        byte[] polyline() {
            int longest = 1;
            for (int i = 0; i < steps.size(); i++) {
                int[] s = (int[]) steps.elementAt(i);
                longest = Math.max(longest, Math.max(Math.abs(s[2] - s[0]), Math.abs(s[3] - s[1])));
            }
            int unit = longest / 120 + 1;
            int[] first = (int[]) steps.elementAt(0);
            byte[] blob = new byte[10 + 2 * steps.size()];
            FixedMath.writeInt32(blob, first[0], 0);
            FixedMath.writeInt32(blob, first[1], 4);
            FixedMath.writeInt16(blob, unit, 8);
            for (int i = 0; i < steps.size(); i++) {
                int[] s = (int[]) steps.elementAt(i);
                // rounded from the start, so that the outline ends where the route ends
                blob[10 + 2 * i] = (byte) (Math.round((s[2] - first[0]) / (double) unit) - Math.round((s[0] - first[0]) / (double) unit));
                blob[11 + 2 * i] = (byte) (Math.round((s[3] - first[1]) / (double) unit) - Math.round((s[1] - first[1]) / (double) unit));
            }
            return blob;
        }
    }

    private RouteReplies() {
    }
}

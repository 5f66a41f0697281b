package standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import unnamed.Address;

/**
 * The stand-in server's place list: stubs/places.txt (or the file -Dstandin.places names), one place a line,
 * name;street;category;province;city;lat;lon;phone with lat/lon in degrees x 100000. Read once.
 */
final class Places {

    final String name;
    final String street;
    final String category;
    final String province;
    final String city;
    final int lat;
    final int lon;
    final String phone;

    private static Vector all;

    private Places(String[] f) {
        name = f[0];
        street = f[1];
        category = f[2];
        province = f[3];
        city = f[4];
        lat = Integer.parseInt(f[5]);
        lon = Integer.parseInt(f[6]);
        phone = f.length > 7 ? f[7] : "";
    }

    /** Every place, in the file's order. */
    static synchronized Vector all() {
        if (all == null) {
            all = new Vector();
            String file = System.getProperty("standin.places", "stubs/places.txt");
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                for (String line; (line = in.readLine()) != null;) {
                    if (line.trim().length() > 0 && !line.startsWith("#")) {
                        all.addElement(new Places(line.split(";", -1)));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("place list " + file + ": " + e);
            }
        }
        return all;
    }

    /** The place as the app's Address record (lat in posX, lon in posY). */
    Address toAddress() {
        Address a = new Address();
        a.name = name;
        a.street = street;
        a.city = city;
        a.province = province;
        a.posX = lat;
        a.posY = lon;
        return a;
    }

    /** Distance in E5 latitude units (about 1.1 m), the unit of the app's route steps. */
    static int distance(int lat1, int lon1, int lat2, int lon2) {
        double dLon = (lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 200000.0));
        return (int) Math.sqrt((double) (lat2 - lat1) * (lat2 - lat1) + dLon * dLon);
    }

    /** The place nearest to lat/lon (E5). */
    static Places nearest(int lat, int lon) {
        Places best = null;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < all().size(); i++) {
            Places p = (Places) all().elementAt(i);
            long d = (long) (p.lat - lat) * (p.lat - lat) + (long) (p.lon - lon) * (p.lon - lon);
            if (d < bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }
}

package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import unnamed.TxNode;

/**
 * The stand-in server's answers to locating (211), position info (123), map tiles (199) and the
 * gps_encrypt page. A handset is "located" at the place of the list that its number picks, moved by
 * the number's last digits; only mobile numbers (11 digits from 13..19) can be located.
 */
final class MapReplies {

    /** The reply to request (its message record first), or null when its type is not one of these. */
    static TxNode reply(int type, TxNode request, String caller, String host) {
        TxNode msg = request.getChild(0);
        switch (type) {
            case 211:
                return locate(msg.getMessageCount() > 0 ? msg.getMessage(0) : caller, msg.getMessageCount() > 0);
            case 123:
                return positionInfo(Integer.parseInt(msg.getMessage(0)), Integer.parseInt(msg.getMessage(1)));
            case 199:
                return tiles(msg);
            default:
                return null;
        }
    }

    /** Type 211: [0, 211, 64] + messages [lat, lon], or a non-64 status with the reason. */
    private static TxNode locate(String number, boolean other) {
        String n = number == null ? "" : number.trim();
        if (!n.matches("1[3-9][0-9]{9}")) {
            return StandInServer.status(211, 65, other ? "号码" + n + "不是可定位的手机号码" : "无法确定您的位置");
        }
        long digits = Long.parseLong(n);
        Places place = (Places) Places.all().elementAt((int) (digits % Places.all().size()));
        TxNode root = StandInServer.status(211, 64, null);
        root.getChild(0).addMessage("" + (place.lat + (int) (digits / 10 % 100) * 10 - 500));
        root.getChild(0).addMessage("" + (place.lon + (int) (digits / 1000 % 100) * 10 - 500));
        return root;
    }

    /** Type 123: [0, 123, 64] + the address of the nearest place, at the asked coordinates. */
    private static TxNode positionInfo(int lat, int lon) {
        unnamed.Address address = Places.nearest(lat, lon).toAddress();
        address.name = "";
        address.posX = lat;
        address.posY = lon;
        TxNode root = StandInServer.status(123, 64, null);
        root.getChild(0).addChild(address.toNode());
        return root;
    }

    /** Type 199: one [1301, id, level] + PNG child for each tile asked for. */
    private static TxNode tiles(TxNode msg) {
        TxNode root = new TxNode();
        for (int i = 0; i < msg.getChildCount(); i++) {
            TxNode asked = msg.getChild(i);
            if (asked.getValue0() == 1301) {
                TxNode tile = new TxNode();
                tile.addValue(1301);
                tile.addValue(asked.getValue(1));
                tile.addValue(asked.getValue(2));
                tile.binary = tile(asked.getValue(1), (int) asked.getValue(2));
                root.addChild(tile);
            }
        }
        return root;
    }

    /** A 64x64 PNG: grid lines every 16 px, the tile's border, its column, row and level. */
    static byte[] tile(long id, int level) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF2EFE9));
        g.fillRect(0, 0, 64, 64);
        g.setColor(new Color(0xD0D0D0));
        for (int p = 16; p < 64; p += 16) {
            g.drawLine(p, 0, p, 63);
            g.drawLine(0, p, 63, p);
        }
        g.setColor(new Color(0x909090));
        g.drawRect(0, 0, 63, 63);
        g.setColor(Color.DARK_GRAY);
        g.drawString("x" + (id >> 24), 3, 14);
        g.drawString("y" + (id & 0xFFFFFF), 3, 30);
        g.drawString("L" + level, 3, 46);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    /** The gps_encrypt page: the node [lat, lon, time] is answered [dLat, dLon], a shift that grows with both. */
    static TxNode offset(TxNode fix) {
        TxNode answer = new TxNode();
        answer.addValue(-5 * (fix.getValue(0) / 100000) - 1);
        answer.addValue(4 * (fix.getValue(1) / 100000) + 1);
        return answer;
    }

    private MapReplies() {
    }
}

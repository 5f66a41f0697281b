package standin;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.Address;
import unnamed.TxNode;

/**
 * The stand-in server's answers to the favourites and recent places sync (60) and their filters (19, 20), kept per
 * caller. Each list holds its entries newest first, each with the server id in notes and the list's change count at
 * its last change; a sync answers what changed after the stamp the phone sent.
 */
final class ListReplies {

    /** Per caller: its favourites (111) and recent places (112). */
    private static final Hashtable books = new Hashtable();

    private static int nextId = 1;

    /** One list of a caller. */
    private static final class Book {
        final Vector entries = new Vector();
        /** The change count at each entry's last change, by server id. */
        final Hashtable changed = new Hashtable();
        final Hashtable deleted = new Hashtable();
        int clock;

        Address find(String id) {
            for (int i = 0; i < entries.size(); i++) {
                if (((Address) entries.elementAt(i)).notes.equals(id)) {
                    return (Address) entries.elementAt(i);
                }
            }
            return null;
        }

        /** The entry to the front, as changed now. */
        void put(Address a) {
            entries.removeElement(find(a.notes));
            a.subtypeCode = 0;
            entries.insertElementAt(a, 0);
            changed.put(a.notes, new Integer(clock));
        }

        /** Applies one list node of a request: [type, stamp] {[103] new, [105] changed, [104] ids deleted}. */
        TxNode sync(TxNode list) {
            clock++;
            for (int g = 0; g < list.getChildCount(); g++) {
                TxNode group = list.getChild(g);
                for (int i = 0; group.getValue0() == 104 && i < group.getMessageCount(); i++) {
                    entries.removeElement(find(group.getMessage(i)));
                    deleted.put(group.getMessage(i), new Integer(clock));
                }
                // the phone sends each group oldest first; a changed entry this list lacks is taken as new
                for (int i = 0; i < group.getChildCount(); i++) {
                    Address a = Address.fromNode(group.getChild(i));
                    if (group.getValue0() == 103 || find(a.notes) == null) {
                        a.notes = String.valueOf(nextId++);
                    }
                    put(a);
                }
            }
            long stamp = list.getValue(1);
            TxNode reply = new TxNode();
            reply.addValue(list.getValue0());
            reply.addValue(clock);
            reply.addValue(entries.size());
            TxNode news = new TxNode();
            news.addValue(103);
            for (int i = 0; i < entries.size(); i++) {
                Address a = (Address) entries.elementAt(i);
                if (((Integer) changed.get(a.notes)).intValue() > stamp) {
                    news.addChild(a.toNode());
                }
            }
            TxNode gone = new TxNode();
            gone.addValue(104);
            for (Enumeration e = deleted.keys(); e.hasMoreElements();) {
                String id = (String) e.nextElement();
                if (((Integer) deleted.get(id)).intValue() > stamp) {
                    gone.addMessage(id);
                }
            }
            reply.addChild(news);
            reply.addChild(gone);
            return reply;
        }
    }

    /** The reply to request (its message record first), or null when its type is not one of these. */
    static synchronized TxNode reply(int type, TxNode request, String caller, String host) {
        if (type != 60 && type != 19 && type != 20) {
            return null;
        }
        Book[] mine = (Book[]) books.get(caller);
        if (mine == null) {
            mine = new Book[] {new Book(), new Book()};
            books.put(caller, mine);
        }
        TxNode msg = request.getChild(0);
        TxNode root = StandInServer.status(type, 64, null);
        if (type == 60) {
            for (int i = 0; i < msg.getChildCount(); i++) {
                int list = msg.getChild(i).getValue0();
                if (list == 112 || list == 111) {
                    root.getChild(0).addChild(mine[list - 111].sync(msg.getChild(i)));
                }
            }
            return root;
        }
        // [text, search type, the smallest id the phone holds]: favourites (20) that match, or the
        // recent places (19) that match among those older than the phone's
        Vector entries = mine[type == 20 ? 0 : 1].entries;
        int below = Integer.parseInt(msg.getMessage(2));
        for (int i = 0; i < entries.size(); i++) {
            Address a = (Address) entries.elementAt(i);
            if (a.matchesQuery(msg.getMessage(0)) && (type == 20 || below < 0 || Integer.parseInt(a.notes) < below)) {
                root.getChild(0).addChild(a.toNode());
            }
        }
        return root;
    }

    private ListReplies() {
    }
}

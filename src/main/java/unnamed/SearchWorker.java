package unnamed;

import java.util.Vector;

/**
 * Filters the favourites (search type 2) or recent places (3) of a RoutePlanner list by the text
 * typed into its filter box. Each query is matched against the stored list first and then sent to
 * the server (op 20 or 19), whose reply AddressStore hands to the same screen.
 */
public final class SearchWorker implements Runnable {
    public boolean running;
    public int searchType;
    private RoutePlanner screen;
    private AddressStore store;
    private Thread thread;
    private String query;

    public SearchWorker(RoutePlanner screen, AddressStore store, int searchType) {
        this.screen = screen;
        this.store = store;
        this.searchType = searchType;
    }

    public final void start() {
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final boolean isAlive() {
        return this.thread != null && this.thread.isAlive();
    }

    /**
     * A round already running finishes before run sees running false and returns.
     */
    public final synchronized void stop() {
        this.running = false;
        this.notify();
    }

    // Only the latest text is kept; a query typed while another runs replaces the waiting one.
    public final synchronized void search(String text) {
        this.query = text;
        this.notify();
    }

    /**
     * run returns at once unless running is true, and start does not set it, so the caller sets
     * running before start.
     */
    public final void run() {
        while (true) {
            String text;
            synchronized (this) {
                // The loop re-checks after each wake, because stop and search both notify and an
                // interrupt also ends the wait.
                while (this.running && this.query == null) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (!this.running) {
                    return;
                }
                text = this.query;
                // The query is taken and cleared under the lock, so text typed during this round
                // is kept for the next one.
                this.query = null;
            }
            // The work runs outside the lock so search() never blocks the typing thread. Stored
            // matches are shown before the server request is sent.
            boolean favorites = this.searchType == 2;
            Vector matches = AddressStore.fetchEntries(text, favorites);
            this.screen.showResults(matches, this.searchType, true, text);
            try {
                // A failed server send is ignored so the thread keeps serving later queries.
                this.store.setKeyword(text, this.searchType, favorites);
            } catch (Exception e) {
            }
        }
    }
}

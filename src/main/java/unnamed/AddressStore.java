package unnamed;

import java.util.Vector;

/**
 * Query handler for locations, places, routes and bus line data.
 */
public final class AddressStore extends DataSyncBase {
    /** Key under which the located position is stored. */
    public static Object locationKey = new Object();

    /**
     * loadLocation sends a name query only while this is true; otherwise it reports result 25.
     */
    public boolean loading = false;

    /** Sends the requests and holds their replies. */
    private ProtocolMessenger queryState;

    /**
     * Only a null endpoint is filled by a location reply read for a route query.
     */
    private Address startPoint;
    private Address endPoint;
    /**
     * Kept so showResults receives the keyword that produced the reply.
     */
    private String keyword;

    /** True while a location is being read for a route query. */
    private boolean pickingStart;

    /** Status code passed to onStatus. */
    public int progress;

    /** True when the last place query returned several candidates. */
    public boolean awaitingRetry = false;

    /**
     * A non-empty value makes a type 211 reply report 28 or 19 instead of 20 or 21. loadLocation
     * resets it to "".
     */
    public String filterText = "";
    
    /**
     * Creates the handler for the screen.
     *
     * @param parent : handler for the parent screen.
     */
    public AddressStore(NavScreen parent) {
        super(parent);
        // The messenger calls back into this handler, so onResult and onStatus run for its
        // replies.
        queryState = new ProtocolMessenger(this, DeviceInfo.getInstance());
    }

    /**
     * Handles the reply to the last request, by its message type.
     *
     * @param code : reply status.
     */
    public final void onResult(int code) {
        // Dispatches on the message type queryState holds after parsing, not on a stored request
        // type.
        switch(queryState.messageType) {
            case 211:
                {
                // For any status but 64, the label is stored as the error and no location is
                // stored.
                if (code != 64) {
                    if(filterText.length() > 0) {
                        put(RoutePlanner.errorKey, queryState.label);
                        parent.onChildResult(this, 19);
                    } else {
                        put(RoutePlanner.errorKey, queryState.label);
                        parent.onChildResult(this, 21);
                    }

                    break;
                }

                // The reply's width and height become the location's x and y.
                Address loc = new Address();
                loc.posX = queryState.width;
                loc.posY = queryState.height;

                // The start is filled before the end. When both are already set, the new location
                // is dropped and the query uses the existing pair.
                if (pickingStart) {
                    if (null == startPoint) {
                        startPoint = loc;
                    } else if (null == endPoint) {
                        endPoint = loc;
                    }

                    queryTransfers();
                    // Cleared only after the query is sent, so later location replies are stored
                    // under lock instead.
                    pickingStart = false;
                } else {
                    put(locationKey, loc);

                    if (filterText.length() > 0) {
                        parent.onChildResult(this, 28);
                    } else {
                        parent.onChildResult(this, 20);
                    }
                }

                break;
                }

            case 13:
            {
                if (code == 64) {
                    // Exactly one item is taken as the answer. Zero items also take the
                    // candidate-list branch.
                    if (queryState.items.size() == 1) {
                        Address resultPlace = (Address) queryState.items.elementAt(0);
                        put(RoutePlanner.addressKey, resultPlace);
                        parent.onChildResult(this, 11);

                        // Only a pick that follows a candidate list is added to the city cache.
                        if(awaitingRetry) {
                            AppDataStore.addCityToCache(resultPlace);
                        }

                        awaitingRetry = false;
                    } else {
                        put(RoutePlanner.resultsKey, queryState.items);
                        parent.onChildResult(this, 10);
                        awaitingRetry = true;
                    }
                } else if (code == 65) {
                    put(RoutePlanner.errorKey, queryState.label);

                    parent.onChildResult(this, 6);

                    awaitingRetry = false;
                } else {
                    // With a null location, notifyResult only removes dataKey and errorKey; this
                    // text is never stored.
                    notifyResult("AC : Unhandled status = " + code, null);

                    awaitingRetry = false;
                }

                break;
            }

            // Types 62 and 61 append their entries to the true and false lists. Other statuses are
            // ignored.
            case 62:
            {
                if (code == 64) {
                    appendEntries(queryState.frames, true);
                }
                break;
        	}
            case 61:
            {
                if (code == 64) {
                    appendEntries(queryState.cells, false);
                }
                break;
        	}
            case 20:
            {
                // Null or empty lists show nothing. parent must be a RoutePlanner or the cast
                // throws.
                if (code == 64) {
                    if ((queryState.ops != null) && (queryState.ops.size() > 0)) {
                        ((RoutePlanner)parent).showResults(
                            queryState.ops, 2, true, keyword);
                    }
                }
                break;
            }
            case 19:
            {
                if (code == 64) {
                    if ((queryState.pending != null) && (queryState.pending.size() > 0)) {
                        ((RoutePlanner)parent).showResults(
                            queryState.pending, 3, false, keyword);
                    }
                }
                break;
            }

            case 60:
            {
                if (code == 64) {
                	Address[] favorites = queryState.altElements;
                	String[] favoriteDropIds = queryState.altElementNames;
                	long favoritesTime = queryState.altStamp;
                	int favoritesCount = queryState.mode;
                	Address[] history = queryState.elements;
                	String[] historyDropIds = queryState.elementNames;
                	long historyTime = queryState.stamp;
                	int historyCount = queryState.priority;

                	// alt* fields go to the true list and the plain fields to the false list. A
                	// failed request of type 60 also reports 8, through onRequestFailed.
                	mergeEntries(favorites, favoriteDropIds, true, favoritesTime, favoritesCount);

              	    mergeEntries(history, historyDropIds, false, historyTime, historyCount);

                    parent.onChildResult(this, 7);
                } else {
                    parent.onChildResult(this, 8);
                }
                break;
            }
            case 212:
            {
                if (code == 64) {
                    put(RoutePlanner.busPlansKey, queryState.names);
                    parent.onChildResult(this, 26);
                } else {
                    put(RoutePlanner.errorKey, queryState.label);

                    parent.onChildResult(this, 27);
                }

                break;
            }
            case 213:
            {
                if (code == 64) {
                    AppDataStore.lastError = queryState.text;
                    parent.onChildResult(this, 22);
                } else {
                    parent.onChildResult(this, 23);
                }
            }
        }
    }

    public final void onStatus(int code) {
        // Set before notifying, so the parent can read progress while handling -6.
        progress = code;
        parent.onChildResult(this, -6);
    }

    public final void clearAll() {
        BaseHandler.initLibrary();
    }

    /**
     * Stores a location with its label, or clears both when the location
     * is missing or at the origin.
     *
     * @param code : label to store.
     * @param loc : location to store.
     */
    private void notifyResult(String code, Address loc) {
        if (loc == null) {
            remove(RoutePlanner.dataKey);
            remove(RoutePlanner.errorKey);
            return;
        }

        if (loc.posX != 0 || loc.posY != 0) {
            put(RoutePlanner.errorKey, code);
            put(RoutePlanner.dataKey, loc);
        } else {
            remove(RoutePlanner.dataKey);
            remove(RoutePlanner.errorKey);
        }
    }

    /**
     * Sends a query for the stored address.
     *
     * @param cityChosen : flag passed on with the query.
     */
    public final void fetchAddresses(boolean cityChosen) {
        // Cleared so that a single-item reply to this query is not cached as a pick from a
        // candidate list.
        awaitingRetry = false;

        Address city = (Address)get(RoutePlanner.addressKey);

        queryState.sendFlag(city, cityChosen);
    }

    /**
     * Sends a keyword query together with the smallest stored entry id.
     *
     * @param text : keyword.
     * @param searchType : query type.
     * @param favorites : selects which stored list is used.
     */
    public final void setKeyword(String text, int searchType, boolean favorites) {
        keyword = text;

        // The keyword is stored even when empty or null, but nothing is sent.
        if (keyword == null || text.length() == 0) {
            return;
        }

        // smallest id among the stored entries, ignoring -1; "-1" when none are stored
        String minId = "-1";
        // If every stored id is -1, minId becomes "2147483647", not "-1".
        int min = Integer.MAX_VALUE;
        Vector storedEntries = null;

        if ((storedEntries = AppDataStore.getEntries(favorites)) != null && storedEntries.size() > 0) {
            for (int i = storedEntries.size() - 1; i >= 0; i--) {

                // Each entry's notes must parse as an int, or NumberFormatException escapes.
                int id = Integer.parseInt(((Address)storedEntries.elementAt(i)).notes);

                if (id != -1
                        && min > id) {

                    min = id;
                }
            }

            minId = String.valueOf(min);
        }

        queryState.sendEntry(text, searchType, minId,  favorites);
    }

    /**
     * Filters the stored entries, leaving out those of type 2.
     *
     * @param query : if defined, only entries matching it are kept.
     * @param favorites : selects which stored list is used; when true, special
     *              entries are placed first.
     *
     * @return The matching entries.
     */
    public static Vector fetchEntries(String query, boolean favorites) {
        Vector results = new Vector();
        Vector full = null;

        // Unlike other callers, this does not check for null; getEntries must return a list here.
        full = AppDataStore.getEntries(favorites);

        if (query == null || query.length() == 0) {
            for(int i = 0; i < full.size() ; i++) {
                Address a = (Address)full.elementAt(i);

                if (a.subtypeCode == 2) {
                    continue;
                }

                // Each special entry is inserted at index 0, so specials come first in reverse
                // stored order: specials A then B end up as B, A.
                if (favorites && AppDataStore.isSpecialEntry(a)) {
                    results.insertElementAt(a, 0);
                } else {
                    results.addElement(a);
                }
            }
        } else {
            for(int i = 0; i < full.size() ; i++) {
                Address a = (Address)full.elementAt(i);

                if (a.matchesQuery(query)) {
                    if (a.subtypeCode == 2) {
                        continue;
                    }

                    if (favorites && AppDataStore.isSpecialEntry(a)) {
                        results.insertElementAt(a, 0);
                    } else {
                        results.addElement(a);
                    }
                }
            }
        }

        return results;
    }

    /**
     * Handles a failed request.
     *
     * @param request : failed request.
     * @param code : error code.
     *
     * @return : always -1.
     */
    public final long onRequestFailed(TxNode request, int code) {
        // Failures of types 20 and 19 are dropped silently. Type 60 reports 8, the same as a
        // non-64 reply to it.
        if (request != null && request.getChildCount() > 0
                && (request.getChild(0).getValue0() == 20
                    || request.getChild(0).getValue0() == 19)) {
            // failures of these requests are ignored
        } else if (request != null && request.getChildCount() > 0
                && request.getChild(0).getValue0() == 60) {
                parent.onChildResult(this, 8);
        } else {
            super.onRequestFailed(request, code);
        }

        return -1;
    }

    /**
     * Sends both stored entry lists, split by entry type.
     */
    public final void fetchData() {
        long favoritesTime = AppDataStore.loadTime(true);

        Vector cityEntries = new Vector();
        Vector busEntries = new Vector();
        Vector streetEntries = new Vector();
        Vector frames = AppDataStore.getEntries(true);

        if (frames != null && frames.size() > 0) {
            // Walked back to front, so each list sent holds entries in reverse stored order. Type
            // 2 contributes only its notes id, types 1 and 3 the whole entry, and any other type
            // is not sent.
            for (int i = frames.size() - 1; i >= 0; i--) {
                Address a = ((Address)frames.elementAt(i));

                switch (a.subtypeCode) {
                    case 1:
                        cityEntries.addElement(a);
                        break;
                    case 2:
                        busEntries.addElement(a.notes);
                        break;
                    case 3:
                        streetEntries.addElement(a);
                        break;
                }
            }
        }

        long recentTime = AppDataStore.loadTime(false);

        Vector recentCityEntries = new Vector();
        Vector recentBusEntries = new Vector();
        Vector recentStreetEntries = new Vector();
        Vector cells = null;

        if ((cells = AppDataStore.getEntries(false)) != null && cells.size() > 0) {
            for (int i = cells.size() - 1; i >= 0; i--) {
                Address a = ((Address)cells.elementAt(i));

                switch (a.subtypeCode) {
                    case 1:
                        recentCityEntries.addElement(a);
                        break;
                    case 2:
                        recentBusEntries.addElement(a.notes);
                        break;
                    case 3:
                        recentStreetEntries.addElement(a);
                        break;
                }
            }
        }

        // The false lists and their time go first in the call, then the true lists.
        queryState.reset();
        queryState.sendLayers(recentTime, recentCityEntries, recentBusEntries, recentStreetEntries, favoritesTime,
            cityEntries, busEntries, streetEntries);
    }

    /**
     * Merges the entries returned by the server into the stored list and saves it.
     *
     * @param addedEntries : entries to put in front.
     * @param removedIds : ids of the entries to drop.
     * @param favorites : selects which stored list is used.
     * @param savedTime : time to save.
     * @param serverCount : entry count reported by the server.
     */
    private void mergeEntries(Address[] addedEntries, String[] removedIds, boolean favorites, long savedTime,
    	int serverCount) {
    	Vector recent = null;
    	recent = AppDataStore.getEntries(favorites);

        // Keeps only types 0, 1 and 3. Removals act on the vector returned by getEntries.
        if (recent != null && recent.size() > 0) {
            for (int i = recent.size() - 1; i >= 0; i--) {
                Address storedEntry = (Address)recent.elementAt(i);
                boolean keep = storedEntry.subtypeCode == 0
                        || storedEntry.subtypeCode == 1
                        || storedEntry.subtypeCode == 3;

                if (!keep) {
                    recent.removeElementAt(i);
                }
            }
        }

        // Drops every entry whose notes equal one of the given ids.
        if (recent != null && recent.size() > 0
        	&& removedIds != null && removedIds.length > 0) {
    		for (int i = recent.size() - 1; i >= 0; i--) {
    			Address storedEntry = (Address)recent.elementAt(i);

    			for (int k = 0; k < removedIds.length; k++) {
    				if (removedIds[k].equals(storedEntry.notes)) {
    					recent.removeElementAt(i);
    					break;
    				}
    			}
    		}
    	}
    	
        if (addedEntries != null && addedEntries.length > 0) {
            if (recent == null) {
                recent = new Vector();
            }

            // Walking addedEntries backwards while inserting at 0 keeps its order at the front: [A,
            // B] becomes A, B, followed by the older entries.
            for (int i = addedEntries.length - 1; i >= 0 ; i--) {
                if (addedEntries[i] == null) {
                    continue;
                }

                // At most one type 1 and one type 3 entry equal to the new one are removed, so it
                // is not stored twice.
                removeMatching(recent, addedEntries[i], 1);

                removeMatching(recent, addedEntries[i], 3);

                recent.insertElementAt(addedEntries[i], 0);
            }
        }

        // An empty result is not saved, so the previously stored list stays as it was. The time is
        // always saved.
        int roomLeft = 100;
        int storedCount = 0;
        if (recent != null && recent.size() > 0) {
            AppDataStore.saveEntries(recent, favorites);

            roomLeft = 100 - recent.size();
            storedCount = recent.size();
        }

        AppDataStore.saveTime(savedTime, favorites);

        if (roomLeft > 0 && serverCount > storedCount && recent != null
        	&& recent.size() > 0) {
	        int smallestId = Integer.MAX_VALUE;

	        for (int i = recent.size() - 1; i >= 0; i--) {
	            int entryId = Integer.parseInt(((Address)recent.elementAt(i)).notes);

	            if (smallestId > entryId
	                    && entryId != -1) {
	                smallestId = entryId;
	            }
	        }

	        String.valueOf(smallestId);
        }
    }

    /**
     * Appends a list of entries to the stored ones and saves the result.
     *
     * @param results : new entries to save.
     * @param favorites : selects which stored list is used.
     */
    private static void appendEntries(Vector results, boolean favorites) {
        Vector full = null;
        full = AppDataStore.getEntries(favorites);

        if (full == null) {
            full = new Vector();
        }

        // Appends in reply order with no duplicate check.
        for (int i = 0; i < results.size() ; i++) {
            full.addElement(results.elementAt(i));
        }

        AppDataStore.saveEntries(full, favorites);
    }

    /**
     * Removes the first item matching a given pattern from a list.
     *
     * @param candidates : candidates list, cleaned up after the call.
     * @param addedEntry : entry whose stored duplicate is removed.
     * @param type : type of item to match against.
     */
    private static void removeMatching(Vector candidates,
            Address addedEntry, int type) {
        if (candidates == null || candidates.size() == 0
            || addedEntry == null) {
            return;
        }

        // Returns right after the first removal, so the loop never continues over shifted indices.
        for (int i = 0 ; i < candidates.size(); i++) {
            Address candidate = (Address)candidates.elementAt(i);

            if (candidate.subtypeCode == type
                && candidate.isDuplicateOf(addedEntry)) {
                candidates.removeElement(candidate);
                return;
            }
        }
    }

    public final void flush() {
        queryState.sendClear();
    }


    public final void requestLocation() {
        loading = true;

        try {
            // The location reply then goes to the lock key rather than to the route endpoints.
            // Exceptions from loadLocation are dropped.
            pickingStart = false;
            loadLocation();

        } catch (Exception ex) {

        }
    }

    private void loadLocation() throws Exception {
        if(loading) {
            // An empty filter makes the reply report 20 rather than 28.
            queryState.sendName("");
            filterText = "";

        } else {
            parent.onChildResult(this, 25);
        }
    }

    public final void send(String query) {
        // Set before sending so the reply takes the filtered result codes.
        filterText = query;
        queryState.sendName(query);
    }

    public final void queryBusTransfer(Address start, Address finish) {
        // Both ends are replaced. A null start makes the next location reply supply the start.
        startPoint = start;
        endPoint = finish;

        if(start == null) {
            loading = true;
            NavScreen.showAlert("\u4f4d\u7f6e\u8bfb\u53d6\u4e2d...");

            try {
                pickingStart = true;
                loadLocation();

            } catch (Exception ex) {

            }
        } else {
            startPoint = start;
            queryTransfers();
        }
    }

    private void queryTransfers() {
        // Closes any open alert before showing the new one.
        NavScreen.closeAlert();
        NavScreen.showAlert("\u67e5\u8be2\u516c\u4ea4\u6362\u4e58...");

        queryState.sendMove(startPoint, endPoint);
    }
}

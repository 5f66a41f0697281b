package unnamed;

/**
 * Preference ids from the server configuration, and the chosen value of each preference by id.
 */
public final class LookupTables {

    public static int[] prefIds = { 0, 1, 3, 4, 5, 8, 9, 7 };

    public static int[] prefValues = { 6, 0, 0, 2, 2, 0, 1, 0, 1, 0, 1 };

}

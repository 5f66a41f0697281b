package unnamed;

/**
 * Fixed index tables.
 */
public final class LookupTables {

    public static int[] codeMap = { 0, 1, 3, 4, 5, 8, 9, 7 };

    public static int[] indexMap = { 6, 0, 0, 2, 2, 0, 1, 0, 1, 0, 1 };

}

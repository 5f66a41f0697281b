/*
 * Plain holder for a minimum, a maximum and a sample array.
 */
package unnamed;

public final class Bounds {
    public int min;

    public int max;

    public int[] samples;
}

package unnamed;

/**
 * Holds an {@code Object[]} array of a given length.
 */
public abstract class FixedArray {

    public Object[] items;

    public FixedArray(int size) {
        // Every slot starts null; a negative size throws NegativeArraySizeException.
        items = new Object[size];
    }
}

package unnamed;

// sound slots of the environments' music
public final class IndexTable {
    /**
     * One sound slot per environment, consecutive from 3 to 5.
     */
    public static final int[] offsets = { 3, 4, 5 };


}

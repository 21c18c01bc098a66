package unnamed;

/**
 * Holds the primary and secondary label texts of a screen.
 */

public abstract class TextHolder extends BoardBase {
    /**
     * ScreenPanel casts both fields to char[] when painting.
     */
    public Object primaryText;
    public Object secondaryText;
}

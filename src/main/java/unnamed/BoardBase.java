/*
 * Empty abstract layer that only extends Base.
 */
package unnamed;

public abstract class BoardBase extends Base {
}

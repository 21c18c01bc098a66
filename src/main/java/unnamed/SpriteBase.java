/*
 * Declares an abstract subclass of TextEditor that adds no members.
 */
package unnamed;

public abstract class SpriteBase extends TextEditor {
}

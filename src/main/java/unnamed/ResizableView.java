/*
 * View base that ignores screen size changes with an empty final sizeChanged.
 */
package unnamed;

public abstract class ResizableView extends GameBase {
   public final void sizeChanged(int width, int height) {
   }
}

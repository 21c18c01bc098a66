/*
 * Game canvas base that keeps key events delivered and switches to full-screen mode.
 */
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class FullScreenCanvas extends GameCanvas {
   protected FullScreenCanvas() {
      super(false);
      this.setFullScreenMode(true);
   }
}

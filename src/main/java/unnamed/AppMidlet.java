/*
 * Base of the MIDlet entry point: the constructor records the instance and shows the given canvas,
 * and each lifecycle callback is passed on to that canvas.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class AppMidlet extends MIDlet {
   public static AppMidlet instance;
   private static Base current;

   public AppMidlet(Base canvas) {
      instance = this;
      current = canvas;
      Display.getDisplay(this).setCurrent(canvas);
   }

   protected void startApp() {
      current.start();
   }

   protected void pauseApp() {
      current.pause();
   }

   public void destroyApp(boolean unconditional) {
      // Clearing running before wake means any thread released by wake already sees running as
      // false.
      current.running = false;
      current.wake();
      current.cleanup();
   }
}

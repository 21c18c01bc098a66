package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class AppMidlet extends MIDlet {
   public static AppMidlet instance;
   private static Base current;

   public AppMidlet(Base display) {
      instance = this;
      current = display;
      Display.getDisplay(this).setCurrent(display);
   }

   protected void startApp() {
      ((GameThread)current).start();
   }

   protected void pauseApp() {
      ((GameThread)current).pause();
   }

   public void destroyApp(boolean unconditional) {
      GameThread thread;
      (thread = (GameThread)current).running = false;
      thread.wake();
      thread.cleanup();
   }
}

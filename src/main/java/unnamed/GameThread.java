/*
 * Drives a Runnable loop through a volatile state field shared with run: start launches the thread
 * once running is set, pause silences output and marks state 1 unless it is 2, and wake either
 * turns a pending 1 into 3 or resets state to 0 and notifies waiters. Display show and hide events
 * route to wake and pause.
 */
package unnamed;

public abstract class GameThread extends SaveableState implements Runnable {
   volatile boolean running;
   private Thread thread;
   volatile int state = 0;

   protected GameThread() {
   }

   public abstract void silence();

   public abstract void showTrialOffer();

   public final synchronized void start() {
      // A second start, or one made before running is set, only wakes.
      if (this.thread == null && this.running) {
         this.state = 0;
         this.thread = new Thread(this);
         this.thread.start();
      } else {
         this.wake();
      }

   }

   public final synchronized void wake() {
      if (this.state == 1) {
         this.state = 3;
      } else if (this.state != 3) {
         this.state = 0;
         this.notifyAll();
      }
   }

   public final synchronized void pause() {
      this.silence();
      if (this.running && this.state != 2) {
         this.state = 1;
      }

   }

   public abstract void initialize();

   public abstract void cleanup();

   public final void showNotify() {
      this.wake();
   }

   public final void hideNotify() {
      this.pause();
   }

   public abstract void run();
}

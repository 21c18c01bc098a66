/*
 * Multi-tap text input state: buffer holds the text, deleteLast drops its last character and
 * clears the pending tap key, and appendChar overwrites the last slot; each change calls refresh.
 */
package unnamed;

public abstract class TextEditor extends TextHolder {
   public int maxDigits;
   public int maxLength;
   public char[][] keyLetters;
   public char[] digitKeys;
   int tapTimer;
   boolean capitalize;
   public int tapKey;
   int tapIndex;
   public char[] buffer;
   public char[] numberBuffer;
   public boolean tapPending;
   int blinkDelay;
   public boolean cursorVisible;

   public final boolean deleteLast() {
      boolean deleted = false;
      // An empty buffer is left alone and false returned.
      if (this.buffer.length != 0) {
         char[] shortened = new char[this.buffer.length - 1];
         System.arraycopy(this.buffer, 0, shortened, 0, this.buffer.length - 1);
         this.buffer = shortened;
         this.refresh();
         deleted = true;
         this.tapIndex = 0;
         this.tapKey = -1;
      }

      return deleted;
   }

   void appendChar(char character) {
      // Writes into the final slot, so the buffer must already hold the new slot; an empty buffer
      // throws.
      this.buffer[this.buffer.length - 1] = this.capitalize ? Character.toUpperCase(character) : character;
      this.refresh();
   }

   public abstract void refresh();
}

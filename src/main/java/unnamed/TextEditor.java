package unnamed;

public abstract class TextEditor extends TextHolder {
   public int lineHeight;
   public int lineWidth;
   public char[][] lines;
   public char[] hint;
   int cursor;
   boolean capitalize;
   public int lastIndex;
   int caret;
   public char[] buffer;
   public char[] backup;
   public boolean dirty;
   int anchor;
   public boolean cursorVisible;

   public final boolean deleteLast() {
      boolean deleted = false;
      if (this.buffer.length != 0) {
         char[] shortened = new char[this.buffer.length - 1];
         System.arraycopy(this.buffer, 0, shortened, 0, this.buffer.length - 1);
         this.buffer = shortened;
         this.refresh();
         deleted = true;
         this.caret = 0;
         this.lastIndex = -1;
      }

      return deleted;
   }

   void appendChar(char character) {
      this.buffer[this.buffer.length - 1] = this.capitalize ? Character.toUpperCase(character) : character;
      this.refresh();
   }

   public abstract void refresh();
}

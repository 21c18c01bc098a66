/*
 * Reads one value of a chosen width and sign from a data stream and returns it as a short.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ValueReader {
   private ValueReader() {
   }

   // Type 0: unsigned byte, 1: unsigned short, 2: signed byte, 3: signed short.
   public static final short readValue(DataInputStream stream, int type) throws IOException {
      short value;
      switch(type) {
      case 0:
         value = (short)stream.readUnsignedByte();
         break;
      case 1:
         // Values above 32767 wrap to negative in the cast, e.g. 65535 becomes -1.
         value = (short)stream.readUnsignedShort();
         break;
      case 2:
         value = (short)stream.readByte();
         break;
      case 3:
         value = stream.readShort();
         break;
      default:
         // Unknown types read nothing and yield 0.
         value = 0;
      }

      return value;
   }
}

/*
 * Loads bundled resources from the class path: readBytes collects a whole stream into one array
 * through 1024-byte chunks, and loadImage creates an image; both return null on any exception
 * rather than throwing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResourceUtil {
   public static byte[] readBytes(String path) {
      byte[] result = null;

      try {
         DataInputStream stream = openStream(path);

         try {
            Vector chunks = new Vector();
            byte[] chunk = new byte[1024];
            int filled = 0;
            int read = 0;

            // The first pass adds zero; once a chunk is full it is stored and a fresh one started,
            // so only the last chunk can be partial.
            do {
               if ((filled += read) == 1024) {
                  chunks.addElement(chunk);
                  chunk = new byte[1024];
                  filled = 0;
               }
            } while((read = stream.read(chunk, filled, 1024 - filled)) > 0);

            int chunkCount;
            // Length is full chunks times 1024 plus the partial count, e.g. 2 chunks and 300 bytes
            // give 2348.
            byte[] data = new byte[((chunkCount = chunks.size()) << 10) + filled];

            for(int index = 0; index < chunkCount; ++index) {
               System.arraycopy((byte[])chunks.elementAt(index), 0, data, index << 10, 1024);
            }

            if (filled > 0) {
               System.arraycopy(chunk, 0, data, chunkCount << 10, filled);
            }

            result = data;
         } finally {
            stream.close();
         }
      } catch (Exception e) {
      }

      return result;
   }

   public static Image loadImage(String path) {
      Image image;
      try {
         image = Image.createImage(path);
      } catch (Exception e) {
         image = null;
      }

      return image;
   }

   public static final DataInputStream openStream(String path) {
      // A path without a leading slash resolves against java.lang, the package of String.
      InputStream input = path.getClass().getResourceAsStream(path);
      return new DataInputStream(input);
   }
}

/*
 * Loads a packed resource into one short array and wraps it. load reads a header whose flags word
 * holds 2-bit width selectors for ValueReader.readValue. It then fills a layout of three counts,
 * seven shorts per list header and two per city header, followed by a body of five-short field
 * records, four-short list entries and two-short city entries. Any exception during counting or
 * reading makes load return null.
 */
package unnamed;

import java.io.DataInputStream;

public final class DataBlock extends FixedArray {

    private DataBlock(short[] arr, int[] inventory) {
        super(3);
        this.items[0] = arr;
        this.items[1] = null;
    }

    /**
     * Returns the offset where the body begins, which is the header size. With 2 lists and 3
     * cities that is 3 + 14 + 6 = 23.
     */
    public final static int lengthOf(short[] data) {
        return 3 + data[1]*7 + (data[2] << 1);
    }

    public final short[] getData() {
        return (short[])items[0];
    }

    public final static DataBlock load(String resourceName, String listString, short[] shiftTable) {

        DataBlock result = null;

        try {
            // count the comma-separated entries
            int listLength = 0;
            // A non-empty string gives its comma count plus one, so "a,b,c" gives 3. An empty
            // string gives 0 and leaves bitFlags null.
            if (listString.length() != 0) {
                listLength = 1;
                int nextCap = -1;
                while (true) {
                    nextCap = listString.indexOf(',', nextCap + 1);
                    if (nextCap == -1) {
                        break;
                    }
                    listLength++;
                }
            }

            int prevLength = 0;

            for (int i = 0; i < listLength; i++) {
                int nextLength = listString.indexOf(',', prevLength);
                if (nextLength == -1) {
                    nextLength = listString.length();
                }
                prevLength = nextLength + 1;

                try {
                    System.gc();
                } catch (Exception e) { }
            }
            
            DataInputStream stream = ResourceUtil.openStream(resourceName);

            try {
                short version;
                // The first value read sizes the whole array, not counting the three count slots.
                short[] arr = new short[(version = ValueReader.readValue(stream, 1)) + 3];

                final short flags = ValueReader.readValue(stream, 1);
                int[] bitFlags = listLength != 0 ? new int[listLength] : null;

                // Selectors in flags: bits 0-1 set the field count and list entry keys, 2-3 item
                // indexes, 4-5 list starts, 6-7 the list count and list references, 8-9 list ends,
                // 10-11 city indexes, 12-13 entry lengths, and 14-15 the per-entry pair.
                final int fieldCountBits = flags & 3;
                final short fieldCount = ValueReader.readValue(stream, fieldCountBits);
                arr[0] = fieldCount;

                final int listCountBits = (flags >>> 6) & 3;
                final short listCount = ValueReader.readValue(stream, listCountBits);
                arr[1] = listCount;

                // The city count is always a plain unsigned 16-bit value.
                final int cityCount = stream.readUnsignedShort();
                arr[2] = (short)cityCount;

                final int itemIndexBits = (flags >>> 2) & 3;
                final int listStartBits = (flags >>> 4) & 3;

                // Headers fill from offset 3 while body data fills from listBase, so two cursors,
                // headerIndex and index, advance through one array.
                final int listBase = 3 + listCount * 7 + (cityCount << 1);
                
                int index = listBase;

                // read fields
                for (int i = 0; i < fieldCount; i++) {
                    // Each field record is a plain value, two item indexes and two list starts.
                    arr[index++] = ValueReader.readValue(stream, 0);
                    arr[index++] = ValueReader.readValue(stream, itemIndexBits);
                    arr[index++] = ValueReader.readValue(stream, itemIndexBits);
                    arr[index++] = ValueReader.readValue(stream, listStartBits);
                    arr[index++] = ValueReader.readValue(stream, listStartBits);
                }

                final int lengthBits = (flags >>> 12) & 3;
                final int listEndBits = (flags >>> 8) & 3;
                final int cityIndexBits = (flags >>> 10) & 3;
                final int cityLatitudeBits = (flags >>> 14) & 3;

                int headerIndex = 3;

                // read lists
                boolean b = stream.readBoolean();
                for (int i = 0; i < listCount; i++) {
                    short len = ValueReader.readValue(stream, lengthBits);
                    arr[headerIndex++] = b ? ValueReader.readValue(stream, listEndBits) : 0;
                    arr[headerIndex++] = b ? ValueReader.readValue(stream, listEndBits) : 0;
                    arr[headerIndex++] = b ? ValueReader.readValue(stream, cityIndexBits) : 0;
                    arr[headerIndex++] = b ? ValueReader.readValue(stream, cityIndexBits) : 0;
                    // References are 1-based in the stream and stored 0-based, so a stored 0
                    // becomes -1. The header then records where this list's entries begin and how
                    // many there are.
                    arr[headerIndex++] = (short)(ValueReader.readValue(stream, listCountBits) - 1);
                    arr[headerIndex++] = (short)index;
                    arr[headerIndex++] = len;

                    for (short j = 0; j < len; j++) {
                        short key = ValueReader.readValue(stream, fieldCountBits);
                        arr[index++] = key;
                        arr[index++] = ValueReader.readValue(stream, cityLatitudeBits);
                        arr[index++] = ValueReader.readValue(stream, cityLatitudeBits);

                        short v = ValueReader.readValue(stream, 0);
                        // The entry's value is OR'd into bitFlags at the slot named by the first
                        // short of the field record the key points to. Records are five shorts, so
                        // key 2 reads listBase + 10.
                        short slot = arr[listBase + key*5];

                        if (bitFlags != null) bitFlags[slot] |= v;

                        // The fourth short of each entry starts at 0.
                        arr[index++] = 0;
                    }
                }

                // read city index
                for (int i = 0; i < cityCount; i++) {
                    // Each city header stores where its pairs start and how many there are.
                    short s = ValueReader.readValue(stream, 1);
                    arr[headerIndex++] = (short)index; // list start
                    arr[headerIndex++] = s; // count

                    for (short j = 0; j < s; j++) {
                        // Each pair is a 0-based list reference followed by a value.
                        arr[index++] = (short)(ValueReader.readValue(stream, listCountBits) - 1);
                        arr[index++] = ValueReader.readValue(stream, 1);
                    }
                }

                // On success the stream is closed in finally before returning; on failure result
                // stays null.
                result = new DataBlock(arr, null);
            }
            finally {
                stream.close();
            }
        }
        catch (Exception exc) {
        }

        return result;
    }
    
}

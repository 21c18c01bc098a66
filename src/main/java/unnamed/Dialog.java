/*
 * Tracks paging through text for a sprite-based dialog. scrollSlots holds eight shorts per slot:
 * offset 0 is the first shown line, 1 the lines per page, 4 the total lines and 5 the first line
 * before the last page-down. scrollSlot picks the slot, and -1 means no scrolling, which both end
 * tests report as being at top and at bottom.
 */
package unnamed;

public abstract class Dialog extends SpriteBase {

    public short[] scrollSlots;
    public int scrollSlot;

    public final void popScrollSlot() {
        // Never goes below 0, so it cannot reach -1 from here.
        scrollSlot = Math.max(scrollSlot - 1, 0);
    }

    public final boolean isAtBottom() {

        if (scrollSlot != -1) {
            boolean result = false;
            int offset = scrollSlot << 3;
            
            // At the bottom when less than a page remains after the start. With 10 lines and a
            // page of 4, a start of 6 or more is the bottom.
            if (scrollSlots[offset] >= scrollSlots[offset + 4] - scrollSlots[offset + 1]) {
                result = true;
            }

            return result;
        }
        else {
            return true;
        }
    }

    public final boolean isAtTop() {
        if (scrollSlot != -1) {
            if (scrollSlots[scrollSlot << 3] == 0) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return true;
        }
    }

    public final void pageDown() {
        int offset;
        short oldValue = scrollSlots[offset = scrollSlot << 3];
        short newValue = oldValue;
        short limit = scrollSlots[offset + 4];
        short step = scrollSlots[offset + 1];

        // Example: with 10 lines and a page of 4, start 4 moves to min(8, 9) = 8, and at start 6
        // or more nothing moves. The old start is kept at offset 5 even when unchanged.
        if (newValue < limit - step) {
            newValue = (short)Math.min(newValue + step, limit - 1);
        }
        
        scrollSlots[offset + 5] = oldValue;
        scrollSlots[offset] = newValue;
    }

    public final int getMaxLines() {
        return scrollSlots[(scrollSlot << 3) + 1];
    }

    public final int getStartIndex() {
        return scrollSlots[scrollSlot << 3];
    }
}

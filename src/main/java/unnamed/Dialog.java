package unnamed;

public abstract class Dialog extends SpriteBase {

    public short[] data;
    public int index;

    public final void tickDown() {
        index = Math.max(index - 1, 0);
    }

    public final boolean isFinished() {

        if (index != -1) {
            boolean result = false;
            int offset = index << 3;
            
            if (data[offset] >= data[offset + 4] - data[offset + 1]) {
                result = true;
            }

            return result;
        }
        else {
            return true;
        }
    }

    public final boolean isEmpty() {
        if (index != -1) {
            if (data[index << 3] == 0) {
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

    public final void advance() {
        int offset;
        short oldValue = data[offset = index << 3];
        short newValue = oldValue;
        short limit = data[offset + 4];
        short step = data[offset + 1];

        if (newValue < limit - step) {
            newValue = (short)Math.min(newValue + step, limit - 1);
        }
        
        data[offset + 5] = oldValue;
        data[offset] = newValue;
    }

    public final int getStep() {
        return data[(index << 3) + 1];
    }

    public final int getValue() {
        return data[index << 3];
    }
}

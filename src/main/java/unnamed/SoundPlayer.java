/*
 * Plays one audio sample at a time from byte arrays kept in memory, through a single MMAPI Player
 * guarded by a shared lock. allocateSamples must run first, since it creates the sample slots and
 * the lock. loadSample fills each slot once. play tears down the current player and builds a new
 * one for the requested sample, unless a higher-priority sound is still running. Loop counts are
 * static, so every instance shares them.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public abstract class SoundPlayer extends GameThread {

    private byte[][] sampleData;
    private String[] sampleTypes;
    private Player player;
    private Object lock;
    private static int defaultVolume = 40;
    private boolean enabled;
    private static int[] loopCounts;
    private int currentIndex;
    private int currentPriority;

    protected SoundPlayer() {
    }

    /**
     * Sets the current index to -1 and the priority to 0, so the first play is never blocked and
     * stopCurrent does nothing until a sample starts.
     */
    public final void allocateSamples(int count) {
        sampleData = new byte[count][];
        loopCounts = new int[count];
        sampleTypes = new String[count];
        currentIndex = -1;
        currentPriority = 0;
        lock = new Object();
    }

    public final boolean hasSample(int index) {
        if (sampleData[index] != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when the index is negative, the resource can't be read, the slot is already
     * filled or reading throws; an occupied slot is never overwritten.
     */
    public final boolean loadSample(String path, String type, int index) {
        try {
            byte[] data = ResourceUtil.readBytes(path);
            if (index >= 0 && data != null) {
                if (sampleData[index] != null) {
                    return false;
                }
                sampleData[index] = data;
                sampleTypes[index] = type;
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Plays sample 2 at volume 0 with priority 5, which replaces any running sound of priority 5
     * or lower, then restores the default volume of 40.
     */
    public final void silence() {
        try {
            defaultVolume = 0;
            play(2, 5);
            defaultVolume = 40;
        } catch (Exception ex) {
        }
    }

    public final void play(int index, int priority) {
        synchronized (lock) {
            // A lower priority never interrupts a sound that is still playing; once that sound has
            // stopped, any priority may replace it.
            if (player != null && player.getState() == Player.STARTED && priority < currentPriority) {
                return;
            }
            if (enabled && index >= 0) {
                try {
                    if (player != null) {
                        player.deallocate();
                        player.close();
                        player = null;
                    }
                    if (player == null) {
                        player = Manager.createPlayer(new ByteArrayInputStream(sampleData[index]), sampleTypes[index]);
                        player.realize();
                        ((VolumeControl) player.getControl("VolumeControl")).setLevel(defaultVolume);
                    }
                    // A loop count of 0 left from allocation becomes 1, a single play;
                    // setLooping's -1 makes MMAPI loop without end.
                    player.setLoopCount(loopCounts[index] == 0 ? 1 : loopCounts[index]);
                    player.start();
                    currentIndex = index;
                    currentPriority = priority;
                } catch (Exception ex) {
                }
            }
        }
    }

    public final void stop(int index) {
        synchronized (lock) {
            if (index >= 0 && index == currentIndex && player != null) {
                try {
                    player.stop();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Does nothing before allocateSamples, while the lock is still null; Java monitors are
     * reentrant, so the nested lock in stop does not block.
     */
    public final void stopCurrent() {
        if (lock != null) {
            synchronized (lock) {
                if (currentIndex != -1) {
                    stop(currentIndex);
                }
            }
        }
    }

    public final void setLooping(int index, int mode) {
        synchronized (lock) {
            if (index >= 0) {
                loopCounts[index] = -1;
            }
        }
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stopCurrent();
        }
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public static void vibrate(int ms) {
        Display.getDisplay(AppMidlet.instance).vibrate(ms);
    }

    /**
     * A player that was never created raises an exception, which is caught and reported as false.
     */
    public final boolean isPlaying() {
        try {
            if (player.getState() != Player.STARTED) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}

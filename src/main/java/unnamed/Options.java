/*
 * Adds text, level and demo-mode state to the screen classes. initDemoMode turns demo mode on when
 * the MIDlet has a UNITYDEMOMODE application property at all, whatever its value, and
 * clearDemoMode turns it off. getText returns the array set through setText, or an empty array
 * created on first use.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public abstract class Options extends GameScreen3 {
    
    private int currentMainMenuIndex;
    private char[] text;
    
    public final char[] getText() {
        if (text == null) {
            text = "".toCharArray();
        }

        return text;
    }

    public abstract void pushState(int oldMainMenuIndex);
    public abstract boolean saveGame(int oldMainMenuIndex);

    private boolean demoMode;

    protected final void initDemoMode() {
        // AppMidlet.instance must be set, and be a MIDlet, before this runs.
        demoMode = ((MIDlet)AppMidlet.instance).getAppProperty("UNITYDEMOMODE") != null;
    }

    protected final void setText(char[] a) {
        text = a;
    }

    protected final int getLevel() {
        return currentMainMenuIndex;
    }

    protected final void setLevel(int a) {
        currentMainMenuIndex = a;
    }

    protected final boolean supportsExtras() { return false; }

    public final boolean isDemoMode() {
        return demoMode;
    }

    private boolean pending;

    protected final void clearPending() { pending = false; }

    public final void clearDemoMode() {
        demoMode = false;
    }
}

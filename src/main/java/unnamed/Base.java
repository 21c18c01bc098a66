/*
 * Runs the main loop and the buffered drawing for the game canvas. Each pass of run applies any
 * code typed through handleTextKey, snapshots and ages the key states kept by KeyState, calls
 * processFrame under paintLock, repaints, handles the pause and reset requests carried in state,
 * then sleeps out the rest of getFrameTime. paint takes the same paintLock, so paintContent never
 * sees a frame half processed. It also overlays up to three debug rows, which the loop fills with
 * a frame count and memory figures.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Base extends KeyState {

    /**
     * Three overlay rows: row 0 holds frames counted per second, row 1 free memory and row 2 total
     * memory; a null row is hidden.
     */
    private char[][] debugLines;
    /**
     * Index into codes of a completed code, set from the key thread and consumed at the start of
     * the next loop pass; -1 means none.
     */
    private int enteredCode = -1;

    public Base() {
        debugLines = new char[3][];
        super.initStates();
        // The first two registered codes are handled by run itself as overlay toggles, so codes
        // added by subclasses start at index 2 and reach onCode.
        addCode("#2005");
        addCode("#2006");
        running = true;
    }
    

    /**
     * Characters typed since the last pound key; null when no code is being typed.
     */
    private StringBuffer typed;
    private Vector codes = new Vector();
    /**
     * Length of the longest registered code, used to stop collecting digits once no code could
     * still match.
     */
    private int maxCodeLength = 0;

    public final void addCode(String text) {
        codes.addElement(text);
        maxCodeLength = Math.max(text.length(), maxCodeLength);
    }

    public abstract void onCode(String code);

    final void handleTextKey(int key) {
        // A pound key always starts a fresh buffer, and the '#' itself is then appended below.
        if (key == KEY_POUND) typed = new StringBuffer();

        if (typed != null) {

            // The length limit binds only to digits, because && binds tighter than ||, so star and
            // pound are appended at any length. The keypad constants equal the character codes of
            // '0'-'9', '*' and '#', so the cast yields the typed character. Example: #, 2, 0, 0, 5
            // builds "#2005", which matches index 0 and clears the buffer.
            if (typed.length() < maxCodeLength && key >= KEY_NUM0 && key <= KEY_NUM9 || key == KEY_STAR || key == KEY_POUND) {
                typed.append((char)key);
                int index = -1;

                // Matching compares whole strings, so a code fires on its last key; the index is
                // handed to run rather than acted on here.
                if ((index = codes.indexOf(typed.toString())) != -1) {
                    typed = null;
                    enteredCode = index;
                }
            }

            else {
                // Any other key, or a digit past the longest code's length, abandons typing until
                // the next pound key.
                typed = null;
            }
        }
    }

    public abstract int getFrameTime();

    private long lastFrameTime;
    private int tickCount;

    public abstract void processFrame(int frameTime);

    public final void run() {
        int frames = 0;
        
        // Fresh key tables, so the loop starts with no key considered down.
        super.initStates();

        lastFrameTime = System.currentTimeMillis();
        long statsTime = System.currentTimeMillis();

        while (running) {
            char[][] c = this.debugLines;

            // Index 0 toggles the frame-count row between hidden and a placeholder. Index 1
            // toggles the two memory rows together, keyed on row 2. Later in the loop the real
            // numbers replace the placeholder.
            if (enteredCode != -1) {
                if (enteredCode == 0) {
                    c[0] = c[0] == null ? "N/A".toCharArray() : null;
                }
                else if (enteredCode == 1) {
                    c[1] = c[2] = c[2] == null ? "N/A".toCharArray() : null;
                }
                else {
                    onCode((String)codes.elementAt(enteredCode));
                }

                enteredCode = -1;
            }
            
            synchronized (lock) {
                // Keeps last frame's states for isPressed queries against prevStates, then ages
                // the current ones. Bits 1 and 2 together (3, or 7 once held) mean pressed then
                // released, so the slot clears. Any other nonzero slot gains bit 4, so next frame
                // it counts as held rather than newly pressed.
                System.arraycopy(states, 0, prevStates, 0, 23);
                
                for (int j0 = 0; j0 < 23; j0++) {
                    if (states[j0] == 7 || states[j0] == 3) {
                        states[j0] = 0;
                    }
                    else {
                        if (states[j0] != 0) {
                            states[j0] |= 4;
                        }
                    }
                }
            }

            // Shares paintLock with paint, so drawing never overlaps the frame update.
            synchronized (this.paintLock) {
                this.processFrame(this.getFrameTime());
            }

            repaint();

            // Waits for the repaint to finish before timing the rest of the frame.
            serviceRepaints();

            frames++;
            this.tickCount++;

            boolean firstWait = true;

            // State 1 releases all keys, reinitializes, sets state to 2 and blocks in wait until
            // another thread notifies this object. State 3 does the same reset without blocking
            // and returns state to 0.
            synchronized (this) {
                if (state == 1) {
                    markReleased();
                    initialize();

                    state = 2;

                    try {
                        wait();
                    }
                    catch (Exception exc) {
                    }
                }
                else if (state == 3) {
                    markReleased();
                    initialize();

                    state = 0;
                }

                firstWait = true;
            }

            // wait for the rest of the frame, sleeping at least once
            long l;
            // Sleeps until getFrameTime milliseconds have passed since the previous frame ended,
            // and always at least 1 ms on the first try. Example: with a frame time of 50 and 30
            // ms already used, it sleeps 20 ms and then exits. With 70 ms used, it still sleeps 1
            // ms.
            while (true) {
                long elapsed = (l = System.currentTimeMillis()) - this.lastFrameTime;
                int delay = (int)(this.getFrameTime() - elapsed);

                if (firstWait) {
                    delay = Math.max(1, delay);
                    firstWait = false;
                }

                if (delay <= 0) break;

                try {
                    Thread.sleep(delay);
                }
                catch (Exception exc) {
                }
            }

            // Frame length is measured from the end of one wait to the end of the next, so
            // processing time counts against the budget.
            this.lastFrameTime = l;

            c = debugLines;

            // Roughly once a second the frame count is published, if row 0 is shown, and then
            // reset, which gives frames per second.
            if (l - statsTime > 1000L) {
                statsTime = l;
                if (c[0] != null) c[0] = Integer.toString(frames).toCharArray();
                frames = 0;
            }

            // The memory rows refresh every frame while they are shown.
            if (c[2] != null) {
                c[2] = Integer.toString((int)Runtime.getRuntime().totalMemory()).toCharArray();
                c[1] = Integer.toString((int)Runtime.getRuntime().freeMemory()).toCharArray();
            }
        }

        // Reached once running turns false; asks the MIDlet to be destroyed.
        if (AppMidlet.instance != null) AppMidlet.instance.notifyDestroyed();
    }

    private final Object paintLock = new Object();
    private Image buffer;
    public GraphFont font;
    private Graphics screenGraphics;

    public final void paint(Graphics g) {
        // The off-screen buffer is created once, at the canvas size, on the first paint.
        if (buffer == null) buffer = Image.createImage(this.getWidth(), this.getHeight());

        this.screenGraphics = g;

        Graphics g2 = buffer.getGraphics();

        synchronized (paintLock) {
            paintContent(g2);

            char[][] c;

            if ((c = debugLines)[0] != null || c[2] != null && font != null) {
                g2.setClip(0, 0, 240, 320);

                int lineHeight = font.getLineHeight() + 1;

                char[] v;
                int w;

                // Each shown row is drawn i line heights down, as black text on a magenta box as
                // wide as the text. Hidden rows keep their slot, so each row stays at a fixed
                // height.
                for (int i = 0, j = 0; i < 3; i++, j += lineHeight) {
                    if ((v = c[i]) != null) {
                        w = font.getTextWidth(v, v.length);

                        g2.setColor(0xFF00FF);
                        g2.fillRect(0, j, w, lineHeight);

                        g2.setColor(0x000000);
                        font.drawText(g2, v, v.length, 0, j, Graphics.TOP | Graphics.LEFT);
                    }
                }

            }
        }

        // The finished buffer reaches the screen in a single draw.
        screenGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public abstract void paintContent(Graphics g);
}

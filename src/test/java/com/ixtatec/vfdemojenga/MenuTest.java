/*
 * Reaches the main menu's screens as a player does and checks their texts and effects. Before each
 * test, toMainMenu backs the shared MIDlet out to the main menu, so each test must end on a screen
 * the right soft key can leave. The buy test swaps the emulator for a proxy that records platform
 * requests.
 */
package com.ixtatec.vfdemojenga;

import static com.ixtatec.vfdemojenga.Emu.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The main menu's screens, as a player reaches them. */
public class MenuTest {
    /**
     * Item positions in the main menu from the top, which open uses as the number of Down presses.
     */
    static final int BUY = 0, TRIAL = 1, AWARDS = 2, OPTIONS = 3, SCORES = 4, HELP = 5;

    @Before
    public void atMainMenu() throws Exception {
        toMainMenu();
    }

    /**
     * Assumes the cursor is on the first item, and waits up to 3 s for app state 5 with the given
     * screen.
     */
    static void open(int item, int screen) throws Exception {
        for (int i = 0; i < item; i++) press(DOWN);
        press(FIRE);
        assertTrue("screen " + screen, waitFor(5, screen, 3000));
    }

    /**
     * Reads record store b, skips its leading UTF string and returns the boolean that follows,
     * which the options test compares with the sound setting.
     */
    static boolean soundSaved() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) call("readRecord", "b")));
        in.readUTF();
        return in.readBoolean();
    }

    @Test
    public void optionsToggleSoundAndSaveIt() throws Exception {
        open(OPTIONS, 8);
        boolean before = ((Boolean) call("isEnabled")).booleanValue();
        assertTrue(screenText().contains(before ? "Sound: on" : "Sound: off"));
        press(FIRE);
        assertEquals(!before, ((Boolean) call("isEnabled")).booleanValue());
        assertTrue(screenShows(before ? "Sound: off" : "Sound: on"));
        // The new sound value must already be in the store, not only in memory.
        assertEquals(!before, soundSaved());
        press(DOWN, FIRE);
        // Down and Fire toggle vibration, and finding its new text checks that the cursor stayed
        // on the toggled row.
        assertTrue("the cursor stays on the toggled item", screenShows("Vibration: on"));
        // Fire toggles vibration back before the right soft key leaves the options.
        press(FIRE, RIGHT_SOFT);
        assertTrue(waitFor(5, 7, 2000));
    }

    @Test
    public void highScoresListTheDefaultTable() throws Exception {
        open(SCORES, 11);
        String text = screenText();
        // Only the first two places and the tenth place of the default table are checked.
        assertTrue(text, text.startsWith("High scores\n1 Ada\n93500\n2 Bob\n"));
        assertTrue(text, text.endsWith("10 Jo\n18600\n"));
    }

    @Test
    public void helpPagesAndAboutShowTheirTexts() throws Exception {
        open(HELP, 13);
        press(DOWN, FIRE);
        assertTrue(waitFor(5, 15, 2000));
        assertTrue(screenText(), screenText().contains("Right soft key: Menu"));
        press(RIGHT_SOFT, DOWN, DOWN, DOWN, FIRE);
        assertTrue(waitFor(5, 17, 2000));
        assertEquals("About\nJenga\nVersion 1.0.0\nIxtatec\n", screenText());
        press(RIGHT_SOFT);
        assertTrue(waitFor(5, 13, 2000));
    }

    @Test
    public void awardsMarkWhatIsWon() throws Exception {
        // visited is the canvas's own array, so the change reaches the awards screen; it is
        // cleared afterwards for the tests that share the MIDlet.
        boolean[] visited = (boolean[]) get("visited");
        visited[6] = true;
        open(AWARDS, 50);
        String text = screenText();
        assertTrue(text, text.contains("Level 12 cleared\n(won)\n"));
        assertTrue(text, text.contains("Level 6 cleared\n(-)\n"));
        assertFalse("the hidden award", text.contains("Hidden"));
        visited[6] = false;
    }

    @Test
    public void buyOpensTheDescriptorsUrl() throws Exception {
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        final String[] asked = new String[1];
        // The proxy keeps the URL passed to platformRequest and returns false. Every other call
        // goes to the saved host.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            asked[0] = (String) a[0];
                            return Boolean.FALSE;
                        }
                        return m.invoke(host, a);
                    }
                }));
        try {
            open(BUY, 23);
            assertEquals("Buy the full game now?\n", screenText());
            // Declining with the right soft key must make no request.
            press(RIGHT_SOFT);
            assertTrue(waitFor(5, 7, 2000));
            assertNull(asked[0]);
            open(BUY, 23);
            // Accepting with the left soft key must request the URL given in the descriptor.
            press(LEFT_SOFT);
            assertTrue(waitFor(5, 7, 2000));
            assertEquals("http://localhost/buy", asked[0]);
        } finally {
            // Puts the saved host back even when an assertion fails.
            MIDletBridge.setMicroEmulator(host);
        }
    }
}

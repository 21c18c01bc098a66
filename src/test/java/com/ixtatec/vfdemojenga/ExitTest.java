/*
 * Checks that the main menu's right soft key stops the game loop, marks the canvas destroyed and
 * makes the host drop the MIDlet.
 */
package com.ixtatec.vfdemojenga;

import static com.ixtatec.vfdemojenga.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The main menu's right soft key ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        toMainMenu();
        press(RIGHT_SOFT);
        // Polls running for up to 2 s.
        for (int i = 0; i < 40 && ((Boolean) get("running")).booleanValue(); i++) Thread.sleep(50);
        assertFalse(((Boolean) get("running")).booleanValue());
        assertTrue(((Boolean) get("destroyed")).booleanValue());
        // Gives the host 500 ms to act on notifyDestroyed before its current MIDlet is compared.
        Thread.sleep(500);
        assertTrue("notifyDestroyed reached the host", midlet != org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}

/*
 * Checks that the sound question, left unanswered, gives way to the splash on its own and leaves
 * sound off.
 */
package com.ixtatec.vfdemojenga;

import static com.ixtatec.vfdemojenga.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The sound question answers itself when its ten-second countdown runs out. */
public class CountdownTest {

    @Test
    public void countdownEndsOnItsOwnWithSoundOff() throws Exception {
        start();
        assertTrue(waitFor(-1, 3, 10000));
        Thread.sleep(5000);
        // Halfway through the countdown the question must still be the current screen.
        assertEquals("still asking after 5 s", 3, screen());
        assertTrue("splash after the countdown", waitSplash(9000));
        assertFalse(((Boolean) call("isEnabled")).booleanValue());
    }
}

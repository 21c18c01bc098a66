package com.ixtatec.vfdemojenga;

import static com.ixtatec.vfdemojenga.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The trial limits: the play time of a trial runs out, and no trial is left after the last one. */
public class TrialLimitTest {

    @Test
    public void timeRunsOutThenNoTrialIsLeft() throws Exception {
        // With one trial only, once its 4000 play time runs out the menu has no trial left to
        // start.
        toMainMenu("VFDemo-NumberOfTrials: 1", "VFDemo-TrialPlayTime: 4000");
        TrialGameTest.startTrial();
        assertTrue("the game ends when the time is up", waitFor(5, 25, 15000));
        press(RIGHT_SOFT);
        assertTrue(waitFor(5, 7, 3000));
        press(DOWN, FIRE);
        assertTrue("no trial left", waitFor(5, 25, 3000));
        press(LEFT_SOFT);
        assertTrue("the buy offer", waitFor(5, 23, 3000));
    }
}

package com.ixtatec.vfdemojenga;

import static com.ixtatec.vfdemojenga.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The free trial, from the offer to a player's move and the computer's turn. */
public class TrialGameTest {

    static int gameState() throws Exception {
        return ((Integer) get("playState")).intValue();
    }

    static int score(int lane) throws Exception {
        Object player = ((Object[]) get("lanes"))[lane];
        return field(player.getClass(), "score").getInt(player);
    }

    static boolean waitGame(int state, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50))
            if (gameState() == state) return true;
        return false;
    }

    /** Grabs the block under the cursor, pushes it through, pulls it out and drops it on top; returns the points for the pull. */
    static int pullAndPlace() throws Exception {
        press(FIRE);
        assertEquals("grabbed", 6, gameState());
        // Up to 10 UP presses, stopping once the block is pushed through (state 5).
        for (int i = 0; i < 10 && gameState() != 5; i++) press(UP);
        assertTrue("pushed through, the hand goes round", waitGame(6, 3000));
        // Up to 20 DOWN presses, until the block is out (state 8).
        for (int i = 0; i < 20 && gameState() != 8; i++) press(DOWN);
        assertEquals("the block is out, carried to the top", 8, gameState());
        // Read before the drop, so this holds only the points for the pull.
        int pulled = score(0);
        press(FIRE);
        // The computer's turn is state 3 with the active lane switched to 1.
        assertTrue("the computer's turn", waitGame(3, 8000) && ((Integer) get("activeLane")).intValue() == 1);
        return pulled;
    }

    /** From the main menu: Free trial, OK on the offer, select on the rules, and the game begins. */
    static void startTrial() throws Exception {
        press(DOWN, FIRE);
        assertTrue("trial offer", waitFor(5, 24, 3000));
        press(LEFT_SOFT);
        assertTrue("trial rules", waitFor(5, 49, 3000));
        assertTrue(screenText(), screenText().startsWith("Free trial\nOne game against the") && screenText().contains("The tower has 18 lines."));
        press(LEFT_SOFT);
        assertTrue("the game", waitFor(8, -1, 10000));
        // The trial plays environment 20.
        assertEquals(20, ((Integer) get("envIndex")).intValue());
        assertTrue("the player's cursor", waitGame(3, 10000));
    }

    @Test
    public void pullABlockPlaceItOnTopAndTheComputerPlays() throws Exception {
        toMainMenu();
        startTrial();
        // Starting a trial counts one trial used.
        assertEquals(1, ((Integer) field(null, "GameCanvas2.savedCounter").get(null)).intValue());
        int pulled = pullAndPlace();
        assertTrue("points for the pull", pulled > 0);
        assertTrue("points for the placing", score(0) > pulled);
        // Placing on top adds a line: 18 becomes 19.
        assertEquals(19, field(get("board").getClass(), "depth").getInt(get("board")));
        // Either the computer has already scored, or it reaches state 17 within 20 s.
        assertTrue("the computer moved", score(1) > 0 || waitGame(17, 20000));
    }
}

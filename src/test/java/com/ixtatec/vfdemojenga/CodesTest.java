/*
 * Types cheat codes into the running game and checks their effects by reading the canvas's fields
 * through reflection. The first test turns two debug lines on and off from the main menu. The
 * second starts a trial and checks codes that add score, hold a leaning tower up, open a tips
 * browser and collapse the tower. It ends at the results and the trial-over screen.
 */
package com.ixtatec.vfdemojenga;

import static com.ixtatec.vfdemojenga.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Codes typed with # and digits. */
public class CodesTest {

    /**
     * Sends each character as a key code, 240 ms per key through press. The closing 300 ms lets
     * the game act on the finished code before the caller reads its state.
     */
    static void type(String code) throws Exception {
        for (int i = 0; i < code.length(); i++) press(code.charAt(i));
        Thread.sleep(300);
    }

    static char[][] debugLines() throws Exception {
        return (char[][]) get("debugLines");
    }

    @Test
    public void frameRateAndMemoryLinesToggleAnywhere() throws Exception {
        toMainMenu();
        type("#2005");
        assertNotNull("frame rate on", debugLines()[0]);
        type("#2006");
        // The memory line gets 1.2 s to be filled before it is checked and parsed as a positive
        // number.
        Thread.sleep(1200);
        assertNotNull("memory on", debugLines()[2]);
        assertTrue(Integer.parseInt(new String(debugLines()[2])) > 0);
        // Typing the same code again turns its line off, so each of these codes is a toggle.
        type("#2005");
        assertNull("frame rate off", debugLines()[0]);
        type("#2006");
        assertNull("memory off", debugLines()[2]);
    }

    @Test
    public void gameCodesScoreKeepTheTowerUpAndCollapseIt() throws Exception {
        toMainMenu();
        TrialGameTest.startTrial();
        int score = TrialGameTest.score(0);
        type("#7172");
        assertEquals(score + 5000, TrialGameTest.score(0));
        Object board = get("board");
        Object[] lines = (Object[]) field(board.getClass(), "lines").get(board);
        java.lang.reflect.Field tilt = field(lines[0].getClass(), "tilt");
        tilt.setInt(lines[17], -1 << 20);
        assertFalse("a tower leaning out falls", ((Boolean) board.getClass().getMethod("checkBounds").invoke(board)).booleanValue());
        type("#4686");
        assertTrue("#4686 keeps it standing", ((Boolean) board.getClass().getMethod("checkBounds").invoke(board)).booleanValue());
        type("#4687");
        assertFalse(((Boolean) board.getClass().getMethod("checkBounds").invoke(board)).booleanValue());
        tilt.setInt(lines[17], 245760);
        type("#3939");
        assertTrue("the tips browser", ((Boolean) get("visible")).booleanValue() && ((Integer) get("popupId")).intValue() == 18);
        press('#');
        assertEquals("# walks to the next tip", 21, ((Integer) get("popupId")).intValue());
        type("#2879");
        // #2879 must bring play state 7 within 2 s, and then the results screen with the game-over
        // title.
        assertTrue("collapse", TrialGameTest.waitGame(7, 2000));
        assertTrue("results", waitFor(15, 51, 15000));
        assertTrue(screenText(), screenText().startsWith("Game over\nHeight\n"));
        press(LEFT_SOFT);
        assertTrue("trial over", waitFor(-1, 26, 5000));
    }
}

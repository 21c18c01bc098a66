/*
 * Runs the demo unit: the descriptor gets the UNITYDEMOMODE line, and the three tests run in name
 * order against one MIDlet. Each test picks up where the previous one left the game. The first
 * walks the tutorial's hint steps. The second skips levels with #3738 and checks their blocks. The
 * third wins level 2 and looks for it in the high scores. The helpers read the hint box and the
 * popup fields on each call.
 */
package com.ixtatec.vfdemojenga;

import static com.ixtatec.vfdemojenga.Emu.*;
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The demo unit (UNITYDEMOMODE set): the tutorial, then the levels. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoModeTest {

    static Object hint() throws Exception {
        return get("hintBox");
    }

    /**
     * Looks the field up on the hint box's class and its superclasses, then reads it as an int.
     */
    static int hintInt(String name) throws Exception {
        return field(hint().getClass(), name).getInt(hint());
    }

    static boolean popupShown() throws Exception {
        return ((Boolean) get("visible")).booleanValue();
    }

    static int popup() throws Exception {
        return ((Integer) get("popupId")).intValue();
    }

    /**
     * Polls up to 100 times, 50 ms apart, so it gives up after about 5 s.
     */
    static boolean waitPopup(int id) throws Exception {
        for (int i = 0; i < 100; i++, Thread.sleep(50)) if (popupShown() && popup() == id) return true;
        return false;
    }

    @Test
    public void aTutorialStartsAndAStepWaitsForItsKey() throws Exception {
        // Starts directly instead of through toMainMenu, so the sound question and the splash are
        // answered by hand here.
        start("UNITYDEMOMODE: true");
        assertTrue(waitFor(5, 3, 10000));
        press(RIGHT_SOFT);
        assertTrue(waitSplash(8000));
        press(FIRE);
        // Fire on the splash asks whether to play the tutorial first, and the left soft key
        // accepts.
        assertTrue("tutorial first?", waitFor(5, 47, 3000));
        press(LEFT_SOFT);
        assertTrue("the tutorial", waitFor(8, -1, 10000));
        assertEquals(0, ((Integer) get("envIndex")).intValue());
        assertTrue("popup 0", waitPopup(0));
        assertTrue(field(hint().getClass(), "active").getBoolean(hint()));
        press(FIRE);
        assertTrue("popup 1", waitPopup(1));
        press(FIRE);
        // Waits up to 3 s for the hint's display code to reach 32 before checking which key the
        // step expects.
        for (int i = 0; i < 60 && hintInt("displayCode") != 32; i++) Thread.sleep(50);
        assertEquals("waits for Right", 18, hintInt("code"));
        press(FIRE);
        // The code stays 18 after Fire. The first Right hides the popup and the second brings the
        // next step's popup.
        assertEquals("another key does not advance it", 18, hintInt("code"));
        press(RIGHT);
        assertFalse(popupShown());
        press(RIGHT);
        assertTrue("next step's popup", waitPopup(2));
    }

    @Test
    public void bLevelsLoadOneAfterAnother() throws Exception {
        // The first #3738 moves from the tutorial, envIndex 0, to level 1.
        CodesTest.type("#3738");
        assertTrue("level 1", waitFor(8, -1, 10000) && ((Integer) get("envIndex")).intValue() == 1);
        assertTrue("its intro, once", waitPopup(15));
        press(FIRE);
        assertTrue(((boolean[]) get("visited"))[0]);
        Object board = get("board");
        Object[] lines = (Object[]) field(board.getClass(), "lines").get(board);
        Object[] slots = (Object[]) field(lines[0].getClass(), "slots").get(lines[3]);
        assertEquals("pack1 record 0: a half-point block", 1, field(slots[1].getClass(), "counter").getInt(slots[1]));
        assertEquals(18, field(board.getClass(), "depth").getInt(board));
        CodesTest.type("#3738");
        assertTrue("level 2", waitFor(8, -1, 10000) && ((Integer) get("envIndex")).intValue() == 2);
        assertTrue("level 2's tip", waitPopup(33));
        // Reads lines again from the current board, since the new level may hold new line objects.
        lines = (Object[]) field(board.getClass(), "lines").get(get("board"));
        slots = (Object[]) field(lines[0].getClass(), "slots").get(lines[3]);
        assertEquals("pack1 record 1: a double-point block", 2, field(slots[1].getClass(), "counter").getInt(slots[1]));
    }

    @Test
    public void cAWonLevelGoesIntoTheHighScores() throws Exception {
        // Continues at level 2 as the previous test left it: Fire dismisses the tip and play must
        // reach state 3.
        press(FIRE);
        assertTrue(TrialGameTest.waitGame(3, 5000));
        // Four #7172 codes add 20000 points before one real move, and #2879 then ends the level by
        // collapsing the tower.
        for (int i = 0; i < 4; i++) CodesTest.type("#7172");
        TrialGameTest.pullAndPlace();
        CodesTest.type("#2879");
        assertTrue("results", waitFor(15, 51, 15000));
        assertTrue(screenText(), screenText().startsWith("Level complete!\nLevel\n2\n"));
        assertTrue("the player's move counted", screenText().contains("Moves\n1\n"));
        press(LEFT_SOFT, RIGHT_SOFT);
        assertTrue(waitFor(5, 7, 5000));
        assertTrue("continue the level reached", screenText().contains("\nContinue\n"));
        // The scores item sits one row lower because the menu now lists Continue. A tenth-place
        // entry named user must appear.
        MenuTest.open(MenuTest.SCORES + 1, 11);
        assertTrue(screenText(), screenText().contains("10 user\n2"));
    }
}

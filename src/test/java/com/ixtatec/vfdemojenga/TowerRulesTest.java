package com.ixtatec.vfdemojenga;

import static com.ixtatec.vfdemojenga.Emu.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import org.junit.Test;

/** The trial tower's balance: it stands while every line holds the weight above it. */
public class TowerRulesTest {

    /**
     * Set by the test before stands is called.
     */
    static Object board;

    static boolean stands(int changedLine) throws Exception {
        for (String step : new String[] {"accumulateOffsets", "propagateBack"}) {
            Method m = board.getClass().getDeclaredMethod(step, int.class);
            m.setAccessible(true);
            m.invoke(board, changedLine);
        }
        return ((Boolean) board.getClass().getMethod("checkBounds").invoke(board)).booleanValue();
    }

    @Test
    public void aLineLeftWithOneEdgeBlockBringsTheTowerDown() throws Exception {
        toMainMenu();
        TrialGameTest.startTrial();
        board = get("board");
        // The top line is depth minus one, so the first check recomputes from the line just below
        // it.
        int top = field(board.getClass(), "depth").getInt(board) - 1;
        Object line = ((Object[]) field(board.getClass(), "lines").get(board))[4];
        Method take = line.getClass().getMethod("takeBlock", int.class);
        // insertBlock takes an Animator, which is loaded by name through the canvas's class
        // loader.
        Method insert = line.getClass().getMethod("insertBlock", int.class, unnamedClass("Animator"));
        assertTrue("the full tower stands", stands(top - 1));
        // takeBlock returns the removed block, which is kept so it can be inserted again.
        Object side = take.invoke(line, 0);
        assertTrue("the middle block alone holds it", stands(4));
        Object middle = take.invoke(line, 1);
        insert.invoke(line, 0, side);
        assertTrue("two edge blocks hold it", stands(4));
        Object otherSide = take.invoke(line, 2);
        assertFalse("one edge block does not", stands(4));
        // Putting both blocks back must let the tower stand again.
        insert.invoke(line, 1, middle);
        insert.invoke(line, 2, otherSide);
        assertTrue(stands(4));
    }

    static Class<?> unnamedClass(String name) throws Exception {
        return canvas.getClass().getClassLoader().loadClass("unnamed." + name);
    }
}

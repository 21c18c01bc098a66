/*
 * Checks two game rules by building objects directly and reading their fields. One test fills a
 * three-slot SlotTable with placeBlock, recomputes it with updateBalance, and reads the count,
 * support limits, balance and centre, before and after takeBlock. The other calls AiPlayer's
 * private evaluate through reflection with a risk and a roll, and checks the returned choice along
 * with failCount and overflow.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import org.junit.Test;

/** The rules the game rests on: a line's support under the tower, and the computer's choice of a move. */
public class RulesTest {

    /**
     * An absent block has level and speed both zero, so it stands for an empty slot while the slot
     * array still holds an object.
     */
    static Animator block(boolean present) {
        Animator a = new Animator();
        a.level = present ? 98304 : 0;
        a.speed = present ? 65536 : 0;
        return a;
    }

    static SlotTable line(boolean left, boolean middle, boolean right) {
        SlotTable t = new SlotTable();
        t.slots = new Animator[3];
        t.slotFilled = new boolean[3];
        boolean[] present = {left, middle, right};
        // Each of the three slots gets a block, present or not, and updateBalance must run
        // afterwards so the count, limits and centre read below reflect the placed blocks.
        for (int i = 0; i < 3; i++) t.placeBlock(block(present[i]), i);
        t.updateBalance();
        return t;
    }

    @Test
    public void aLineSupportsTheTowerOnlyOverItsBlocks() {
        SlotTable full = line(true, true, true);
        assertEquals(3, full.filledCount);
        assertEquals(6553, full.leftLimit);
        assertEquals(484967, full.rightLimit);
        assertEquals("the centre of a full line is its middle", 245760, full.balance);
        assertEquals(245760, full.centre);

        SlotTable middle = line(false, true, false);
        assertTrue(middle.leftLimit < 245760 && 245760 < middle.rightLimit);
        SlotTable left = line(true, false, false);
        assertEquals(157287, left.rightLimit);
        assertTrue("one edge block cannot hold the middle", 245760 > left.rightLimit);
        SlotTable right = line(false, false, true);
        assertEquals(334233, right.leftLimit);
        SlotTable edges = line(true, false, true);
        assertEquals(6553, edges.leftLimit);
        assertEquals(484967, edges.rightLimit);

        // Board.emptyCell is static, so it is set before takeBlock and stays set for any later
        // test in the same run.
        Board.emptyCell = block(false);
        full.takeBlock(2);
        assertEquals(2, full.filledCount);
        assertEquals(321127, full.rightLimit);
        assertTrue("the weight moves toward the blocks left", full.balance < 245760);
        assertEquals("a line's centre along its blocks starts in the middle", 245760, new SlotTable().baseLoad);
    }

    static int evaluate(AiPlayer ai, int risk, int roll) throws Exception {
        // evaluate is private, so it is looked up by reflection and setAccessible lifts the access
        // check; the boxed Integer result is unboxed.
        Method m = AiPlayer.class.getDeclaredMethod("evaluate", int.class, int.class);
        m.setAccessible(true);
        return ((Integer) m.invoke(ai, risk, roll)).intValue();
    }

    @Test
    public void theComputerTakesSafeMovesEarlyAndRiskyOnesByChance() throws Exception {
        final int TAKE = 3, PASS = 7;
        AiPlayer ai = new AiPlayer();
        assertEquals("no candidate: it gives up this one", TAKE, evaluate(ai, 5, 50));
        assertEquals(1, ai.failCount);

        ai.candidateCount = 4;
        ai.limitA = 3;
        ai.lineCount = 30;
        ai.dropCount = 60;
        assertEquals("early on any safe move", TAKE, evaluate(ai, 5, 0));
        assertEquals(2, ai.failCount);
        assertEquals("but not a toppling one", PASS, evaluate(ai, 27, 0));

        // With failCount raised to 3, the results now depend on the roll against dropCount 60 and
        // lineCount 30 set above.
        ai.failCount = 3;
        assertEquals("later a safe move needs a roll over dropCount", PASS, evaluate(ai, 5, 60));
        assertEquals(TAKE, evaluate(ai, 5, 61));
        assertEquals("a toppling move only under lineCount", TAKE, evaluate(ai, 27, 29));
        assertTrue(ai.overflow);
        assertEquals(PASS, evaluate(ai, 30, 30));
        assertFalse(ai.overflow);
    }
}

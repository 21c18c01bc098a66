/*
 * Puts a test folder ahead of the game's classes, so the MIDlet finds a language list and German
 * texts. It then walks the first-start language choice, the scrolling of a long help page and the
 * switch back to English in the options.
 */
package com.ixtatec.vfdemojenga;

import static com.ixtatec.vfdemojenga.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The options' language path, with a langs.utf8 and two text files of the test's own (the game ships English only). */
public class LanguageTest {

    @Test
    public void firstStartAsksTheLanguageAndOptionsChangeIt() throws Exception {
        // Must be set before start, which reads it only when it launches the MIDlet.
        testResources = "target/test-classes/languages";
        start();
        assertTrue("language list", waitFor(-1, 2, 10000));
        assertEquals("Language\nEnglish\nDeutsch\n", screenText());
        press(DOWN, FIRE);
        assertTrue("sound question", waitFor(-1, 3, 10000));
        press(RIGHT_SOFT);
        assertTrue(waitSplash(8000));
        press(FIRE);
        assertTrue(pastStart = waitFor(5, 7, 3000));
        assertTrue(screenText(), screenText().startsWith("Hauptmenue\n"));
        assertTrue(screenText().contains("Optionen"));
        MenuTest.open(MenuTest.HELP, 13);
        press(FIRE);
        assertTrue("a page longer than the screen", waitFor(5, 14, 2000));
        assertEquals("Mehr", new String((char[]) get("primaryText")));
        short[] slot = (short[]) get("scrollSlots");
        // Each scroll slot takes eight shorts, hence the shift by 3. Element 0 is the scroll
        // offset, 1 the visible rows and 4 the total rows.
        int at = ((Integer) get("scrollSlot")).intValue() << 3;
        int visible = slot[at + 1], rows = slot[at + 4];
        assertTrue(rows == 30 && visible < rows);
        press(UP);
        assertEquals("no scrolling above the top", 0, slot[at]);
        // Forty Downs are more than the 30-row page needs, so the offset must stop at rows minus
        // visible.
        for (int i = 0; i < 40; i++) press(DOWN);
        assertEquals("the last rows end the page", rows - visible, slot[at]);
        assertNull("no More key at the bottom", get("primaryText"));
        press(UP);
        assertEquals(rows - visible - 1, slot[at]);
        press(RIGHT_SOFT, RIGHT_SOFT);
        assertTrue(waitFor(5, 7, 2000));
        MenuTest.open(MenuTest.OPTIONS, 8);
        assertTrue(screenText(), screenText().endsWith("Sprache\n"));
        // Up from the first option reaches the last one, the language item, which opens the
        // language list.
        press(UP, FIRE);
        assertTrue("language list from the options", waitFor(-1, 19, 3000));
        press(FIRE);
        // Either the main menu or the English options screen is accepted, and toMainMenu then
        // backs out from wherever the game is.
        assertTrue("English again", waitFor(5, 7, 10000) || screenShows("Options"));
        toMainMenu();
        assertTrue(screenText(), screenText().startsWith("Main menu\n"));
    }
}

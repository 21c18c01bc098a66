/*
 * Walks a fresh start. Answering the sound question with the left soft key turns sound on, the
 * splash prompt blinks, and Fire reaches the main menu. The menu's texts are then read from the
 * game's tables with pickLine.
 */
package com.ixtatec.vfdemojenga;

import static com.ixtatec.vfdemojenga.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Loading, the sound question, the splash and the main menu. */
public class StartTest {

    @Test
    public void soundQuestionThenSplashThenMainMenu() throws Exception {
        start();
        assertTrue("sound question", waitFor(-1, 3, 10000));
        press(LEFT_SOFT);
        assertTrue("splash", waitSplash(8000));
        assertTrue(((Boolean) call("isEnabled")).booleanValue());
        int splash = screen();
        assertTrue("splash is screen 5 or 6, was " + splash, splash == 5 || splash == 6);
        boolean blink = ((Boolean) get("promptShown")).booleanValue();
        // The check passes only if promptShown has flipped an odd number of times within these 700
        // ms.
        Thread.sleep(700);
        assertTrue("press any key blinks", blink != ((Boolean) get("promptShown")).booleanValue());
        press(FIRE);
        assertTrue("main menu", waitFor(5, 7, 5000));
        assertEquals("Buy full game", new String((char[]) call("pickLine", 61, call("getLabels"), 0)));
        assertEquals("Main menu", new String((char[]) call("pickLine", 86, call("getScreenTexts"), 1)));
        assertEquals("!MTF!", new String((char[]) call("pickLine", 74, call("getLabels"), 0)));
    }
}

/*
 * Pauses and resumes the MIDlet through the emulator's MIDletAccess and drives the in-game menu.
 * Tests run in name order on one MIDlet. The first reaches the splash by hand and sets pastStart
 * itself, so the second's toMainMenu skips the sound question and the splash.
 */
package com.ixtatec.vfdemojenga;

import static com.ixtatec.vfdemojenga.Emu.*;
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The in-game menu, and pause and resume through the host. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest {

    /**
     * Calls pauseApp and then startApp on the host, waiting 400 ms after each so the canvas can
     * react.
     */
    static void pauseAndResume() throws Exception {
        MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
        host.pauseApp();
        Thread.sleep(400);
        host.startApp();
        Thread.sleep(400);
    }

    @Test
    public void atStartPauseShowsThePauseScreenAndAKeyReturns() throws Exception {
        start();
        assertTrue(waitFor(5, 3, 10000));
        press(RIGHT_SOFT);
        assertTrue("splash", waitSplash(8000));
        // Keeps the splash screen that was up, 5 or 6, so the return to it can be checked exactly.
        int splash = screen();
        pauseAndResume();
        assertTrue("pause screen", waitFor(14, 4, 2000));
        assertTrue(screenText().startsWith("Paused\n"));
        press(FIRE);
        assertTrue("back on the splash", waitFor(5, splash, 2000));
        press(FIRE);
        // Records whether the main menu was reached, which decides whether later toMainMenu calls
        // answer the start screens again.
        pastStart = waitFor(5, 7, 2000);
    }

    @Test
    public void inGameMenuResumesTogglesAndQuitsTheGame() throws Exception {
        toMainMenu();
        TrialGameTest.startTrial();
        press(RIGHT_SOFT);
        assertTrue("in-game menu", waitFor(7, 41, 2000));
        press(FIRE);
        assertTrue("resumed", waitFor(8, -1, 2000));
        assertEquals(3, TrialGameTest.gameState());

        // A pause during play returns to the in-game menu, screen 41, instead of straight to the
        // game.
        pauseAndResume();
        assertTrue("paused into the in-game menu", waitFor(7, 41, 2000));
        // A dotted name makes field load GameScreen through the canvas's class loader, so the
        // class argument is null and the static value is read with a null target.
        boolean vibration = ((Boolean) field(null, "GameScreen.vibrationEnabled").get(null)).booleanValue();
        press(DOWN, DOWN, FIRE);
        assertEquals(!vibration, ((Boolean) field(null, "GameScreen.vibrationEnabled").get(null)).booleanValue());
        assertTrue(screenShows(vibration ? "Vibration: off" : "Vibration: on"));

        // The cursor is still on vibration, so three Downs reach Quit. After No the cursor is back
        // at the top, so five Downs are needed later.
        press(DOWN, DOWN, DOWN, FIRE);
        assertTrue("quit?", waitFor(7, 42, 2000));
        assertEquals("Quit to the main menu?\n", screenText());
        assertEquals("No", new String((char[]) get("secondaryText")));
        press(RIGHT_SOFT);
        assertTrue("no: back to the menu", waitFor(7, 41, 2000));
        press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertTrue(waitFor(7, 42, 2000));
        press(LEFT_SOFT);
        assertTrue("main menu", waitFor(5, 7, 10000));
        TrialGameTest.startTrial();
        // The second trial in the same run must load its game texts again.
        assertEquals("a second game loads its texts", "Level",
                new String((char[]) call("pickLine", 156, call("getGameTexts"), 2)));
    }
}

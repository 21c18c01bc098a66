/*
 * Checks that the sound setting and the trial counter reach the settings record and that the
 * loading code restores them. The test turns sound on, plays and quits one trial, and exits. It
 * then clears both values in memory and feeds the stored record back through the game's own
 * reader. A hand-built record with another version string must leave them untouched.
 */
package com.ixtatec.vfdemojenga;

import static com.ixtatec.vfdemojenga.Emu.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.Test;

/** Settings and trials used are saved, and read back at the next start. */
public class SavesTest {

    /**
     * Store b goes to readAuxData and any other name to readMainData, each over a DataInputStream
     * of the bytes.
     */
    static void readBack(String store, byte[] data) throws Exception {
        call(store.equals("b") ? "readAuxData" : "readMainData", new DataInputStream(new ByteArrayInputStream(data)));
    }

    static boolean sound() throws Exception {
        return ((Boolean) call("isEnabled")).booleanValue();
    }

    static int trialsUsed() throws Exception {
        return ((Integer) field(null, "GameCanvas2.savedCounter").get(null)).intValue();
    }

    @Test
    public void settingsAndTrialsSurviveARestart() throws Exception {
        toMainMenu();
        // Each class starts with no saves, and toMainMenu answers the sound question with the
        // right soft key, so sound starts off.
        assertFalse(sound());
        MenuTest.open(MenuTest.OPTIONS, 8);
        press(FIRE, RIGHT_SOFT);
        assertTrue(waitFor(5, 7, 2000));
        TrialGameTest.startTrial();
        press(RIGHT_SOFT);
        assertTrue(waitFor(7, 41, 2000));
        // Five Downs reach Quit in the in-game menu, and the left soft key confirms it.
        press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        press(LEFT_SOFT);
        assertTrue(waitFor(5, 7, 10000));
        press(RIGHT_SOFT);
        for (int i = 0; i < 40 && ((Boolean) get("running")).booleanValue(); i++) Thread.sleep(50);
        assertFalse("exited", ((Boolean) get("running")).booleanValue());

        // the next start reads the stores in its loading steps 8 and 9; here the same code reads them back
        call("setEnabled", Boolean.FALSE);
        // Both values are cleared first, so only the read-back can restore them.
        field(null, "GameCanvas2.savedCounter").set(null, Integer.valueOf(0));
        byte[] settings = (byte[]) call("readRecord", "b");
        readBack("b", settings);
        assertTrue("sound kept", sound());
        assertEquals("trials used kept", 1, trialsUsed());

        ByteArrayOutputStream other = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(other);
        // The record starts with a version string the game does not use, followed by values that
        // would turn sound off if the record were accepted.
        out.writeUTF("0.9.0");
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeInt(-1);
        readBack("b", other.toByteArray());
        assertTrue("a record of another version is ignored", sound());
        assertEquals(1, trialsUsed());
    }
}

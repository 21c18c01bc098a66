package com.ixtatec.vfdemojenga;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;

/** Runs the real MIDlet in MicroEmulator (headless, in this JVM) and drives it as a player does. */
public final class Emu {
    /**
     * Passed unchanged to the canvas's keyPressed and keyReleased.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static Object canvas;
    static MIDlet midlet;
    /** A folder of the test's own resources, ahead of the game's. */
    static String testResources = "target/classes";

    /** Starts the MIDlet once per JVM with the shipped descriptor plus the given extra lines. */
    static synchronized Object start(String... extra) throws Exception {
        // Only the first start in a JVM reads the extra lines; later calls return the running
        // canvas.
        if (canvas != null) return canvas;
        StringBuilder jad = new StringBuilder(new String(java.nio.file.Files.readAllBytes(
                new File("src/main/jad/vfdemojenga.jad").toPath()), "UTF-8"));
        for (String line : extra) {
            // The key keeps its colon. An existing line for that key is dropped, so the extra line
            // replaces it instead of duplicating it.
            String key = line.substring(0, line.indexOf(':') + 1);
            int at = jad.indexOf(key);
            if (at >= 0) jad.delete(at, jad.indexOf("\n", at) + 1);
            jad.append(line).append('\n');
        }
        // The emulator keeps its record stores under this folder; clearing it means no saves.
        deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
        final File file = new File("target/test.jad");
        FileWriter w = new FileWriter(file);
        w.write(jad.toString());
        w.close();
        Thread t = new Thread(new Runnable() {
            public void run() {
                // testResources comes first on the app classpath, so its files shadow the game's
                // own.
                org.microemu.app.Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                    "--appclasspath", testResources, "--appclasspath", "target/classes", "com.ixtatec.vfdemojenga.VFDemoJenga",
                    "--propertiesjad", file.getPath()});
            }
        });
        // Headless.main would block this thread; as a daemon it also never keeps the JVM alive
        // after the tests.
        t.setDaemon(true);
        t.start();
        // Polls up to 300 × 50 ms = 15 s for the game canvas to become current; other displayables
        // shown earlier are skipped.
        for (int i = 0; i < 300 && canvas == null; i++) {
            Thread.sleep(50);
            midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null) {
                Object c = Display.getDisplay(midlet).getCurrent();
                if (c != null && c.getClass().getName().equals("unnamed.GameCanvas2")) canvas = c;
            }
        }
        if (canvas == null) throw new IllegalStateException("the MIDlet did not start");
        return canvas;
    }

    /** Every test class starts with no saves: one MIDlet per JVM, one JVM per class. */
    static void deleteAll(File f) {
        // listFiles returns null for a file or a missing path, which ends the recursion.
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) deleteAll(children[i]);
        f.delete();
    }

    /** Presses and releases keys, as a player does, 120 ms apart. */
    static void press(int... keys) throws Exception {
        for (int k : keys) {
            call("keyPressed", k);
            // Each key takes 240 ms in all, and the tests' waits count on that spacing.
            Thread.sleep(120);
            call("keyReleased", k);
            Thread.sleep(120);
        }
    }

    static Object call(String name, Object... args) throws Exception {
        // Matches by name and argument count only, from the canvas class upward. The first match
        // wins, so overloads with the same count cannot be told apart. Boxed arguments are unboxed
        // by invoke.
        for (Class<?> c = canvas.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(canvas, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object get(String name) throws Exception {
        return field(canvas.getClass(), name).get(canvas);
    }

    static void set(String name, Object value) throws Exception {
        field(canvas.getClass(), name).set(canvas, value);
    }

    /** A static field of another game class, such as "GameCanvas2.savedCounter". */
    static Field field(Class<?> c, String name) throws Exception {
        if (name.indexOf('.') > 0) {
            // Loads through the canvas's own loader so the class found is the one the running game
            // uses; c is ignored, and so is the target of get and set on a static field.
            c = canvas.getClass().getClassLoader().loadClass("unnamed." + name.substring(0, name.indexOf('.')));
            name = name.substring(name.indexOf('.') + 1);
        }
        // Walks up the superclasses; a field redeclared in a subclass hides the one above it.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static int app() throws Exception {
        return ((Integer) call("resolveAction")).intValue();
    }

    static int screen() throws Exception {
        return ((Integer) get("currentState")).intValue();
    }

    /** Waits until the app state and menu screen are as given (-1: any), and enterState has built the screen. */
    static boolean waitFor(int app, int screen, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if ((app == -1 || app() == app) && (screen == -1 || screen() == screen)) {
                // Blocks until the canvas lock is free, so a screen still being built under that
                // lock is finished before returning.
                synchronized (canvas) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The texts of the current menu screen: its title lines and every row, one line each. */
    static String screenText() throws Exception {
        Object state = get("screenState");
        StringBuilder b = new StringBuilder();
        char[][] title = (char[][]) state.getClass().getMethod("getLabels").invoke(state);
        char[][][] rows = (char[][][]) state.getClass().getMethod("getGroups").invoke(state);
        for (int i = 0; title != null && i < title.length; i++) b.append(title[i]).append('\n');
        for (int i = 0; rows != null && i < rows.length; i++)
            for (int j = 0; j < rows[i].length; j++) b.append(rows[i][j]).append('\n');
        return b.toString();
    }

    static boolean screenShows(String text) throws Exception {
        // Up to 40 × 50 ms = 2 s.
        for (int i = 0; i < 40; i++, Thread.sleep(50)) if (screenText().contains(text)) return true;
        return false;
    }

    /** Waits for the splash: screen 5, or 6 when it is shown again. */
    static boolean waitSplash(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50))
            if (app() == 5 && (screen() == 5 || screen() == 6)) return true;
        return false;
    }

    /**
     * Set once the sound question and splash are behind; later toMainMenu calls in the JVM only
     * back out.
     */
    static boolean pastStart;

    /** Starts the MIDlet, goes through the sound question and the splash, and backs out to the main menu. */
    static void toMainMenu(String... extra) throws Exception {
        start(extra);
        if (!pastStart) {
            if (!waitFor(-1, 3, 10000)) throw new IllegalStateException("no sound question");
            press(RIGHT_SOFT);
            if (!waitSplash(10000)) throw new IllegalStateException("no splash");
            press(FIRE);
            pastStart = true;
        }
        // Backs out of nested screens with up to five RIGHT_SOFT presses, waiting 1 s for the main
        // menu before each one.
        for (int i = 0; i < 5 && !waitFor(5, 7, 1000); i++) press(RIGHT_SOFT);
        if (!waitFor(5, 7, 100)) throw new IllegalStateException("no main menu");
    }
}

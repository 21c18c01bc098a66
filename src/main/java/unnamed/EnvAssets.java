package unnamed;

/**
 * Per-environment asset paths for the three game environments (0–2).
 */
public final class EnvAssets extends MidiConfig {

    /** Animation sprite path for each environment. */
    public static String[] envAnimPaths = {"/env0anim.png", "/env2anim.png", "/env2anim.png"};

    /** MIDI folder path for each environment. */
    public static final String[] midiFolders = {"midi/midi-1-env/", "midi/midi-1-env/", "midi/midi-1-env/"};
}

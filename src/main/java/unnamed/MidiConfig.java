package unnamed;

/**
 * Tables for the three MIDI music tracks. They are only built as locals in the
 * static initializer.
 */
public class MidiConfig {
    static {
        // These arrays are locals, so nothing keeps them once class initialisation finishes.
        String[] midiRoute = {"", "", ""};
        String[] midiExtra = {"", "", ""};
        String[] midiPaths = {"/envmusic1", "/envmusic2", "/envmusic3"};
        String[] midiSuffix = {".mid", ".mid", ".mid"};
        String[] midiMime = {"audio/midi", "audio/midi", "audio/midi"};
    }
}

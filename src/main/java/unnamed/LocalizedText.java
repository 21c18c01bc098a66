package unnamed;

import java.io.DataInputStream;

// Loads the game's texts in the chosen language
public abstract class LocalizedText extends Options {

    // fixed length of each text file name
    private static int fileNameLength = "text_".length() + 2 + ".utf8".length();

    private int langIndex;
    private String langList = "";
    private String textFiles = "";
    private static int loadState = 0;

    // loads a text segment
    public final char[][] loadText(int key) {
        char[][] lines = null;
        if(isMultiLanguage()) {
            int langIdx = langIndex == -1 ? 0 : langIndex;
            // Names are fixed at 12 chars ("text_", two-char code, ".utf8"), so language 1 spans
            // chars 12 to 23; index -1 falls back to language 0.
            String currentLangFile = "/" + textFiles.substring(langIdx * fileNameLength, (langIdx * fileNameLength) + fileNameLength);
            lines = loadLines(currentLangFile, key);
        } else {
            // A single language uses a file name with no code.
            lines = loadLines("/text_.utf8", key);
        }
        return lines;
    }

    // the current language index
    public final int getLangIndex() {
        return langIndex;
    }

    // sets the language index
    public final void setLangIndex(int index) {
        langIndex = index;
    }

    // loads the list of available languages
    public final void loadLanguages() {
        DataInputStream inputStream = null;
        try {
            inputStream = ResourceUtil.openStream("/langs.utf8");
            try {
                int count = inputStream.readShort();
                boolean alternateLang = false;
                // Entries alternate: a display name is added to langList with a trailing comma,
                // and the next entry becomes a text file name.
                for(int i = 0; i < count; i++) {
                    String langName = inputStream.readUTF();
                    if(!alternateLang) {
                        StringBuffer langListBuffer = new StringBuffer().append(langList).append(langName).append(',');
                        langList = langListBuffer.toString();
                        alternateLang = true;
                        // Counts display names, so more than one means a choice exists.
                        loadState++;
                    } else {
                        String textFileName = new StringBuffer().append(textFiles).append("text_").append(langName).append(".utf8").toString();
                        textFiles = textFileName;
                        alternateLang = false;
                    }
                }
            } finally {
                inputStream.close();
            }
        } catch(Exception e) {
            // Any read failure forces single-language mode, even after names were read.
            loadState = 1;
        }
    }

    // whether more than one language is available
    public static boolean isMultiLanguage() {
        return loadState > 1;
    }

    // whether more than one language is available
    public final boolean hasMultipleLanguages() {
        return isMultiLanguage();
    }

    // the name of a language
    public final char[] getLanguageName(int index) {
        int currentIndex = 0;
        int startPos = 0;

        for(int i = 0; i < langList.length(); i++) {
            char c = langList.charAt(i);
            // A filled langList ends in a comma, so every name stops at one; an unknown index
            // returns null.
            if(c == ',' || i == langList.length() - 1) {
                if(currentIndex == index) {
                    return langList.substring(startPos, i).toCharArray();
                }
                currentIndex++;
                startPos = i + 1;
            }
        }
        return null;
    }

    // the number of languages read (1 when none)
    public static int getLoadState() {
        return loadState;
    }

}

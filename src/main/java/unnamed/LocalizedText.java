package unnamed;

import java.io.DataInputStream;

// 字串索引類別 - 管理遊戲文字和語言
public abstract class LocalizedText extends Options {

    // 每個文字檔名的固定長度
    private static int fileNameLength = "text_".length() + 2 + ".utf8".length();

    // 實例變數
    private int langIndex;
    private String langList = "";
    private String textFiles = "";
    private static int loadState = 0;

    // 載入文字內容
    public final char[][] loadText(int key) {
        char[][] lines = null;
        if(isMultiLanguage()) {
            int langIdx = langIndex == -1 ? 0 : langIndex;
            String currentLangFile = "/" + textFiles.substring(langIdx * fileNameLength, (langIdx * fileNameLength) + fileNameLength);
            lines = ((TextFormatter)this).loadLines(currentLangFile, key);
        } else {
            lines = ((TextFormatter)this).loadLines("/text_.utf8", key);
        }
        return lines;
    }

    // 取得目前語言索引
    public final int getLangIndex() {
        return langIndex;
    }

    // 設置語言索引
    public final void setLangIndex(int index) {
        langIndex = index;
    }

    // 載入可用語言列表
    public final void loadLanguages() {
        DataInputStream inputStream = null;
        try {
            inputStream = ResourceUtil.openStream("/langs.utf8");
            try {
                int count = inputStream.readShort();
                boolean alternateLang = false;
                for(int i = 0; i < count; i++) {
                    String langName = inputStream.readUTF();
                    if(!alternateLang) {
                        StringBuffer langListBuffer = new StringBuffer().append(langList).append(langName).append(',');
                        langList = langListBuffer.toString();
                        alternateLang = true;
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
            loadState = 1;
        }
    }

    // 檢查是否多語言模式
    public static boolean isMultiLanguage() {
        return loadState > 1;
    }

    // 檢查是否有多語言支援
    public final boolean hasMultipleLanguages() {
        return isMultiLanguage();
    }

    // 取得語言名稱
    public final char[] getLanguageName(int index) {
        int currentIndex = 0;
        int startPos = 0;

        for(int i = 0; i < langList.length(); i++) {
            char c = langList.charAt(i);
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

    // 取得載入狀態
    public static int getLoadState() {
        return loadState;
    }

}

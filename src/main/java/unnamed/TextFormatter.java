/*
 * Loads one segment of lines from a text resource, looks lines up by their index in the whole
 * resource, and word-wraps text to a pixel width after filling in $ placeholders. loadLines stores
 * the segment offset table in a field that pickLine reads, so pickLine must follow a loadLines
 * call on the same resource. wrapText is static and measures with the supplied GraphFont. It
 * breaks at spaces, newlines, soft hyphens and character 130, and cuts words that fit nowhere.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public abstract class TextFormatter extends ResizableView {

    private int[] offsets;

    public final char[] pickLine(int lineIndex, char[][] lines, int segmentIndex) {
        char[] result = null;
        if (segmentIndex << 1 < offsets.length) {
            int start = offsets[segmentIndex << 1];
            int idx = lineIndex - start;
            if (idx >= 0 && idx < lines.length) {
                result = lines[idx];
                if (result != null && result.length == 0) {
                    result = null;
                }
            }
        }
        if (result == null || result.length == 0) {
            result = "!MTF!".toCharArray();
        }
        return result;
    }

    public final char[][] loadLines(String resource, int segmentIndex) {
        char[][] lines = null;
        try {
            DataInputStream dis = ResourceUtil.openStream(resource);
            try {
                offsets = new int[dis.readShort() << 1];
                for (int i = 0; i < offsets.length; i++) {
                    offsets[i] = dis.readInt();
                }
                int from = offsets[segmentIndex << 1];
                int to = offsets[(segmentIndex << 1) + 1];
                lines = new char[to - from][];
                int lineCount = 0;
                String nextLine;
                
                // Reads until the end of the stream ends the loop with an exception.
                while ((nextLine = dis.readUTF()) != null) {
                    if (lineCount >= from && lineCount < to) {
                        lines[lineCount - from] = nextLine.toCharArray();
                    }
                    lineCount++;
                }
            } finally {
                dis.close();
            }
        } catch (Exception ex) {
        }
        return lines;
    }

    /**
     * Every line fits within maxWidth unless the fallback cut applies; at least one line is
     * returned, since empty text yields a single empty line.
     */
    public static char[][] wrapText(GraphFont font, char[] text, int maxWidth, char[][] args) {
        // Replace $0..$9 placeholders with the given arguments.
        if (args != null && args.length > 0) {
            int len = text.length;
            boolean flag = false;
            StringBuffer sb = new StringBuffer();
            int last = 0;
            for (int i = 0; i < len; i++) {
                char c = text[i];
                if (c == '$') {
                    flag = true;
                } else if (flag && c >= '0' && c <= '9') {
                    // The digit indexes args, and segLen stops before the $ so the marker is not
                    // copied: Score $0 with args {120} becomes Score 120. A digit with no matching
                    // argument is left as written.
                    int idx = c - 48;
                    if (idx < args.length) {
                        int segLen = i - 1 - last;
                        if (text.length != 0) {
                            sb.append(text, last, segLen);
                        }
                        char[] arg = args[idx];
                        if (arg.length != 0) {
                            sb.append(arg, 0, arg.length);
                        }
                        last = i + 1;
                        flag = false;
                    }
                }
            }
            int remain = len - last;
            if (text.length != 0) {
                sb.append(text, last, remain);
            }
            char[] replaced = new char[sb.length()];
            if (sb.length() != 0) {
                sb.getChars(0, sb.length(), replaced, 0);
            }
            text = replaced;
        }
        int textLen = text.length;
        Vector lines = new Vector(10);
        if (text.length == 0) {
            lines.addElement(text);
        } else {
            StringBuffer sb = new StringBuffer();
            int lineStart = 0;
            int lastSpace = 0;
            int wsCount = 0;
            for (int i = 0; i < textLen; i++) {
                char c = text[i];
                boolean breakLine = false;
                // Newlines, character 130 and soft hyphens are never copied into the line buffer;
                // they only mark break points.
                if (c != '\n' && c != 130 && c != '\u0082' && c != '\u00ad') {
                    sb.append(c);
                }
                // A word ends at a space, a newline or the last character, and the trailing space
                // is left out of the measured token.
                if (c == ' ' || i == textLen - 1 || c == '\n') {
                    int lenTemp = sb.length();
                    if (c == ' ') {
                        lenTemp--;
                    }
                    char[] token = new char[lenTemp];
                    if (lenTemp != 0) {
                        sb.getChars(0, lenTemp, token, 0);
                    }
                    if (font.getTextWidth(token, token.length) > maxWidth) {
                        // No space was seen on this line, so the overlong word must be split
                        // inside itself.
                        if (lastSpace == 0) {
                            int wspace = 0;
                            int atSize = 0;
                            // Walk back to a soft hyphen or break mark where the line fits.
                            for (int a = 0; a < i - lineStart - lastSpace; a++) {
                                char currChar = text[i - a];
                                if (currChar != 130 && currChar != '\u0082' && currChar != '\u00ad') {
                                    wspace++;
                                } else if (currChar == '\u00ad') {
                                    // A soft hyphen needs room for a visible dash, so the width
                                    // limit is reduced by the dash's width before testing.
                                    char[] h = new char[]{'-'};
                                    int hWidth = font.getTextWidth(h, h.length);
                                    if (font.getTextWidth(token, sb.length() - wspace) <= maxWidth - hWidth) {
                                        sb.delete(sb.length() - wspace, sb.length());
                                        sb.append('-');
                                        atSize = 1;
                                        i -= a;
                                        break;
                                    }
                                } else if (font.getTextWidth(token, sb.length() - wspace) <= maxWidth) {
                                    sb.delete(sb.length() - wspace, sb.length());
                                    atSize = 1;
                                    i -= a;
                                    break;
                                }
                            }
                            // No break point fitted, so the buffer is cut at the first position
                            // that exceeds maxWidth, and i moves back so the cut characters start
                            // the next line.
                            if (atSize == 0) {
                                for (int z = lastSpace; z < sb.length() - wsCount - 1; z++) {
                                    if (font.getTextWidth(token, z) > maxWidth) {
                                        sb.delete(z - 1, i - lineStart + 1);
                                        i = lineStart - 1 + (z - 1);
                                    }
                                }
                            }
                        } else {
                            // wsCount is the buffer index of the last space, so this removes that
                            // space and the word after it; i returns to the space and the word is
                            // read again for the next line.
                            sb.delete(wsCount, sb.length());
                            i = lastSpace;
                        }
                        breakLine = true;
                    } else if (i == textLen - 1 || c == '\n') {
                        breakLine = true;
                    } else {
                        // The word fits, so this space becomes the fallback break point.
                        lastSpace = i;
                        wsCount = sb.length() - 1;
                    }
                }
                if (breakLine) {
                    char[] lineVal = new char[sb.length()];
                    if (sb.length() != 0) {
                        sb.getChars(0, sb.length(), lineVal, 0);
                    }
                    sb = new StringBuffer();
                    lines.addElement(lineVal);
                    lastSpace = 0;
                    wsCount = 0;
                    lineStart = i + 1;
                }
            }
        }
        char[][] result = new char[lines.size()][];
        for (int i = 0; i < lines.size(); i++) {
            result[i] = (char[]) lines.elementAt(i);
        }
        return result;
    }
}

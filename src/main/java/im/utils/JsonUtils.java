/*
 * Two string helpers: decodeUnicode turns backslash escapes into the characters they denote, and
 * formatJson adds line breaks and tab indentation around JSON brackets and commas without parsing
 * or validating the input.
 */
package im.utils;

public class JsonUtils {
    /**
     * Walks the string once, copying characters outside escapes as they are; a null string throws
     * NullPointerException.
     */
    public static String decodeUnicode(String s) {
        int length = s.length();
        StringBuffer stringBuffer = new StringBuffer(length);
        int pos = 0;
        while (pos < length) {
            int next = pos + 1;
            char ch = s.charAt(pos);
            if (ch == '\\') {
                // A lone trailing backslash has nothing to escape and is rejected.
                if (next >= length) {
                    throw new IllegalArgumentException("Malformed escape at end of input.");
                }
                char escaped = s.charAt(next);
                next++;
                if (escaped == 'u') {
                    if (next + 4 > length) {
                        throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                    }
                    int digitCount = 0;
                    int codeUnit = 0;
                    while (digitCount < 4) {
                        char hexDigit = s.charAt(next);
                        switch (hexDigit) {
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                codeUnit = (codeUnit << 4) + 10 + (hexDigit - 'a');
                                break;
                            default:
                                switch (hexDigit) {
                                    case '0':
                                    case '1':
                                    case '2':
                                    case '3':
                                    case '4':
                                    case '5':
                                    case '6':
                                    case '7':
                                    case '8':
                                    case '9':
                                        codeUnit = (codeUnit << 4) + (hexDigit - '0');
                                        break;
                                    default:
                                        switch (hexDigit) {
                                            case 'A':
                                            case 'B':
                                            case 'C':
                                            case 'D':
                                            case 'E':
                                            case 'F':
                                                codeUnit = (codeUnit << 4) + 10 + (hexDigit - 'A');
                                                break;
                                            default:
                                                throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                                        }
                                }
                        }
                        next++;
                        digitCount++;
                    }
                    // One UTF-16 code unit per escape, so a character outside the Basic
                    // Multilingual Plane needs two consecutive escapes, one per surrogate.
                    stringBuffer.append((char) codeUnit);
                } else {
                    // Only t, r, n and f map to control characters (9, 13, 10, 12); any other
                    // escaped character, such as a quote or backslash, is kept without its
                    // backslash.
                    if (escaped == 't') {
                        escaped = 9;
                    } else if (escaped == 'r') {
                        escaped = 13;
                    } else if (escaped == 'n') {
                        escaped = 10;
                    } else if (escaped == 'f') {
                        escaped = 12;
                    }
                    stringBuffer.append(escaped);
                }
                pos = next;
            } else {
                stringBuffer.append(ch);
                pos = next;
            }
        }
        return stringBuffer.toString();
    }

    /**
     * One pass: "{" and "[" end the line and indent one more tab, "}" and "]" start a new line one
     * tab less, and each comma ends the line. {"a":1,"b":[2]} becomes the lines {, \t"a":1,,
     * \t"b":[, \t\t2, \t] and }. Null or empty input gives "".
     */
    public static String formatJson(String json) {
        if (json == null || "".equals(json)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        int length = json.length();
        int depth = 0;
        char previous = 0;
        for (int index = 0; index < length; index++) {
            char ch = json.charAt(index);
            if (ch == '{' || ch == '[') {
                stringBuilder.append(ch);
                stringBuilder.append('\n');
                depth++;
                appendIndent(stringBuilder, depth);
            } else if (ch == '}' || ch == ']') {
                stringBuilder.append('\n');
                // An unmatched closer drives depth negative; appendIndent writes no tabs for a
                // depth of 0 or below.
                depth--;
                appendIndent(stringBuilder, depth);
                stringBuilder.append(ch);
            } else if (ch != ',') {
                stringBuilder.append(ch);
            } else {
                stringBuilder.append(ch);
                // A comma right after a backslash gets no line break.
                if (previous != '\\') {
                    stringBuilder.append('\n');
                    appendIndent(stringBuilder, depth);
                }
            }
            previous = ch;
        }
        return stringBuilder.toString();
    }

    private static void appendIndent(StringBuilder stringBuilder, int depth) {
        for (int level = 0; level < depth; level++) {
            stringBuilder.append('\t');
        }
    }
}

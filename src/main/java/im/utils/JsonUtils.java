package im.utils;

public class JsonUtils {
    public static String decodeUnicode(String s) {
        int length = s.length();
        StringBuffer stringBuffer = new StringBuffer(length);
        int i = 0;
        while (i < length) {
            int i2 = i + 1;
            char charAt = s.charAt(i);
            if (charAt == '\\') {
                if (i2 >= length) {
                    throw new IllegalArgumentException("Malformed escape at end of input.");
                }
                char charAt2 = s.charAt(i2);
                i2++;
                if (charAt2 == 'u') {
                    if (i2 + 4 > length) {
                        throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                    }
                    int i3 = 0;
                    int i4 = 0;
                    while (i3 < 4) {
                        char charAt3 = s.charAt(i2);
                        switch (charAt3) {
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                i4 = (i4 << 4) + 10 + (charAt3 - 'a');
                                break;
                            default:
                                switch (charAt3) {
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
                                        i4 = (i4 << 4) + (charAt3 - '0');
                                        break;
                                    default:
                                        switch (charAt3) {
                                            case 'A':
                                            case 'B':
                                            case 'C':
                                            case 'D':
                                            case 'E':
                                            case 'F':
                                                i4 = (i4 << 4) + 10 + (charAt3 - 'A');
                                                break;
                                            default:
                                                // Any non-hex character among the four digits aborts
                                                // the whole decode.
                                                throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                                        }
                                }
                        }
                        i2++;
                        i3++;
                    }
                    stringBuffer.append((char) i4);
                } else {
                    if (charAt2 == 't') {
                        charAt2 = 9;
                    } else if (charAt2 == 'r') {
                        charAt2 = 13;
                    } else if (charAt2 == 'n') {
                        charAt2 = 10;
                    } else if (charAt2 == 'f') {
                        charAt2 = 12;
                    }
                    stringBuffer.append(charAt2);
                }
                i = i2;
            } else {
                stringBuffer.append(charAt);
                i = i2;
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Adds a newline and one tab per nesting level after each opening bracket and comma, and
     * before each closing bracket. Quotes are not tracked, so brackets and commas inside string
     * values are split the same way.
     */
    public static String formatJson(String json) {
        if (json == null || "".equals(json)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        int length = json.length();
        int i = 0;
        char c = 0;
        for (int i2 = 0; i2 < length; i2++) {
            char charAt = json.charAt(i2);
            if (charAt == '{' || charAt == '[') {
                stringBuilder.append(charAt);
                stringBuilder.append('\n');
                i++;
                appendIndent(stringBuilder, i);
            } else if (charAt == '}' || charAt == ']') {
                stringBuilder.append('\n');
                // Unbalanced closing brackets can make the depth negative; appendIndent then
                // writes nothing.
                i--;
                appendIndent(stringBuilder, i);
                stringBuilder.append(charAt);
            } else if (charAt != ',') {
                stringBuilder.append(charAt);
            } else {
                stringBuilder.append(charAt);
                // A comma directly after a backslash is treated as escaped and gets no line break.
                if (c != '\\') {
                    stringBuilder.append('\n');
                    appendIndent(stringBuilder, i);
                }
            }
            c = charAt;
        }
        return stringBuilder.toString();
    }

    private static void appendIndent(StringBuilder stringBuilder, int i) {
        for (int i2 = 0; i2 < i; i2++) {
            stringBuilder.append('\t');
        }
    }
}

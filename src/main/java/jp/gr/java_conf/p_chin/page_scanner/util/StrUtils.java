/*
 * Removes whitespace, full-width spaces and middle dots from a string; null is returned as null.
 */
package jp.gr.java_conf.p_chin.page_scanner.util;

public class StrUtils {

    private static final char[] spChar_ = {' ', '\t', '\r', '\n', '\f',
                                           '　','・' };

    public static String cutSpecialChar(String str) {
        if (str == null) {
            return null;
        }
        int len = str.length();
        StringBuffer output = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            boolean match = false;
            char ch = str.charAt(i);
            // A character is dropped if it matches any listed character, so "a b・c" becomes "abc".
            for (int j = 0; j < spChar_.length; j++) {
                if (ch == spChar_[j]) {
                    match = true;
                }
            }
            if (!match) {
                output.append(ch);
            }
        }
        return output.toString();
    }
}

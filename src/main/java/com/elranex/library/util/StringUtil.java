package com.elranex.library.util;

import java.io.File;

/**
 * String helpers that take null as an empty string.
 */
public class StringUtil {

    /**
     * The string without leading and trailing blanks; "" for null.
     */
    public static String getTrimedString(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * The string without any whitespace; "" for null.
     */
    public static String getNoBlankString(String s) {
        return s == null ? "" : s.replaceAll("\\s", "");
    }

    /**
     * Whether the object's text is not empty, after trimming when trim is true.
     */
    public static boolean isNotEmpty(Object obj, boolean trim) {
        if (obj == null) {
            return false;
        }
        String s = trim ? obj.toString().trim() : obj.toString();
        return s.length() > 0;
    }

    /**
     * Whether the string names a file by a path: a separator with a name after it.
     */
    public static boolean isFilePath(String path) {
        String s = getTrimedString(path);
        int index = s.lastIndexOf(File.separatorChar);
        return index >= 0 && index < s.length() - 1;
    }
}

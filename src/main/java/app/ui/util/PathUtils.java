/*
 * Stateless helpers for turning setting text into numbers and booleans, splitting, padding and
 * unescaping strings, dropping leading invisible characters, reading verse references and phrase
 * keys, and formatting times. toInt, toLong and parseTimeMs give 0 for null or text without a
 * number. Many of the string helpers expect non-null text and throw on null, as split, left and
 * the reference readers do.
 */
package app.ui.util;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PathUtils.java
 *
 * Static string, number, verse reference and path helpers.
 *
 */
public class PathUtils {

    /**
     * Digits only, with no sign, so firstNumber and lastNumber read "v-12" as 12.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+");
    /**
     * Keeps a leading minus for toInt: "-3px" gives -3.
     */
    private static final Pattern SIGNED_NUMBER = Pattern.compile("-?\\d+");

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Whitespace-only text counts as empty here, unlike in isEmpty, which is true only for null or
     * "".
     */
    public static boolean hasText(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /**
     * Trims first, so " 12 " passes; a plus sign does not.
     */
    public static boolean isInteger(String s) {
        return hasText(s) && s.trim().matches("-?\\d+");
    }

    /**
     * Accepts a dot or a comma as the decimal point ("1,5"), but no exponent.
     */
    public static boolean isNumber(String s) {
        return hasText(s) && s.trim().matches("-?\\d+([.,]\\d+)?");
    }

    // The first whole number in the text ("12px" and "hlp12" give 12), or 0
    public static int toInt(String s) {
        // Null becomes "", which has no match and gives 0. Only the first digit run is read, so
        // "1.5" gives 1. A run too long for an int makes parseInt throw.
        Matcher m = SIGNED_NUMBER.matcher(s != null ? s : "");
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    public static long toLong(String s) {
        // Unlike toInt, the whole trimmed text must be a number: "12px" gives 0.
        return isInteger(s) ? Long.parseLong(s.trim()) : 0L;
    }

    public static boolean toBoolean(String s, boolean defaultValue) {
        // Only null or blank text falls back to the default. Any other word gives false, so
        // toBoolean("no", true) is false.
        if (!hasText(s)) return defaultValue;
        s = s.trim();
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1");
    }

    public static String toBooleanString(boolean value) {
        // Writes the lower-case words that toBoolean reads back.
        return value ? "true" : "false";
    }

    // Unicode composed form, so that equal texts compare equal
    public static String normalize(String s) {
        return s != null ? Normalizer.normalize(s, Normalizer.Form.NFC) : null;
    }

    public static List<String> split(String s, char separator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        // The loop runs to length inclusive so that the last piece is added too. Empty pieces are
        // kept: "a,,b," gives a, "", b, "". An empty string gives one empty piece.
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == separator) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        return parts;
    }

    public static String join(List<String> items, String separator) {
        return String.join(separator, items);
    }

    public static void sort(List<String> items) {
        // Natural String order, so "10" sorts before "9".
        Collections.sort(items);
    }

    // The first n characters
    public static String left(String s, int n) {
        // n is held between 0 and the length: left("abc", 5) gives "abc", and left("abc", -1)
        // gives "".
        return s.substring(0, Math.max(0, Math.min(n, s.length())));
    }

    public static String truncate(String s, int n) {
        return left(s, n);
    }

    // Cut or pad with spaces to exactly n characters
    public static String fixLength(String s, int n) {
        StringBuilder sb = new StringBuilder(left(s, n));
        while (sb.length() < n) sb.append(' ');
        return sb.toString();
    }

    public static String padNumber(int number, int digits) {
        // Longer numbers are not cut: padNumber(1234, 2) gives "1234". padNumber(-7, 3) gives
        // "-07", because the width counts the sign.
        return String.format("%0" + digits + "d", number);
    }

    public static int firstNumber(String s) {
        Matcher m = NUMBER.matcher(s);
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    public static int lastNumber(String s) {
        Matcher m = NUMBER.matcher(s);
        // The last digit run wins: "4-6" gives 6. Text without digits gives 0.
        int n = 0;
        while (m.find()) n = Integer.parseInt(m.group());
        return n;
    }

    public static String stripDigits(String s) {
        return s.replaceAll("\\d", "");
    }

    public static boolean isMark(char c) {
        int type = Character.getType(c);
        // The Mn, Mc and Me Unicode categories.
        return type == Character.NON_SPACING_MARK
            || type == Character.COMBINING_SPACING_MARK
            || type == Character.ENCLOSING_MARK;
    }

    public static String removeBom(String s) {
        // Removes only one byte order mark, and only at index 0.
        return s != null && s.startsWith("\uFEFF") ? s.substring(1) : s;
    }

    // Drops the byte order mark and other invisible format characters at the start
    public static String removeLeadingMarks(String s) {
        int i = 0;
        while (i < s.length() && (Character.getType(s.charAt(i)) == Character.FORMAT || isMark(s.charAt(i)))) i++;
        return s.substring(i);
    }

    public static String replaceAll(String text, String regex, String replacement) {
        // Both arguments are regex syntax; pass the replacement through escapeReplacement to keep
        // backslashes literal.
        return text.replaceAll(regex, replacement);
    }

    // Escapes backslashes only, so that $1 group references still work
    public static String escapeReplacement(String s) {
        // Each backslash is doubled, so replaceAll writes back the one backslash that was given.
        return s.replace("\\", "\\\\");
    }

    // Turns \n, \t, \\ and \\uXXXX escapes into their characters
    public static String unescape(String s) {
        // Returns the same string when there is nothing to unescape.
        if (s == null || s.indexOf('\\') < 0) return s;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char next = s.charAt(i + 1);
                if (next == 'u' && i + 5 < s.length() && s.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
                    sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                    i += 5;
                    continue;
                }
                // Other escapes, such as \r, and a trailing backslash are copied unchanged.
                if (next == 'n' || next == 't' || next == '\\') {
                    sb.append(next == 'n' ? '\n' : next == 't' ? '\t' : '\\');
                    i++;
                    continue;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    // A key part that already ends with its delimiter
    public static boolean isDelimited(String s) {
        return s.endsWith("=");
    }

    // The verse number a reference starts with: "4a" gives 4
    public static int getNumericVerse(String reference) {
        return firstNumber(reference);
    }

    // "4-6" gives 4
    public static int getRangeStart(String reference) {
        return firstNumber(reference);
    }

    // "4-6" gives 6
    public static int getRangeEnd(String reference) {
        int dash = reference.indexOf('-');
        // Text without a dash is a single verse: "7" gives 7. "4-" gives 0, since nothing follows
        // the dash.
        return dash >= 0 ? firstNumber(reference.substring(dash + 1)) : firstNumber(reference);
    }

    // A time in seconds ("12.5" or "12,5") as milliseconds
    public static int parseTimeMs(String time) {
        try {
            // A comma becomes a dot before parsing: "12,5" gives 12500. Null and text that is not
            // a number are caught and give 0.
            return (int) Math.round(Double.parseDouble(time.trim().replace(',', '.')) * 1000);
        }
        catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public static String getFileName(String path) {
        // Only '/' counts as a separator: a path without one is returned whole, and "a/b/" gives
        // "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFullPath(String path) {
        return new File(path).getAbsolutePath();
    }

    // Milliseconds as m:ss
    public static String formatTime(int timeMs) {
        int seconds = timeMs / 1000;
        // Minutes are not wrapped into hours: 3725000 ms gives "62:05".
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Group 1 is the verse or range. The "=" is optional, so "4a" and "4a_2" match as well.
     */
    private static final Pattern PHRASE_KEY = Pattern.compile("(\\d+(?:-\\d+)?)=?[a-z]*(?:_\\d+)?");

    // A verse or phrase key such as "4", "4-5", "4=a" or "4=a_2"; not a heading ("s1") or "."
    public static boolean isPhraseKey(String key) {
        // The whole key must match, so "4=a " with a trailing space fails.
        return PHRASE_KEY.matcher(key).matches();
    }

    // The verse part of a phrase key: "4=a" gives "4"
    public static String toReference(String key) {
        Matcher m = PHRASE_KEY.matcher(key);
        // Keys that do not match come back unchanged: "s1" gives "s1", and "4-5=b_3" gives "4-5".
        return m.matches() ? m.group(1) : key;
    }
}

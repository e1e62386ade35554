/*
 * Rewrites strings character by character. Path parts are trimmed of slashes where they join,
 * ASCII digits are mapped to Persian digits through a table indexed by digit value, and search
 * text is folded to one spelling. digitValue lets the search normaliser treat ASCII, Persian and
 * Arabic-Indic digits alike.
 */
package ir.taltelin.spotbaselib.Managers.Tools;

/**
 * String helpers: joining URL/path parts and Persian digits and letters.
 */
public class StringManager {

    /**
     * Indexed by digit value 0 to 9; ARABIC_DIGITS holds the Arabic-Indic forms in the same order.
     */
    private static final char[] PERSIAN_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};
    private static final char[] ARABIC_DIGITS = {'٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩'};

    /**
     * Joins the parts with exactly one "/" between each two, whether or not a part already ends
     * or starts with one; e.g. ("https://host/", "Api", "/account/x") gives
     * "https://host/Api/account/x". A leading "/" of the first part and a trailing "/" of the last
     * part stay. Null or empty parts are skipped.
     */
    public static String addPathComponents(String... components) {
        StringBuilder builder = new StringBuilder();
        for (String component : components) {
            if (component == null || component.equals(""))
                continue;
            // The first non-empty part is kept whole, which is why its leading slash survives.
            if (builder.length() == 0) {
                builder.append(component);
                continue;
            }
            // Trailing slashes of the text built so far are cut and leading slashes of the part
            // are skipped, so the single '/' appended next is the only one at the join; e.g. "a//"
            // then "//b" gives "a/b".
            while (builder.length() > 0 && builder.charAt(builder.length() - 1) == '/')
                builder.setLength(builder.length() - 1);
            // A part made only of slashes appends a lone '/', which the next part trims again, so
            // it shows only when it is the last part.
            int start = 0;
            while (start < component.length() && component.charAt(start) == '/')
                start++;
            builder.append('/').append(component, start, component.length());
        }
        return builder.toString();
    }

    /**
     * Replaces the digits 0-9 by Persian digits; null gives null.
     */
    public static String convertEnglishNumbersToPersian(String text) {
        if (text == null)
            return null;
        char[] chars = text.toCharArray();
        // Only ASCII digits change; every other character, Arabic-Indic digits included, is kept
        // as is.
        for (int i = 0; i < chars.length; i++)
            if (chars[i] >= '0' && chars[i] <= '9')
                chars[i] = PERSIAN_DIGITS[chars[i] - '0'];
        return new String(chars);
    }

    /**
     * Normalises text so that a search matches whatever way it was typed: Arabic forms of
     * letters become the Persian ones (ي ى to ی, ك to ک, أ إ آ to ا, ة to ه, ؤ to و), diacritics,
     * tatweel and zero-width characters are removed and Latin letters are lower-cased. Digits
     * become Persian digits when persianDigits is true, else ASCII digits. With removeSpaces all
     * whitespace is removed. Null gives null.
     */
    public static String stripPersianStringForSearch(String text, boolean removeSpaces, boolean persianDigits) {
        if (text == null)
            return null;
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Letters are folded first, so a folded letter then goes through the removal and digit
            // steps like any other character.
            switch (c) {
                case 'ي':
                case 'ى':
                    c = 'ی';
                    break;
                case 'ك':
                    c = 'ک';
                    break;
                case 'أ':
                case 'إ':
                case 'آ':
                    c = 'ا';
                    break;
                case 'ة':
                    c = 'ه';
                    break;
                case 'ؤ':
                    c = 'و';
                    break;
            }
            // Diacritics (fathatan to sukun and the rest of the block), superscript alef,
            // tatweel, zero-width non-joiner/joiner.
            if ((c >= '\u064B' && c <= '\u065F') || c == '\u0670' || c == '\u0640' || c == '\u200C' || c == '\u200D')
                continue;
            // Character.isWhitespace covers spaces, tabs and line breaks, but not the no-break
            // space, which stays.
            if (removeSpaces && Character.isWhitespace(c))
                continue;
            // ASCII, Persian and Arabic-Indic digits all end up in one form; e.g. "٣" and "3" both
            // become "۳" when persianDigits is true.
            int digit = digitValue(c);
            if (digit >= 0)
                c = persianDigits ? PERSIAN_DIGITS[digit] : (char) ('0' + digit);
            // toLowerCase changes only characters that have a lower-case form, so Persian letters
            // and digits pass through unchanged.
            builder.append(Character.toLowerCase(c));
        }
        return builder.toString();
    }

    /**
     * Returns the value 0 to 9 of an ASCII, Persian or Arabic-Indic digit, or -1 for any other
     * character; the non-ASCII forms are found by scanning both tables.
     */
    private static int digitValue(char c) {
        if (c >= '0' && c <= '9')
            return c - '0';
        for (int i = 0; i < 10; i++)
            if (c == PERSIAN_DIGITS[i] || c == ARABIC_DIGITS[i])
                return i;
        return -1;
    }
}

/*
 * Static checks for user input: Iranian mobile numbers, generic phone numbers, emails, national
 * IDs, verification codes and avatar image files. Most checks return a boolean.
 * validateAvatarImage instead returns an OR of bit flags, and toMobileVerificationCode returns -1
 * for rejected input. getUnifiedMobileNumber first passes through isValidPhone, and only then
 * rewrites the known prefixes into a +98 form.
 */
package ir.taltelin.spotbaselib.Managers.Tools;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationManager {
    /**
     * Each constant is a distinct bit, so several failures can be combined in one int. A result of
     * 0 means the image passed every check.
     */
    public static final int AVATAR_FILE_HAS_NOT_1_ASPECT_RATIO = 0x1;
    public static final int AVATAR_FILE_IS_LARGER_THAN_800_PX = 0x2;
    public static final int AVATAR_FILE_IS_MORE_THAN_2MB = 0x4;
    public static final int AVATAR_FILE_NEITHER_IS_JPG_NOR_PNG = 0x8;

    public static boolean isMobile(String mobile) {
        if (mobile == null)
            return false;

        // The first branch takes 989 plus nine digits, with an optional leading + or 0. The second
        // takes 9, then any character except 8, then eight digits, with an optional leading 0. For
        // example, 09121234567 matches the second branch.
        String iranCellRegex = "^((\\+|0)?989(\\d){9}|0?9[^8](\\d){8})$";
        if (mobile.matches(iranCellRegex))
            return true;

        return false;
    }

    public static boolean isEmail(String email) {
        if (email == null)
            return false;

        String EMAIL_PATTERN = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}$";
        if (email.matches(EMAIL_PATTERN))
            return true;

        return false;
    }

    /**
     * Prefixes are tested in order, and only the first match applies. 0098 numbers are returned
     * unchanged, and any input isValidPhone rejects is also returned unchanged. Example:
     * 9121234567 and 09121234567 both become +989121234567, and 989121234567 becomes
     * +989121234567.
     */
    public static String getUnifiedMobileNumber(String mobile) {
        if (!isValidPhone(mobile))
            return mobile;

        if (mobile.startsWith("989")) {
            mobile = "+" + mobile;
        } else if (mobile.startsWith("0989")) {
            mobile = "+" + mobile.substring(1);
        } else if (mobile.startsWith("0098")) {
            return mobile;
        } else if (mobile.matches("^9[0-7,9]\\d*")) {// number given without the leading zero
            mobile = "+98" + mobile;
        } else if (mobile.matches("^09[0-7,9]\\d*")) {
            mobile = "+98" + mobile.substring(1);
        }

        return mobile;
    }

    public static boolean isValidNationalCode(String nationalCode) {
        // Checks only for exactly ten digits, with no checksum; isValidNationalID does the
        // checksum test. A null argument throws NullPointerException.
        return (nationalCode.matches("^\\d{10}$"));
    }

    /**
     * Returns -1 for text that isn't an integer and for integers outside 1000 to 9999. For
     * example, "0123" parses to 123 and so yields -1.
     */
    public static int toMobileVerificationCode(String verificationCode) {
        int verificationCodeInt;
        try {
            verificationCodeInt = Integer.parseInt(verificationCode);
        } catch (Exception e) {
            e.printStackTrace();
            verificationCodeInt = -1;
        }
        if (!isValidMobileVerificationCode(verificationCodeInt)) {
            verificationCodeInt = -1;
        }
        return verificationCodeInt;
    }

    public static int validateAvatarImage(File imageFile) {
        int failureFlags = 0x0;

        long fileSize = imageFile.length();
        // The limit is 2,097,152 bytes, and only a larger file is flagged.
        if (fileSize > (2 * 1024 * 1024)) {
            failureFlags |= AVATAR_FILE_IS_MORE_THAN_2MB;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the header, filling outWidth,
        // outHeight and outMimeType without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getPath(), options);
        if (options.outWidth != options.outHeight) {
            failureFlags |= AVATAR_FILE_HAS_NOT_1_ASPECT_RATIO;
        }
        // Only the width is compared to 800. When the image is square the height is equal, and a
        // non-square image already carries the aspect-ratio flag.
        if (options.outWidth > 800) {
            failureFlags |= AVATAR_FILE_IS_LARGER_THAN_800_PX;
        }

        String mimeType = options.outMimeType;
        // A missing MIME type, such as for a file that could not be decoded, also sets the format
        // flag.
        if (mimeType == null || !"image/jpeg_image/pjpeg_image/png".contains(mimeType)) {
            failureFlags |= AVATAR_FILE_NEITHER_IS_JPG_NOR_PNG;
        }

        return failureFlags;
    }

    public static boolean isValidPhone(String phoneNumber) {
        // The first character must be a digit or +, or a parenthesized group of one to three
        // digits. It must be followed by 3 to 15 digits, hyphens, dots or spaces.
        Pattern pattern = Pattern.compile("^([0-9\\+]|\\(\\d{1,3}\\))[0-9\\-\\. ]{3,15}$");
        Matcher matcher = pattern.matcher(phoneNumber);
        if (matcher.matches())
            return true;

        return false;
    }

    /**
     * Expects at least ten digit characters; shorter or non-digit input throws instead of
     * returning false. Ten identical digits are rejected before the checksum is computed.
     */
    public static boolean isValidNationalID(String nationalId) {
        if (nationalId.equals("0000000000") ||
                nationalId.equals("1111111111") ||
                nationalId.equals("2222222222") ||
                nationalId.equals("3333333333") ||
                nationalId.equals("4444444444") ||
                nationalId.equals("5555555555") ||
                nationalId.equals("6666666666") ||
                nationalId.equals("7777777777") ||
                nationalId.equals("8888888888") ||
                nationalId.equals("9999999999"))
            return false;
        int c = Integer.parseInt(String.valueOf(nationalId.charAt(9)));
        int n = Integer.parseInt(String.valueOf(nationalId.charAt(0))) * 10 +
                Integer.parseInt(String.valueOf(nationalId.charAt(1))) * 9 +
                Integer.parseInt(String.valueOf(nationalId.charAt(2))) * 8 +
                Integer.parseInt(String.valueOf(nationalId.charAt(3))) * 7 +
                Integer.parseInt(String.valueOf(nationalId.charAt(4))) * 6 +
                Integer.parseInt(String.valueOf(nationalId.charAt(5))) * 5 +
                Integer.parseInt(String.valueOf(nationalId.charAt(6))) * 4 +
                Integer.parseInt(String.valueOf(nationalId.charAt(7))) * 3 +
                Integer.parseInt(String.valueOf(nationalId.charAt(8))) * 2;
        int r = n % 11;
        // The first nine digits are weighted 10 down to 2, and r is their sum mod 11. The last
        // digit must equal r when r is below 2, and 11 - r otherwise. Example: 0000000019 has sum
        // 2, so r = 2 and the last digit must be 9; it is, so the ID is valid.
        return (r < 2 && c == r) || (r >= 2 && 11 - r == c);
    }

    public static boolean isValidMobileVerificationCode(int verificationCode) {
        // Accepts exactly the four-digit values, with both bounds inclusive.
        return verificationCode >= 1000 && verificationCode <= 9999;
    }
}

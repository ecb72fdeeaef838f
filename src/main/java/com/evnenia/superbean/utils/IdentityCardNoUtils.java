package com.evnenia.superbean.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Check of a PRC resident ID-card number.
 */
public class IdentityCardNoUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * True for a 15-digit number, or an 18-character number (17 digits plus a digit or X) with a
     * real birth date not in the future and a correct ISO 7064 mod 11-2 check character.
     */
    public static boolean personIdValidation(String idNo) {
        if (idNo == null) {
            return false;
        }
        // A 15-digit number passes on its format alone: no birth date or check character is
        // examined for it.
        if (idNo.matches("\\d{15}")) {
            return true;
        }
        if (!idNo.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        // Characters 7 to 14 of the 18-character form are the birth date as yyyyMMdd.
        if (!isBirthday(idNo.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The regex above guarantees the first 17 characters are digits, so subtracting '0'
            // gives each digit's value.
            sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
        }
        // sum % 11 is always 0 to 10, a valid index. Upper-casing the last character accepts a
        // lower-case x.
        return CHECK_CODES[sum % 11] == Character.toUpperCase(idNo.charAt(17));
    }

    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing, so a 30th of February is rejected instead of rolling over into March.
        format.setLenient(false);
        try {
            Date birthday = format.parse(yyyyMMdd);
            // Years before 1900 fail. Today's date passes, because only a date after now is
            // refused.
            return Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900 && !birthday.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}

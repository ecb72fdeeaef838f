package com.evnenia.superbean.utils;

import java.util.regex.Pattern;

/**
 * Format checks for input fields. A null string never matches.
 */
public class PhoneUtil {

    /**
     * matches() needs the whole string: a 1, then a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern CHINA_PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * The lookaheads require at least one letter and one digit. There is no length limit, unlike
     * the password rule in Utils.
     */
    private static final Pattern LETTER_DIGIT = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]+$");

    /**
     * Mainland China mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isChinaPhoneLegal(String str) {
        return str != null && CHINA_PHONE.matcher(str).matches();
    }

    /**
     * Only letters and digits, with at least one of each.
     */
    public static boolean isLetterDigit(String str) {
        return str != null && LETTER_DIGIT.matcher(str).matches();
    }
}

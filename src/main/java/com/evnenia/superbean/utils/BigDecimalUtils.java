package com.evnenia.superbean.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BigDecimalUtils {

    /**
     * The value in units of 10 000 (万), at most two decimals, rounded down and without trailing
     * zeros: 25000 gives "2.5", 10000 gives "1". Callers append the unit.
     */
    public static String longParseString(long value) {
        // Rounds toward zero, so 12345 gives "1.23" and -12345 gives "-1.23".
        return new BigDecimal(value)
                .divide(new BigDecimal(10000), 2, RoundingMode.DOWN)
                .stripTrailingZeros()
                .toPlainString();
    }
}

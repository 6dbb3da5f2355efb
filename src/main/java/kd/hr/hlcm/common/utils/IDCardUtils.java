/*
 * Checks identity card numbers of mainland China.
 */
package kd.hr.hlcm.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks only region "CN01". Numbers from any other region, and a null region, pass without any
 * check.
 */
public final class IDCardUtils {
    /** 中国大陆居民身份证 */
    private static final String MAINLAND = "CN01";
    /**
     * One weight for each of the first 17 digits of an 18-digit number, in order.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11 (0 to 10) to give the expected 18th character.
     */
    private static final String CHECK_CODES = "10X98765432";

    private IDCardUtils() {
    }

    /**
     * 校验证件号码。中国大陆居民身份证：15位数字，或17位数字加校验码（数字或X），
     * 出生日期须为不晚于今天的有效日期，18位号码的校验码须相符；其他地区不作校验。
     *
     * @param country 国家（大陆身份证校验不需要）
     * @param region  证件所属地区
     * @param cardNo  证件号码
     */
    public static boolean validIdentityCardNo(String country, String region, String cardNo) {
        if (!MAINLAND.equals(region)) {
            return true;
        }
        if (cardNo == null) {
            return false;
        }
        // Trims and uppercases the number, so surrounding spaces and a lowercase x check character
        // are accepted.
        String no = cardNo.trim().toUpperCase(Locale.ROOT);
        if (no.matches("\\d{15}")) {
            // For 15 digits, characters 6 to 11 are a two-digit year plus month and day, and "19"
            // is prefixed to the year. These numbers have no check character to compare.
            return isBirthday("19" + no.substring(6, 12));
        }
        // For 18 characters, characters 6 to 13 must be a valid yyyyMMdd date that is not in the
        // future.
        if (!no.matches("\\d{17}[\\dX]") || !isBirthday(no.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            // The regex guarantees the first 17 characters are digits, so subtracting '0' gives
            // each digit's value.
            sum += (no.charAt(i) - '0') * WEIGHTS[i];
        }
        // For example, a weighted sum of 178 gives 178 % 11 = 2, which selects 'X' from
        // CHECK_CODES, so the number must end in X.
        return no.charAt(17) == CHECK_CODES.charAt(sum % 11);
    }

    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        // Non-lenient parsing rejects month 13 or 31 April instead of rolling them into the next
        // month.
        format.setLenient(false);
        try {
            // The parsed date falls at midnight, so a birth date of today passes and any later
            // date fails.
            return !format.parse(yyyyMMdd).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}

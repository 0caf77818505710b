/*
 * Turns a decimal string into Chinese numerals: 0 to 9 become single characters, 10 to 99 use the
 * 十 form, and larger numbers are spelled digit by digit. A null, negative or unreadable input is
 * returned unchanged.
 */
package cn.edu.pellazo.aicfe.goots.utils;

/** Arabic numerals written as Chinese numerals, digit by digit for numbers of 100 and more. */
public class NumberFormatUtils {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    public static String format(String number) {
        int n;
        try {
            n = Integer.parseInt(number.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return number;
        }
        if (n < 0) {
            return number;
        }
        if (n < 10) {
            return DIGITS[n];
        }
        if (n < 100) {
            int tens = n / 10;
            int ones = n % 10;
            // A tens digit of 1 is left out: 10 gives 十, 15 gives 十五, 20 gives 二十 and 47 gives
            // 四十七.
            return (tens == 1 ? "" : DIGITS[tens]) + "十" + (ones == 0 ? "" : DIGITS[ones]);
        }
        StringBuilder sb = new StringBuilder();
        // Digit by digit with no place words, so 105 gives 一零五. parseInt has already dropped any
        // sign and leading zeros, so every char is a digit from 0 to 9.
        for (char c : String.valueOf(n).toCharArray()) {
            sb.append(DIGITS[c - '0']);
        }
        return sb.toString();
    }
}

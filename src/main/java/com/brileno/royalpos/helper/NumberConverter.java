/*
 * Parses the amount, rounds it to whole paise, and spells the rupee and paise parts separately;
 * spell splits a number into crore, lakh, thousand, hundred and a last two-digit part, names each
 * through twoDigits or UNITS, and joins them with single spaces.
 */
package com.brileno.royalpos.helper;

/**
 * Spells an amount in words with the Indian grouping (thousand, lakh, crore), e.g. "1250.50"
 * gives "One Thousand Two Hundred Fifty Rupees And Fifty Paise".
 */
public class NumberConverter {
    private static final String[] UNITS = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten",
            "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};

    public static String convertToIndianCurrency(String num) {
        String amount = num == null ? "" : num.trim().replace(",", "");
        long rupees;
        long paise = 0;
        try {
            double value = Double.parseDouble(amount);
            // The sign is dropped, so "-5" reads like "5"; 0.999 rounds to 100 paise, giving one
            // rupee and no paise.
            long total = Math.round(Math.abs(value) * 100);
            rupees = total / 100;
            paise = total % 100;
        } catch (NumberFormatException e) {
            return "";
        }
        StringBuilder words = new StringBuilder();
        words.append(rupees == 0 ? "Zero" : spell(rupees)).append(" Rupees");
        if (paise > 0)
            words.append(" And ").append(spell(paise)).append(" Paise");
        return words.toString();
    }

    private static String spell(long n) {
        StringBuilder sb = new StringBuilder();
        // For 12345678: crore 1, lakh 23, thousand 45, hundred 6, rest 78, giving "One Crore
        // Twenty Three Lakh Forty Five Thousand Six Hundred Seventy Eight".
        long crore = n / 10000000;
        n %= 10000000;
        long lakh = n / 100000;
        n %= 100000;
        long thousand = n / 1000;
        n %= 1000;
        long hundred = n / 100;
        n %= 100;
        if (crore > 0)
            append(sb, spell(crore) + " Crore");
        if (lakh > 0)
            append(sb, twoDigits((int) lakh) + " Lakh");
        if (thousand > 0)
            append(sb, twoDigits((int) thousand) + " Thousand");
        if (hundred > 0)
            append(sb, UNITS[(int) hundred] + " Hundred");
        if (n > 0)
            append(sb, twoDigits((int) n));
        return sb.toString();
    }

    private static String twoDigits(int n) {
        if (n < 20)
            return UNITS[n];
        // trim removes the trailing space that multiples of ten leave, since UNITS[0] is empty: 40
        // gives "Forty".
        return (TENS[n / 10] + " " + UNITS[n % 10]).trim();
    }

    private static void append(StringBuilder sb, String part) {
        if (sb.length() > 0)
            sb.append(' ');
        sb.append(part);
    }
}

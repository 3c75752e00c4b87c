/*
 * Turns encoded config strings back into text in four steps: drop the first 24 characters, shift
 * the rest down with unshiftChars, overwrite characters at fixed positions, then Base64-decode the
 * result as UTF-8. decodeValue and decodeAlternate differ only in which positions they overwrite,
 * so a string must go to the one it was encoded for. formatDate and isLollipopOrLater are separate
 * helpers that share no state with the decoders.
 */
package com.jallelia.prowordial;

import android.os.Build;
import android.util.Base64;

import java.util.Calendar;

public class ConfigDecoder {

    // Only the length (32) is used, as the shift amount modulo 7
    static String cipherKey = "REPLACE_WITH_CIPHER_KEY_32_CHARS";

    /**
     * A src shorter than 24 characters makes substring throw StringIndexOutOfBoundsException.
     * Positions in the switch count from the first character after that prefix, after unshifting,
     * so position 0 is src's 25th character.
     */
    public static String decodeValue(String src) throws java.io.UnsupportedEncodingException {
        String result;
        String config = unshiftChars(src.substring(24));
        StringBuilder b64ish = new StringBuilder();
        int ct = 0;

        for (char c : config.toCharArray()) {

            switch (ct) {
                case 7:
                case 35:
                    c = '6';
                    break;

                case 9:
                    c = 'y';
                    break;

                case 10:
                    c = '8';
                    break;

                case 11:
                case 23:
                    c = 'z';
                    break;

                case 15:
                    c = 'x';
                    break;

                case 36:
                    c = 'Z';
                    break;
            }

            ct++;
            b64ish.append(c);

        }
        // Decode the restored Base64 text
        byte[] b64data = Base64.decode(b64ish.toString(), Base64.DEFAULT);
        // Malformed text throws IllegalArgumentException.
        result = new String(b64data, "UTF-8");

        return result;
    }

    /**
     * Returns the year, then the month and day, each padded to two digits. Calendar.MONTH counts
     * from 0, so month index 2 with day 5 gives "03" and "05". The year is not padded.
     */
    public static String formatDate(Calendar cal) {

        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        String dstr;

        if (day < 10) {
            dstr = "0" + day;
        } else {
            dstr = Integer.toString(day);
        }

        String mstr;

        if (month < 10) {
            mstr = "0" + month;
        } else {
            mstr = Integer.toString(month);
        }

        return (Integer.toString(cal.get(Calendar.YEAR)) + mstr + dstr);
    }

    public static boolean isLollipopOrLater() {return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);}

    /**
     * Follows the same steps as decodeValue, but sets positions 28, 33 and 34, while positions 35
     * and 36 keep their unshifted characters.
     */
    public static String decodeAlternate(String src) throws java.io.UnsupportedEncodingException {
        String result;
        String config = unshiftChars(src.substring(24));
        StringBuilder b64ish = new StringBuilder();
        int ct = 0;

        for (char c : config.toCharArray()) {

            switch (ct) {
                case 7:
                    c = '6';
                    break;

                case 9:
                    c = 'y';
                    break;

                case 10:
                    c = '8';
                    break;

                case 11:
                case 23:
                    c = 'z';
                    break;

                case 15:
                    c = 'x';
                    break;

                case 28:
                case 34:
                    c = 'Z';
                    break;

                case 33:
                    c = 'W';
                    break;
            }

            ct++;
            b64ish.append(c);

        }
        // Decode the restored Base64 text
        byte[] b64data = Base64.decode(b64ish.toString(), Base64.DEFAULT);
        result = new String(b64data, "UTF-8");

        return result;
    }

    public static String unshiftChars(String src) {
        // With the 32-character key the shift is 32 % 7 = 4.
        int idx = cipherKey.length() % 7;
        StringBuilder b = new StringBuilder();
        for (char c : src.toCharArray()) {
            // Only b–z, B–Z and 1–9 move, and with no wraparound, so 'e' becomes 'a' and 'c'
            // becomes '_'. 'a', 'A', '0' and every other character pass unchanged.
            if ((c <= 'z' && c > 'a') || (c <= 'Z' && c > 'A') || (c >= '1' && c <= '9')) {
                c = (char) ((c) - idx);
            }//end if

            b.append(c);
        }//end for
        return b.toString();
    }
}

/*
 * Converts integers into lowercase or uppercase letter labels and caches one-character strings by
 * character code. toLabel clears the shared state, then decompose fills digitCounts with a count
 * per power of 26 while stack tracks the current power. borrowDigit rewrites zero digits so each
 * one lies in 1 to 26, and renderLabel maps the digits to letters from the highest power down.
 * toLabel is synchronized because all of this state is static and shared.
 */
package com.ixvanor.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class LabelCodec {
    private static Stack stack = new Stack();
    private static char[] lowerAlphabet = new char[26];
    private static char[] upperAlphabet = new char[26];
    private static boolean lowerCase = true;
    /**
     * Maps each power-of-26 value to its digit for the label being built; reset empties it on each
     * toLabel call.
     */
    private static HashMap digitCounts = new HashMap();
    private static HashMap charCache = new HashMap();
    public static String questionMark;
    public static String slash;
    public static String colon;
    public static String underscore;
    public static String comma;
    public static String semicolon;
    public static String percent;
    public static String equalsSign;
    public static String dot;
    public static String dash;
    public static String openParen;
    public static String closeParen;
    public static String hash;
    public static String newline;
    public static String space;
    public static String charsetName;

    static {
        LabelCodec.questionMark = LabelCodec.charString(63);
        LabelCodec.slash = LabelCodec.charString(47);
        LabelCodec.colon = LabelCodec.charString(58);
        LabelCodec.underscore = LabelCodec.charString(95);
        LabelCodec.comma = LabelCodec.charString(44);
        LabelCodec.semicolon = LabelCodec.charString(59);
        LabelCodec.percent = LabelCodec.charString(37);
        LabelCodec.equalsSign = LabelCodec.charString(61);
        LabelCodec.dot = LabelCodec.charString(46);
        LabelCodec.dash = LabelCodec.charString(45);
        LabelCodec.openParen = LabelCodec.charString(40);
        LabelCodec.closeParen = LabelCodec.charString(41);
        LabelCodec.hash = LabelCodec.charString(35);
        LabelCodec.newline = LabelCodec.charString(10);
        LabelCodec.space = LabelCodec.charString(32);
        int lowerIndex = 0;
        while (lowerIndex < 26) {
            LabelCodec.lowerAlphabet[lowerIndex] = ((char)(lowerIndex + 97));
            ++lowerIndex;
        }

        int upperIndex = 0;
        while (upperIndex < 26) {
            LabelCodec.upperAlphabet[upperIndex] = ((char)(upperIndex + 65));
            ++upperIndex;
        }

        // Must stay after both alphabet loops: renderLabel indexes those arrays, which hold only
        // the char value 0 until they are filled.
        LabelCodec.charsetName = LabelCodec.toLabel(21) + LabelCodec.toLabel(20) + LabelCodec.toLabel(6) + LabelCodec.dash + LabelCodec.charString(56);
    }

    public LabelCodec() {
        super();
    }

    /**
     * Each code maps to one cached String that is reused on later calls; the lock guards the
     * shared HashMap.
     */
    public static synchronized String charString(int charAscii) {
        String value;
        if(LabelCodec.charCache.containsKey(Integer.valueOf(charAscii))) {
            value = (String)LabelCodec.charCache.get(Integer.valueOf(charAscii));
        }
        else {
            value = String.valueOf(((char)charAscii));
            LabelCodec.charCache.put(Integer.valueOf(charAscii), value);
        }

        return value;
    }

    private static String renderLabel(Map digitCounts) {
        StringBuilder builder = new StringBuilder();
        int power;
        // Relies on the keys being exactly 26^0 up to 26^(size-1), which still holds after
        // borrowDigit drops a leading zero.
        for(power = digitCounts.size() - 1; power >= 0; --power) {
            Integer digit = (Integer)digitCounts.get(Integer.valueOf(LabelCodec.powerOf26(power)));
            if(LabelCodec.lowerCase) {
                // Digit 1 gives 'a' and digit 26 gives 'z'.
                builder.append(LabelCodec.lowerAlphabet[digit.intValue() - 1]);
            }
            else {
                builder.append(LabelCodec.upperAlphabet[digit.intValue() - 1]);
            }
        }

        return builder.toString();
    }

    private static void reset() {
        LabelCodec.lowerCase = true;
        LabelCodec.stack.clear();
        LabelCodec.stack.push(Integer.valueOf(1));
        LabelCodec.digitCounts.clear();
    }

    // Writes the number in bijective base 26 with letters; numbers from 1000 up use upper case for number % 1000.
    public static synchronized String toLabel(int number) {
        LabelCodec.reset();
        // Example: 1028 becomes 28 and renders as "AB"; 2000 becomes 0, and zero or negative
        // values throw with the original number as the message.
        int value = number >= 1000 ? number % 1000 : number;
        if(value <= 0) {
            throw new RuntimeException("" + number);
        }

        if(number >= 1000) {
            LabelCodec.lowerCase = false;
        }

        LabelCodec.decompose(value);
        LabelCodec.borrowDigit(LabelCodec.digitCounts);
        return LabelCodec.renderLabel(LabelCodec.digitCounts);
    }

    // Turns a zero digit into 26 by borrowing one from the next higher digit, or drops a leading zero.
    private static void borrowDigit(Map digitCounts) {
        int digitCount = digitCounts.size();
        // A lone digit needs no borrow, since decompose leaves values up to 26 as a single digit
        // from 1 to 26.
        if(digitCount < 2) {
            return;
        }

        int i;
        boolean needBorrow = false;
        for(i = digitCount - 1; i >= 0; --i) {
            if(((Integer)digitCounts.get(Integer.valueOf(LabelCodec.powerOf26(i)))).intValue() == 0) {
                needBorrow = true;
                break;
            }
        }

        if(needBorrow) {
            // For 677 the digits {676:1, 26:0, 1:1} first become {676:0, 26:26, 1:1}; the zero at
            // the top is then removed, leaving "za".
            if(i == digitCount - 1) {
                digitCounts.remove(Integer.valueOf(LabelCodec.powerOf26(i)));
            }
            else {
                // For 52, decompose yields {26:2, 1:0}; borrowing gives {26:1, 1:26}, rendered
                // "az" since 1 * 26 + 26 = 52.
                digitCounts.put(Integer.valueOf(LabelCodec.powerOf26(i)), 26);
                digitCounts.put(Integer.valueOf(LabelCodec.powerOf26(i + 1)), ((Integer)digitCounts.get(Integer.valueOf(LabelCodec.powerOf26(i + 1)))).intValue() - 1);
            }

            LabelCodec.borrowDigit(digitCounts);
        }
    }

    private static int powerOf26(int power) {
        int result = 1;
        int i;
        for(i = 0; i < power; ++i) {
            result *= 26;
        }

        return result;
    }

    // Splits the value into counts per power of 26, keyed by the power's value.
    private static void decompose(int remaining) {
        if(remaining < 1) {
            return;
        }

        Integer unit = (Integer)LabelCodec.stack.peek();
        int nextUnit = unit.intValue() * 26;
        // The test is strictly greater, so a value equal to the next power, such as 26, stays at
        // the current power as digit 26 instead of moving up.
        if(remaining > nextUnit) {
            LabelCodec.stack.push(Integer.valueOf(nextUnit));
            // Stores a provisional zero; the remainder pass may overwrite it, and one that stays
            // zero is fixed by borrowDigit.
            LabelCodec.digitCounts.put(unit, 0);
            LabelCodec.decompose(remaining);
        }
        else {
            // For 28 the stack holds 1 and 26: 28 / 26 = 1 is stored for 26, then the remainder 2
            // is stored for 1, giving "ab".
            int count = remaining / unit.intValue();
            LabelCodec.digitCounts.put(unit, Integer.valueOf(count));
            LabelCodec.stack.pop();
            remaining = remaining - unit.intValue() * count;
            LabelCodec.decompose(remaining);
        }
    }
}

/*
 * Shared helpers for the Data Matrix encoders: the look-ahead that decides between X12 and ASCII,
 * and the error for a character an encodation cannot take.
 */
package codec;

/**
 * Helpers shared by the Data Matrix encodations.
 */
public final class EncoderUtil {

    private static final int ASCII = 0;
    private static final int X12 = 3;

    private EncoderUtil() {
    }

    /**
     * Chooses the encodation for the text from {@code pos}: X12 (3) when the run
     * of X12 characters starting there fills k &gt;= 1 triplets and those 3k
     * characters take fewer codewords in X12 (2k) than in ASCII (one per character,
     * one per pair of consecutive digits), or as many while {@code currentMode} is
     * already X12; ASCII (0) otherwise.
     */
    public static int lookAheadTest(CharSequence message, int pos, int currentMode) {
        int end = pos;
        while (end < message.length() && isX12(message.charAt(end))) {
            end++;
        }
        // Only whole triplets count; characters past the last full triplet are left out of both
        // costs. Example "ABC>123*": 8 X12 characters give 2 triplets over "ABC>12". ASCII costs 5
        // (A, B, C, > and the pair 12) against X12's 4, so X12 wins.
        int triplets = (end - pos) / 3;
        if (triplets == 0) {
            return ASCII;
        }
        int asciiCost = 0;
        int i = pos;
        int stop = pos + 3 * triplets;
        while (i < stop) {
            if (i + 1 < stop && isDigit(message.charAt(i)) && isDigit(message.charAt(i + 1))) {
                i += 2;
            } else {
                i++;
            }
            asciiCost++;
        }
        int x12Cost = 2 * triplets;
        // Ties keep the current encodation: "1234A5" costs 4 either way, so it stays X12 only when
        // already in X12. "123456" costs 3 in ASCII against 4 in X12, so it goes to ASCII.
        if (x12Cost < asciiCost || (x12Cost == asciiCost && currentMode == X12)) {
            return X12;
        }
        return ASCII;
    }

    /** Throws an IllegalArgumentException naming the character. */
    public static void illegalCharacter(char c) {
        throw new IllegalArgumentException(
                "Illegal character: " + c + " (0x" + Integer.toHexString(c) + ")");
    }

    private static boolean isX12(char c) {
        return c == '\r' || c == '*' || c == '>' || c == ' ' || isDigit(c) || (c >= 'A' && c <= 'Z');
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}

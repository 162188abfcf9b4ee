/*
 * Mutable state of one Data Matrix encoding run. Encoders read the message from pos, advance pos
 * themselves, append codewords and may signal the next encodation. updateSymbolInfo then picks the
 * smallest symbol, square or rectangular, whose data capacity holds the codewords written so far.
 */
package codec;

/**
 * A message being encoded: the current position in it, the codewords written
 * so far and the encodation to switch to next.
 */
public final class CharStream {

    /** Data capacities of the ECC 200 square symbols, 10x10 to 144x144. */
    private static final int[] SQUARE_CAPACITIES = {
        3, 5, 8, 12, 18, 22, 30, 36, 44, 62, 86, 114,
        144, 174, 204, 280, 368, 456, 576, 696, 816, 1050, 1304, 1558
    };

    /** Data capacities of the ECC 200 rectangular symbols, 8x18 to 16x48. */
    private static final int[] RECTANGULAR_CAPACITIES = {5, 10, 16, 22, 32, 49};

    private final String message;
    private final StringBuilder codewords = new StringBuilder();
    private int newEncoding = -1;
    private SymbolInfo symbolInfo;

    /** Index of the next character to encode. */
    public int pos;

    /**
     * Starts at position 0 with no codewords, no signalled encodation and no symbol chosen.
     */
    public CharStream(String message) {
        this.message = message;
    }

    public boolean hasMoreCharacters() {
        return pos < message.length();
    }

    public char getCurrentChar() {
        // Valid only while hasMoreCharacters is true; otherwise charAt throws.
        return message.charAt(pos);
    }

    public String getMessage() {
        return message;
    }

    public int getRemainingCharacters() {
        return message.length() - pos;
    }

    public void writeCodeword(char codeword) {
        codewords.append(codeword);
    }

    public int getCodewordCount() {
        return codewords.length();
    }

    /** The codewords written so far, one char each. */
    public String getCodewords() {
        return codewords.toString();
    }

    /** Records the encodation (0 ASCII to 5 Base256) to continue with. */
    public void signalEncoderChange(int mode) {
        newEncoding = mode;
    }

    /** The encodation signalled, or -1 if none was. */
    public int getNewEncoding() {
        return newEncoding;
    }

    /** Selects the smallest symbol whose data capacity holds the codewords written so far. */
    public void updateSymbolInfo() {
        int count = codewords.length();
        int best = Integer.MAX_VALUE;
        // Both tables are searched and only the capacity is kept, so the result no longer tells a
        // square symbol from a rectangular one. Example: 9 codewords pick 10 (rectangular) over 12
        // (square); 20 pick 22, which both tables offer; 0 pick 3.
        for (int[] capacities : new int[][] {SQUARE_CAPACITIES, RECTANGULAR_CAPACITIES}) {
            for (int capacity : capacities) {
                if (capacity >= count && capacity < best) {
                    best = capacity;
                }
            }
        }
        if (best == Integer.MAX_VALUE) {
            // More than 1558 codewords fit no symbol.
            throw new IllegalStateException("No symbol holds " + count + " codewords");
        }
        symbolInfo = new SymbolInfo(best);
    }

    /** The symbol chosen by the last {@link #updateSymbolInfo()}, or null. */
    public SymbolInfo getSymbolInfo() {
        return symbolInfo;
    }

    /** A Data Matrix symbol size, known by its data capacity. */
    public static final class SymbolInfo {

        private final int dataCapacity;

        SymbolInfo(int dataCapacity) {
            this.dataCapacity = dataCapacity;
        }

        /** Number of data codewords the symbol holds. */
        public int getDataCapacity() {
            return dataCapacity;
        }
    }
}

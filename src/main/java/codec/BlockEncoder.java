/*
 * Base class for Data Matrix encodations that pack character values into codewords. encode drives
 * the loop, and encodeChar turns a character into values in a shared buffer. writeNextTriplet
 * packs each full group of three values into two codewords, and finish handles the remainder.
 */
package codec;

/**
 * Base of a Data Matrix encodation that packs character values in blocks.
 */
public abstract class BlockEncoder {

    /** Encodes characters from the stream's position until the encodation ends. */
    public abstract void encode(CharStream stream);

    /** Appends the value(s) of a character to the buffer; returns how many were appended. */
    public abstract int encodeChar(char c, StringBuilder buffer);

    /** Handles values left in the buffer and the return to another encodation. */
    public abstract void finish(CharStream stream, StringBuilder buffer);

    /** Number of values packed together. */
    public abstract int getChunkSize();

    /**
     * Packs the buffer's first three values v1, v2, v3 into the codeword pair
     * of 1600 * v1 + 40 * v2 + v3 + 1 (high byte first), writes it and removes
     * the three values from the buffer.
     */
    public void writeNextTriplet(CharStream stream, StringBuilder buffer) {
        // Example: values 14, 15 and 16 give 22400 + 600 + 16 + 1 = 23017, written as 89 and 233.
        // The buffer must hold at least three values.
        int v = 1600 * buffer.charAt(0) + 40 * buffer.charAt(1) + buffer.charAt(2) + 1;
        stream.writeCodeword((char) (v / 256));
        stream.writeCodeword((char) (v % 256));
        buffer.delete(0, 3);
    }
}

/*
 * Turns characters from a CharStream into values 0 to 39 and hands them on three at a time. encode
 * reads one character at a time and calls writeNextTriplet whenever the buffer length is a
 * multiple of the chunk size, then asks EncoderUtil.lookAheadTest whether to carry on. finish
 * always runs last.
 */
package codec;

public final class SymbolEncoder extends BlockEncoder {

    @Override
    public void encode(CharStream stream) {
        StringBuilder buffer = new StringBuilder();
        while (stream.hasMoreCharacters()) {
            char c = stream.getCurrentChar();
            // pos moves past the character first, so the look-ahead below starts after everything
            // already read.
            stream.pos++;
            encodeChar(c, buffer);

            // After one or two characters of a chunk, length 1 or 2 modulo 3 is nonzero, so
            // reading goes on.
            if (buffer.length() % getChunkSize() != 0) {
                continue;
            }

            writeNextTriplet(stream, buffer);
            int newMode = EncoderUtil.lookAheadTest(stream.getMessage(),
                    stream.pos, getChunkSize());
            // A result other than the chunk size is passed on as the new mode, and the loop stops.
            if (newMode != getChunkSize()) {
                stream.signalEncoderChange(newMode);
                break;
            }
        }

        finish(stream, buffer);
    }

    /**
     * Maps a character to its value: CR, '*', '>' and space to 0-3,
     * digits to 4-13 and capital letters to 14-39.
     */
    @Override
    public int encodeChar(char c, StringBuilder buffer) {
        if (c == '\r') {
            buffer.append((char) 0);
        } else if (c == '*') {
            buffer.append((char) 1);
        } else if (c == '>') {
            buffer.append((char) 2);
        } else if (c == ' ') {
            buffer.append((char) 3);
        } else if (c >= '0' && c <= '9') {
            // For example, '7' (55) gives 55 - 48 + 4 = 11.
            buffer.append((char) (c - 48 + 4));
        } else if (c >= 'A' && c <= 'Z') {
            // For example, 'Z' (90) gives 90 - 65 + 14 = 39.
            buffer.append((char) (c - 65 + 14));
        } else {
            EncoderUtil.illegalCharacter(c);
        }
        return 1;
    }

    @Override
    public void finish(CharStream stream, StringBuilder buffer) {
        stream.updateSymbolInfo();
        int available = stream.getSymbolInfo().getDataCapacity() - stream.getCodewordCount();
        int count = buffer.length();
        // Moves pos back by the number of characters still in the buffer, so they no longer count
        // as read.
        stream.pos -= count;

        // The 0xFE codeword is left out only when the remaining characters equal the available
        // capacity and both are at most 1, e.g. 1 and 1.
        if (stream.getRemainingCharacters() > 1 || available > 1 || stream.getRemainingCharacters() != available) {
            stream.writeCodeword('\u00fe');
        }

        // A negative value means no mode change has been signalled yet, so mode 0 is chosen.
        if (stream.getNewEncoding() < 0) {
            stream.signalEncoderChange(0);
        }
    }

    @Override
    public int getChunkSize() {
        return 3;
    }
}

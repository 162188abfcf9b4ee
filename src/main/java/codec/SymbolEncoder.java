package codec;

public final class SymbolEncoder extends BlockEncoder {

    @Override
    public void encode(CharStream stream) {
        StringBuilder el = new StringBuilder();
        while (stream.hasMoreCharacters()) {
            char d = stream.getCurrentChar();
            stream.pos++;
            encodeChar(d, el);

            if (el.length() % getChunkSize() != 0) {
                continue;
            }

            writeNextTriplet(stream, el);
            int co = EncoderUtil.lookAheadTest(stream.getMessage(),
                    stream.pos, getChunkSize());
            if (co != getChunkSize()) {
                stream.signalEncoderChange(co);
                break;
            }
        }

        finish(stream, el);
    }

    /**
     * Maps a character to its value: CR, '*', '>' and space to 0-3,
     * digits to 4-13 and capital letters to 14-39.
     */
    @Override
    public int encodeChar(char c, StringBuilder el) {
        if (c == '\r') {
            el.append((char) 0);
        } else if (c == '*') {
            el.append((char) 1);
        } else if (c == '>') {
            el.append((char) 2);
        } else if (c == ' ') {
            el.append((char) 3);
        } else if (c >= '0' && c <= '9') {
            el.append((char) (c - 48 + 4));
        } else if (c >= 'A' && c <= 'Z') {
            el.append((char) (c - 65 + 14));
        } else {
            EncoderUtil.illegalCharacter(c);
        }
        return 1;
    }

    @Override
    public void finish(CharStream stream, StringBuilder buffer) {
        stream.updateSymbolInfo();
        int al = stream.getSymbolInfo().getDataCapacity() - stream.getCodewordCount();
        int rs = buffer.length();
        stream.pos -= rs;

        if (stream.getRemainingCharacters() > 1 || al > 1 || stream.getRemainingCharacters() != al) {
            stream.writeCodeword('\u00fe');
        }

        if (stream.getNewEncoding() < 0) {
            stream.signalEncoderChange(0);
        }
    }

    @Override
    public int getChunkSize() {
        return 3;
    }
}

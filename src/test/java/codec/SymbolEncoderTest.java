/*
 * Checks SymbolEncoder's triplet packing: each group of three values becomes 1600*a + 40*b + c + 1
 * and is written as two codewords (high byte, low byte). When fewer than three encodable
 * characters remain, the encoder writes 254 and hands back to encoding 0. A character outside the
 * allowed set makes it throw.
 */
package codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SymbolEncoderTest {

    @Test
    public void encodesTripletsThenUnlatches() {
        CharStream stream = new CharStream("ABC>123*");
        new SymbolEncoder().encode(stream);
        // ABC: 1600*14 + 40*15 + 16 + 1 = 23017 = 89*256 + 233
        // >12: 1600*2 + 40*5 + 6 + 1 = 3407 = 13*256 + 79
        assertEquals(new String(new char[] {89, 233, 13, 79, 254}), stream.getCodewords());
        // Two triplets use six characters; "3*" is left over, so pos stops at 6 after the 254.
        assertEquals(6, stream.pos);
        assertEquals(0, stream.getNewEncoding());
    }

    @Test
    public void switchesToAsciiAtLowerCase() {
        CharStream stream = new CharStream("ABCDEFabc");
        new SymbolEncoder().encode(stream);
        // DEF: 1600*17 + 40*18 + 19 + 1 = 27940 = 109*256 + 36
        assertEquals(new String(new char[] {89, 233, 109, 36, 254}), stream.getCodewords());
        // "a" cannot go into a triplet, so encoding stops after "ABCDEF" at pos 6 and writes 254.
        assertEquals(6, stream.pos);
        assertEquals(0, stream.getNewEncoding());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesNonX12Character() {
        // "!" is outside the X12 character set, so the encoder throws IllegalArgumentException
        // instead of switching modes.
        new SymbolEncoder().encode(new CharStream("AB!"));
    }
}

/*
 * Checks TextReader's decoding of UTF-16 with either byte order and of UTF-8. It covers how byte
 * order marks are handled, how carriage returns are dropped, and what is returned at end of input.
 * Any other encoding name is refused when the reader is built.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TextReaderTest {
    /**
     * Takes ints so values such as 0xFE can be written unquoted; the byte cast keeps their low
     * eight bits.
     */
    private static TextReader reader(String encoding, int... bytes) throws Exception {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        return new TextReader(new ByteArrayInputStream(data), encoding);
    }

    @Test
    public void unicodeReadsBothByteOrdersAndDropsCarriageReturns() throws Exception {
        // FE FF marks big-endian, so each character is a zero byte followed by its code, and the
        // \r before \n is dropped.
        TextReader bigEndian = reader("Unicode", 0xFE, 0xFF, 0, 'a', 0, '\r', 0, '\n', 0, 'b', 0, '\n');
        assertEquals("a", bigEndian.readLine(0));
        assertEquals("b", bigEndian.readLine(1));
        // Reading past the last line gives an empty string rather than null.
        assertEquals("", bigEndian.readLine(2));
        TextReader littleEndian = reader("Unicode", 0xFF, 0xFE, 'a', 0, '\n', 0, 'b', 0);
        assertEquals("a", littleEndian.readLine(0));
        assertEquals("", littleEndian.readLine(1));
        // Without a byte order mark, the input is read as big-endian.
        assertEquals("xy", reader("Unicode", 0, 'x', 0, 'y', 0, '\n').readLine(0));
    }

    @Test
    public void utf8DropsItsByteOrderMarkAndReadsCharacters() throws Exception {
        TextReader utf8 = reader("UTF8", 0xEF, 0xBB, 0xBF, 'h', 'i', '\n');
        assertEquals("hi", utf8.readLine(0));
        char[] buffer = new char[8];
        // read hands back 3 characters into the buffer, then -1 once the input is used up.
        assertEquals(3, utf8.read(buffer, 0, 8));
        assertEquals(-1, utf8.read(buffer, 0, 8));
    }

    @Test(expected = UnsupportedEncodingException.class)
    public void otherEncodingsAreRefused() throws Exception {
        reader("ASCII", 'a');
    }
}

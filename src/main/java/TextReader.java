/*
 * A Reader over a whole text resource: on first use load reads every byte of the input stream,
 * decodes it as UTF-16 or through DataInputStream.readUTF into the text field, and drops a leading
 * byte order mark. readLine then returns a line by index, scanning from the start each time and
 * trimming a trailing carriage return, while read hands out the text in order through position.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public final class TextReader extends Reader {
    public String text;
    private InputStream input;
    private int position;
    // 10 = UTF8, 20 = Unicode (UTF-16 with optional byte order mark)
    private int encodingCode;

    /**
     * Only the names UTF8 and Unicode are accepted; any other name throws before anything is read.
     */
    public TextReader(InputStream is, String encoding) throws UnsupportedEncodingException {
        this.input = is;
        if ("UTF8".equals(encoding)) {
            this.encodingCode = 10;
        } else if ("Unicode".equals(encoding)) {
            this.encodingCode = 20;
        } else {
            throw new UnsupportedEncodingException(encoding);
        }
    }

    public TextReader() {
    }

    public final String readLine(int lineIndex) throws IOException {
        int lineCount = 0;
        int pos = 0;
        if (this.text == null) {
            load();
        }
        while (lineCount != lineIndex) {
            pos = this.text.indexOf('\n', pos);
            if (pos == -1) {
                return "";
            }
            lineCount++;
            pos++;
        }
        if (pos >= this.text.length()) {
            return "";
        }
        int length = this.text.indexOf('\n', pos);
        if (length == -1) {
            return "";
        }
        String line = this.text.substring(pos, length);
        if (line.endsWith("\r")) {
            return line.substring(0, line.length() - 1);
        }
        return line;
    }

    /**
     * Copies at most the remaining characters; once all text is consumed it returns -1.
     */
    public final int read(char[] buffer, int offset, int length) throws IOException {
        if (this.text == null) {
            load();
        }
        if (this.position >= this.text.length()) {
            return -1;
        }
        if (length > this.text.length() - this.position) {
            length = this.text.length() - this.position;
        }
        this.text.getChars(this.position, this.position + length, buffer, offset);
        this.position += length;
        return length;
    }

    public final void close() throws IOException {
        this.input.close();
    }

    public final void load() throws IOException {
        try {
            byte[] buffer = new byte[4096];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // two placeholder bytes, later filled with the length prefix expected by readUTF
            baos.write(0);
            baos.write(0);
            int n = this.input.read(buffer);
            while (n > 0) {
                baos.write(buffer, 0, n);
                n = this.input.read(buffer);
            }
            baos.close();
            byte[] data = baos.toByteArray();
            // Writes data.length-2, the count of content bytes, big-endian into the first two
            // bytes; 300 content bytes give 0x01 and 0x2C.
            data[0] = (byte) ((data.length - 2) >> 8);
            data[1] = (byte) (data.length - 2);
            switch (this.encodingCode) {
                case 20:
                    boolean bigEndian = true;
                    StringBuffer sb = new StringBuffer();
                    // The first two content bytes are read big-endian: FE FF means big-endian, FF
                    // FE (read as U+FFFE) means little-endian, and any other pair is kept as the
                    // first character with big-endian order assumed.
                    char c = (char) (((data[2] << 8) & 0xff00) | (data[3] & 0xff));
                    switch (c) {
                        case '\ufeff':
                            bigEndian = true;
                            break;

                        case '\ufffe':
                            bigEndian = false;
                            break;

                        default:
                            sb.append(c);
                            break;
                    }
                    int i = 4;
                    while (i < data.length) {
                        // Each later pair is combined in the chosen order; in little-endian, bytes
                        // 41 00 become 'A'.
                        sb.append((char) (((data[i + (bigEndian ? 0 : 1)] << 8) & 0xff00) | (data[i + (bigEndian ? 1 : 0)] & 0xff)));
                        i += 2;
                    }
                    this.text = sb.toString();
                    break;

                case 10:
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                    this.text = dis.readUTF();
                    dis.close();
                    break;

                default:
                    break;
            }
            // Removes a U+FEFF left at the start, such as readUTF yields for a UTF-8 byte order
            // mark.
            if (65279 == this.text.charAt(0)) {
                this.text = this.text.substring(1);
            }
        } catch (Exception e) {
            System.out.println("e is " + e.toString());
        }
    }
}

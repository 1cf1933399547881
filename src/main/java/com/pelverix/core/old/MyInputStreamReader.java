/*
 * Decodes an InputStream into chars with a decoder that replaces bad input, pulling one byte at a
 * time. read() hands out only chars that are already decoded, and calls fill() when none are left.
 * fill() feeds single bytes to the decoder until a char comes out or the stream ends. Both buffers
 * stay in read mode between calls, so undecoded bytes and a pending second surrogate half carry
 * over to the next read.
 */
package com.pelverix.core.old;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * 按给定字符集解码的 Reader。每次只从流中取所需的少量字节,
 * 这样底层文件通道的位置紧跟已解码的文字(TxtReadHelper 按通道位置切分章节)。
 * 无法解码的字节以替换字符输出。
 */
public class MyInputStreamReader extends Reader {

    private final InputStream in;
    private final CharsetDecoder decoder;
    /**
     * Undecoded bytes, in read mode; fill() appends one byte per loop turn.
     */
    private final ByteBuffer bytes = ByteBuffer.allocate(8);
    /** 已解码未取走的字符(代理对的后半个) */
    private final CharBuffer chars = CharBuffer.allocate(2);
    private boolean eof = false;

    public MyInputStreamReader(InputStream in, String charsetName) {
        this.in = in;
        this.decoder = Charset.forName(charsetName).newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        // Flipping the empty buffers leaves them in read mode with nothing remaining, which is the
        // state read() and fill() expect.
        bytes.flip();
        chars.flip();
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!chars.hasRemaining() && !fill()) {
            return -1;
        }
        int n = 0;
        // Copies only what fill() produced (one char, or two for a surrogate pair), so a call can
        // return fewer than len and callers must loop.
        while (n < len && chars.hasRemaining()) {
            cbuf[off + n++] = chars.get();
        }
        return n;
    }

    /**
     * 逐字节读入,直到解出至少一个字符;流结束且无字符时返回 false。
     */
    private boolean fill() throws IOException {
        chars.clear();
        while (chars.position() == 0) {
            if (eof) {
                // Signalling end of input turns leftover incomplete bytes into a replacement char;
                // after reset, later calls decode nothing and return false.
                decoder.decode(bytes, chars, true);
                decoder.flush(chars);
                decoder.reset();
                break;
            }
            decoder.decode(bytes, chars, false);
            if (chars.position() > 0) {
                break;
            }
            // compact switches to write mode and keeps the undecoded bytes; the flip below returns
            // the buffer to read mode.
            bytes.compact();
            int b = in.read();
            if (b == -1) {
                eof = true;
            } else {
                bytes.put((byte) b);
            }
            bytes.flip();
        }
        chars.flip();
        return chars.hasRemaining();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}

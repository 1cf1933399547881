/*
 * Reads a local text file as fixed CHUNK_SIZE_BYTES byte ranges that serve as chapters.
 * resetPosition detects the file's charset, then builds the chunk list, then loads the current
 * chunk and its neighbours. getChapterContent decodes with the detected charset, so detection must
 * come first. A line cut by a chunk boundary is kept whole in the earlier chunk. Detection feeds
 * the file to a jchardet nsDetector, which reports back through Notify on this object.
 */
package com.pelverix.core.old;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.mozilla.intl.chardet.HtmlCharsetDetector;
import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

public class TxtReadHelper extends BaseReaderHelper implements nsICharsetDetectionObserver {

    private static final String DEFAULT_CHARSET = "GBK";
    /**
     * Starts as GBK and is overwritten by Notify or by the detection fallbacks; every
     * getChapterContent call decodes with it.
     */
    protected String charset = DEFAULT_CHARSET;
    private final String filePath;

    public TxtReadHelper(Context context, ReaderStyle readerStyle, ReadRecord readRecord, String filePath, Book book) {
        super(context, readerStyle, readRecord, book);
        this.filePath = filePath;
    }

    public void resetPosition() throws Exception {
        getLastShowableText();
        loadChapters();
        ensurePositionLoaded();
    }

    private void ensurePositionLoaded() throws Exception {
        if (chapters == null || chapters.size() == 0) {
            return;
        }
        int position = readRecord.getChapterIndex();
        loadChapter(true, position);
        loadChapter(true, position + 1);
        loadChapter(true, position - 1);
    }

    @Override
    public void loadChapters() throws Exception {
        this.chapters = buildChapters(filePath, book.getBookID());
    }

    @Override
    public String getChapterContent(int position) throws Exception {
        // Chunk n covers bytes [n*20480, (n+1)*20480), clipped at the file length: chunk 2 of a
        // 50000-byte file covers 40960 to 50000.
        int start = position * CHUNK_SIZE_BYTES;
        long end = (position + 1) * CHUNK_SIZE_BYTES;
        File file = new File(filePath);
        if (end > file.length()) {
            end = file.length();
        }
        StringBuffer line = new StringBuffer();
        BufferedReader reader = null;
        try {
            FileInputStream fins = new FileInputStream(file);
            // fins and fChan share one file position, so the loop can stop once the reader has
            // pulled bytes up to end; the one-char buffer keeps the BufferedReader's own
            // read-ahead small.
            reader = new BufferedReader(new MyInputStreamReader(fins, charset), 1);
            FileChannel fChan = fins.getChannel();
            boolean keepFirstLine = false;
            if (position > 0) {
                // Reads the bytes at start-2, start-1 and start without moving the channel
                // position. keepFirstLine is true when start-1 holds an LF not preceded by CR, or
                // a CR not followed by LF at start; a CRLF pair ending at start-1 leaves it false.
                ByteBuffer around = ByteBuffer.allocate(3);
                fChan.read(around, start - 2);
                byte prev = around.get(0), before = around.get(1), at = around.get(2);
                keepFirstLine = (before == '\n' && prev != '\r') || (before == '\r' && at != '\n');
            }
            // Seeking the channel also positions fins, so decoding begins at the raw boundary,
            // possibly mid-line.
            fChan.position(start);
            String tempString = null;
            int lineNo = 0;
            // The position is checked before each readLine, so the final line may run past end and
            // is still kept whole.
            while (fChan.position() < end) {
                tempString = reader.readLine();
                if (tempString == null) {
                    break;// 读取完毕
                }
                // Every chunk except the first drops its first line, which is the tail already
                // returned by the previous chunk, unless the previous chunk stopped at a line end
                // exactly on the boundary.
                if ((position == 0 && lineNo == 0) || lineNo > 0 || keepFirstLine) {
                    // Each kept line ends with a single "\n" whatever the file used, which
                    // parseContent turns into a paragraph break.
                    line.append(tempString + "\n");
                }
                lineNo++;
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return line.toString();
    }

    @Override
    public ArrayList<YLShowable> parseContent(String text) throws Exception {
        if (text == null || text.trim().length() == 0) {
            text = "　　";
        }
        ArrayList<YLShowable> showables = new ArrayList<>();
        String tagReplacedContent = text.replaceAll("[\n\r]", PARAGRAPH_SEPARATOR);
        String htmltagReplacedContent = null;
        {
            htmltagReplacedContent = tagReplacedContent.replaceAll("<[a-zA-Z]+[1-9]?[^><]*>", "");
            htmltagReplacedContent = htmltagReplacedContent.replaceAll("</([^>]*)>", "");
        }

        String[] texts = htmltagReplacedContent.split(PARAGRAPH_SEPARATOR);
        for (String txt : texts) {
            if (txt == null || txt.trim().length() == 0) {
                txt = "　　";
            }
            if (txt.length() > CHUNK_SIZE_CHARS) {
                for (int i = 0; i < txt.length(); i += CHUNK_SIZE_CHARS) {
                    int endIndex = i + CHUNK_SIZE_CHARS;
                    if (endIndex > txt.length()) {
                        endIndex = txt.length();
                    }
                    if (i == endIndex) {
                        break;
                    }
                    appendTxtShowable(showables, txt.substring(i, endIndex));
                }
            } else {
                appendTxtShowable(showables, txt);
            }
        }

        return showables;
    }

    /**
     * Reads the whole file in 1024-byte blocks. isAscii stays true until a block holds a non-ASCII
     * byte, after which blocks go to DoIt until it reports done. HtmlCharsetDetector.found is
     * static, so it is cleared first to stop an earlier file's Notify from counting here.
     */
    private void getLastShowableText() {
        HtmlCharsetDetector.found = false;
        nsDetector det = new nsDetector(0);
        det.Init(TxtReadHelper.this);
        byte[] buf = new byte[1024];
        boolean done = false;
        boolean isAscii = true;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(filePath, "r");
            int len;
            while ((len = raf.read(buf, 0, buf.length)) != -1) {
                if (isAscii)
                    isAscii = det.isAscii(buf, len);

                if (!isAscii) {
                    if (!done)
                        done = det.DoIt(buf, len, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        det.DataEnd();

        // An all-ASCII file gets "ASCII", a Notify result is kept, and otherwise the detector's
        // first probable charset is used.
        if (isAscii) {
            charset = "ASCII";
        } else if (!HtmlCharsetDetector.found) {
            charset = det.getProbableCharsets()[0];
        }
        if (charset == null) {
            charset = "GBK";
        }

        // Any name outside the six listed goes to getFileCharset. "ASCII" is outside them, so a
        // pure-ASCII file ends up GBK, because getFileCharset finds no byte at or above 0x80.
        String lowerCharset = charset.trim().toLowerCase();
        if (!lowerCharset.equals("utf-8") && !lowerCharset.equals("utf8") && !lowerCharset.equals("gbk") && !lowerCharset.equals("gb2312")
                && !lowerCharset.equals("gb18030") && !lowerCharset.equals("iso-8859-1")) {
            try {
                charset = getFileCharset(new File(filePath));
            } catch (Exception e) {
                e.printStackTrace();
                charset = DEFAULT_CHARSET;
            }
        }
        LogUtil.e(logTag, "mCharSet=" + charset);
    }

    @Override
    public void Notify(String charsetName) {
        HtmlCharsetDetector.found = true;
        charset = charsetName;
    }

    /**
     * 判断文本编码
     */
    public static String getFileCharset(File f) {
        // Defaults to GBK, which is also the result for an empty file or a read error.
        String ret = "GBK";
        BufferedInputStream bis = null;
        try {
            int dmyByte = 0;
            byte[] firstThreeBytes = new byte[3];

            bis = new BufferedInputStream(new FileInputStream(f));
            bis.mark(0);
            int readCount = bis.read(firstThreeBytes, 0, 3);

            if (readCount == -1)
                return ret;

            // A byte-order mark decides at once; dmyByte only records that one was found, so the
            // content scan is skipped.
            if (firstThreeBytes[0] == (byte) 0xFF && firstThreeBytes[1] == (byte) 0xFE) {
                ret = "UTF-16LE";
                dmyByte = 1;
            } else if (firstThreeBytes[0] == (byte) 0xFE && firstThreeBytes[1] == (byte) 0xFF) {
                ret = "UTF-16BE";
                dmyByte = 1;
            } else if (firstThreeBytes[0] == (byte) 0xEF && firstThreeBytes[1] == (byte) 0xBB
                    && firstThreeBytes[2] == (byte) 0xBF) {
                ret = "UTF-8";
                dmyByte = 1;
            }
            if (dmyByte == 0) {
                bis.reset();

                // Without a mark, bytes are scanned as UTF-8 until a decisive one. A byte at or
                // above 0xF0, a stray continuation byte, or a two-byte lead without a continuation
                // ends the scan with GBK. ASCII bytes and valid two-byte sequences let it
                // continue. The first three-byte lead settles it: E4 B8 AD gives UTF-8, while a
                // lead not followed by two 80–BF bytes gives GBK.
                while ((readCount = bis.read()) != -1) {
                    if (0xF0 <= readCount) {
                        break;
                    }
                    // continuation byte without a lead byte
                    if (0x80 <= readCount && readCount <= 0xBF) {
                        break;
                    }
                    // double bytes word check
                    if (0xC0 <= readCount && readCount <= 0xDF) {
                        readCount = bis.read();
                        if (!(0x80 <= readCount && readCount <= 0xBF)) {
                            break;
                        }
                        // triple bytes word check
                    } else if (0xE0 <= readCount && readCount <= 0xEF) {
                        readCount = bis.read();
                        if (0x80 <= readCount && readCount <= 0xBF) {
                            readCount = bis.read();
                            if (0x80 <= readCount && readCount <= 0xBF) {
                                ret = "UTF-8";
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Creates ceil(len / CHUNK_SIZE_BYTES) chunks titled with a 1-based number: a 50000-byte file
     * gives three, starting at 0, 20480 and 40960. Each end is start plus CHUNK_SIZE_BYTES, so the
     * last may lie past the file's end, and an empty file yields no chapters.
     */
    public static ArrayList<ChapterInfo> buildChapters(String fileName, String bookID) throws Exception {
        File file = new File(fileName);
        long len = file.length();
        RandomAccessFile randomFile = new RandomAccessFile(file, "r");
        // 读文件的起始位置
        randomFile.seek(0);

        ArrayList<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
        long chapterCount = len / CHUNK_SIZE_BYTES;
        if (len % CHUNK_SIZE_BYTES != 0) {
            chapterCount += 1;
        }
        for (int i = 1; i <= chapterCount; i++) {
            ChapterInfo chapterInfo = new ChapterInfo();
            chapterInfo.setBookID(bookID);
            chapterInfo.setTitle("章节-" + i);
            chapterInfo.setStartPosition(((i - 1) * CHUNK_SIZE_BYTES));
            chapterInfo.setEndPosition(chapterInfo.getStartPosition() + CHUNK_SIZE_BYTES);
            chapters.add(chapterInfo);
        }
        randomFile.close();
        return chapters;
    }

}

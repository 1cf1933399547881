/*
 * Reads an unpacked EPUB for the reader. loadChapters builds ChapterInfo entries from the parsed
 * EpubInfo. getChapterContent reads a chapter's XHTML file relative to the OPF directory and
 * flattens it to text lines, and parseContent cuts those lines into image units and text units.
 * resetPosition calls loadChapters first, so chapters is filled before loadChapter opens the
 * chapter named in the read record. Image lines carry absolute paths resolved from each chapter
 * file's own directory.
 */
package com.pelverix.core.old;

import android.content.Context;

import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.util.AnalysisXML;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解压后的 EPUB:章节取自 NCX(没有时取 spine),每章读其 XHTML,段落成文字单元,图片成图片单元(绝对路径)。
 */
public class EpubReadHelper extends BaseReaderHelper {

    /**
     * Captures the value of an img tag's src attribute, quoted with either single or double
     * quotes, and matches regardless of case.
     */
    private static final Pattern IMG = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"'][^>]*>",
            Pattern.CASE_INSENSITIVE);
    /**
     * Numeric character references, decimal (&#65;) or hex (&#x41;); group 1 holds the x when
     * there is one.
     */
    private static final Pattern ENTITY = Pattern.compile("&#(x?)([0-9a-fA-F]+);");

    private final AnalysisXML.EpubInfo epubInfo;
    /** OPF 所在目录,章节 src 相对于它 */
    private final String opfDir;

    public EpubReadHelper(Context context, ReaderStyle readerStyle, ReadRecord readRecord, Book book,
                          AnalysisXML.EpubInfo epubInfo, String opfDir) {
        super(context, readerStyle, readRecord, book);
        this.epubInfo = epubInfo;
        this.opfDir = opfDir;
    }

    public void resetPosition() throws Exception {
        loadChapters();
        if (chapters.size() > 0) {
            // Only when the book has chapters; with an empty list nothing is loaded.
            loadChapter(true, readRecord.getChapterIndex());
        }
    }

    @Override
    public void loadChapters() throws Exception {
        this.chapters = buildChapters(epubInfo, book.getBookID());
    }

    /**
     * 与目录任务相同的映射:title/src/order/playOrder/NavLevel。
     */
    public static ArrayList<ChapterInfo> buildChapters(AnalysisXML.EpubInfo epubInfo, String bookId) {
        ArrayList<ChapterInfo> list = new ArrayList<ChapterInfo>();
        List<HashMap<String, String>> maps = epubInfo.getChapters();
        // When EpubInfo has no NCX chapter list the spine entries are used instead; if neither is
        // present, the result is an empty list.
        if (maps == null) {
            maps = epubInfo.getSpine();
        }
        if (maps != null) {
            for (HashMap<String, String> m : maps) {
                ChapterInfo c = new ChapterInfo();
                c.setBookId(bookId);
                c.setTitle(m.get("title"));
                c.setSrc(m.get("src"));
                c.setOrder(m.get("order"));
                c.setPlayOrder(m.get("playOrder"));
                c.setNavLevel(m.get("NavLevel"));
                list.add(c);
            }
        }
        return list;
    }

    @Override
    public String getChapterContent(int position) throws Exception {
        String src = chapters.get(position).getSrc();
        if (src == null) {
            return "";
        }
        // Drops the fragment, so "text/ch1.xhtml#sec2" reads "text/ch1.xhtml"; chapters that point
        // into the same file each get the whole file.
        int hash = src.indexOf('#');
        if (hash >= 0) {
            src = src.substring(0, hash);
        }
        File file = new File(opfDir, src);
        // A missing file gives empty text rather than an exception, and parseContent then produces
        // a single blank unit.
        if (!file.exists()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
        } finally {
            reader.close();
        }
        // Image paths resolve against the chapter file's own directory, not the OPF directory.
        return htmlToText(sb.toString(), file.getParentFile());
    }

    /**
     * 去掉 head/script/style,块级结束标签与 br 换行,图片成 "##i#绝对路径" 一行,其余标签去掉,实体还原。
     */
    static String htmlToText(String html, File baseDir) {
        // The backreference \1 makes each removed block end at its own matching closing tag; (?is)
        // lets the match span lines and ignore case.
        String s = html.replaceAll("(?is)<(head|script|style)[^>]*>.*?</\\1>", "");
        Matcher m = IMG.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String path = new File(baseDir, m.group(1)).getAbsolutePath();
            // quoteReplacement keeps any $ or \ in a path from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement("\n" + IMAGE_TAG_SEPARATOR + path + "\n"));
        }
        m.appendTail(sb);
        // Every source line break becomes a space, so only markup decides where lines break; this
        // also flattens the newlines that were just placed around the images.
        s = sb.toString().replaceAll("[\r\n]+", " ");
        // Puts image lines back: the marker and path, followed by the space that replaced its
        // newline, are moved onto a line of their own again.
        s = s.replaceAll("##i#(\\S+) ", "\n##i#$1\n");
        s = s.replaceAll("(?i)<br\\s*/?>|</(p|div|h[1-6]|li|tr|blockquote)>", "\n");
        // Removes whatever tags remain once the line breaks are placed, leaving only text.
        s = s.replaceAll("<[^>]*>", "");
        s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'");
        Matcher e = ENTITY.matcher(s);
        sb = new StringBuffer();
        while (e.find()) {
            // Uses radix 16 when the x is present and 10 otherwise; Character.toChars also handles
            // code points beyond 0xFFFF.
            int code = Integer.parseInt(e.group(2), e.group(1).length() > 0 ? 16 : 10);
            e.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(code))));
        }
        e.appendTail(sb);
        // &amp; is decoded last, so text such as &amp;lt; becomes &lt; and is not decoded a second
        // time.
        return sb.toString().replace("&amp;", "&");
    }

    @Override
    public ArrayList<YLShowable> parseContent(String text) throws Exception {
        ArrayList<YLShowable> showables = new ArrayList<YLShowable>();
        for (String line : text.split("\n")) {
            // Image lines are checked before trimming, so the marker must sit at the very start of
            // the line.
            if (line.startsWith(IMAGE_TAG_SEPARATOR)) {
                showables.add(new ImgShowable(line.substring(IMAGE_TAG_SEPARATOR.length()).trim()));
                continue;
            }
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            for (int i = 0; i < line.length(); i += CHUNK_SIZE_CHARS) {
                appendTxtShowable(showables, line.substring(i, Math.min(line.length(), i + CHUNK_SIZE_CHARS)));
            }
        }
        if (showables.size() == 0) {
            // An empty chapter still gets one unit of two full-width spaces, so the page always
            // has something to lay out.
            showables.add(new TxtShowable("　　"));
        }
        return showables;
    }

    /**
     * 图片单元已是绝对路径。
     */
    @Override
    public String getImageBasePath() {
        return "";
    }
}

package stubs.server.books;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The book server's data set (stubs/server/data/books): catalog.json (books, categories, series,
 * hot keys, home tags and sections, adverts, splash, cloud and config info, XPaths), the book
 * files under books/, each EPUB zipped at start from the folder epub/&lt;id&gt;/, the chapters of
 * the online books in online/&lt;id&gt;.json. Covers and the captcha are drawn as PNGs.
 */
class BookData {

    final JSONObject catalog;
    private final String base;
    private final List<JSONObject> books = new ArrayList<JSONObject>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, List<JSONObject>> chapters = new HashMap<String, List<JSONObject>>();

    BookData(File dir, String baseUrl) throws Exception {
        this.base = baseUrl + "/GoodBooks/";
        this.catalog = new JSONObject(read(new File(dir, "catalog.json")));
        JSONArray list = catalog.getJSONArray("books");
        for (int i = 0; i < list.length(); i++) {
            JSONObject b = list.getJSONObject(i);
            String id = b.getString("bookID");
            books.add(b);
            File online = new File(dir, "online/" + id + ".json");
            if (online.isFile()) {
                JSONArray cs = new JSONArray(read(online));
                List<JSONObject> chapterList = new ArrayList<JSONObject>();
                for (int j = 0; j < cs.length(); j++) {
                    chapterList.add(cs.getJSONObject(j).put("bookId", id));
                }
                chapters.put(id, chapterList);
            } else if (b.getString("bookURL").endsWith(".epub")) {
                files.put(id, epub(new File(dir, "epub/" + id)));
            } else {
                files.put(id, Files.readAllBytes(new File(dir, b.getString("bookURL")).toPath()));
            }
        }
    }

    List<JSONObject> books() {
        return books;
    }

    JSONObject bookById(String id) {
        for (JSONObject b : books) {
            if (b.optString("bookID").equals(id)) {
                return b;
            }
        }
        return null;
    }

    /** The book whose file lies at this path, e.g. "books/1001.txt". */
    JSONObject book(String path) {
        for (JSONObject b : books) {
            if (files.containsKey(b.optString("bookID")) && b.optString("bookURL").equalsIgnoreCase(path)) {
                return b;
            }
        }
        return null;
    }

    /** Adds a copy of a book under a new id and title, with the same file. */
    void copy(String bookId, String newId, String title) throws Exception {
        books.add(new JSONObject(bookById(bookId).toString()).put("bookID", newId).put("bookTitle", title));
        if (files.containsKey(bookId)) {
            files.put(newId, files.get(bookId));
        }
    }

    /** The book's file as served, null for an online book. */
    byte[] file(JSONObject book) {
        return files.get(book.optString("bookID"));
    }

    /** All chapters of an online book in order (volume headings are type 1), null for others. */
    List<JSONObject> chapters(String bookId) {
        return chapters.get(bookId);
    }

    JSONObject chapter(String chapterId) {
        for (List<JSONObject> list : chapters.values()) {
            for (JSONObject c : list) {
                if (c.optString("Id").equals(chapterId)) {
                    return c;
                }
            }
        }
        return null;
    }

    static boolean hasTag(JSONObject book, int tag) throws Exception {
        JSONArray tags = book.getJSONArray("tags");
        for (int i = 0; i < tags.length(); i++) {
            if (tags.getInt(i) == tag) {
                return true;
            }
        }
        return false;
    }

    /** Page pageNumber (from 1) of the list, catalog's pageSize entries a page. */
    List<JSONObject> page(List<JSONObject> list, int pageNumber) throws Exception {
        int size = catalog.getInt("pageSize");
        int from = Math.max(0, (pageNumber - 1) * size);
        return new ArrayList<JSONObject>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
    }

    /** A path of this server as a full URL, e.g. covers/adv1.png. */
    String absolute(String path) {
        return base + path;
    }

    /** The book's key as GetCover2 gives it: 128 hex digits that follow the book id. */
    String key(JSONObject book) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-512").digest(("key:" + book.getString("bookID")).getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** The partner site's page of a chapter ("2002/2002-01.html"): its text in div#content. */
    String partnerPage(String path) throws Exception {
        JSONObject c = chapter(path.replaceAll("^.*/|\\.html$", ""));
        if (c == null || !c.optBoolean("page") || !path.startsWith(c.getString("bookId") + "/")) {
            return null;
        }
        return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/></head><body>"
                + "<div id=\"nav\">" + c.getString("Name") + "</div><div id=\"content\">" + c.getString("text") + "</div></body></html>";
    }

    /** A valid EPUB: the folder zipped with "mimetype" first and stored. */
    private static byte[] epub(File dir) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        byte[] mimetype = Files.readAllBytes(new File(dir, "mimetype").toPath());
        ZipEntry first = new ZipEntry("mimetype");
        first.setMethod(ZipEntry.STORED);
        first.setSize(mimetype.length);
        CRC32 crc = new CRC32();
        crc.update(mimetype);
        first.setCrc(crc.getValue());
        first.setTime(0);
        zip.putNextEntry(first);
        zip.write(mimetype);
        for (String name : new String[]{"META-INF/container.xml", "OEBPS/content.opf", "OEBPS/toc.ncx",
                "OEBPS/chap1.xhtml", "OEBPS/chap2.xhtml", "OEBPS/chap3.xhtml"}) {
            ZipEntry entry = new ZipEntry(name);
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(Files.readAllBytes(new File(dir, name).toPath()));
        }
        zip.close();
        return out.toByteArray();
    }

    /** A solid PNG whose colour follows its path; adverts and the splash are wide. */
    static byte[] solidPng(String path) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        boolean wide = name.startsWith("adv") || name.startsWith("splash");
        BufferedImage image = new BufferedImage(wide ? 320 : 60, wide ? 100 : 80, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        return png(image);
    }

    /** Digit shapes, 3 x 5 cells each, row by row. */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** The captcha: the code's digits in dark blocks on a light ground. */
    static byte[] captchaPng(String code) throws Exception {
        int cell = 4;
        BufferedImage image = new BufferedImage(code.length() * 4 * cell + cell, 7 * cell, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, 0xf0f0e0);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            String shape = DIGITS[code.charAt(i) - '0'];
            for (int k = 0; k < 15; k++) {
                if (shape.charAt(k) == '1') {
                    for (int y = 0; y < cell; y++) {
                        for (int x = 0; x < cell; x++) {
                            image.setRGB(cell + (i * 4 + k % 3) * cell + x, cell + (k / 3) * cell + y, 0x203060);
                        }
                    }
                }
            }
        }
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}

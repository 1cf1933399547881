/*
 * Orders Book objects by one of four modes fixed at construction. Title and author compare by the
 * first pinyin letter of their first character. Download time puts the newest first, and last-read
 * time puts the newest first with book size as tie-break. Any other mode makes every pair equal. A
 * static table maps each mode to a display label, with a generic label for unknown modes.
 * compare() casts both arguments to Book and delegates to compareBooks.
 */
package com.pelverix.util;

import android.util.SparseArray;

import com.pelverix.model.Book;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Raw Comparator, so compare() casts its arguments, and passing anything other than a Book throws
 * ClassCastException.
 */
public class BookComparator implements Comparator {

    public final static int SORT_BY_TITLE = 1;
    public final static int SORT_BY_AUTHOR = 2;
    public final static int SORT_BY_DOWNLOAD_TIME = 3;
    public final static int SORT_BY_LAST_READ_TIME = 4;

    /**
     * Keyed by the SORT_BY_* constants and filled once in the static block below.
     */
    private static SparseArray<String> SORT_LABELS = new SparseArray<String>();

    static {
        SORT_LABELS.put(SORT_BY_TITLE, "按书名排序");
        SORT_LABELS.put(SORT_BY_AUTHOR, "按作者排序");
        SORT_LABELS.put(SORT_BY_DOWNLOAD_TIME, "最近下载");
        SORT_LABELS.put(SORT_BY_LAST_READ_TIME, "最近阅读");
    }

    private int sortType = 0;

    @Override
    public int compare(Object b, Object b1) {
        return compareBooks((Book) b, (Book) b1);
    }

    /**
     * Any value not in the table, such as 0 or 5, gets the generic label.
     */
    public static String getSortLabel(int sortType) {
        return SORT_LABELS.get(sortType, "排序方式");
    }

    public BookComparator(int sortType) {
        this.sortType = sortType;
    }

    /**
     * Title and author ordering compare only the first letter of the pinyin of the first
     * character. For example, 张 (zhang) and 赵 (zhao) both compare as "z" and come out equal. Null
     * books, blank text and characters with no pinyin are placed before the other argument. Two
     * blank texts, or two characters with no pinyin, compare as 0.
     */
    public int compareBooks(Book b, Book b1) {
        // Starts at 1, the value returned whenever the second book, or its text, is the one
        // missing.
        int result = 1;
        if (sortType == SORT_BY_TITLE) {
            if (b == null) {
                return -1;
            }
            if (b1 == null) {
                return result;
            }
            if (b.getBookTitle() == null || b.getBookTitle().trim().length() < 1) {
                return (b1.getBookTitle() == null || b1.getBookTitle().trim().length() < 1) ? 0 : -1;
            }
            if (b1.getBookTitle() == null || b1.getBookTitle().trim().length() < 1) {
                return result;
            }
            char c1 = b.getBookTitle().charAt(0);
            char c2 = b1.getBookTitle().charAt(0);
            // toHanyuPinyinStringArray returns null for non-Chinese characters such as Latin
            // letters or digits. Titles starting with one of those therefore sort before titles
            // starting with a Chinese character.
            String[] py1 = PinyinHelper.toHanyuPinyinStringArray(c1);
            String[] py2 = PinyinHelper.toHanyuPinyinStringArray(c2);
            if (py2 == null) {
                return py1 == null ? 0 : result;
            }

            if (py1 == null) {
                return -1;
            }

            // Only the first character of the joined readings, the first letter of the first
            // reading, is compared. Tone digits and later readings never matter.
            String p1 = joinPinyin(py1);
            String p2 = joinPinyin(py2);
            result = p1.substring(0, 1).compareTo(p2.substring(0, 1));
        }else if(sortType==SORT_BY_AUTHOR){
            if (b == null) {
                return -1;
            }
            if (b1 == null) {
                return result;
            }
            if (b.getBookAuthor() == null || b.getBookAuthor().trim().length() < 1) {
                return (b1.getBookAuthor() == null || b1.getBookAuthor().trim().length() < 1) ? 0 : -1;
            }
            if (b1.getBookAuthor() == null || b1.getBookAuthor().trim().length() < 1) {
                return result;
            }
            char c1 = b.getBookAuthor().charAt(0);
            char c2 = b1.getBookAuthor().charAt(0);
            String[] py1 = PinyinHelper.toHanyuPinyinStringArray(c1);
            String[] py2 = PinyinHelper.toHanyuPinyinStringArray(c2);
            if (py2 == null) {
                return py1 == null ? 0 : result;
            }

            if (py1 == null) {
                return -1;
            }

            String p1 = joinPinyin(py1);
            String p2 = joinPinyin(py2);
            result = p1.substring(0, 1).compareTo(p2.substring(0, 1));
        }else if(sortType==SORT_BY_DOWNLOAD_TIME){
            if (b == null) {
                return -1;
            }
            if (b1 == null) {
                return result;
            }
            // Newest download comes first. Equal times return 0.
            if(b1.getDownloadTime()>b.getDownloadTime())
                return 1;
            if(b1.getDownloadTime()<b.getDownloadTime())
                return -1;
            return 0;

        }else if(sortType==SORT_BY_LAST_READ_TIME){
            if (b == null) {
                return -1;
            }
            if (b1 == null) {
                return result;
            }
            // Most recent read comes first, and ties go to the larger book first. Equal times and
            // sizes return 0.
            long r= b1.getLastReadTime()-b.getLastReadTime();
            if(r>0)
                return  1;
            if(r<0)
                return -1;
            if(b1.getBookSize()>b.getBookSize())
                return 1;
            if(b1.getBookSize()<b.getBookSize())
                return -1;
            return 0;
        }else
        {
            // Unknown modes make every pair equal, so a stable sort keeps the input order.
            result = 0;
        }
        return result;
    }

    /**
     * Concatenates all readings in array order. Null or empty input gives an empty string.
     */
    private static String joinPinyin(String[] pyString) {
        StringBuffer sb = new StringBuffer();
        if (pyString == null || pyString.length <= 0) {
            return sb.toString();
        }
        for (int i = 0; i < pyString.length; i++) {
            sb.append(pyString[i]);
        }
        return sb.toString();
    }
}

/*
 * Reads the old library lazily, through one process-wide instance that holds only the database
 * file's path. Each query opens that file read-only, copies every matching row into a new list,
 * and closes the database in a finally block, so no connection survives between calls. When the
 * file does not exist, open returns null and the query returns an empty list. Rows are mapped by
 * column name, so a missing column gives null or 0 rather than an error.
 */
package com.pelverix.oldinfo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the old version's library, the database "books.db" of the app: table "books" (one row a
 * book, its columns named as the fields of oldinfo.Book, categoryId 0 for no category) and table
 * "categories" (categoryId, categoryName). Without that database every list is empty.
 */
public class BookOperator {

    public static final String OLD_DB_NAME = "books.db";

    /**
     * Built from the application context, so the static reference never pins an Activity.
     */
    private static BookOperator instance;

    private final File dbFile;

    private BookOperator(Context context) {
        // getDatabasePath only resolves the app's database location; the file may not exist, and
        // open checks for it on every query.
        dbFile = context.getDatabasePath(OLD_DB_NAME);
    }

    public static synchronized BookOperator getBookOperatorInstance(Context context) {
        if (instance == null) {
            instance = new BookOperator(context.getApplicationContext());
        }
        return instance;
    }

    public List<Category> getBookCategories() {
        List<Category> list = new ArrayList<Category>();
        SQLiteDatabase db = open();
        if (db == null) {
            return list;
        }
        try {
            Cursor c = db.rawQuery("select categoryId, categoryName from categories", null);
            while (c.moveToNext()) {
                list.add(new Category(c.getInt(0), c.getString(1)));
            }
            c.close();
        } finally {
            db.close();
        }
        return list;
    }

    public List<Book> getBooksByCategory(int categoryId) {
        List<Book> list = new ArrayList<Book>();
        SQLiteDatabase db = open();
        if (db == null) {
            return list;
        }
        try {
            // The category id is bound as a string argument. For example, 0 returns the books that
            // sit in no category.
            Cursor c = db.rawQuery("select * from books where categoryId = ?", new String[]{String.valueOf(categoryId)});
            while (c.moveToNext()) {
                list.add(toBook(c));
            }
            c.close();
        } finally {
            db.close();
        }
        return list;
    }

    /**
     * Returns null for a missing file, which each caller turns into an empty list. Any exception
     * thrown by openDatabase propagates to the caller.
     */
    private SQLiteDatabase open() {
        if (!dbFile.exists()) {
            return null;
        }
        return SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    private static Book toBook(Cursor c) {
        Book b = new Book();
        b.setBook_id(str(c, "book_id"));
        b.setBookPath(str(c, "bookPath"));
        b.setStore_bookid(str(c, "store_bookid"));
        b.setBookCover(str(c, "bookCover"));
        // An integer flag: any nonzero value means pending.
        b.setPending(num(c, "pending") != 0);
        b.setLastReadingChapter(num(c, "lastReadingChapter"));
        b.setBookAuthor(str(c, "bookAuthor"));
        b.setBookType(str(c, "bookType"));
        b.setBookLanguage(str(c, "bookLanguage"));
        b.setBookOriginalFileName(str(c, "bookOriginalFileName"));
        b.setBookPublishedDate(str(c, "bookPublishedDate"));
        b.setBookStatus(num(c, "bookStatus"));
        b.setBookTitle(str(c, "bookTitle"));
        b.setBookPublisher(str(c, "bookPublisher"));
        b.setBookAverageRating(str(c, "bookAverageRating"));
        b.setBookScore(str(c, "bookScore"));
        b.setLastReadingDate(str(c, "lastReadingDate"));
        return b;
    }

    private static String str(Cursor c, String column) {
        // getColumnIndex returns -1 for an absent column. str then yields null and num yields 0,
        // so older table layouts still load.
        int i = c.getColumnIndex(column);
        return i < 0 ? null : c.getString(i);
    }

    private static int num(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? 0 : c.getInt(i);
    }
}

/*
 * Checks DBHelper's schema. A new database opened through the injected helper must contain each
 * listed table. A file holding an older schema at user version 43001 must come out at 43701, with
 * the new columns in _book and _recharge_record and _font_theme emptied. The names helper gathers
 * one column of a cursor into a set and closes the cursor.
 */
package com.pelverix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newDatabaseHasEveryTable() {
        // The helper comes from RoboGuice's injector, so this is the same instance the
        // application's DAOs use.
        SQLiteDatabase db = RoboGuice.getInjector(app).getInstance(DBHelper.class).getWritableDatabase();
        // sqlite_master has one row per table; column 0 is the table name.
        Set<String> tables = names(db.rawQuery("select name from sqlite_master where type='table'", null), 0);
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("_user", "_book_chapter", "_book_read_record",
                "_book", "_reader_style", "_book_group", "_category", "_config_info", "_clound_info", "_font_theme",
                "_bookmark", "_other_config", "_update_progress_param", "_progress_sync_date",
                "_PageInfoPositionRecord", "_recharge_record")));
    }

    @Test
    public void olderDatabaseIsUpgraded() {
        // The old-schema file is written at the path DBHelper opens, before DBHelper first opens
        // it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DBHelper.DB_NAME), null);
        old.execSQL("create table _book (bookID varchar primary key, bookTitle varchar)");
        old.execSQL("create table _recharge_record (orderId varchar primary key)");
        old.execSQL("create table _font_theme (id varchar primary key)");
        old.execSQL("create table _book_chapter (id varchar primary key)");
        old.execSQL("insert into _font_theme (id) values ('1')");
        // The stored version is below 43701, the version reported after opening, so opening the
        // file goes through the upgrade.
        old.setVersion(43001);
        old.close();

        SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
        assertEquals(43701, db.getVersion());
        assertTrue(names(db.rawQuery("pragma table_info(_book)", null), 1).containsAll(Arrays.asList("bookKey2", "oldBookFileName")));
        assertTrue(names(db.rawQuery("pragma table_info(_recharge_record)", null), 1).contains("payChannel"));
        // The row inserted above must not survive the upgrade.
        assertEquals(0, names(db.rawQuery("select id from _font_theme", null), 0).size());
    }

    private static Set<String> names(Cursor c, int column) {
        Set<String> set = new HashSet<String>();
        while (c.moveToNext()) {
            set.add(c.getString(column));
        }
        c.close();
        return set;
    }
}

/*
 * Opens the SQLite database ireader.db through ORMLite at schema version 43701, first copying in a
 * database file from PathUtil.databasePath when the app has none yet. For a new database, onCreate
 * makes each entity table and then reloads book groups, bookmarks and read records from JSON files
 * where they exist; ReadRecordDao.backupToFile writes the read-record file. On upgrade, onUpgrade
 * clears _font_theme and _book_chapter and then applies, in rising order, each versioned step
 * whose target is above the old version. Small helpers create, drop and clear tables and open
 * DAOs.
 */
package com.pelverix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.Bookmark;
import com.pelverix.model.Category;
import com.pelverix.model.CloundInfo;
import com.pelverix.model.ConfigInfo;
import com.pelverix.model.FontTheme;
import com.pelverix.model.OtherConfig;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.ProgressSyncDate;
import com.pelverix.model.RechargeRecord;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.User;
import com.pelverix.util.PathUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

public class DBHelper extends OrmLiteSqliteOpenHelper {
    /**
     * File name in the app's database directory, and migrateDatabase also resolves its target path
     * from it.
     */
    public static final String DB_NAME = "ireader.db";

    /**
     * Android calls onUpgrade only when the stored version is below this value, and it equals the
     * last targetVersion step in onUpgrade.
     */
    private static final int DB_VERSION = 43701;
    private static final String TAG = "DBHelper";

    public DBHelper(Context context) {
        // The name comes through prepareDatabaseName so that the migration copy happens before the
        // helper opens the file; the null is the cursor factory.
        super(context, prepareDatabaseName(context), null, DB_VERSION);
    }

    /**
     * Public and static so that callers can run the migration before any helper exists; holding
     * SupperApplication.sharedLock serializes the check-and-copy with other code that synchronizes
     * on the same lock.
     */
    public static final void migrateDatabase(Context context) {
        synchronized (SupperApplication.sharedLock) {
            // migrates user's database if the old one exists
            try {
                // getDatabasePath gives the full path Android will use for DB_NAME.
                String targetDBPath = context.getDatabasePath(DB_NAME).getAbsolutePath();

                File targetDBFile = new File(targetDBPath);
                File srcDBFile = new File(PathUtil.databasePath);

                // Acts only when the app has no database yet and the file at PathUtil.databasePath
                // exists and is not empty, so an existing target file is not replaced and an empty
                // source is ignored.
                if (!targetDBFile.exists() && srcDBFile.exists() && srcDBFile.length() > 0) {
                    IOUtil.copyFile(targetDBFile.getAbsolutePath(), srcDBFile.getAbsolutePath());
                }
            } catch (Exception e) {
                // Migration errors are printed and swallowed, so construction goes on with
                // whatever file is at the target path.
                e.printStackTrace();
            }
        }
    }

    private static String prepareDatabaseName(Context context) {
        // Runs as a side effect of building the super-constructor argument, which is the only
        // place code can run before super().
        migrateDatabase(context);

        return DB_NAME;
    }

    public <T> void createTable(Class<T> claz) throws SQLException {
        ConnectionSource cs = getConnectionSource();
        // Issues a plain create, unlike the createTableIfNotExists calls used in onUpgrade.
        TableUtils.createTable(cs, claz);
    }

    public <T> void dropTable(Class<T> claz) throws SQLException {
        ConnectionSource cs = getConnectionSource();
        // The true flag makes ORMLite ignore errors such as a missing table.
        TableUtils.dropTable(cs, claz, true);
    }

    public <T> void clearTable(Class<T> claz) throws SQLException {
        ConnectionSource cs = getConnectionSource();
        // Deletes every row but keeps the table.
        TableUtils.clearTable(cs, claz);
    }

    public <T> Dao<T, Integer> openDao(Class<T> claz) throws SQLException {
        // Same as the inherited getDao, but typed with an Integer id.
        return super.getDao(claz);
    }

    @Override
    public void onCreate(SQLiteDatabase database,
                         ConnectionSource connectionSource) {
        // All creates share one try, so a failure skips the tables after it in this list; the
        // error is logged and the seeding below still runs.
        try {
            createTable(User.class);
            createTable(ChapterInfo.class);
            createTable(ReadRecord.class);
            createTable(Book.class);
            createTable(ReaderStyle.class);
            createTable(BookGroup.class);
            createTable(Category.class);
            createTable(ConfigInfo.class);
            createTable(CloundInfo.class);
            createTable(FontTheme.class);
            createTable(Bookmark.class);
            createTable(OtherConfig.class);
            createTable(UpdateProgressParam.class);
            createTable(ProgressSyncDate.class);
            createTable(PageInfoPositionRecord.class);
            createTable(RechargeRecord.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "数据创建失败！");
        }
        // Seeds book groups from a JSON backup; readText gives null on a read error, and the null
        // and size checks then skip the inserts.
        String bookGroupConf = PathUtil.getBookGroupConfPath();
        if (IOUtil.fileExist(bookGroupConf)) {
            try {
                String ctx = readText(bookGroupConf);
                // The anonymous TypeToken subclass keeps the generic List<BookGroup> type so that
                // Gson builds BookGroup elements.
                Type t = new TypeToken<List<BookGroup>>() {
                }.getType();
                List<BookGroup> list = GsonUtil.getGson().fromJson(ctx, t);
                if (list != null && list.size() > 0) {
                    Dao<BookGroup, String> dao = this.getDao(BookGroup.class);
                    for (BookGroup entity : list) {
                        // A failing insert exits the loop through the catch, and the rows already
                        // inserted stay.
                        dao.create(entity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Same seeding, for bookmarks.
        String bookmarkPath = PathUtil.getBookMarkConfPath();
        if (IOUtil.fileExist(bookmarkPath)) {
            try {
                String ctx = readText(bookmarkPath);
                Type t = new TypeToken<List<Bookmark>>() {
                }.getType();
                List<Bookmark> list = GsonUtil.getGson().fromJson(ctx, t);
                if (list != null && list.size() > 0) {
                    Dao<Bookmark, String> dao = this.getDao(Bookmark.class);
                    for (Bookmark entity : list) {
                        dao.create(entity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Same seeding, for read records, from the file that ReadRecordDao.backupToFile writes.
        String readRecordPath = PathUtil.getReadRecordConfPath();
        if (IOUtil.fileExist(readRecordPath)) {
            try {
                String ctx = readText(readRecordPath);
                Type t = new TypeToken<List<ReadRecord>>() {
                }.getType();
                List<ReadRecord> list = GsonUtil.getGson().fromJson(ctx, t);
                if (list != null && list.size() > 0) {
                    Dao<ReadRecord, String> dao = this.getDao(ReadRecord.class);
                    for (ReadRecord entity : list) {
                        dao.create(entity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null instead of throwing when IOUtil cannot read the file.
     */
    private String readText(String path) {
        String ctx = null;
        try {
            ctx = IOUtil.getFileForText(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ctx;
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Runs on every upgrade, whatever oldVersion is, and removes all rows of these two
            // tables before the versioned steps.
            database.delete("_font_theme", null, null);
            database.delete("_book_chapter", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The steps compare oldVersion with rising targets, so an old database passes through
        // every later step in order; for example, oldVersion 430 skips the 423 and 430 steps and
        // runs 43001, 43501 and 43701.
        int targetVersion = 423;

        if (oldVersion < targetVersion) {

            try {
                // OtherConfig is dropped and recreated, so its rows do not survive an upgrade from
                // below 423.
                TableUtils.dropTable(connectionSource, OtherConfig.class, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                this.createTable(OtherConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        targetVersion = 430;
        if (oldVersion < targetVersion) {

            try {
                // Each ALTER has its own try, so one that fails, such as for a column already
                // present, does not stop the others.
                database.execSQL("alter table _bookmark add column showableIndex integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("alter table _bookmark add column indexOfShowable integer");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                database.execSQL("alter table _book_read_record add column showableIndex integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("alter table _book_read_record add column indexOfShowable integer");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                database.execSQL("alter table _book add column tmpImportFilePath string");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                database.execSQL("alter table _user add column AndroidGoldNum float");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("alter table _user add column extra1 string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("alter table _user add column extra2 string");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The IfNotExists variant lets this step succeed whether or not the table is
                // already there.
                TableUtils.createTableIfNotExists(connectionSource, PageInfoPositionRecord.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                TableUtils.createTableIfNotExists(connectionSource, RechargeRecord.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }


        targetVersion = 43001;
        // A database stored at version 430 reaches this step too, since 430 is below 43001.
        if (oldVersion < targetVersion) {

            try {
                database.execSQL("alter table _book add column writestatus integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("alter table _book add column purchaseFlag integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("alter table _book add column bookWords integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("alter table _book add column last_update_chapter_order integer");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        targetVersion = 43501;
        if (oldVersion < targetVersion) {
            try {
                database.execSQL("alter table _book add column bookKey2 string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("alter table _book add column oldBookFileName string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Equals DB_VERSION; any new step also needs DB_VERSION raised to at least its target, or
        // Android will not call onUpgrade for databases already at 43701.
        targetVersion = 43701;
        if (oldVersion < targetVersion) {

            try {
                database.execSQL("alter table _recharge_record add column payChannel integer");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}

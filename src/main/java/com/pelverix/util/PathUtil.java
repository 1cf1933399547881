/*
 * Holds the app's storage layout as static path strings and builds file paths from them. At class
 * load each directory is derived from the external storage root plus a subfolder picked from the
 * package name, so the application object must already exist when the class is first used.
 * initBasePath may move the whole tree to another writable volume by reassigning the directory
 * fields, and createDirs creates them. Getters concatenate onto the current values, so paths taken
 * before initBasePath keep the old root. The other methods derive per-book, per-category and
 * per-user file names and store an auto-buy flag for each online book.
 */
package com.pelverix.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.IOUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;
import com.pelverix.model.Category;
import com.pelverix.model.Special;
import com.pelverix.model.User;
import com.pelverix.util.old.Utilities;
import com.pelverix.util.old.YLEncryption;

import java.io.File;
import java.io.IOException;

public class PathUtil {

    private static final String TAG = PathUtil.class.getSimpleName();
    /**
     * The directory strings below end with "/" and are built by plain concatenation, so basePath
     * must keep its trailing slash; initBasePath restores the slash after rebasing.
     */
    public static String basePath = Environment.getExternalStorageDirectory() + "/";
    private static String appDir = basePath + getAppSubDir();
    private static String cacheDir = appDir + "cache/";
    private static String confDir = appDir + ".conf/";
    private static String unzipDir = appDir + ".books_unzip/";
    public static String coverDir = appDir + ".cover/";
    private static String keyDir = appDir + ".keydir/";
    public static String tempDir = appDir + ".temp/";
    public static String tempCoverDir = appDir + ".temp_cover/";
    public static String fontsDir = appDir + "fonts/";
    private static String wallpaperDir = appDir + "wallpaper/";
    public static String splashDir = appDir + "splash/";
    /**
     * The database lives inside confDir, so it moves whenever confDir is rebased.
     */
    public static String databasePath = confDir + "ireader.db";
    private static String onlineDir = appDir + "online/";

    /**
     * Probes a directory by creating and deleting a uniquely named file, e.g.
     * "/storage/sdcard1/test_<millis>.txt". The result is true when either step succeeds, and
     * false for a null dir or when creation throws, as it does for a missing directory.
     */
    private static boolean isWritableDir(String dir) {
        boolean flag = false;

        if (dir == null)
            return false;

        String test_dir = dir;
        // The slash is added so the probe file lands inside the directory and not next to it.
        if (!test_dir.endsWith("/"))
            test_dir = test_dir + "/";

        try {
            File file = new File(test_dir + "test_" + System.currentTimeMillis() + ".txt");
            if (file.exists())
                file.delete();
            boolean b1 = file.createNewFile();
            boolean b2 = file.delete();
            flag = b1 || b2;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return flag;
    }

    /**
     * 取得存储设备的路径列表
     *
     * @param mContext Context
     * @return String[]
     */
    public static String[] getVolumePaths(Context mContext) {
        // could be null if not present
        String[] paths = null;

        // 通过反射调用 StorageManager.getVolumePaths
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StorageManager strMgr = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);

            try {
                // StorageManager.getVolumePaths is called by reflection. Any exception, or an API
                // level below Gingerbread, leaves the result null.
                paths = (String[]) ReflectionUtil.invokeMethod("android.os.storage.StorageManager", "getVolumePaths", null, strMgr, null);
            } catch (Exception ex) {
            }
        }

        return paths;
    }

    /**
     * 初始化基本目录
     * <p/>
     * 优先使用可写的外部存储目录，否则从存储设备列表中选取第一个可写的其他目录。
     *
     * @param context
     */
    public static void initBasePath(Context context) {
        try {
            String sdcard_path = null;

            String inner_path = SDCardUtils.getExternalStoragePath();
            // External storage is chosen only when its path is known, the medium is mounted and a
            // probe file can be written there.
            sdcard_path = inner_path == null || !SDCardUtils.isExternalStorageMounted() || !isWritableDir(inner_path) ? null : inner_path;

            if (sdcard_path == null) {
                // 取得存储设备列表
                String[] dev_used = getVolumePaths(context);

                // The fallback takes the first non-blank volume that differs, ignoring case, from
                // the rejected external path and passes the write probe. For example, with volumes
                // "/storage/emulated/0" and "/storage/sdcard1" where the first is unwritable,
                // "/storage/sdcard1" is chosen.
                if (dev_used != null && dev_used.length > 0) {
                    for (String str_path : dev_used) {
                        if (str_path == null || str_path.trim().length() == 0)
                            continue;

                        if ((inner_path == null || !inner_path.equalsIgnoreCase(str_path)) && isWritableDir(str_path)) {
                            sdcard_path = str_path;
                            break;
                        }
                    }
                }
            }

            // 使用选定的存储路径重新设置各目录
            if (sdcard_path != null) {
                // Every directory field is rebuilt from the new base, e.g. "/storage/sdcard1"
                // becomes "/storage/sdcard1/" and appDir becomes "/storage/sdcard1/AIReader/" for
                // shuxiang. When no path qualifies, the class-load values stay.
                basePath = sdcard_path;
                if (!basePath.endsWith("/"))
                    basePath += "/";

                appDir = basePath + getAppSubDir();
                cacheDir = appDir + "cache/";
                unzipDir = appDir + ".books_unzip/";
                coverDir = appDir + ".cover/";
                keyDir = appDir + ".keydir/";
                tempDir = appDir + ".temp/";
                tempCoverDir = appDir + ".temp_cover/";
                fontsDir = appDir + "fonts/";
                wallpaperDir = appDir + "wallpaper/";
                splashDir = appDir + "splash/";
                confDir = appDir + ".conf/";

                databasePath = confDir + "ireader.db";
                onlineDir = appDir + "online/";
            }

            LogUtil.e(TAG, "basePath=" + sdcard_path);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行基本目录的建筑
     */
    public static void createDirs() {
        // Uses the current field values, so it belongs after initBasePath; called earlier, it
        // creates the tree under the class-load root.
        IOUtil.mkDir(appDir);
        IOUtil.mkDir(cacheDir);
        IOUtil.mkDir(unzipDir);
        IOUtil.mkDir(coverDir);
        IOUtil.mkDir(keyDir);
        IOUtil.mkDir(fontsDir);
        IOUtil.mkDir(wallpaperDir);
        IOUtil.mkDir(splashDir);
        IOUtil.mkDir(confDir);
        IOUtil.mkDir(onlineDir);
    }

    public static String getConfigDataPath() {
        return splashDir + "config.data";
    }

    public static String getSplashPathForUrl(String imgURL) {
        String name = imgURL.substring(imgURL.lastIndexOf("/") + 1);
        return splashDir + name + "x";
    }

    public static String getImgShowConfigPath() {
        return splashDir + "img_show_config.dat";
    }

    public static String getHotkeysPath() {
        return cacheDir + "hotkeys.dat";
    }

    public static String getCacheDir() {
        return cacheDir;
    }

    public static String getReaderApkPath() {
        return cacheDir + "reader_new.apk";
    }

    public static String getSpeechServiceApkPath() {
        return cacheDir + "SpeechService.apk";
    }

    /**
     * Same name as the id displaySpecialCover sends, so this is the file the image loader's disk
     * cache keeps for that cover.
     */
    public static String getSpecialCoverPath(Special special) {
        return cacheDir + "spec_" + special.getSeriesID() + ".jpgx";
    }

    /**
     * Matches the id displayCategoryCover sends, so it names that cover's disk-cache file.
     */
    public static String getCategoryCoverPath(Category category) {
        return cacheDir + "category_" + category.getId() + ".jpgx";
    }

    public static String getUserCoverPath(User user) {
        return cacheDir + "user_" + user.getUserID() + ".jpgx";
    }

    public static String getTempTxtPath() {
        return cacheDir + "000_TEMP.TXT";
    }

    public static String getTempJpgPath() {
        return cacheDir + "000_TEMP.jpg";
    }

    /**
     * e.g. type 2 and itemID "x" give cacheDir + "book_list_x_2.dat".
     */
    public static String getBookListPath(int type, String itemID) {
        return cacheDir + "book_list_" + itemID + "_" + type + ".dat";
    }

    public static String getSpecialListPath(int type) {
        return cacheDir + "special_list_" + type + ".dat";
    }

    public static String getRelatedListPath(String bookID) {
        return cacheDir + "releated_list_" + bookID + ".dat";
    }

    public static String getWallpaperPath() {
        return wallpaperDir + "wallpaper.jpgx";
    }

    /**
     * The book ID is followed by "jpgx" with no dot, e.g. "123jpgx", and the file sits under
     * coverDir, apart from the image loader's cache.
     */
    public static String getBookCoverPath(Book book) {
        return coverDir + book.getBookID() + "jpgx";
    }

    /**
     * Same file the image loader caches for displayBookCover, whose id is also bookID + "jpgx".
     */
    public static String getBookCachePath(Book book) {
        return cacheDir + book.getBookID() + "jpgx";
    }

    public static String getCoverPathForBook(Book book) {
        String imgUrl = book.getBookCoverURL();
        return getCoverPath(imgUrl);
    }

    public static String getCoverPath(String imgUrl) {
        // "x" is appended unless the name already ends, ignoring case, in jpgx, pngx or jpegx:
        // "c.jpg" becomes coverDir + "c.jpgx", while "c.PNGX" is kept as it is.
        String m = StringUtil.getFileName(imgUrl);
        if (m == null
                || !(m.toLowerCase().endsWith("jpgx") || m.toLowerCase().endsWith("pngx") || m.toLowerCase().endsWith("jpegx"))) {
            m = m + "x";
        }
        return coverDir + m;
    }

    public static String getAppDir() {
        return appDir;
    }

    public static String getDefaultDir() {
        return appDir;
    }

    public static String getUnzipDir() {
        return unzipDir;
    }

    /**
     * TXT books are single files directly in the app directory; every other type gets its own
     * folder, the same one getBookSplitDir returns.
     */
    public static String getBookDirectory(Book book) {
        if (book.getBookType() == Book.BookType.TXT) {
            return getDefaultDir();
        } else {
            return getUnzipDir() + book.getBookID() + "/";
        }
    }

    /**
     * The folder a book's file is split or unzipped into, e.g. unzipDir + bookID + "/".
     */
    public static String getBookSplitDir(Book book) {
        return getUnzipDir() + book.getBookID() + "/";
    }

    /**
     * Drops one trailing "/" and replaces the last segment with the current time in milliseconds:
     * "/a/b/c/" and "/a/b/c" both give "/a/b/" + millis.
     */
    public static String getTimestampedPath(String path) {
        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        String p = path.substring(0, path.lastIndexOf("/") + 1);
        return p + System.currentTimeMillis();
    }

    public static String getKeyDir() {
        return keyDir;
    }

    public static String getDeviceInfoPath() {
        return keyDir + "DEVICE.txt";
    }

    public static String getImportPath() {
        return keyDir + "import.dat";
    }

    public static String getAdvSelfConfigPath() {
        return keyDir + "adv_self_config.dat";
    }

    public static String getAdvUmengConfigPath() {
        return keyDir + "adv_umeng_config.dat";
    }

    public static String getExtraConfigPath() {
        return keyDir + "extra_config.dat";
    }

    public static String getEncryptedBookPath(Book book) {
        return YLEncryption.getBookPath(book);
    }

    /**
     * TXT resolves to a file, and EPUB and PDF resolve to their directory. UNKNOW is logged and,
     * like any other type, yields null.
     */
    public static String getBookFilePath(Book book) {
        String path;
        Book.BookType bookType = book.getBookType();
        path = null;
        if (bookType == Book.BookType.TXT) {
            path = getTxtBookPath(book);
        } else if (bookType == Book.BookType.EPUB) {
            path = getBookDirectory(book);
        } else if (bookType == Book.BookType.PDF) {
            path = getBookDirectory(book);
        } else if (bookType == Book.BookType.UNKNOW) {
            LogUtil.e(TAG, "UnKnow BookType,book.id=" + book.getBookID() + " book.title=" + book.getBookTitle());
        }

        return path;
    }

    public static String getTxtBookPath(Book book) {
        String bookUrl = StringUtil.getFileName(book.getBookURL());
        String ext = "";
        // Only an extension starting with ".yltxt", ignoring case, gets ".yltxte" appended, e.g.
        // "a.YLTXT" becomes appDir + "a.YLTXT.yltxte".
        if (bookUrl.substring(bookUrl.lastIndexOf(".")).toLowerCase().startsWith(".yltxt")) {
            ext = ".yltxte";
        }
        return getDefaultDir() + bookUrl + ext;
    }

    public static String getImportedBookPath(Book book) {
        String bookUrl = StringUtil.getFileName(book.getBookURL());
        // The name falls back from the book URL to the temporary import file, then to "unknow".
        if (bookUrl == null || bookUrl.trim().length() == 0) {
            bookUrl = StringUtil.getFileName(book.getTmpImportFilePath());
        }
        if (bookUrl == null || bookUrl.trim().length() == 0) {
            bookUrl = "unknow";
        }
        return getDefaultDir() + bookUrl;
    }

    public static String getAdvertCoverPath(AdvertLocationItem alocationItem) {
        // The cover URL is reduced with Utilities.toFileKey, and the file is named "adv_loc_" +
        // key + ".x" under cacheDir.
        String md5 = Utilities.toFileKey(alocationItem
                .getCoverUrl());
        return cacheDir + "adv_loc_" + md5
                + ".x";
    }

    public static String getKinfoPath(String bookURL) {
        String fileName = getFileNameFromUrl(bookURL);
        return fileName == null ? null : getKeyDir() + fileName + ".kinfo2";
    }

    public static String getReadRecordConfPath() {
        return confDir + "book_read_record.conf";
    }

    public static String getBookMarkConfPath() {
        return confDir + "book_mark.conf";
    }

    public static String getBookGroupConfPath() {
        return confDir + "book_group.conf";
    }

    public static String getUserConfPath() {
        return confDir + "user.conf";
    }

    public static String getFileNameFromUrl(String url) {
        String name = null;
        if (url == null || url.trim().length() == 0)
            return name;

        // The URL is trimmed and lowercased before slicing, so names lose their case; a string
        // with no "/" also returns null.
        url = url.trim().toLowerCase();
        if (url.endsWith("/")) {
            return name;
        }
        int posIdx = url.lastIndexOf("/");
        if (posIdx >= 0) {
            name = url.substring(posIdx + 1);
        }
        return name;
    }

    public static String getXpathPath() {
        return onlineDir + "xpath.dat";
    }

    public static String getOnlineBookDir(String bookId) {
        return onlineDir + bookId + "/";
    }

    /**
     * e.g. bookId "b1" and filePath "ch3" give onlineDir + "b1/ch3.dat".
     */
    public static String getOnlineFilePath(String bookId, String filePath) {
        return getOnlineBookDir(bookId) + filePath + ".dat";
    }

    public static String getChapterInfoListPath(String bookId) {
        return getOnlineBookDir(bookId) + "chapter_info_list.online";
    }

    public static String getBuyedListPath(String bookId) {
        return getOnlineBookDir(bookId) + "buyed_list.dat";
    }

    private static String getBuyFlagPath(String bookId) {
        return getOnlineBookDir(bookId) + "buy_flag_auto.dat";
    }

    public static void saveBuyFlag(String bookId, boolean isAutoBuy) {
        try {
            String buyFlagPath = getBuyFlagPath(bookId);
            String bookDir = getOnlineBookDir(bookId);
            // The book's online folder is created first because the flag file lives inside it. "1"
            // means auto-buy and "0" means not; failures are only printed.
            IOUtil.mkDir(bookDir);
            IOUtil.saveFileForText(buyFlagPath, isAutoBuy ? "1" : "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAutoBuy(String bookId) {
        boolean r = false;
        String filePath = getBuyFlagPath(bookId);
        File file = new File(filePath);
        // Auto-buy is on only when the flag file is a non-empty regular file whose text equals
        // "1"; a missing file or a read error gives false.
        if (file.exists() && file.length() != 0 && file.isFile()) {
            try {
                r = "1".equals(IOUtil.getFileForText(filePath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return r;
    }

    public static String getHomeInfosPath(int t) {
        return cacheDir + "home_infos_" + t + ".dat";
    }

    public static String getBobbyTagsPath() {
        return cacheDir + "bobby_tags.dat";
    }

    public static String getBuyedPath(String bookId) {
        return cacheDir + bookId + "_buyed.dat";
    }

    public static String getUmengUserCenterCfgPath() {
        return cacheDir + "umeng_user_center_cfg.dat";
    }

    /**
     * Each constant picks the storage subfolder in getAppSubDir and is chosen from the package
     * name by getAppType.
     */
    public static enum AppType {
        shuxiang(),
        bidu60(),
        bidu_zhe_xue(),
        bidu_history(),
        top100(),
        bidu_zhi_hui()
    }

    private static String getAppSubDir() {
        // shuxiang keeps plain "AIReader/"; the others add a folder, e.g. bidu60 gives
        // "AIReader/b2/" and top100 gives "AIReader/m3/".
        String path = "AIReader/";
        if (getAppType() != AppType.shuxiang) {
            if (getAppType() == AppType.bidu60) {
                path += "b2/";
            } else if (getAppType() == AppType.bidu_history) {
                path += "b4/";
            } else if (getAppType() == AppType.bidu_zhe_xue) {
                path += "b5/";
            } else if (getAppType() == AppType.top100) {
                path += "m3/";
            } else if (getAppType() == AppType.bidu_zhi_hui) {
                path += "m2/";
            }

        }

        return path;
    }

    public static AppType getAppType() {
        AppType t = AppType.shuxiang;

        // Package names are matched ignoring case. Any package not listed falls back to shuxiang,
        // and so to the plain "AIReader/" folder.
        String packageName = SupperApplication.getApplication().getPackageName();
        if (packageName.equalsIgnoreCase("com.pelverix")) {
            t = AppType.shuxiang;
        } else if (packageName.equalsIgnoreCase("com.pelverix.b2")) {
            t = AppType.bidu60;
        } else if (packageName.equalsIgnoreCase("com.pelverix.b4")) {
            t = AppType.bidu_history;
        } else if (packageName.equalsIgnoreCase("com.pelverix.b5")) {
            t = AppType.bidu_zhe_xue;
        } else if (packageName.equalsIgnoreCase("com.pelverix.m3")) {
            t = AppType.top100;
        } else if (packageName.equalsIgnoreCase("com.pelverix.m2")) {
            t = AppType.bidu_zhi_hui;
        }
        return t;
    }

}

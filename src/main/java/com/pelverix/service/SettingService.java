/*
 * A long-running Android service that keeps app-wide state and handles saving data and downloading
 * files in the background. Static helpers such as sendSaveBook wrap an object in a BaseEvent
 * addressed to this service's Location, and doExecuteEvent later writes it through the injected
 * DAOs. For books and read records it then sends a completion event to Location.any. When created,
 * the service reads or makes a device ID, caches version info in static fields, loads the splash
 * configuration, registers a receiver for DownloadManager completions and queues a DoWhat that
 * fetches missing book covers on a four-thread pool. startDownload stores each download's
 * parameters in a static map so the receiver can match a finished download ID back to them.
 */
package com.pelverix.service;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.BaseService;
import com.core.sdk.core.DoWhat;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.utils.APKUtil;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.http.BookService;
import com.pelverix.http.OKHttpUtil;
import com.pelverix.model.Book;
import com.pelverix.task.BookDownloadRoboTask;
import com.pelverix.task.SplashConfigLoadTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.old.DeviceUtils;
import com.pelverix.util.old.Utilities;
import com.pelverix.util.old.YLEncryption;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The static fields below are filled in by doCreate, so the static getters return null or 0, or
 * fall back to live lookups, until the service has been created in this process.
 */
public class SettingService extends BaseService {


    //存储设备ID
    private static String deviceId = null;

    //当前程序的版本号
    private static String versionName = null;

    //当前程序的版本编号
    private static int versionCode = 0;

    /** 当前应用程序Context */
    private static Context appContext = null;

    //----------------MSG ID编号---------开始--------
    private final static AtomicInteger whatCounter = new AtomicInteger(170);

    /** 保存书籍到数据库服务完成 */
    public final static int whatBookSavedDone = whatCounter.getAndIncrement();

    /** 保存书籍到服务 */
    private final static int whatSaveBook = whatCounter.getAndIncrement();

    /**
     * Every message ID here is taken from a counter that starts at 170, in declaration order:
     * whatBookSavedDone is 170, whatSaveBook 171 and this one 172. Inserting a field shifts every
     * ID declared after it.
     */
    private final static int whatNoop = whatCounter.getAndIncrement();

    /** 保存阅读记录到数据库 */
    private final static int whatSaveReadRecord = whatCounter.getAndIncrement();

    /**
     * doExecuteEvent saves the style on this ID but sends no completion event back.
     */
    private final static int whatSaveReaderStyle = whatCounter.getAndIncrement();

    /** 阅读记录保存成功 */
    public final static int whatReadRecordSaved = whatCounter.getAndIncrement();

    public final static int whatBookSynced = whatCounter.getAndIncrement();

    /** 清除所有阅读记录 */
    private final static int whatClearReadRecords = whatCounter.getAndIncrement();

    /**
     * whatEvent01 through whatEvent20 take the values 178 to 197 in order.
     */
    public final static int whatEvent01 = whatCounter.getAndIncrement();
    public final static int whatEvent02 = whatCounter.getAndIncrement();
    public final static int whatEvent03 = whatCounter.getAndIncrement();
    public final static int whatEvent04 = whatCounter.getAndIncrement();
    public final static int whatEvent05 = whatCounter.getAndIncrement();
    public final static int whatEvent06 = whatCounter.getAndIncrement();
    public final static int whatEvent07 = whatCounter.getAndIncrement();
    public final static int whatEvent08 = whatCounter.getAndIncrement();
    public final static int whatEvent09 = whatCounter.getAndIncrement();
    public final static int whatEvent10 = whatCounter.getAndIncrement();
    public final static int whatEvent11 = whatCounter.getAndIncrement();
    public final static int whatEvent12 = whatCounter.getAndIncrement();
    public final static int whatEvent13 = whatCounter.getAndIncrement();
    public final static int whatEvent14 = whatCounter.getAndIncrement();
    public final static int whatEvent15 = whatCounter.getAndIncrement();
    public final static int whatEvent16 = whatCounter.getAndIncrement();
    public final static int whatEvent17 = whatCounter.getAndIncrement();
    public final static int whatEvent18 = whatCounter.getAndIncrement();
    public final static int whatEvent19 = whatCounter.getAndIncrement();
    public final static int whatEvent20 = whatCounter.getAndIncrement();
    // Names the reader uses: the style and record events are the ones sent above.
    public final static int WHAT_READER_STYLE_CHANGED = whatEvent10;
    /**
     * This is an alias that reuses 175 rather than drawing a new number, so a listener for either
     * name gets the same saved event; WHAT_READER_STYLE_CHANGED likewise equals whatEvent10, which
     * is 187.
     */
    public final static int WHAT_READ_RECORD_CHANGED = whatReadRecordSaved;
    /**
     * The counter resumes after the aliases, so these three IDs are 198, 199 and 200.
     */
    public final static int WHAT_LOAD_BOOK_COVER = whatCounter.getAndIncrement();
    public final static int WHAT_UPDATE_TIME = whatCounter.getAndIncrement();
    public final static int WHAT_CLOSE_PROGRESS = whatCounter.getAndIncrement();

    /**
     * A fixed value outside the counter, used only for the DoWhat that onCreate submits and
     * doExecuteDoWhat matches.
     */
    private final static int whatDICoverDownload = 1517871;

    /**
     * The static send helpers address their events here, so the events are routed to this service.
     */
    public final static Location location = new Location(SettingService.class.getName());
    //---------------MSG ID编号---------结束-----------

    @Inject
    NetworkUtil networkUtil;

    /**
     * Used only to fetch full book details for books whose cover or content URL is missing
     * locally.
     */
    @Inject
    BookService bookService;

    @Inject
    BookDao bookDao;

    @Inject
    ReadRecordDao readRecordDao;

    @Inject
    ReaderStyleDao readerStyleDao;

    final String tag = getClass().getSimpleName();


    /**
     * Maps a download URL to its parameters. Caller threads and the receiver both use it, so every
     * access locks on the map itself.
     */
    static final HashMap<String, DownloadParam> downloadParams = new HashMap<String, DownloadParam>();

    /**
     * Set in onCreate, so enqueueDownload and the receiver need the service to have been created
     * first.
     */
    private static DownloadManager downloadManager = null;

    final static String downloadDirName = Environment.DIRECTORY_DOWNLOADS;

    /**
     * The receiver registered here is unregistered in onDestroy. The cover check is queued once
     * for each creation of the service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        submitDoWhat(new DoWhat(whatDICoverDownload));
    }

    @Override
    protected void doCreate() {
        // appContext is set before the version info loads, so the static getters can query the
        // package manager through it if the cached values are still empty.
        appContext = this;
        initDeviceId();
        loadPackageInfo();
        //加载启动页面配置
        new SplashConfigLoadTask(this){
            @Override
            protected void onException(Exception e) throws RuntimeException {
                String message=e.getMessage();
                if(message==null||message.trim().length()==0){
                    message= ExceptionUtil.getStackTrace(e);
                }
                LogUtil.e(tag,message);
            }
        }.execute();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The caller's flags are replaced by START_STICKY before delegating, and the base class's
        // return value is passed through.
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    private final void sendBookSavedEvent() {
        sendEvent(new BaseEvent(Location.any, whatBookSavedDone));
    }

    @Override
    protected void doExecuteEvent(BaseEvent event) {
        // The base class handles the event first; a null event is then ignored.
        super.doExecuteEvent(event);
        if (event == null)
            return;
        if (event.getWhat() == whatSaveBook) {
            try {
                // A payload that is not a Book throws a ClassCastException. It is caught and
                // logged, so no saved event is sent.
                Book book = (Book) event.getData();
                bookDao.saveBook(book);
                sendBookSavedEvent();
            } catch (Exception e) {
                LogUtil.e(tag,"Book Save Exception:",e);
            }
        } else if (event.getWhat() == whatNoop) {

        } else if (event.getWhat() == whatSaveReadRecord) {
            try {
                ReadRecord record=(ReadRecord)event.getData();
                readRecordDao.saveRecord(record);
                // The saved event goes out only after the DAO write returns without an exception.
                sendEvent(new BaseEvent(Location.any,whatReadRecordSaved));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(event.getWhat()==whatSaveReaderStyle){
            try {
                ReaderStyle readerStyle=(ReaderStyle)event.getData();
                readerStyleDao.saveReaderStyle(readerStyle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (event.getWhat()==whatClearReadRecords){
            try {
                // Clearing read records is carried out by the DAO's backupToFile. This branch
                // sends no completion event.
                readRecordDao.backupToFile();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void doExecuteDoWhat(DoWhat doWhat) {
        super.doExecuteDoWhat(doWhat);
        // Only the cover-download DoWhat is handled here. Its failures are printed and dropped.
        if(doWhat.getWhat()==whatDICoverDownload){
            try {
                downloadMissingCovers();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }


    /**
     * Null until doCreate has run. It stays null if neither the stored file nor DeviceUtils.a
     * gives an ID.
     */
    public static String getDeviceID() {
        return deviceId;
    }

    /**
     * 初始化设备ID号
     *
     */
    private void initDeviceId() {
        // The ID file is tried first, with its text passed through YLEncryption.d. If the file is
        // missing or unreadable, a new ID from DeviceUtils.a is written back through
        // YLEncryption.c, so later starts read the same value.
        String deviceIdFilePath = PathUtil.getDeviceInfoPath();
        if (IOUtil.fileExist(deviceIdFilePath)) {
            try {
                deviceId = YLEncryption.d(HttpUtil.getStringFromInputStream(new FileInputStream(deviceIdFilePath)));
            } catch (Exception e) {
                LogUtil.e(tag,"从文件中获取设备ID失败", e);
            }
        }

        if (deviceId == null) {
            deviceId = DeviceUtils.a(this);
            if (deviceId != null) {
                try {
                    IOUtil.saveFileForText(deviceIdFilePath, YLEncryption.c(deviceId));
                } catch (Exception e) {
                    LogUtil.e(tag,"将设备ID写入文件时失败:", e);
                }
            }
        }
    }

    /**
     * 加载当前程序的版本信息
     */
    private void loadPackageInfo() {
        PackageManager packageManager=getPackageManager();
        try {
            // On failure versionName stays null and versionCode stays 0, which makes the static
            // getters query the package manager again.
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(),0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached value first, otherwise does a live lookup through appContext.
     * getVersionNameOf falls back to SupperApplication.getApplication() when appContext is null.
     */
    public static String getVersionName() {
        if (versionName != null) {
            return versionName;
        }
        return getVersionNameOf(appContext);
    }

    public static int getVersionCode() {
        // A cached 0 counts as not loaded. With no appContext yet, 0 is returned.
        if (versionCode != 0) {
            return versionCode;
        }
        if (appContext == null) {
            return versionCode;
        }
        return getVersionCodeOf(appContext);
    }

    public static String getVersionNameOf(Context context) {
        if (context == null) {
            context = SupperApplication.getApplication();
        }
        // "0.1" is returned when the package lookup throws.
        String versionName = "0.1";
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCodeOf(Context context) {
        // Returns 0 when the lookup throws. Unlike getVersionNameOf, this needs a non-null
        // context.
        int versionCode = 0;
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Only builds the event and hands it to the listener. The book is saved later in
     * doExecuteEvent, which then sends whatBookSavedDone.
     */
    public static void sendSaveBook(Book book, MessageSendListener messageSendListener) {
        BaseEvent event = new BaseEvent(location, whatSaveBook);
        event.setData(book);
        messageSendListener.sendEvent(event);
    }

    public static void sendSaveReadRecord(ReadRecord readRecord, MessageSendListener messageSendListener) {
        // The user ID is stamped when the event is sent, so the record is saved under the user
        // current at that moment, not when the event is processed.
        readRecord.setUserId(SupperApplication.getCurrentUserId());
        BaseEvent event = new BaseEvent(location, whatSaveReadRecord);
        event.setData(readRecord);
        messageSendListener.sendEvent(event);
    }

    public static void sendSaveReaderStyle(ReaderStyle readerStyle,MessageSendListener messageSendListener) {
        BaseEvent event = new BaseEvent(location, whatSaveReaderStyle);
        event.setData(readerStyle);
        messageSendListener.sendEvent(event);
    }

    /**
     * Carries no payload. The handler backs up the records through readRecordDao.
     */
    public static void sendClearReadRecords(MessageSendListener sendListener){
        sendListener.sendEvent(new BaseEvent(location,whatClearReadRecords));
    }

    private static void putDownloadParam(DownloadParam downloadParam) {
        synchronized (downloadParams) {
            // Keyed by URL, so starting a second download of the same URL replaces the earlier
            // entry. After that the receiver can match only the newer download ID.
            downloadParams.put(downloadParam.getUrl(), downloadParam);
        }
    }

    /**
     * The key passed in is the URL used by putDownloadParam; the receiver passes
     * downloadParam.getUrl().
     */
    static void removeDownloadParam(String downloadId) {
        synchronized (downloadParams) {
            downloadParams.remove(downloadId);
        }
    }

    public static boolean hasDownloadParam(String downloadId) {
        synchronized (downloadParams) {
            return downloadParams.containsKey(downloadId);
        }
    }

    public static void startDownload(DownloadParam downloadParam) {
        // The download ID is stored on the param before the param goes into the map, so the
        // receiver can compare it with the broadcast's ID.
        downloadParam.setDownloadId(enqueueDownload(downloadParam.getUrl(), downloadParam.getUserAgent(), downloadParam.getFileName(), downloadParam.getTitle(), downloadParam.getDescription(), downloadParam.getMimeType()));
        putDownloadParam(downloadParam);
    }

    @SuppressLint("NewApi")
    private static long enqueueDownload(String downloadAddress, String ua, String fileName, String title, String desc, String mimeType) {
        Uri fileUrl = Uri.parse(downloadAddress);
        DownloadManager.Request request = new DownloadManager.Request(fileUrl);
        // The public Downloads directory is created first. The file is saved there under fileName,
        // which is the same path the receiver rebuilds to install an APK.
        File downloadPathFile = Environment.getExternalStoragePublicDirectory(downloadDirName);
        downloadPathFile.mkdirs();
        request.setDestinationInExternalPublicDir(downloadDirName, fileName);
        request.setTitle(title);
        request.setDescription(desc);
        // Notification visibility is set only on API 11 and above.
        if (Build.VERSION.SDK_INT >= 11) {
            request.setNotificationVisibility(1);
        }
        // The download may run over either mobile data or Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setVisibleInDownloadsUi(true);
        long downloadId = downloadManager.enqueue(request);
        return downloadId;
    }

    private void removeDownloads(long... downloadIds) {
        downloadManager.remove(downloadIds);
    }

    /**
     * Returns null when the query finds no row. The cursor is closed after the values are read,
     * and any close error is ignored.
     */
    private DownloadStatus queryDownloadStatus(long downloadId) {
        DownloadStatus downloadStatus = null;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(new long[]{downloadId});
        Cursor cursor = downloadManager.query(query);
        if (cursor != null && cursor.moveToFirst()) {
            int state = cursor.getInt(cursor
                    .getColumnIndex(DownloadManager.COLUMN_STATUS));
            int bytesSoFar = cursor.getInt(cursor
                    .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int totalSize = cursor.getInt(cursor
                    .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            downloadStatus = new DownloadStatus(state, bytesSoFar, totalSize);
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {

            }
        }
        return downloadStatus;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0, which is treated as no download to handle.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (downloadId <= 0) {
                return;
            }
            DownloadParam downloadParam = null;
            HashMap<String, DownloadParam> params;
            // The map is copied under the lock and the search runs on the copy, so the lock is not
            // held during the status query, toast or install.
            synchronized (downloadParams) {
                params = new HashMap<String, DownloadParam>(downloadParams);
            }
            // The map is keyed by URL, so the matching entry is found by a linear scan over
            // download IDs.
            for (DownloadParam dp : params.values()) {
                if (dp.getDownloadId() == downloadId) {
                    downloadParam = dp;
                    break;
                }
            }
            if (downloadParam == null) {
                return;
            }
            DownloadStatus downloadStatus = queryDownloadStatus(downloadId);
            if (downloadStatus == null) {
                return;
            }
            // A failed download shows a toast and is removed from DownloadManager. A successful
            // one is installed only if its MIME type is an APK. Any other status just drops the
            // entry.
            if (downloadStatus.getStatus() == DownloadManager.STATUS_FAILED) {
                ToastUtil.show(context, downloadParam.getFileName() + "下载失败,请重新下载！");
                removeDownloads(new long[]{downloadId});
            } else if (downloadStatus.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                if ("application/vnd.android.package-archive".equalsIgnoreCase(downloadParam.getMimeType())) {
                    File downloadPathFile = Environment.getExternalStoragePublicDirectory(downloadDirName);
                    // Returning here skips removeDownloadParam, so the entry stays in the map.
                    if (!downloadPathFile.exists() || !downloadPathFile.isDirectory()) {
                        return;
                    }
                    String downloadPath = downloadPathFile.getAbsolutePath();
                    if (!downloadPath.endsWith("/")) {
                        downloadPath += "/";
                    }
                    File installApkFile = new File(downloadPath + downloadParam.getFileName());
                    if (!installApkFile.exists()) {
                        ToastUtil.show(context, "文件：" + installApkFile.getAbsolutePath() + "不存在！");
                    } else {
                        APKUtil.installApk(installApkFile, context);
                    }
                }
            }
            // The entry is removed once the download is handled, so finished downloads do not pile
            // up in the map.
            removeDownloadParam(downloadParam.getUrl());
        }
    };


    /**
     * Collects the IDs of local books whose cover file is missing or empty, or whose
     * Utilities.e(bookURL) result is null or 10 characters or fewer after trimming, joined with
     * ":::". Only on Wi-Fi does it fetch those books from bookService and queue one cover runnable
     * for each returned book.
     */
    private void downloadMissingCovers(){
        List<Book> localBooks=null;
        try {
            localBooks=bookDao.getLocalBooks();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(localBooks==null||localBooks.size()==0){
            return;
        }
        StringBuffer stringBuffer=new StringBuffer();
        for(int i=0;i<localBooks.size();i++){
            Book book=localBooks.get(i);
            String coverPath=PathUtil.getBookCoverPath(book);
            File coverFile=new File(coverPath);
            String bookContentURL= Utilities.e(book.getBookURL());
            // The separator depends on a book's position in the full list. For books A, B and C:
            // if A and C qualify the string is "A:::C"; if only A qualifies it is "A:::".
            if(!coverFile.exists()||coverFile.length()<=0||bookContentURL==null||bookContentURL.trim().length()<=10){
                stringBuffer.append(book.getBookID());
                if(i<localBooks.size()-1){
                    stringBuffer.append(":::");
                }
            }
        }
        // The network is checked after the scan, so no request is made unless the device is on
        // Wi-Fi.
        if(stringBuffer.length()==0||networkUtil==null||!networkUtil.isWifi()){
            return;
        }
        List<Book> books=null;
        try {
            books=bookService.getBooksByIds(stringBuffer.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        if(books==null||books.size()==0){
            return;
        }
        for(Book b:books){
            coverExecutor.execute(new DownloadCoverRunnable(b));
        }

    }

    /**
     * Threads are named POOL-COVER#1, POOL-COVER#2 and so on. The count is shared for the whole
     * life of the pool.
     */
    private static final ThreadFactory threadFactory=new ThreadFactory() {
        private final AtomicInteger threadCounter=new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable,"POOL-COVER#"+threadCounter.getAndIncrement());
        }
    };

    /**
     * Four core and four maximum threads with an unbounded queue, so at most four covers download
     * at once and extra tasks wait. The pool is static and shared by every service instance.
     */
    private static final ThreadPoolExecutor coverExecutor=new ThreadPoolExecutor(4,4,10,TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>(),threadFactory);


    /**
     * Downloads one book's cover if needed, then requests the book's key when its content URL is
     * empty.
     */
    private static class DownloadCoverRunnable implements Runnable{
        Book book=null;
        private DownloadCoverRunnable(Book book) {
            this.book=book;
        }
        @Override
        public void run() {
            String coverPath=PathUtil.getBookCoverPath(book);
            File coverFile=new File(coverPath);
            // Re-downloads when the file is missing or shorter than 10 bytes, a stricter test than
            // the scan's non-empty check.
            if(!coverFile.exists()||coverFile.length()<10){
                try {
                    Response response=(Response)OKHttpUtil.execute(OKHttpUtil.buildRequest(book.getGenericBookCoverURL(),HttpUtil.Method.GET,null, null),null);
                    if(response!=null&&response.isSuccessful()){
                        InputStream in=response.body().byteStream();
                        // The body is written to a sibling temp file and renamed to coverPath only
                        // when non-empty, so a failed write does not leave an empty cover in
                        // place.
                        String tmpPath=coverPath+"_tmp_abc101";
                        IOUtil.saveFileForInputStream(tmpPath,in);
                        File tmpFile=new File(tmpPath);
                        if(tmpFile.exists()&&tmpFile.length()>0){
                            tmpFile.renameTo(new File(coverPath));
                        }
                    }else if(response!=null){
                        response.body().close();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Runs whether or not a cover was fetched. It calls requestBookKey only when the
            // result is null or blank, while the scan also queued books whose result was 10
            // characters or fewer.
            String bookContentURL= Utilities.e(book.getBookURL());
            if(bookContentURL==null||bookContentURL.trim().length()==0){
                try {
                    BookDownloadRoboTask.requestBookKey(book);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

}

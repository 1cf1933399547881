/*
 * Downloads one book file into the default directory, resuming a partial copy when it can, then
 * unpacks or processes it and saves the book record. doWork runs downloadBook. That method gets a
 * key (from cache, or from the service with retries), infers the format from the URL suffix, and
 * skips the transfer when a full-size file already exists. Otherwise it writes a JSON sidecar and
 * calls downloadWithRetry, which tries the resolved host and then mirror prefixes from the config.
 * Every attempt streams through downloadToFile and saveDataToFile into a "_bak" temp file that is
 * renamed on completion. Progress is shared through static maps keyed by book ID and guarded by
 * progressLock, so code holding a Handler per book receives percent messages.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.IOUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.exception.InvalidKeyException;
import com.pelverix.http.HttpService;
import com.pelverix.http.OKHttpUtil;
import com.pelverix.model.Book;
import com.pelverix.model.ConfigInfo;
import com.pelverix.model.NewKeyModel;
import com.pelverix.model.Result;
import com.pelverix.util.PathUtil;
import com.pelverix.util.StringUtil;
import com.pelverix.util.old.CreatContent;
import com.pelverix.util.old.UnZipFile;
import com.pelverix.util.old.Utilities;
import com.pelverix.util.old.YLEncryption;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BookDownloadRoboTask extends BaseRoboAsyncTask {

    private static final String TAG = BookDownloadRoboTask.class
            .getSimpleName();

    /**
     * Expected byte length taken from the book. A finished download must match it exactly, and it
     * is the upper bound of the Range header when resuming.
     */
    private long bookSize = 0;

    private String bookFileName = "";

    /**
     * Final file path, set by downloadBook before any transfer. saveDataToFile writes nothing and
     * throws while it is still null.
     */
    private String savePath = null;

    /**
     * Last percent published by this task. updateProgress stores and sends a snapshot only when
     * the integer percent changes, so most 4 KB chunks send nothing.
     */
    private int lastProgressPercent = 0;

    /**
     * Message.what value used by both updateProgress and registerHandler, so a receiver can tell
     * progress messages apart.
     */
    public static final int progressMessageWhat = 1516568;

    /**
     * Static and shared by every task. It holds one Handler per book ID, and registering again for
     * the same ID replaces the earlier Handler.
     */
    private static HashMap<String, Handler> handlerMap = new HashMap<String, Handler>();

    /**
     * Latest snapshot per book ID, kept so a Handler registered mid-download gets the current
     * state at once. doWork's finally removes the entry whether the task succeeds or fails.
     */
    private static HashMap<String, DownloadProgress> progressMap = new HashMap<String, DownloadProgress>();

    /**
     * Guards both static maps. Every read and write of handlerMap and progressMap takes this lock.
     */
    private static final Object progressLock = new Object();

    private Book book;

    @Inject
    BookDao bookDao;

    /**
     * The finally clears this book's progress entry even when downloadBook throws, so a later
     * registerHandler never replays a stale snapshot.
     */
    @Override
    protected Object doWork() throws Exception {
        try {
            return downloadBook();
        } finally {
            removeProgress(book.getBookID());
        }
    }

    /**
     * book must be non-null, because doWork dereferences it in its finally even if downloadBook
     * fails at once.
     */
    public BookDownloadRoboTask(Context context, Book book) {
        super(context);
        this.book = book;
    }

    protected String downloadBook() throws Exception {
        // Value 1 here, versus 2 set by BookImportTask for files imported from local storage.
        book.setBookFrom(1);
        String bookURL = book.getBookURL();
        String k = Utilities.readBookKey(bookURL);

        // A missing cached key, or one shorter than 10 characters after trimming, triggers a
        // network fetch. If fetchBookKey throws, the download stops before any file work.
        if (k == null || k.trim().length() < 10) {
            k = fetchBookKey(book);
        }

        // The transformed key is stored on the book before either bookDao.saveBook call, so both
        // saved paths carry it.
        book.setBookKey2(YLEncryption.transformKey(k));
        bookSize = book.getBookSize();
        final String requestUrl = HttpService.resolveRandomHostUrl(bookURL);
        LogUtil.e(TAG, "(2)requestUrl=" + requestUrl);
        bookFileName = StringUtil.getFileNameFromUrl(bookURL);
        // The URL must end in a usable file name. An empty name or the literal text "null" (any
        // case) is rejected before any directory or file is touched.
        if (TextUtils.isEmpty(bookFileName)
                || bookFileName.equalsIgnoreCase("null"))
            throw new IllegalArgumentException("bookUrl:[" + bookURL
                    + "] invalid");
        // The format is matched by containment after lowercasing, normalizing and removing spaces.
        // For example, a suffix "TXT" becomes "txt" and selects TXT. Any other suffix leaves the
        // book's existing format unchanged.
        String ext = IOUtil.getFileSuffix(bookFileName);
        if (ext != null) {
            ext = ext.toLowerCase().trim();
            ext = StringUtil.normalizeSuffix(ext);
            ext = ext.replace(" ", "");
            if (ext.contains("txt"))
                book.setBookFormat(Book.BookType.TXT.name());
            else if (ext.contains("epub"))
                book.setBookFormat(Book.BookType.EPUB.name());
            else if (ext.contains("pdf"))
                book.setBookFormat(Book.BookType.PDF.name());
        }

        String tmp = PathUtil.getDefaultDir();
        IOUtil.mkDir(tmp);
        savePath = tmp + bookFileName;
        LogUtil.e(TAG, "(3)lastSavePath=" + savePath);
        File lastSaveFile = new File(savePath);
        // A file already at the final path with exactly bookSize bytes counts as complete. It is
        // extracted and saved without any request, and no sidecar is written on this path.
        if (lastSaveFile.exists() && lastSaveFile.length() == bookSize) {
            extractBook(book);
            bookDao.saveBook(book);
            return savePath;
        }
        // Partial data lives under this separate name, so the final path only ever holds a
        // complete file. The temp file survives failed attempts so a later attempt can resume it.
        String tempSavePath = savePath + "_bak";
        LogUtil.e(TAG, "(4)tempSavePath=" + tempSavePath);

        // Status and time are set before the sidecar is written, so the JSON records them.
        book.setDownloadTime(System.currentTimeMillis());
        book.setDownloadStatus(1);

        // The description is blanked only while the sidecar JSON is built and is restored in
        // finally. A failure to write the sidecar is ignored and does not stop the download.
        String bookDesc=book.getBookDesc();
        try
        {
            book.setBookDesc("");
            String json=GsonUtil.getGson().toJson(book);
            String bookJsonPath= PathUtil.getKinfoPath(bookURL);
            IOUtil.saveFileForText(bookJsonPath,json);
        }catch (Exception e){}
        finally {
            book.setBookDesc(bookDesc);
        }

        // The same parameter map, including bookID, is sent on the first attempt and on every
        // mirror attempt.
        Map<String, String> defParamMap = HttpService.defaultParams();
        defParamMap.put("bookID", book.getBookID());

        // This call throws once every attempt has failed, so extraction and saving only ever
        // follow a file whose length equalled bookSize.
        downloadWithRetry(requestUrl, defParamMap, bookURL, tempSavePath);
        LogUtil.e(TAG, "(8)downloadFinished=" + true);

        String unzipDir = extractBook(book);
        LogUtil.e(TAG, "(9)unzip finished,unzipPath=" + unzipDir);

        bookDao.saveBook(book);
        LogUtil.e(TAG, "(10)书籍目录信息处理成功..");

        return savePath;
    }

    /**
     * Makes one request first. If it fails with anything but InvalidKeyException, or returns a
     * blank key, up to five more requests follow, so there are at most six in all. An
     * InvalidKeyException stops retrying at once and is rethrown. After the fifth failed retry,
     * the last exception is rethrown.
     */
    public static String fetchBookKey(Book book) throws Exception {
        String k=null;
        Exception t=null;
        try
        {
            k=requestBookKey(book);
        }catch (Exception e){
            e.printStackTrace();
            t=e;
        }

        if(t==null&&k!=null&&k.trim().length()>0){
            return k;
        }

        if(t instanceof InvalidKeyException){
            throw t;
        }else {
            int i = 0;
            do {
                try {
                    k=requestBookKey(book);
                    t=null;
                    break;
                } catch (Exception e) {
                    i++;
                    e.printStackTrace();
                    t=e;
                    if (t != null&&t instanceof InvalidKeyException) {
                        break;
                    }

                }
            } while (i < 5);
            if (t != null) {
                throw t;
            }
        }
        return k;
    }

    /**
     * Posts the default form pairs plus bookID to the "GetCover2" service with a 60-second connect
     * timeout, and the raw response text is the key. A response under 100 characters after
     * trimming raises InvalidKeyException, which makes fetchBookKey stop retrying. A valid key is
     * saved under the book URL, the same argument downloadBook passes to readBookKey.
     */
    public static String requestBookKey(Book book) throws Exception {
        final String requestUrl = HttpService.resolveServiceUrl("GetCover2");
        HttpPost httpPost = new HttpPost(requestUrl);
        httpPost.setHeader("User-Agent", "books by BookHub");
        List nameValuePairs = HttpService.defaultNameValuePairs();
        nameValuePairs.add(new BasicNameValuePair("bookID", book.getBookID()));
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs,
                "UTF-8");
        httpPost.setEntity(entity);
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 60000;
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        httpPost.setParams(httpParameters);
        String jsonString = (String) HttpUtil.execute(httpPost, String.class);
        if(jsonString==null||jsonString.trim().length()<100){
            throw new InvalidKeyException("book key["+jsonString+"] Invalid");
        }

        if (!Utilities.saveBookKey(jsonString, book.getBookURL())) {
            throw new Exception("book key save failed!");
        }
        return jsonString;
    }

    /**
     * Creates the book directory first for every type, and makeUnzipDir throws if mkDir reports
     * failure. EPUB and PDF archives at savePath are unzipped into that directory, TXT goes
     * through createTxtContent, and any other type throws. savePath must already be set.
     */
    private String extractBook(Book book) throws Exception {
        String unzipPath = PathUtil.getBookDirectory(book);
        makeUnzipDir(unzipPath);
        if ((book.getBookType() == Book.BookType.EPUB)
                || (book.getBookType() == Book.BookType.PDF)) {
            /** EPUB或PDF 解压 **/
            UnZipFile.unzip(savePath, unzipPath);
        } else if ((book.getBookType() == Book.BookType.TXT)) {
            /** TXT 文件处理 **/
            createTxtContent(savePath, book);
        } else {
            throw new RuntimeException("未受支持的书籍格式");
        }
        return unzipPath;
    }

    public static void createTxtContent(String txtFilePath, Book book) throws Exception {
        // The returned path is only logged. Callers rely on the side effects of createContent.
        String newTempTxtPath = CreatContent.createContent(txtFilePath, book);
        LogUtil.e(TAG, "newTempTxtPath=" + newTempTxtPath);

    }

    public static void makeUnzipDir(String unzipPath) throws Exception {
        boolean mkResult = IOUtil.mkDir(unzipPath);
        if (!mkResult) {
            throw new Exception("解压目录" + unzipPath + "创建失败!");
        }
    }

    /**
     * The first attempt uses requestUrl, and its exceptions are swallowed. If it fails, mirror
     * URLs are built from the app's ConfigInfo, or from built-in defaults when there is none.
     * Success on any attempt returns quietly, and exhausting the attempts throws.
     */
    private void downloadWithRetry(String requestUrl, Map<String, String> params,
                                 String bookUrl, String tmpSavePath) throws Exception {

        boolean downloaded = false;
        try {
            downloaded = downloadToFile(requestUrl, params, tmpSavePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!downloaded) {
            String downloadUrlPrefix = "d:50;d:30;d:20;r81;r25;r46;r56;r55";
            String domain = "bookhub.example";
            String downloadingInfo = "5:2:2";
            ConfigInfo configInfo = SupperApplication.getConfigInfo();
            if (configInfo != null) {
                downloadUrlPrefix = configInfo.getDownloadurlprefix();
                domain = configInfo.getDomain();
                downloadingInfo = configInfo.getDownloadingInfo();
            }
            String[] arrs = downloadUrlPrefix.split(";");
            // arrs keeps every entry for round-robin use, while downloadrate keeps only the
            // entries containing ":", which take part in the weighted pick.
            ArrayList<String> downloadrate = new ArrayList<String>();
            for (String item : arrs) {
                if (item.indexOf(":")>=0) {
                    downloadrate.add(item);
                }
            }
            // Attempts = number of entries × third ":" field of downloadingInfo. For example, 8
            // entries and "5:2:2" give 16 attempts. That field must parse as an integer.
            int maxrepeat = arrs.length * Integer.valueOf(downloadingInfo.split(":")[2]);
            String url;
            int i = 0;
            int maxlen = arrs.length;
            do {
                // Entries are visited round-robin by i modulo the entry count. An entry without
                // ":" is used verbatim, lowercased, as the prefix.
                String entry = arrs[i % maxlen];
                String lowerCaseEntry = entry.toLowerCase();
                url = null;
                if (lowerCaseEntry.indexOf(":")<0) {
                    url = lowerCaseEntry;
                } else {
                    if (lowerCaseEntry.indexOf(":")>=0) {
                        // 带权重的前缀：按权重随机选取一个
                        int rm = new Random().nextInt(100) + 1;
                        // rm is uniform in 1..100. Weights are summed in list order, and the first
                        // item whose running total reaches rm wins. For example, with weights 50,
                        // 30 and 20 and rm=65, the total passes 50 and stops at 80, choosing the
                        // second prefix. The pick ignores which entry the round-robin reached.
                        // Only when the weights sum below rm is the current entry's own prefix
                        // used.
                        int rm2 = 0;
                        if (downloadrate != null && downloadrate.size() > 0) {
                            for (String item : downloadrate) {
                                rm2 += Integer.valueOf(item.split(":")[1]);
                                if (rm <= rm2) {
                                    url = item.split(":")[0];
                                    break;
                                }
                            }
                        }
                        if (url == null)
                            url = lowerCaseEntry.split(":")[0];
                    }
                }
                boolean downloadedFromMirror = false;
                // The host URL is built from the original book URL, the chosen prefix and the
                // domain, and the config can override the domain too.
                String newRequestUrl = HttpService.buildHostUrl(bookUrl, url, domain);
                LogUtil.e(TAG, "newRequestUrl=" + newRequestUrl);
                // Every mirror writes the same temp file, so bytes kept from a failed attempt can
                // be resumed by the next one through a Range request.
                try {
                    downloadedFromMirror = downloadToFile(newRequestUrl,
                            params, tmpSavePath);
                } catch (Exception e) {
                    LogUtil.e(TAG, "第(" + (i + 1) + ")次重试失败!");
                }
                i++;
                if (downloadedFromMirror) {
                    LogUtil.e(TAG, "第(" + i + ")次重试成功!");
                    return;
                }
            } while (i < maxrepeat);
            // The message reports how many mirror attempts ran, not counting the first request.
            // downloadBook lets this exception propagate.
            String msg = "已经重试了(" + i + ")次，仍然失败。请稍候再试。";
            LogUtil.e(TAG, msg);
            throw new Exception(msg);
        }
    }

    /**
     * The size of the temp file decides the request. A size strictly between 0 and bookSize sends
     * a Range header, so 4096 bytes of a 10000-byte book gives "bytes=4096-10000". A 200 response
     * rewrites the file from zero, and a 206 appends and starts the count at the existing size. A
     * 416 or any other code deletes the temp file and throws, so the next attempt starts from byte
     * 0.
     */
    private boolean downloadToFile(final String url, Map<String, String> params,
                                 String tmpSavePath) throws Exception {

        FileOutputStream fos = null;

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("User-Agent", "BookHub by ExampleSoft");

        int tempFileSize = Long.valueOf(
                IOUtil.getFileSize(tmpSavePath)).intValue();

        if(tempFileSize > 0 && tempFileSize < bookSize)
        {
            headerMap.put("Range", "bytes=" + tempFileSize + "-" + bookSize);
        }

        int startPosition=0;
        Response response = (Response) OKHttpUtil.execute(
                OKHttpUtil.buildRequest(url, HttpUtil.Method.GET, params, headerMap), null);
        int code = response.code();
        if (code == 200) {
            IOUtil.delete(tmpSavePath);
            fos = new FileOutputStream(tmpSavePath);
        }
        else if (code == 206) {
            fos = new FileOutputStream(tmpSavePath, true);
            startPosition = tempFileSize;
        }
        else if (code == 416) {
            //删除、重建 下载从第0字节开始
            IOUtil.delete(tmpSavePath);
        }  else {
            IOUtil.delete(tmpSavePath);
        }
        if (fos != null) {
            // The total passed is the book's own size, the same value held in bookSize.
            return saveDataToFile(response, fos, book.getBookSize(), startPosition, tmpSavePath);
        } else {
            // The body is closed before throwing so the connection is released. downloadWithRetry
            // then moves on to the next attempt.
            response.body().close();
            throw new Exception("saveDataToFile() fos is null," + "responseCode=" + code);
        }
    }

    /**
     * Counts bytes starting from alreadyHaveSize, writing and flushing 4 KB chunks and reporting
     * progress after each one. The final count must equal totalSize exactly, and a match renames
     * the temp file to savePath. The method either returns true or throws.
     */
    private boolean saveDataToFile(Response response, FileOutputStream fos,
                             int totalSize, int alreadyHaveSize, String tmpSavePath) throws Exception
    {
        boolean isDownloadFinished = false;
        if (savePath != null) {
            InputStream is = response.body().byteStream();
            if (is == null) {
                throw new IllegalArgumentException(
                        "saveDataToFile() HTTP InputStream may not be null");
            }

            try {
                int totalReceivedByteCount = 0;

                byte[] buf = new byte[4 * 1024];
                int psize = -1;

                if(alreadyHaveSize > 0)
                {
                    totalReceivedByteCount += alreadyHaveSize;
                }
                while ((psize = is.read(buf, 0, buf.length)) != -1) {
                    fos.write(buf, 0, psize);
                    fos.flush();
                    totalReceivedByteCount += psize;
                    updateProgress(totalReceivedByteCount, totalSize);
                }
                updateProgress(totalReceivedByteCount, totalSize);
                fos.close();
                fos = null;
                // For example, a resume from 4096 bytes that then receives 5904 bytes reaches
                // 10000, which equals totalSize and triggers the rename.
                if (totalReceivedByteCount == totalSize) {
                    boolean renamed = IOUtil.rename(tmpSavePath,
                            savePath);

                    // A failed rename deletes both paths, so the next attempt downloads from byte
                    // 0.
                    if (!renamed) {
                        IOUtil.delete(savePath);
                        IOUtil.delete(tmpSavePath);
                        throw new IllegalArgumentException("renamed=" + renamed);
                    } else {
                        isDownloadFinished = true;
                    }

                } else {
                    // The count does not match totalSize. The temp file is kept, so the next
                    // attempt resumes from its current length.
                    throw new IllegalArgumentException(
                            "receivedLength != bookSize,receivedLength="
                                    + totalReceivedByteCount);
                }
            } catch (Exception e) {
                throw e;
            } finally {
                // fos is set to null after a normal close, so this close only does work on the
                // error path.
                HttpUtil.closeFileOutPutStream(fos);
                try { is.close(); } catch (Exception e) { e.printStackTrace(); }
            }
        }

        if(!isDownloadFinished){
            throw new RuntimeException("Download the unfinished");
        }

        return isDownloadFinished;
    }

    /**
     * The percent is truncated, so 2500 of 10000 gives 25 and 2599 gives 25 as well. A new
     * snapshot object is built on every call, but it is stored and sent only when the percent
     * differs from lastProgressPercent. It is sent only if a Handler is registered for this book.
     */
    private void updateProgress(int completed, int total) {
        DownloadProgress progress = new DownloadProgress();
        progress.setReceivedSize(completed);
        progress.setTotalSize(total);
        int percent = (int) (progress.getReceivedSize() * 100.0 / progress.getTotalSize());
        progress.setPercent(percent);
        if (percent != lastProgressPercent) {
            lastProgressPercent = percent;
            progress.setBookId(book.getBookID());
            synchronized (progressLock) {
                progressMap.put(book.getBookID(), progress);
            }

            Handler handler = getHandler(book.getBookID());
            if (handler != null) {
                Message msg = new Message();
                msg.what = progressMessageWhat;
                msg.obj = progress;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Makes one request and, if no model comes back, retries up to five times unless an
     * InvalidKeyException occurs, which is rethrown at once. requestKeyByFileName turns request
     * and parse failures into InvalidKeyException, so retries in practice only follow other
     * exceptions, such as a failed key save.
     */
    public static NewKeyModel fetchKeyByFileName(Book book, String
            fileName) throws Exception {

        Exception exception=null;
        NewKeyModel k=null;
        try
        {
            k=requestKeyByFileName(book,fileName);
        }catch (Exception e){
            e.printStackTrace();
            exception=e;
        }

        if(k==null){
            if (exception instanceof InvalidKeyException) {
                throw exception;
            } else {
                int i = 0;
                do {
                    try {
                        k=requestKeyByFileName(book,fileName);
                        exception=null;
                        break;
                    } catch (Exception e) {
                        exception=e;
                        e.printStackTrace();
                    }

                    if (exception != null && exception instanceof InvalidKeyException) {
                        break;
                    }

                    i++;

                } while (i < 5);
                if (exception != null) {
                    throw exception;
                }
            }
        }
        return k;
    }

    /**
     * 根据文件名获取key
     */
    private static NewKeyModel requestKeyByFileName(Book book, String fileName)
            throws Exception {
        // Posts the file name to the "GetKeyByFileName" service with a 60-second connect timeout
        // and parses a Result wrapping NewKeyModel. A key under 100 characters after trimming
        // raises InvalidKeyException, and so does a failed request, because that exception is
        // caught and printed. A valid key is saved under the book URL before the whole model is
        // returned.
        String requestUrl = HttpService.resolveServiceUrl("GetKeyByFileName");
        HttpPost httpPost = new HttpPost(requestUrl);
        httpPost.setHeader("User-Agent", "books by BookHub");

        List nameValuePairs = HttpService.defaultNameValuePairs();
        nameValuePairs.add(new BasicNameValuePair("bookfilename",
                fileName));
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                nameValuePairs, "UTF-8");
        httpPost.setEntity(entity);
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 60000;
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        httpPost.setParams(httpParameters);

        Type type = new TypeToken<Result<NewKeyModel>>() {
        }.getType();
        String k = null;
        Result<NewKeyModel> result=null;
        NewKeyModel key = null;
        try {
            result = (Result<NewKeyModel>) HttpUtil.execute(httpPost,type);
            key=result.getReturnJSON();
            if(key!=null){
                k=key.getKey();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ((k==null
                || k.trim().length()<100)) {
            throw new InvalidKeyException("book key["+k+"] Invalid by filename:"+fileName);
        }

        if (!Utilities.saveBookKey(k, book.getBookURL())) {
            throw new Exception("book key can't saved by fileName:"+fileName);
        }
        return key;
    }

    /**
     * Stores the Handler, replacing any earlier one, and then replays the latest snapshot so a
     * screen opened mid-download shows the current percent at once. The replay is sent outside the
     * lock.
     */
    public static void registerHandler(String bookID,
                                                   Handler handler) {
        synchronized (progressLock) {
            handlerMap.put(bookID, handler);
        }
        DownloadProgress data = getProgress(bookID);
        if (data != null) {
            Message msg = new Message();
            msg.what = progressMessageWhat;
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }

    public static Handler getHandler(String bookID) {
        synchronized (progressLock) {
            return handlerMap.get(bookID);
        }
    }

    /**
     * Entries stay in the static map until this is called. The task itself never removes Handlers.
     */
    public static void unregisterHandler(String bookID) {
        synchronized (progressLock) {
            if (handlerMap.containsKey(bookID)) {
                handlerMap.remove(bookID);
            }
        }
    }

    /**
     * doWork calls this when the task ends. After that, a registration for the same book gets no
     * replay.
     */
    public static void removeProgress(String bookID) {
        synchronized (progressLock) {
            if (progressMap.containsKey(bookID)) {
                progressMap.remove(bookID);
            }
        }
    }

    private static DownloadProgress getProgress(String bookID) {
        synchronized (progressLock) {
            DownloadProgress data = progressMap.get(bookID);
            return data;
        }
    }

    /**
     * The snapshot sent as msg.obj and kept in progressMap. updateProgress builds a fresh instance
     * for each change, so a stored snapshot is not altered by later chunks.
     */
    public static class DownloadProgress {
        private String bookId;
        private int totalSize;
        private int receivedSize;
        private int percent;

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public int getTotalSize() {
            return totalSize;
        }

        public void setTotalSize(int totalSize) {
            this.totalSize = totalSize;
        }

        public int getReceivedSize() {
            return receivedSize;
        }

        public void setReceivedSize(int receivedSize) {
            this.receivedSize = receivedSize;
        }

        public int getPercent() {
            return percent;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }
    }
}

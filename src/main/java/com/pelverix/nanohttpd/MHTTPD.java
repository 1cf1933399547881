/*
 * Serves a small web page from the app's assets over NanoHTTPD and handles file upload, listing,
 * download and deletion under /files. serve routes each request by method and URI in a fixed
 * order: the root page, the upload POST, a POST carrying _method=delete, the file list, a
 * single-file download, and last any other URI as an asset. File work goes to a WifiUploadListener
 * when one is set; without one, uploads and downloads use the JVM temp directory, and isInTempDir
 * checks that a resolved name stays inside it.
 */
package com.pelverix.nanohttpd;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.Status;
import com.pelverix.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Nano　Http服务器
 */
public class MHTTPD extends NanoHTTPD {

    Context context;

    /**
     * Asset folder that pages and static files are read from; the request URI is appended, e.g.
     * "/css/a.css" opens "wifi_send/css/a.css".
     */
    private String assetDir = "wifi_send";

    /**
     * May be null, in which case listing returns an empty body and downloads fall back to the temp
     * directory.
     */
    private WifiUploadListener listener = null;

    public MHTTPD(int port, Context context) {
        super(port);
        this.context = context;
    }

    public MHTTPD(String hostname, int port, Context context) {
        super(hostname, port);
        this.context = context;
    }

    /**
     * Checks run top to bottom, so a POST to exactly /files is an upload, a POST to a longer
     * /files path is tried as a delete, and anything unmatched is looked up in the assets.
     */
    @Override
    public Response serve(IHTTPSession session) {
        Response response;

        Method method = session.getMethod();
        String uri = session.getUri();

        System.out.println(method + " '" + uri + "' ");
        if (uri.equals("/")) {
            // 返回默认的页面,这里返回的是index.html
            AssetManager am = context.getAssets();
            try {
                InputStream indexhtml = am.open(assetDir + "/index.html");

                response = newChunkedResponse(Status.OK, "text/html", indexhtml);
            } catch (IOException e) {
                Log.e("tag", e.getMessage());
                response = newFixedLengthResponse(Status.NOT_FOUND, "text/html",
                        "ERROR404");
            }
        } else if (Method.POST.equals(method)
                && uri.equals("/files")) {
            // 如果是POST提交,并且请求的是上传服务.
            Map<String, String> files = new HashMap<String, String>();
            // 上传页以 UTF-8 送文件名,未注明字符集
            session.getHeaders().put("content-type", session.getHeaders().get("content-type") + "; charset=UTF-8");
            try {
                // parseBody writes each uploaded part to a temporary file and maps field name to
                // temp path; an IO failure becomes a 500, a malformed request keeps the parser's
                // status.
                session.parseBody(files);
            } catch (IOException e) {
                return newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain",
                        "SERVER INTERNAL ERROR: IOException: " + e.getMessage());
            } catch (ResponseException e) {
                return newFixedLengthResponse(e.getStatus(), "text/plain", e.getMessage());
            }
            // 解析post数据,files中存储上传文件的临时路径
            // params中存储上传的文件在服务器的文件名
            Map<String, String> params = session.getParms();

            // The upload field must be named newfile; without that part the request gets a 400.
            String fileAbsName = files.get("newfile");
            if (fileAbsName == null) {
                return newFixedLengthResponse(Status.BAD_REQUEST, "text/plain", "ERROR");
            }
            String fileName = params.get("newfile");
            // 这里将fileAbsName重命名为fileName输出
            File fileRenamed = new File(System.getProperty("java.io.tmpdir") + "/" + fileName);
            if (!isInTempDir(fileRenamed)) {
                return newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", "ERROR");
            }
            File file = new File(fileAbsName);
            file.renameTo(fileRenamed);

            String filePath = System.getProperty("java.io.tmpdir") + "/" + fileName;
            if (listener != null) {
                listener.onFileUploaded(fileName, filePath);
            }

            System.out.println("上传完成:" + fileName);
            response = newFixedLengthResponse(Status.OK, "text/html", "上传完成");
        } else {
            // Only _method=delete is handled here; any other POST under /files falls through,
            // matches no GET check and ends in the asset lookup.
            if (Method.POST.equals(method)
                    && uri.startsWith("/files")) {
                Map<String, String> files = new HashMap<String, String>();
                try {
                    session.parseBody(files);
                } catch (IOException e) {
                    return newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain",
                            "SERVER INTERNAL ERROR: IOException: " + e.getMessage());
                } catch (ResponseException e) {
                    return newFixedLengthResponse(e.getStatus(), "text/plain", e.getMessage());
                }
                Map<String, String> params = session.getParms();
                String _method = params.get("_method");
                if ("delete".equals(_method)) {
                    String fileName = StringUtil.getFileNameFromUri(uri);
                    if (listener != null) {
                        listener.deleteFile(fileName);
                    }
                    return newFixedLengthResponse(Status.OK, "text/html", "删除完成");
                }
                // 非删除请求继续按下面的规则处理
            }
            // The listing is whatever text the listener returns, sent as text/json.
            if (Method.GET.equals(method)
                    && uri.equals("/files")) {
                if (listener != null) {
                    String fileList = listener.getFileList();
                    response = newFixedLengthResponse(Status.OK, "text/json", fileList);
                } else {
                    response = newFixedLengthResponse(Status.OK, "text/json", "");
                }
            } else if (Method.GET.equals(method)
                    && uri.startsWith("/files")) {
                // 解析文件下载请求
                String fileName = StringUtil.getFileNameFromUri(uri);
                if (listener != null) {
                    // If the path cannot be opened, a null path included, the catch turns it into
                    // a 404.
                    String filePath = listener.getFilePath(fileName);
                    try {
                        FileInputStream fis = new FileInputStream(filePath);
                        response = newChunkedResponse(Status.OK, "application/octet-stream", fis);
                    } catch (Exception e) {
                        response = newFixedLengthResponse(Status.NOT_FOUND, MIME_HTML, "ERROR404");
                    }
                } else {
                    // Without a listener the file comes from the temp directory; a name resolving
                    // outside it is thrown as FileNotFoundException and becomes a 404.
                    String filePath = System.getProperty("java.io.tmpdir") + "/" + fileName;
                    System.out.println("下载文件路径:" + filePath);
                    try {
                        if (!isInTempDir(new File(filePath))) {
                            throw new FileNotFoundException(filePath);
                        }
                        FileInputStream fis = new FileInputStream(filePath);
                        response = newChunkedResponse(Status.OK, "application/octet-stream", fis);
                    } catch (Exception e) {
                        response = newFixedLengthResponse(Status.NOT_FOUND, MIME_HTML, "ERROR404");
                    }
                }
            } else {
                // 根据路径寻找文件,如果找到文件,则下载,如果找不到,则返回404.
                InputStream fs = null;
                AssetManager am = context.getAssets();
                try {
                    // The content type is chosen by the URI's ending alone, in this order; any
                    // other ending goes out as text/plain, and a missing asset becomes a 404.
                    fs = am.open(assetDir + uri);
                    if (uri.endsWith("js")) {
                        response = newChunkedResponse(Status.OK, "text/plain", fs);
                    } else if (uri.endsWith("css")) {
                        response = newChunkedResponse(Status.OK, "text/css", fs);
                    } else if (uri.endsWith("jpg")) {
                        response = newChunkedResponse(Status.OK, "image/jpeg", fs);
                    } else if (uri.endsWith("png")) {
                        response = newChunkedResponse(Status.OK, "image/png", fs);
                    } else if (uri.endsWith("gif")) {
                        response = newChunkedResponse(Status.OK, "image/gif", fs);
                    } else if (uri.endsWith("html") || uri.endsWith("htm")) {
                        response = newChunkedResponse(Status.OK, "text/html", fs);
                    } else {
                        response = newChunkedResponse(Status.OK, "text/plain", fs);
                    }
                } catch (IOException e) {
                    Log.e("tag", e.getMessage());
                    response = newFixedLengthResponse(Status.NOT_FOUND, "text/html", "ERROR404");
                }

            }
        }
        return response;
    }

    /**
     * Told whether the server listens once it has tried to start.
     */
    public interface StartCallBack {
        void onStarted(boolean started);
    }

    /**
     * If binding fails, start throws and the callback is never called; otherwise it gets isAlive.
     */
    public void start(StartCallBack callBack) throws IOException {
        start();
        if (callBack != null) {
            callBack.onStarted(isAlive());
        }
    }

    public void setListener(WifiUploadListener listener) {
        this.listener = listener;
    }

    /**
     * Compares canonical paths so ".." segments and links are resolved first; the added separator
     * keeps a sibling such as tmpdir2 from matching tmpdir by prefix, and an IO error counts as
     * outside.
     */
    private static boolean isInTempDir(File target) {
        try {
            String base = new File(System.getProperty("java.io.tmpdir")).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}

/*
 * Tests an MHTTPD server over real HTTP on a loopback port, with a stub upload listener that
 * records uploads and deletions into the lists below. The first test fetches the root page,
 * uploads a file to /files as multipart form data, lists files with a GET on /files, and deletes
 * one with a POST carrying _method=delete. The second test sends a GET for a file the listener
 * does not know, an upload with no file part and a POST with no _method, and expects each to be
 * refused. Each test sets the listener and starts the server before sending requests, and the
 * server field is shared with the teardown that stops it.
 */
package com.pelverix.nanohttpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MHTTPDTest {

    private MHTTPD server;
    private final List<String> deleted = new ArrayList<String>();
    private final List<String> uploaded = new ArrayList<String>();
    /**
     * A one-element array so the anonymous start callback can write the result. The assertion
     * right after start expects onStarted to have been called by the time start returns.
     */
    private final boolean[] started = new boolean[1];

    @After
    public void stop() {
        server.stop();
        // Removes the uploaded file from the temp directory so the next run starts without it.
        new File(System.getProperty("java.io.tmpdir"), "up.txt").delete();
    }

    @Test
    public void uploadsListsAndDeletesFiles() throws Exception {
        int port = freePort();
        server = new MHTTPD("127.0.0.1", port, RuntimeEnvironment.getApplication());
        server.setListener(new WifiUploadListener() {
            public void onFileUploaded(String fileName, String filePath) {
                uploaded.add(fileName + "=" + filePath);
            }

            public void deleteFile(String fileName) {
                deleted.add(fileName);
            }

            public String getFilePath(String fileName) {
                return null;
            }

            public String getFileList() {
                return "[{\"name\":\"a.txt\"}]";
            }
        });
        server.start(new MHTTPD.StartCallBack() {
            public void onStarted(boolean s) {
                started[0] = s;
            }
        });
        assertTrue(started[0]);
        String base = "http://127.0.0.1:" + port;

        String page = read(new URL(base + "/").openStream());
        // The form must post to /files with a file field named newfile, the same part name the
        // upload below sends.
        assertTrue(page.contains("action=\"/files\"") && page.contains("name=\"newfile\""));

        HttpURLConnection upload = (HttpURLConnection) new URL(base + "/files").openConnection();
        upload.setDoOutput(true);
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        OutputStream body = upload.getOutputStream();
        // Multipart body for boundary XyZ, declared in the header above, with one part named
        // newfile holding the file up.txt and the text hello, then the closing delimiter --XyZ--.
        body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"newfile\"; filename=\"up.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nhello\r\n--XyZ--\r\n").getBytes("UTF-8"));
        body.close();
        assertEquals(200, upload.getResponseCode());
        String path = System.getProperty("java.io.tmpdir") + "/up.txt";
        // The listener is expected to get the bare file name and a path in the temp directory
        // joined with a slash, so the upload is stored there under its own name.
        assertEquals("[up.txt=" + path + "]", uploaded.toString());
        assertEquals("hello", read(new FileInputStream(path)));

        HttpURLConnection list = (HttpURLConnection) new URL(base + "/files").openConnection();
        assertEquals(200, list.getResponseCode());
        // The listing is expected to be exactly the listener's getFileList string.
        assertEquals("[{\"name\":\"a.txt\"}]", read(list.getInputStream()));

        // The %20 in the path should reach deleteFile decoded, as "a b.txt".
        HttpURLConnection delete = (HttpURLConnection) new URL(base + "/files/a%20b.txt").openConnection();
        delete.setRequestMethod("POST");
        delete.setDoOutput(true);
        delete.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = delete.getOutputStream();
        // The _method=delete form field is what turns this POST into a delete.
        out.write("_method=delete".getBytes("UTF-8"));
        out.close();
        assertEquals(200, delete.getResponseCode());
        assertEquals("[a b.txt]", deleted.toString());
    }

    @Test
    public void badOrMissingFileRequestsGetAnErrorReply() throws Exception {
        int port = freePort();
        server = new MHTTPD("127.0.0.1", port, RuntimeEnvironment.getApplication());
        server.setListener(new WifiUploadListener() {
            public void onFileUploaded(String fileName, String filePath) {
                uploaded.add(fileName);
            }

            public void deleteFile(String fileName) {
                deleted.add(fileName);
            }

            public String getFilePath(String fileName) {
                return null;
            }

            public String getFileList() {
                return "[]";
            }
        });
        // No callback here, so start is expected to accept null.
        server.start(null);
        String base = "http://127.0.0.1:" + port;

        // a book that is no longer on the shelf
        HttpURLConnection get = (HttpURLConnection) new URL(base + "/files/gone.txt").openConnection();
        // getFilePath returns null for every name, so a download is expected to get 404.
        assertEquals(404, get.getResponseCode());

        // the upload form sent with no file part
        HttpURLConnection upload = (HttpURLConnection) new URL(base + "/files").openConnection();
        upload.setDoOutput(true);
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        OutputStream body = upload.getOutputStream();
        // The only part is named other, not newfile, so the server should answer 400 and never
        // call onFileUploaded.
        body.write("--XyZ\r\nContent-Disposition: form-data; name=\"other\"\r\n\r\nx\r\n--XyZ--\r\n".getBytes("UTF-8"));
        body.close();
        assertEquals(400, upload.getResponseCode());
        assertTrue(uploaded.isEmpty());

        // a POST to a file without _method is not a delete
        HttpURLConnection post = (HttpURLConnection) new URL(base + "/files/a.txt").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = post.getOutputStream();
        out.write("x=1".getBytes("UTF-8"));
        out.close();
        assertEquals(404, post.getResponseCode());
        assertTrue(deleted.isEmpty());
    }

    private static int freePort() throws Exception {
        // Binding to port 0 makes the system pick a free port, which is then released so the
        // server can bind it.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    private static String read(InputStream in) {
        // The \A delimiter makes the whole stream one token; an empty stream has no token, so the
        // empty string is returned.
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}

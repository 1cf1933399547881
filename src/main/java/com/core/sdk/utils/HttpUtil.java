/*
 * Requests are built as HttpClient objects: GET carries parameters in the query, POST carries them
 * as a UTF-8 form body. The two-argument execute sends any request by copying its method, headers,
 * connect timeout and body onto an HttpURLConnection. It then wraps the status and the fully
 * buffered body in a BasicHttpResponse, so the connection can close before the caller reads. The
 * typed execute sits on top of that and turns a 200 reply into a String or a Gson object. Callers
 * build first, then execute.
 */
package com.core.sdk.utils;

import android.net.Uri;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Apache HttpClient requests: built from a parameter map, sent, and read as text or Gson JSON.
 */
public final class HttpUtil {

    /**
     * buildRequest treats every value other than GET as POST.
     */
    public enum Method {
        GET, POST
    }

    /**
     * How POST parameters travel: text is a url-encoded form.
     */
    public enum ParamSendType {
        text
    }

    private HttpUtil() {
    }

    public static HttpUriRequest buildRequest(String url, Method method, Map<String, String> params,
                                              ParamSendType sendType, Map<String, String> headers) throws IOException {
        HttpUriRequest request;
        if (method == Method.GET) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Keys and values are percent-encoded and appended after any query already in
                    // the url.
                    builder.appendQueryParameter(e.getKey(), e.getValue());
                }
            }
            request = new HttpGet(builder.build().toString());
        } else {
            HttpPost post = new HttpPost(url);
            if (params != null) {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
                }
                // The entity carries the form content type that execute later copies to the
                // connection.
                post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            }
            request = post;
        }
        // addHeader appends, so the same name given twice ends up as two headers.
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                request.addHeader(e.getKey(), e.getValue());
            }
        }
        return request;
    }

    /**
     * Sends the request over HttpURLConnection and returns the reply with its whole body read.
     * (HttpClient's own client can not start here: the platform's old org.apache.http.conn.ssl
     * classes stand in front of the library's.)
     */
    public static HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.getURI().toURL().openConnection();
        try {
            // The timeout comes from the request's params; when none is set the value is 0, which
            // HttpURLConnection treats as no limit. No read timeout is set.
            connection.setConnectTimeout(HttpConnectionParams.getConnectionTimeout(request.getParams()));
            // The method name is copied as is, such as "GET" or "POST".
            connection.setRequestMethod(request.getMethod());
            // Headers have to be set before the output stream or response code opens the
            // connection.
            for (Header header : request.getAllHeaders()) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
            if (request instanceof HttpEntityEnclosingRequest && ((HttpEntityEnclosingRequest) request).getEntity() != null) {
                HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
                connection.setDoOutput(true);
                // The form content type is copied so the server reads the body as a form.
                if (entity.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                // Opening the output stream connects and sends the request line and headers; the
                // body follows.
                OutputStream out = connection.getOutputStream();
                try {
                    entity.writeTo(out);
                } finally {
                    out.close();
                }
            }
            // Reading the code completes the exchange if no body was written.
            int code = connection.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, connection.getResponseMessage());
            // A status of 400 or more has its body on the error stream, which can be null when
            // there is no body; the reply then has no entity.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                // The whole body is held in memory so it stays readable after disconnect.
                ByteArrayEntity body = new ByteArrayEntity(IOUtil.readBytes(in));
                in.close();
                // The content type can be null when the server sends none.
                body.setContentType(connection.getContentType());
                response.setEntity(body);
            }
            return response;
        } finally {
            // The connection is disconnected whether the exchange succeeded or threw.
            connection.disconnect();
        }
    }

    /**
     * Sends the request and reads a 200 reply's body: as is for String, else as Gson JSON of the
     * type. Any other status throws.
     */
    public static Object execute(HttpPost request, Type type) throws IOException {
        // Delegates to the general overload, which returns an already buffered body.
        HttpResponse response = execute(request);
        int code = response.getStatusLine().getStatusCode();
        if (code != 200) {
            // The message carries the status and the request URI.
            throw new IOException("HTTP " + code + " from " + request.getURI());
        }
        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
        // Compared by reference, so only String.class itself returns the raw text.
        if (type == String.class) {
            return body;
        }
        // Text that is not valid JSON for the type makes Gson throw an unchecked exception.
        return GsonUtil.getGson().fromJson(body, type);
    }

    public static String getStringFromInputStream(InputStream in) throws IOException {
        try {
            // The stream is closed even when reading or decoding fails.
            return new String(IOUtil.readBytes(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * A null stream is ignored, and a failed close is only printed.
     */
    public static void closeFileOutPutStream(FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

package com.core.sdk.utils;

import android.net.Uri;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Apache HttpClient requests: built from a parameter map, sent, and read as text or Gson JSON.
 */
public final class HttpUtil {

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
                post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            }
            request = post;
        }
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                request.addHeader(e.getKey(), e.getValue());
            }
        }
        return request;
    }

    public static HttpResponse execute(HttpUriRequest request) throws IOException {
        return HttpClients.createDefault().execute(request);
    }

    /**
     * Sends the request and reads a 200 reply's body: as is for String, else as Gson JSON of the
     * type. Any other status throws.
     */
    public static Object execute(HttpPost request, Type type) throws IOException {
        HttpResponse response = execute(request);
        int code = response.getStatusLine().getStatusCode();
        if (code != 200) {
            throw new IOException("HTTP " + code + " from " + request.getURI());
        }
        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
        if (type == String.class) {
            return body;
        }
        return GsonUtil.getGson().fromJson(body, type);
    }

    public static String getStringFromInputStream(InputStream in) throws IOException {
        try {
            return new String(IOUtil.readBytes(in), "UTF-8");
        } finally {
            in.close();
        }
    }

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

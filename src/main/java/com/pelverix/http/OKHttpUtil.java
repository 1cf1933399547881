/*
 * Wraps a single OkHttp client that is created on first use. buildRequest assembles either a GET
 * that carries its parameters in the query string or a POST with a form-encoded body, then adds
 * headers. execute runs the request synchronously and converts the response to the requested type.
 * The static context, when set before the first request, makes the client use Android's SSL socket
 * factory with a session cache.
 */
package com.pelverix.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.net.Uri;
import android.text.TextUtils;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.HttpUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class OKHttpUtil {
    private static OkHttpClient client = null;
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /** SSL handshake timeout in milliseconds */
    public static final int TIMEOUT_MS = 10000;

    /**
     * Read only when the client is first created, so setting it after the first request has no
     * effect.
     */
    public static Context context = null;

    public static void setContext(Context context) {
        OKHttpUtil.context = context;
    }


    /**
     * A null type or Response.class returns the open Response, and the caller must close it. void
     * closes the body and returns null; String reads the whole body as text; Bitmap decodes the
     * bytes. Any other type is parsed by Gson from the character stream, and the body is closed
     * even if parsing throws. The status code is not checked, so error bodies are converted too.
     */
    public static  <T> T execute(Request request,Type returnType)throws Exception {
        T result=null;
        Response response=getClient().newCall(request).execute();
        if(returnType==null||returnType.equals(Response.class)){
            return (T) response;
        }

        if(returnType.equals(void.class)){
            response.body().close();
        }else if(returnType.equals(String.class)){
            result= (T) response.body().string();
        }else if(returnType.equals(Bitmap.class)){
            byte[] barray=response.body().bytes();
            Bitmap bt= BitmapFactory.decodeByteArray(barray,0,barray.length);
            result= (T) bt;
        }else{
            try{
                result= GsonUtil.getGson().fromJson(response.body().charStream(),returnType);
            }finally{
                response.body().close();
            }
        }
        return result;
    }


    /**
     * The method selects the builder. Headers are added with addHeader, which appends values
     * rather than replacing any already on the builder.
     */
    public static Request buildRequest(String url, HttpUtil.Method method, Map<String,String> params,Map<String,String> headers){
        Request.Builder okbuilder=null;
        if(method== HttpUtil.Method.GET){
            okbuilder=buildGetRequest(url,params);
        }else if(method== HttpUtil.Method.POST){
            okbuilder=buildPostRequest(url,params);
        }

        if(headers!=null&&headers.size()>0){
            Iterator<String> itkey= headers.keySet().iterator();
            while (itkey.hasNext()){
                String k= itkey.next();
                okbuilder.addHeader(k,headers.get(k));
            }
        }
        return okbuilder.build();
    }
    /**
     * Synchronized so that concurrent first calls share one client. The client follows redirects,
     * including ones between http and https, and retries on connection failure.
     */
    private static synchronized OkHttpClient getClient() {
        if (client != null) return client;
        client = new OkHttpClient();
        client.setFollowRedirects(true);
        client.setFollowSslRedirects(true);
        client.setRetryOnConnectionFailure(true);
        if (context != null) {
            SSLSocketFactory sf = SSLCertificateSocketFactory.getDefault(TIMEOUT_MS, new SSLSessionCache(context));
            client.setSslSocketFactory(sf);
        }
        return client;
    }
    private static Request.Builder buildGetRequest(String url,Map<String,String> params ){
        StringBuffer urlContainsParam=new StringBuffer(url);
        if(params!=null&&params.size()>0){
            Uri uri = Uri.parse(url);
            String query = uri.getQuery();
            boolean append=false;
            if(query!=null&&query.trim().length()>0){
                append=true;
            }
            for(String k:params.keySet()){
                if(append){
                    urlContainsParam.append("&");
                }else{
                    urlContainsParam.append("?");
                    append=true;
                }
                String v=params.get(k);
                if(TextUtils.isEmpty(v)){
                    continue;
                }
                urlContainsParam.append(k+"="+Uri.encode(v));
            }
        }
        return new Request.Builder().url(urlContainsParam.toString());
    }


    private static Request.Builder buildPostRequest(String url,Map<String,String> params ){
        // Pairs with empty values are left out, and a pair whose add throws is dropped without
        // error. Field order follows the map's iteration.
        FormEncodingBuilder paramMap=new FormEncodingBuilder();
        if(params!=null&&params.size()>0){
            for(String k:params.keySet()){
                String v=params.get(k);
                if(TextUtils.isEmpty(v)){
                    continue;
                }
                try{
                    paramMap.add(k,v);
                }catch(Exception ex){}
            }
        }

        RequestBody body=paramMap.build();
        return new Request.Builder().url(url).post(body);
    }
}

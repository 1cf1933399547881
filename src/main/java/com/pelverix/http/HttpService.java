/*
 * Shared request plumbing that the concrete services extend. Static helpers turn a relative path
 * into an absolute URL against the service base, a random download mirror, or a host given by the
 * caller. The get and post overloads merge the fixed default parameters with the caller's
 * parameters, attach headers, send the request through OKHttpUtil and pass the raw response to a
 * response handler, which converts it to the requested type. executeRequest takes a separate path
 * through HttpUtil and returns the status code and body text without parsing. Each instance holds
 * only its log tag; everything else is static.
 */
package com.pelverix.http;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.HttpUtil;
import com.pelverix.http.resp.DefaultHandler;
import com.pelverix.http.resp.HttpResponseHandler;
import com.pelverix.service.SettingService;
import com.pelverix.task.ConfigInfoLoadTask;
import com.pelverix.util.StringUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class HttpService {

    public static final String USER_AGENT_HEADER = "User-Agent";

    /** The book server; the system property "books.server" points it at another host. */
    public static final String SERVER_URL = System.getProperty("books.server", "https://www.books.example");

    /**
     * Fixed when the class loads, as SERVER_URL is, so the "books.server" property must be set
     * before this class is first used.
     */
    public static final String BASE_URL = SERVER_URL + "/GoodBooks";

    public static final String CLIENT_VERSION = "5.0";

    public static final String APP_USER_AGENT = "books by ExampleBooks";

    protected final String TAG;

    private static final boolean DEBUG = false;

    private static final String IOS_SERVICES_URL = SERVER_URL + "/GoodBooks/iOSServices";
    private static final String TEST_IOS_SERVICES_URL = "http://test.books.example/GoodBooks/iOSServices";
    private static final String defaultIosServicesUrl() {
        if (DEBUG) {
            return TEST_IOS_SERVICES_URL;
        } else {
            return IOS_SERVICES_URL;
        }
    }
    /**
     * Computed once when the class loads; because DEBUG is a compile-time false, this is always
     * IOS_SERVICES_URL.
     */
    private static final String IOS_SERVICES_BASE = defaultIosServicesUrl();

    /**
     * 非http(s)地址，拼接为服务接口地址
     */
    public static String resolveServiceUrl(String url) {
        // Only the scheme test ignores case, and absolute URLs come back unchanged. A relative
        // path is trimmed and gets ".aspx" appended: "ValidateUser" becomes IOS_SERVICES_BASE +
        // "/ValidateUser.aspx", and "/ValidateUser" gives the same result without a doubled slash.
        String temp = StringUtil.toLowerSafe(url);
        if (!temp.startsWith("http:") && !temp.startsWith("https:")) {
            if (url.startsWith("/")) {
                url = IOS_SERVICES_BASE + url.trim()+".aspx";
            } else {
                url = IOS_SERVICES_BASE + "/" + url.trim()+".aspx";
            }
        }
        return url;
    }

    /**
     * 根据url，随机选择服务器地址
     */
    public static String resolveRandomHostUrl(String url) {
        String temp = StringUtil.toLowerSafe(url);
        if (!temp.startsWith("http:") && !temp.startsWith("https:")) {

            // Each call picks a host label uniformly at random from the configured list, using a
            // new Random. If the list is null or empty it falls back to "d". The label fills the
            // %s of the mirror pattern, which "books.mirror" can override. Unlike
            // resolveServiceUrl, no ".aspx" is appended.
            List<String> downloadHosts = ConfigInfoLoadTask.getDownloadHosts();
            String firstHost = "d";
            if (downloadHosts != null && downloadHosts.size() > 0) {
                firstHost = downloadHosts.get(new Random().nextInt(downloadHosts.size()));
            }
            String baseUrl = String.format(System.getProperty("books.mirror", "http://%s.books.example") + "/GoodBooks",firstHost);
            if (url.startsWith("/")) {
                url = baseUrl + url.trim() ;
            } else {
                url = baseUrl + "/" + url.trim();
            }
        }
        return url;
    }

    public static String buildHostUrl(String url,String dir,String host) {
        String temp = StringUtil.toLowerSafe(url);
        if (!temp.startsWith("http:") && !temp.startsWith("https:")) {
            StringBuffer sb =null;
                // The pattern's first %s receives dir and the second receives host; an override
                // given through "books.download" must not need more than two arguments, or
                // String.format throws.
                sb =new StringBuffer(String.format(System.getProperty("books.download", "http://%s.%s"), dir, host));
                sb.append("/"+"GoodBooks");
            if (url.startsWith("/")) {
                url =sb.toString() + url.trim() ;
            } else {
                url =sb.toString() + "/" + url.trim();
            }
        }
        return url;
    }



    public HttpService() {
        // Takes the concrete subclass's simple name, so calls made from UserService are logged
        // under "UserService".
        TAG = this.getClass().getSimpleName();
    }

    protected <T>T get(String url, Type returnType) throws  Exception{
        // Each shorter overload passes null for the parameters, user name and handler it omits,
        // ending in the five-argument form.
        return get(url, null, returnType, null);
    }

    protected <T>T get(String url, Map<String,String> reqParam, Type returnType) throws  Exception{
        return get(url, reqParam, returnType, null);
    }

    protected <T>T get(String url, Map<String,String> reqParam, Type returnType,String userName) throws Exception {
        return get(url,reqParam,returnType,userName,null);
    }

    protected <T>T get(String url, Map<String,String> reqParam, Type returnType,String userName,HttpResponseHandler responseParser) throws Exception {
            // Defaults are copied first and the caller's map second, so a caller entry with the
            // same key, such as clientVersion, overrides the default.
            Map<String,String> params=defaultParams();
            if(reqParam!=null&&reqParam.size()>0){
                params.putAll(reqParam);
            }
            Request requestOK= OKHttpUtil.buildRequest(url, HttpUtil.Method.GET,params, buildHeaders(userName));
            LogUtil.d(TAG, "get,url=" + url);
            // A null return type makes OKHttpUtil hand back the raw Response, leaving all
            // conversion to the handler.
            Response response= OKHttpUtil.execute(requestOK, null);
            if(responseParser==null){
                responseParser= DefaultHandler.getInstance();
            }
            // The unchecked cast means a mismatch between the handler's result and T surfaces as a
            // ClassCastException at the caller's assignment.
            return (T) responseParser.parseResponse(response, returnType);
    }

    /**
     * User-Agent is always sent. Authorization carries the user name exactly as given, untrimmed,
     * and only when it contains non-blank text.
     */
    private final Map<String,String> buildHeaders(String userName) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put(USER_AGENT_HEADER, HttpService.APP_USER_AGENT);
            if(userName!=null&&userName.trim().length()>0){
                headers.put(AUTHORIZATION_HEADER, userName);
            }
            return headers;
    }

    private static final String AUTHORIZATION_HEADER = "Authorization";



    protected <T> T post(String url, Map<String,String> reqparms, Type returnType) throws  Exception{
        return post(url,reqparms,returnType,null);
    }

    protected <T> T post(String url, Map<String,String> reqparms, Type returnType,String userName) throws  Exception{
        return post(url, reqparms, returnType, userName, null);
    }

    protected <T> T post(final String url, Map<String,String> reqparms, Type returnType, String userName, HttpResponseHandler responseParser) throws  Exception{
        // Same merge order as get, with the merged parameters sent as a form body instead of a
        // query string.
        Map<String,String> allParms=defaultParams();
        if(reqparms!=null&&reqparms.size()>0){
            allParms.putAll(reqparms);
        }
        LogUtil.d(TAG, "post,url=" + url);
        Response response=OKHttpUtil.execute(OKHttpUtil.buildRequest(url,HttpUtil.Method.POST,allParms,this.buildHeaders(userName)),null);
        if(responseParser==null){
            responseParser=DefaultHandler.getInstance();
        }
        return (T) responseParser.parseResponse(response,returnType);
    }

    /**
     * Returns a new mutable map on every call, so callers can putAll into it safely. The device ID
     * and version name are read from SettingService each time.
     */
    public static final Map<String,String> defaultParams(){
        Map<String,String> params=new HashMap<String,String>();
        params.put("appID","YOUR_APP_ID");
        params.put("passID","YOUR_PASS_ID");
        params.put("deviceID", SettingService.getDeviceID());
        params.put("deviceType","Android");
        params.put("ver", SettingService.getVersionName());
        params.put("appPackageName","com.pelverix");
        params.put("clientVersion", CLIENT_VERSION);
        return params;
    }

    public static final List<NameValuePair> defaultNameValuePairs(){
        List<NameValuePair> params=new ArrayList<NameValuePair>();
        Map<String, String> paramMap = defaultParams();
        // Pair order follows HashMap iteration, not the order in which the keys were put.
        for(String s:paramMap.keySet()){
            params.add(new BasicNameValuePair(s,paramMap.get(s)));
        }
        return params;
    }

    protected TestResponse executeRequest(String url, HttpUtil.Method method, Map<String, String> reqparms,
                                   String userName) throws Exception{
        Map<String, String> allParms = defaultParams();
        if (reqparms != null && reqparms.size() > 0) {
            allParms.putAll(reqparms);
        }
        LogUtil.d(TAG, method.name()+",url=" + url);
        HttpUtil.ParamSendType postJsonSendType = HttpUtil.ParamSendType.text;
        // This path goes through HttpUtil with the text send type instead of OkHttp, and no
        // response handler is involved.
        HttpResponse response = HttpUtil.execute(HttpUtil.buildRequest(url, method, allParms, postJsonSendType,buildHeaders(userName)));

        // The status is read before the body so it is still reported when reading fails; in that
        // case the stack trace is printed and the result is, for example, TestResponse(200, null).
        int statusCode = response.getStatusLine().getStatusCode();
        String resStr =null;
        try {
            resStr = HttpUtil.getStringFromInputStream(response.getEntity()
                    .getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        TestResponse testResponse = new TestResponse(statusCode, resStr);
        return testResponse;
    }

    /**
     * Mutable holder for the status code and raw body text returned by executeRequest.
     */
    public static class TestResponse{
        private int statusCode;
        private String body;

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public TestResponse(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }

        public TestResponse() {
        }
    }

}

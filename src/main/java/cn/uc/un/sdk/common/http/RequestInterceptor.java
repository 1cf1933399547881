/*
 * Adds "Accept-Encoding: gzip" to outgoing requests that do not already name an encoding.
 */
package cn.uc.un.sdk.common.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * 请求拦截器: 声明可接受gzip压缩的响应
 */
class RequestInterceptor implements HttpRequestInterceptor {

    @Override
    public void process(HttpRequest request, HttpContext context) {
        // An Accept-Encoding header set by the caller is left as it is.
        if (!request.containsHeader("Accept-Encoding")) {
            request.addHeader("Accept-Encoding", "gzip");
        }
    }
}

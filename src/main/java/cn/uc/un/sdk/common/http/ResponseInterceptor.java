/*
 * Wraps a response entity for decompression when its Content-Encoding lists gzip.
 */
package cn.uc.un.sdk.common.http;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * 响应拦截器: gzip压缩的响应体交给GzipResponseEntity解压
 */
class ResponseInterceptor implements HttpResponseInterceptor {

    @Override
    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        // Responses with no entity or no Content-Encoding header pass through unchanged.
        Header encoding = entity == null ? null : entity.getContentEncoding();
        if (encoding == null) {
            return;
        }
        // The header may list several codings, for example "deflate, gzip"; any element named
        // gzip, in any letter case, is enough.
        for (HeaderElement element : encoding.getElements()) {
            if ("gzip".equalsIgnoreCase(element.getName())) {
                response.setEntity(new GzipResponseEntity(entity));
                // Returns after the first match, so the entity is wrapped only once.
                return;
            }
        }
    }
}

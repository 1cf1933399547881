package cn.uc.un.sdk.common.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * GZIP的实体
 * 
 */
class GzipResponseEntity extends HttpEntityWrapper {
    /**
     * 构造函数
     * 
     * @param wrapped 实体
     */
    public GzipResponseEntity(final HttpEntity wrapped) {
        super(wrapped);
    }

    /**
     * 得到内容.
     * 
     * @return the content
     * @throws IOException Signals that an I/O exception has occurred.
     * @see org.apache.http.entity.HttpEntityWrapper#getContent()
     */
    @Override
    public InputStream getContent() throws IOException {
        // Each call wraps a new GZIPInputStream. Its constructor reads the gzip header, so a body
        // that is not gzip throws IOException right here.
        final InputStream in = wrappedEntity.getContent();
        return new GZIPInputStream(in);
    }

    @Override
    public long getContentLength() {
        // The length after decompression is not known in advance, and -1 tells HttpClient that the
        // length is unknown.
        return -1;// 未知的长度
    }
}

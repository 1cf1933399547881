/*
 * Wraps a gzip-compressed HTTP entity so readers get decompressed bytes; every other entity call
 * is delegated to the wrapped entity by HttpEntityWrapper.
 */
package cn.mibetia.gamecenter.resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * GZIP压缩的响应实体，读取时解压
 */
public class GzipEntityWrapper extends HttpEntityWrapper {

	public GzipEntityWrapper(HttpEntity wrapped) {
		super(wrapped);
	}

	@Override
	public InputStream getContent() throws IOException {
		// Each call opens a fresh GZIPInputStream, whose constructor reads the gzip header at
		// once, so a body that is not gzip fails here with an IOException.
		return new GZIPInputStream(wrappedEntity.getContent());
	}

	@Override
	public long getContentLength() {
		return -1; // 解压后的长度未知
	}

}

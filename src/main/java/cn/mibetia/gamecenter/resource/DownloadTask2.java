/*
 * Fetches one URL with a GET on an AsyncTask worker and returns the body as bytes, or null on
 * failure. doInBackground calls download, which builds a short-lived DefaultHttpClient, accepts
 * only status 200 and unwraps gzip-encoded bodies. It shuts the client down once one was created.
 * onPostExecute then passes the result and the constructor's tag to the BytesListener on the main
 * thread.
 */
package cn.mibetia.gamecenter.resource;

import android.os.AsyncTask;

import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.util.StringUtil2;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 此类加载数据后返回业务类需要的数据类型
 *
 */
public class DownloadTask2 extends AsyncTask<String, Void, byte[]> {

	private final String TAG = DownloadTask2.class.getSimpleName();
	private ResourceAsync.BytesListener listener = null;
	private String tag = null;

    public DownloadTask2(String tag, ResourceAsync.BytesListener listener){
		this.listener = listener;
		this.tag = tag;
	}

	@Override
	protected byte[] doInBackground(String... params) {
		return download(params);
	}

	@Override
	protected void onPostExecute(byte[] result) {
		deliver(result);
	}
	
	/**
	 * 根据服务器返回的响应头Content-Encoding判断是否需要进行GZIP解压。
	 *
	 * @param params
	 * 			只含一个图像链接url
	 */
	protected byte[] download(String... params) {
		// Exactly one URL is expected; zero or several throw before any client is created.
		if (params == null || params.length != 1){
            throw new IllegalArgumentException("Wrong url parameter!");
        }
        HttpClient client = null;
        try {
            String url = params[0];
            // An empty URL yields null without a network call, and the listener still receives
            // that null.
            if (StringUtil2.isEmpty(url)) {
                return null;
            }
            client = new DefaultHttpClient();
            HttpParams httpParams = client.getParams();
            // Allows ten seconds to connect and thirty between reads; a timeout lands in the catch
            // and yields null.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            // Redirects are not followed, so a 301 or 302 response fails the 200 check below and
            // yields null.
            HttpClientParams.setRedirecting(httpParams, false);
            HttpGet get = new HttpGet(url);
            get.setHeader("Accept", "*/*");
            get.setHeader("Accept-Charset", "UTF-8,*;q=0.5");
            get.setHeader("Accept-Encoding", "gzip,deflate");
            get.setHeader("Accept-Language", "zh-CN");
			get.setHeader("User-Agent", "DemoGameCenterSdk");
            HttpResponse response = client.execute(get);
            StatusLine status = response.getStatusLine();
            int code = status.getStatusCode();
            if (code == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
				// 判断返回的消息是否使用了GZIP压缩传送
				Header header = entity.getContentEncoding();
				// Only an element named gzip, matched without regard to case, triggers the
				// wrapper; other encodings are returned as received.
				if (header != null) {
					HeaderElement[] values = header.getElements();
					for (int i = 0, length = values.length; i < length; i++) {
						if (values[i].getName().equalsIgnoreCase("gzip")) {
							entity = new GzipEntityWrapper(response.getEntity()); // 设置流为GZIP解压流
							break;
						}
					}
				}
                return EntityUtils.toByteArray(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return null;
	}

	/**
	 * Runs on the main thread via onPostExecute; with a null listener the result is dropped.
	 */
	protected void deliver(byte[] result) {
		if(listener != null){
			listener.onBytesLoaded(tag, result);
		}
	}
	
}

/*
 * Converts an OkHttp response into whatever the requested type asks for: the raw response,
 * nothing, a decoded Bitmap, the body text, or an object parsed from JSON by Gson. getInstance
 * creates one instance on its first call and returns it after that. The close helpers print close
 * failures instead of throwing, so cleanup never masks the result.
 */
package com.pelverix.http.resp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.core.sdk.utils.GsonUtil;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Type;

import org.apache.http.HttpResponse;

public class DefaultHandler implements HttpResponseHandler
{
	private static DefaultHandler instance=null;
	
	protected DefaultHandler(){}
	
	public static final DefaultHandler getInstance(){
		if(instance==null){
			instance = new DefaultHandler();
		}
		return instance;
	}
	
	@Override
	public <T> T parseResponse(Response response,Type type) throws Exception {
		// A null type or HttpResponse.class returns the response itself, with its body left open
		// for the caller.
		if(type==null||type==HttpResponse.class){
			return (T) response;
		}
		// void.class means the caller wants no value, so the body is closed at once.
		if(type==void.class){
			response.body().close();
			return null;
		}
		T result=null;
		int statusCode=response.code();
		InputStream inputStream=null;
		Reader reader=null;
		try {
			if (statusCode == 200) {
				// BitmapFactory.decodeStream returns null when the bytes are not an image, so a
				// 200 can still yield null.
				if(type==Bitmap.class){   //图片处理
					inputStream=response.body().byteStream();
					Bitmap outValue = BitmapFactory.decodeStream(inputStream);
					result=(T) outValue;
					return result;
				}
				if(type==String.class){
					result=(T) response.body().string();
					return result;
				}
				reader = response.body().charStream();  //应用json串处理
				result = GsonUtil.getGson().fromJson(reader, type);
			}else if(statusCode==302){
				// A 302 yields null instead of an error.
				return result;
			}else {
				throw new Exception("错误代码:"+statusCode);
			}
		} finally {
			// This runs on every path, early returns included. For a status other than 200 it also
			// closes the body stream, since no branch read it.
			closeReader(reader);
			closeStream(inputStream);
			if(statusCode!=200){
				closeStream(response.body().byteStream());
			}
		}
    	return result;
	}
	
	protected void closeStream(InputStream stream){
		if(stream!=null){
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void closeReader(Reader reader){
		if(reader!=null){
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}

/*
 * Contract for turning an OkHttp response into a caller-chosen result type.
 */
package com.pelverix.http.resp;

import com.squareup.okhttp.Response;

import java.lang.reflect.Type;

public interface HttpResponseHandler
{
	public <T> T parseResponse(Response response,Type type) throws Exception;
}

/*
 * Parses a category list from a body that is not JSON but flat text, where each record ends in
 * ".png" and its fields are split by AppContast.DELIMITER_STR. parseResponse checks the status,
 * reads the whole body as a string and hands it to parseCategories, which ignores the requested
 * type.
 */
package com.pelverix.http.resp;

import com.pelverix.model.AppContast;
import com.pelverix.model.Category;
import com.squareup.okhttp.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CategoryResponseHandler implements HttpResponseHandler
{
	private static CategoryResponseHandler instance=null;
	
	protected CategoryResponseHandler(){}
	
	public static final CategoryResponseHandler getInstance(){
		if(instance==null){
			instance = new CategoryResponseHandler();
		}
		return instance;
	}
	
	
	@Override
	public <T> T parseResponse(Response response,Type type) throws Exception {
		int statusCode=response.code();
		// Any status other than 200 closes the body and throws, so nothing is parsed.
		if(statusCode!=200){
			response.body().close();
			throw new Exception("错误代码:"+statusCode);
		}
		String retStr=response.body().string();
		return (T) parseCategories(retStr);
	}
	
	private List<Category> parseCategories(String jsonStr){
		// Blank input gives null, not an empty list.
		if(jsonStr==null||jsonStr.trim().length()==0){
			return null;
		}
		List<Category> ret=new ArrayList<Category>();
		// All newlines and spaces are stripped first, so spaces inside a name vanish too. Example:
		// "1:::Novel:::a.png2:::Poem:::b.png" gives the chunks "1:::Novel:::a.png" and
		// "2:::Poem:::b.png". Each chunk splits into an id, a name and an image name, and any text
		// after the last ".png" is dropped.
		jsonStr=jsonStr.replaceAll("\n", "").replaceAll(" ","");
		String keyWord=".png";
		int idx=0;
		int length=keyWord.length();
		while(true){
			int endIdx=jsonStr.indexOf(keyWord, idx);
			if(endIdx==-1){
				break;
			}
			endIdx=endIdx+length;
			String temp=jsonStr.substring(idx, endIdx);
			String[] arr=temp.split(AppContast.DELIMITER_STR);
			Category c=new Category(Integer.valueOf(arr[0]), arr[1], arr[2]);
			ret.add(c);
			idx=endIdx;
		}
		return ret;
	}
	
}

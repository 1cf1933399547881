/*
 * Client calls for the book-store service: book lists, the user's books and purchases, ratings,
 * config and splash data, online chapters and the home page. Most methods resolve a named endpoint
 * through the inherited resolveServiceUrl, post a string form map or issue a GET, and have Gson
 * decode the reply through a TypeToken into a Result wrapper, whose getReturnJSON payload is
 * returned. Methods that return a Boolean compare the trimmed reply text with "true" or "1". Empty
 * replies are handled per method: some return null, some throw, and getHotKeys returns an empty
 * list. getHomeInfos instead walks the reply by hand with org.json.
 */
package com.pelverix.http;

import android.text.TextUtils;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.http.resp.CategoryResponseHandler;
import com.pelverix.model.Book;
import com.pelverix.model.BookHobby;
import com.pelverix.model.Category;
import com.pelverix.model.CloundInfo;
import com.pelverix.model.Comments;
import com.pelverix.model.ConfigInfo;
import com.pelverix.model.HomeInfos;
import com.pelverix.model.OnLineBatchChapterConfig;
import com.pelverix.model.OnLineBookUpdateMode;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.Result;
import com.pelverix.model.Special;
import com.pelverix.model.SplashConfig;
import com.pelverix.model.XPathModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookService extends HttpService {


	/**
	 * Generic Type tokens are built once per instance because a bare class cannot express
	 * Result<List<Book>>; this one is reused by every method that returns Result<List<Book>>
	 * through bookListType.
	 */
	private final Type bookListType = new TypeToken<Result<List<Book>>>() {
	}.getType();

	private final Type specialListType = new TypeToken<Result<List<Special>>>() {
	}.getType();

	/**
	 * Unlike the other tokens this is a bare list with no Result wrapper, because getAllCategories
	 * hands decoding to CategoryResponseHandler.
	 */
	private final Type categoryListType = new TypeToken<List<Category>>() {
	}.getType();

	/**
	 * 根据类型获取书籍列表
	 * 
	 * @param type
	 *            书籍类型
	 * @param page
	 *            页数
	 * @return 书籍对象列表
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked" })
	public List<Book> getBooksByType(String type, int page) throws Exception {

		// clientVersion is always sent as the fixed string "5.0", and the page number goes as
		// text; a null Result gives null instead of an exception.
		Map<String, String> params = new HashMap<String, String>();
		params.put("clientVersion", "5.0");
		params.put("type", type);
		params.put("pageNumber", String.valueOf(page));
		String url = this.resolveServiceUrl("GetBooks");
		Result<List<Book>> result = post(url, params, bookListType);
		if (result != null) {
			return result.getReturnJSON();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public List<Book> getBooksByKeyWords(String keyWord, int pageNumber) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("clientVersion", "5.0");
		// The keyword travels in the type field with a "K" prefix, so a search for "abc" posts
		// type=Kabc to GetBooksByKeyWords.
		params.put("type", "K" + keyWord);
		params.put("pageNumber", String.valueOf(pageNumber));
		String url = this.resolveServiceUrl("GetBooksByKeyWords");
		Result<List<Book>> result = post(url, params, bookListType);
		if (result != null) {
			return result.getReturnJSON();
		}

		return null;
	}

	@SuppressWarnings({ "unchecked" })
	public List<Book> getRelatedBooks(String bookId) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bookid", bookId);
		Result<List<Book>> result = post(resolveServiceUrl("GetRelatedBooks"), params, bookListType);
		if (result != null) {
			return result.getReturnJSON();
		}
		return null;
	}

	public List<Category> getAllCategories() throws Exception {
		String url = resolveServiceUrl("GetAllCategories");
		// Goes through the five-argument get with a response handler instead of the Result
		// unwrapping used by the other list methods.
		return get(url, null, categoryListType, null, CategoryResponseHandler.getInstance());
	}

	public List<Book> getMyBooks(String userName, String password, int page) throws Exception {
		// getMyBooks and getMyShelfBooks differ only in the UserBookType they pass, 1 here and 9
		// in the shelf variant.
		return this.getMyBooksByType(userName, password, page, 1);
	}

	public List<Book> getMyShelfBooks(String userName, String password, int page) throws Exception {
		return this.getMyBooksByType(userName, password, page, 9);
	}

	@SuppressWarnings({ "unchecked" })
	public List<Book> getMyBooksByType(String userName, String password, int page, int type) throws Exception {

		Map<String, String> params = new HashMap<String, String>();
		params.put("BookStore_uID", userName);
		// Because the password goes through String.valueOf, a null password is sent as the text
		// "null" rather than as a null value.
		params.put("BookStore_pWD", String.valueOf(password));
		params.put("pageNumber", String.valueOf(page));
		params.put("UserBookType", String.valueOf(type));
		String url = this.resolveServiceUrl("GetMyBooks");
		Result<List<Book>> result = post(url, params, bookListType);
		if (result != null) {
			return result.getReturnJSON();
		}
		return null;
	}

	public Boolean downloadBook(String bookId, String userName, String password) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bookID", bookId);
		params.put("BookStore_uID", userName);
		params.put("BookStore_pWD", password);

		String url = this.resolveServiceUrl("DownLoadBook");
		String result = post(url, params, String.class);
		// Any reply other than "true", ignoring case and surrounding spaces, gives false, and so
		// does a null reply, so the boxed Boolean is never null.
		return (result != null && result.trim().equalsIgnoreCase("true"));
	}

	public Boolean checkPurchaseHistory(String bookId, String userName, String password, int type) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bookID", bookId);
		params.put("BookStore_uID", userName);
		params.put("BookStore_pWD", password);
		params.put("UserBookType", String.valueOf(type));

		String url = this.resolveServiceUrl("PurchaseHistory");
		String result = post(url, params, String.class);
		return (result != null && result.trim().equalsIgnoreCase("true"));
	}

	/**
	 * Posts to the same PurchaseHistory endpoint as checkPurchaseHistory, but with UserBookType
	 * fixed at "9" and an added goldNum, and it checks the reply in the same way.
	 */
	public Boolean buyBookWithGold(String bookId, String userName, String password, int goldNum) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bookID", bookId);
		params.put("BookStore_uID", userName);
		params.put("BookStore_pWD", password);
		params.put("UserBookType", "9");
		params.put("goldNum", String.valueOf(goldNum));

		String url = this.resolveServiceUrl("PurchaseHistory");
		String result = post(url, params, String.class);
		return (result != null && result.trim().equalsIgnoreCase("true"));
	}

	/**
	 * 删除收藏书籍
	 * 
	 * @param bookId
	 *            书籍ID
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @return 删除结果
	 * @throws Exception
	 */
	public Boolean removeFavoriteBook(String bookId, String userName, String password) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bookID", bookId);
		params.put("BookStore_uID", userName);
		params.put("BookStore_pWD", password);

		String url = this.resolveServiceUrl("RemoveMyFavoriteBook");
		String result = post(url, params, String.class);
		// This endpoint counts as success only on a trimmed "1", not on "true" like the purchase
		// calls.
		return (result != null && result.trim().equalsIgnoreCase("1"));
	}


	/**
	 * 分页获取系列列表
	 * 
	 * @param page
	 *            页数
	 * @return 系列对象列表
	 * @throws Exception
	 */
	public List<Special> getSeries(int page) throws Exception {

		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNumber", String.valueOf(page));
		String url = this.resolveServiceUrl("getSeries");
		Result<List<Special>> result = post(url, params, specialListType);
		if (result != null) {
			return result.getReturnJSON();
		}
		return null;
	}

	public List<Book> getBooksBySeriesId(String seriesId, int page) throws Exception {

		Map<String, String> params = new HashMap<String, String>();
		params.put("seriesID", seriesId);
		// The type field carries "series" followed by the current time in milliseconds, for
		// example "series12345", so it differs on every call.
		long now = System.currentTimeMillis();
		String str = "series" + now;
		params.put("type", str);
		params.put("pageNumber", String.valueOf(page));
		String url = this.resolveServiceUrl("getBooksBySeriesID");
		Result<List<Book>> result = post(url, params, bookListType);
		if (result != null) {
			return result.getReturnJSON();
		}
		return null;
	}

	/**
	 * 此方法获取配置信息
	 * @param ver 配置版本
	 * @return
	 * @throws Exception
     */
	public ConfigInfo getConfigInfo(int ver) throws Exception{
		// Unlike every other call, this URL does not come from resolveServiceUrl. Its host comes
		// from the books.config.server system property or a built-in default, and ver is added as
		// a query parameter.
		String url=System.getProperty("books.config.server", "http://apps.readerhost.example")+"/sx/GetConfigInfo.aspx?ver="+ver;
		String json=get(url,String.class);
		// A null body or a trimmed "1" yields null without parsing; any other text is handed to
		// Gson.
		if(json!=null&&!"1".equals(json.trim())){
			Result<ConfigInfo> result=GsonUtil.getGson().fromJson(json,new TypeToken<Result<ConfigInfo>>() {
			}.getType());
			return result==null?null:result.getReturnJSON();
		}
		return null;
	}

	public CloundInfo getCloudInfo() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("clientVersion", "5.0");
		String url = this.resolveServiceUrl("GetCloudInfo");
		// The clientVersion value is fixed at "5.0", as in the book list calls.
		Result<CloundInfo> result = post(url, params, new TypeToken<Result<CloundInfo>>() {
		}.getType());
		return result.getReturnJSON();
	}

	public List<Comments> getComments(String bookID)  throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("bookID", bookID);
		String url = this.resolveServiceUrl("GetComments");
		Result<List<Comments>> result= post(url, params, new TypeToken<Result<List<Comments>>>() {
		}.getType());
		if(result!=null){
			return result.getReturnJSON();
		}
		return null;
	}
	
	public Boolean rateBook(int rate,String bookId,String userId,String comments) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("rate", String.valueOf(rate));
		params.put("bookID", bookId);
		params.put("BookStore_uID", userId);
		params.put("Comments", comments);
		String url = this.resolveServiceUrl("RateABook");
		String result = post(url, params, String.class);
		// A rating succeeds only when the trimmed reply is exactly "1"; a null reply or any other
		// text returns false.
		if(result!=null&&"1".equals(result.trim())){
			return true;
		}
		return false;
	}


	public SplashConfig getSplashConfig() throws Exception {
		final String url = resolveServiceUrl("getSplashConfig");
		// The version is added as a fixed ver=4.0 query, and the reply decodes straight into
		// SplashConfig with no Result wrapper.
		String urlFormat=url+"?ver=4.0";
		SplashConfig config = get(urlFormat, SplashConfig.class);
		return config;
	}

	public ArrayList<String> getHotKeys() throws Exception {
		String hotKeyUrl = resolveServiceUrl("hotkeys");
		String result = get(hotKeyUrl, String.class);
		ArrayList<String> list = new ArrayList<String>();
		// A null, empty or whitespace-only reply gives an empty list, so callers never get null
		// from this method.
		if (result == null || result.trim().length() == 0) {
			return list;
		}

		// Keys are separated by ":::", so "a:::b:::c" becomes [a, b, c]. A reply with no separator
		// becomes a one-element list, and String.split drops trailing empty pieces.
		String[] tags = result.split(":::");
		if (tags != null && tags.length > 0) {
			list.addAll(Arrays.asList(tags));
		}
		return list;

	}

	public List<Book> getBooksByIds(String bookIds) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bookIDStr", bookIds);
		Result<List<Book>> result = post(this.resolveServiceUrl("GetBooksByBookIDS"), params, new TypeToken<Result<List<Book>>>() {
		}.getType());
		// A null Result is turned into an exception that names the requested ids, where most list
		// methods here return null.
		if(result==null){
			throw new Exception("can't load by ids=["+bookIds+"]");
		}
		return result.getReturnJSON();
	}

	public HashMap<String, String> getAndroidCloudInfo(String userId, int ver, int clientVersion) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// The keys do not match the parameter names: userId is sent as token, ver as clientVersion
		// and clientVersion as internalVersion.
		params.put("token",userId);
		params.put("clientVersion", String.valueOf(ver));
		params.put("internalVersion", String.valueOf(clientVersion));
		String url=this.resolveServiceUrl("GetAndroidCloudInfo");
		Result<HashMap<String,String>> result=null;
		// Network and parse failures are printed and swallowed, so a failure reaches the caller as
		// null and not as an exception.
		try {
			String json= post(url, params,String.class);
			if(json!=null) {
			result = GsonUtil.getGson().fromJson(json, new TypeToken<Result<HashMap<String,String>>>() {
			}.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(result!=null){
		return result.getReturnJSON();
		}else 
			return null;
	}

	public List<OnLineChapterInfo> getAllChapterInfo(String bookID) throws Exception {
		Map<String,String> params=new HashMap<>();
		params.put("bookID",bookID);
		String url=resolveServiceUrl("GetAllChapterInfoByBookID");
		Result<List<OnLineChapterInfo>> result=post(url,params,new TypeToken<Result<List<OnLineChapterInfo>>>(){}.getType());
		return result.getReturnJSON();
	}
	public List<OnLineBookUpdateMode> getNewsByBookIds(String bookIDS) throws Exception {
		Map<String,String> params=new HashMap<>();
		params.put("bookIDStr",bookIDS);
		String url=resolveServiceUrl("GetNewsByBookIDS");
		Result<List<OnLineBookUpdateMode>> result = null;
		// Both a failed call and a null result end in the same generic exception; a failed call
		// keeps its exception as the cause.
		try {
			result = post(url,params,new TypeToken<Result<List<OnLineBookUpdateMode>>>(){}.getType());
		} catch (Exception e) {
			throw new Exception("服务器返回的数据格式错误", e);
		}
		if(result== null){
			throw new Exception("服务器返回的数据格式错误");
		}
		return result.getReturnJSON();
	}


	public List<OnLineChapterInfo> getNewChapterInfo(String bookID, int lastOrder) throws Exception {
		Map<String,String> params=new HashMap<>();
		params.put("bookID",bookID);
		// lastOrder is sent as lastOrderNum.
		params.put("lastOrderNum",String.valueOf(lastOrder));
		String url=resolveServiceUrl("GetNewChapterInfoByBookID");
		Result<List<OnLineChapterInfo>> result=post(url,params,new TypeToken<Result<List<OnLineChapterInfo>>>(){}.getType());
		return result.getReturnJSON();
	}

	public List<OnLineBatchChapterConfig> getBatchChapterConfig(String bookID) throws Exception {
		Map<String,String> params=new HashMap<>();
		params.put("bookID",bookID);
		String url=resolveServiceUrl("GetBatchChapterConfig");
		Result<List<OnLineBatchChapterConfig>> result=post(url,params,new TypeToken<Result<List<OnLineBatchChapterConfig>>>(){}.getType());
		return result.getReturnJSON();
	}

	public OnLineChapterContent getChapterContent(String userID, String chapterID, String pwd) throws Exception {
		Map<String,String> params=new HashMap<>();
		params.put("BookStore_uID",userID);
		params.put("BookStore_pWD",pwd);
		params.put("mychapterID",chapterID);
		Result<List<OnLineChapterContent>> result=post(resolveServiceUrl("GetCotentByChapterID"),params,new TypeToken<Result<List<OnLineChapterContent>>>(){}.getType());
		List<OnLineChapterContent> onLineChapterContentList=result.getReturnJSON();
		// The reply is a list, and only its first element is returned; a null or empty list gives
		// null.
		return (onLineChapterContentList==null||onLineChapterContentList.size()<=0)?null:onLineChapterContentList.get(0);
	}


	public List<String> getPurchasedChapters(String bookID,String bookStore_uID) throws Exception {
		Map<String,String> params=new HashMap<>();
		params.put("bookID",bookID);
		params.put("BookStore_uID",bookStore_uID);
		// Each element of the returned list is an identifier string, taken as is from the reply.
		Result<List<String>> result=post(resolveServiceUrl("getPurchaseChaptersByUserID"),params,new TypeToken<Result<List<String>>>(){}.getType());
		return result.getReturnJSON();
	}


	public OnLineBuyResult purchaseChapter(String bookID, String bookStore_uID, String bookStore_pwd, String startChapterID, int buyNum, int packageCount) throws Exception {
		Map<String,String> params=new HashMap<>();
		params.put("bookID",bookID);
		params.put("BookStore_uID",bookStore_uID);
		params.put("BookStore_pWD",bookStore_pwd);
		// The chapter to start from is sent as startmyChapterID, buyNum as buyCount and
		// packageCount as payGoldNum.
		params.put("startmyChapterID",startChapterID);
		params.put("buyCount",String.valueOf(buyNum));
		params.put("payGoldNum",String.valueOf(packageCount));
		Result<OnLineBuyResult> result=post(resolveServiceUrl("purchaseChapter"),params,new TypeToken<Result<OnLineBuyResult>>(){}.getType());
		// A null Result is reported as an exception, so callers see a failed purchase as a thrown
		// error and not as null.
		if(result==null){
			throw new Exception("购买失败！");
		}
		return result.getReturnJSON();
	}

	public List<XPathModel> getXPaths() throws Exception {
		String url=resolveServiceUrl("GetXpath");
		// Fetched with GET rather than a form post; a null Result gives null.
		Result<List<XPathModel>> result = get(url, new TypeToken<Result<List<XPathModel>>>() {
		}.getType());
		return result==null?null:result.getReturnJSON();
	}

	public List<BookHobby> getHomeTags() throws Exception {
		String url=resolveServiceUrl("GetHomeTag");
		Result<List<BookHobby>> result = get(url, new TypeToken<Result<List<BookHobby>>>() {
		}.getType());
		return result!=null?result.getReturnJSON():null;
	}

	public List<Book> getBooksByHomeTagId(String bookHomeTagID, int page) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("homeTagID", bookHomeTagID);
		params.put("pageNumber", String.valueOf(page));
		String url = this.resolveServiceUrl("GetBooksByHomeTagID");
		Result<List<Book>> result = post(url, params, bookListType);
		if (result != null) {
			return result.getReturnJSON();
		}
		return null;
	}

	public List<Book> getBooksByPartner(String bookPartnerName, int page) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// The partner name is sent under the userID key.
		params.put("userID", bookPartnerName);
		params.put("pageNumber", String.valueOf(page));
		String url = this.resolveServiceUrl("GetBooksByPartner");
		Result<List<Book>> result = post(url, params, bookListType);
		if (result != null) {
			return result.getReturnJSON();
		}
		return null;
	}


	public HomeInfos getHomeInfos(int pageIndex) throws Exception {
		String url=this.resolveServiceUrl("GetHomeInfos");
		Map<String,String> params=new HashMap<>();
		params.put("pid",String.valueOf(pageIndex));
		// The reply is read as raw text because its returnJSON object has keys that vary and need
		// hand parsing; a null or empty body throws before parsing.
		String json= post(url, params,String.class);
		if(json==null||json.length()==0){
			throw new Exception("数据获取失败");
		}
		JSONObject jsonObject = new JSONObject(json);
		// The top-level object must hold a returnJSON object; if it is missing, org.json's
		// getJSONObject throws a JSONException.
		jsonObject = jsonObject.getJSONObject("returnJSON");
		Iterator<String> keysItor = jsonObject.keys();
		if (keysItor == null) {
			return null;
		}
		HomeInfos result = new HomeInfos();
		while (keysItor.hasNext()) {
			String key = keysItor.next();
			// Every key is logged at error level through LogUtil with the inherited TAG.
			LogUtil.e(TAG, "key=" + key);
			if (!TextUtils.isEmpty(key)) {
				String _k = key.trim();
				// Keys are trimmed and matched ignoring case, so "Order" and "keyName" count too.
				// For example, {"order":["hot"],"keyName":{"hot":"Hot"},"hot":[{...}]} gives an
				// order list [hot], a key-name map and a "hot" entry with one Book.
				if (_k.equalsIgnoreCase("order")) {
					// 排序字段
					JSONArray orderJonArr = jsonObject.getJSONArray(key);
					int len = orderJonArr.length();
					List<String> orderList = new ArrayList<String>();
					for (int idx = 0; idx < len; idx++) {
						orderList.add(orderJonArr.getString(idx));
					}
					result.setOrderList(orderList);
				} else if (_k.equalsIgnoreCase("keyname")) {
					// keyName字段
					JSONObject json_ = jsonObject.getJSONObject(key);
					// The keyname object is turned back into text and decoded by Gson into a
					// string-to-string map.
					Map<String, String> keyNameMap = GsonUtil.getGson().fromJson(json_.toString(),
							new TypeToken<Map<String, String>>() {
							}.getType());
					result.setKeyNameMap(keyNameMap);
				} else {
					// 书籍列表字段
					JSONArray jsonBooks = jsonObject.getJSONArray(key);
					int len = jsonBooks.length();
					// The map is created only when a book key appears, so a reply with only order
					// and keyname leaves it null.
					if (result.getBookListMap() == null) {
						result.setBookListMap(new HashMap<String, List<Book>>());
					}
					// Lists are stored under the raw key, not the trimmed one used for matching,
					// so a key with spaces keeps them in the map.
					List<Book> bookList = result.getBookListMap().get(key);
					if (bookList == null) {
						bookList = new ArrayList<Book>();
						result.getBookListMap().put(key, bookList);
					}
					for (int idx = 0; idx < len; idx++) {
						JSONObject linkJson_ = jsonBooks.getJSONObject(idx);
						String linkJsonStr = linkJson_.toString();
						// Each element goes back to text and then through Gson, so Book is filled
						// by Gson field mapping rather than by org.json.
						Book linkBook_ = GsonUtil.getGson().fromJson(linkJsonStr, Book.class);
						bookList.add(linkBook_);
					}
				}
			}
		}
		return result;
	}

}

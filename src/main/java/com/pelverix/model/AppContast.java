/*
 * Holds app-wide constants and answers which distribution channel the running build belongs to.
 * Each channel check reads SupperApplication.getChannel() on every call and compares it, ignoring
 * case, with one channel constant. isFirstPublish instead looks the lowercased channel up in a
 * small lookup map.
 */
package com.pelverix.model;

import com.pelverix.base.SupperApplication;
import com.pelverix.util.StringUtil;

import java.util.HashMap;

public class AppContast
{
	public static final String APP_KEY_TEST_IN="YOUR_APP_KEY";
	
	public static final String ERR_MSG_HELPER_NOT_INITED="helper not inited";
	
	/**
	 * CategoryResponseHandler also uses this to split category records, so changing it changes how
	 * those responses parse.
	 */
	public static final  String DELIMITER_STR=":::";  //分隔符
	
	public static final int INTERVAL_VERSION_CODE=1;
	
	public static final String KEY_CHAPTER_INDEX="chapter_index";
	
	public static final String KEY_WORD_SEARCH="key_word"; //搜索用到的key
	
	public static final String CHANNEL_360="aireader_360";
	
	public static final String CHANNEL_LENOVO="aireader_lenovo";
	
	public static final String CHANNEL_HUAWEI="aireader_huawei";
	
	public static final String CHANNEL_91="aireader_91";
	
	public static final String CHANNEL_JinLi="aireader_jinli";
	
	public static final String CHANNEL_BaiDu="aireader_baidu";
	
	public static final String CHANNEL_WanDouJia="aireader_wandoujia";
	
	public static final String CHANNEL_TAOBAO="aireader_taobao";
	
	public static final String CHANNEL_HIAPK="aireader_hiapk";
	
	/**
	 * This map is used as a set, so only the keys matter and the values are null. Keys are
	 * lowercased when added so isFirstPublish can match the lowercased channel.
	 */
	private static final HashMap<String, String> FIRST_PUBLISH=new HashMap<String, String>();
	
	static{
		FIRST_PUBLISH.put(StringUtil.toLowerSafe(CHANNEL_360), null);
		FIRST_PUBLISH.put(StringUtil.toLowerSafe(CHANNEL_HIAPK), null);
	}
	
	public static boolean isFirstPublish(){
		String channel=SupperApplication.getChannel();
		// A missing channel counts as not first-publish. The check must come before lowercasing.
		if(channel==null){
			return false;
		}
		channel=StringUtil.toLowerSafe(channel);
		boolean t=FIRST_PUBLISH.containsKey(channel);
		return t;
	}
	
	public static boolean is360Channel(){
		String channel=SupperApplication.getChannel();
		// equalsIgnoreCase returns false for a null channel, so these checks need no null guard.
		boolean t=CHANNEL_360.equalsIgnoreCase(channel);
		return t;
	}
	
	public static boolean isLenovoChannel(){
		String channel=SupperApplication.getChannel();
		boolean t=CHANNEL_LENOVO.equalsIgnoreCase(channel);
		return t;
	}
	
	public static boolean isHuaWeiChannel(){
		String channel=SupperApplication.getChannel();
		boolean t=CHANNEL_HUAWEI.equalsIgnoreCase(channel);
		return t;
	}
	
	public static boolean isJinLiChannel(){
		String channel=SupperApplication.getChannel();
		boolean t=CHANNEL_JinLi.equalsIgnoreCase(channel);
		return t;
	}
	
	public static boolean isBaiDuChannel(){
		String channel=SupperApplication.getChannel();
		boolean t=CHANNEL_BaiDu.equalsIgnoreCase(channel);
		return t;
	}
	
	public static boolean isWanDouJiaChannel(){
		String channel=SupperApplication.getChannel();
		boolean t=CHANNEL_WanDouJia.equalsIgnoreCase(channel);
		return t;
	}

	public static boolean isTaoboChannel(){
		String channel=SupperApplication.getChannel();
		boolean t=CHANNEL_TAOBAO.equalsIgnoreCase(channel);
		return t;
	}

	public static boolean isHiApkChannel(){
		String channel=SupperApplication.getChannel();
		boolean t=CHANNEL_HIAPK.equalsIgnoreCase(channel);
		return t;
	}
}

/*
 * Holds string constants that name advert channels and goods types, plus a helper that builds wall
 * channel keys.
 */
package com.pelverix.adv;

import java.io.Serializable;

/**
 * 广告商品配置
 */
public class AdvertChannelType implements Serializable {

	private static final long serialVersionUID = 1L;

	public final static String wallPrefix = "wall_";//与:合起来用

	public final static String ucChannel = "uc";//uc广告渠道ID

	public final static String channel360 = "360";//360广告渠道ID

	public final static String ewanChannel = "ewan";//e玩sdk广告商品类型

	public final static String activityChannel = "huodong";//活动包广告商品

	public static String toWallChannel(String packageType) {
		// For example "apk" becomes "wall_apk:none", with ":none" always filling the part after
		// the colon.
		return wallPrefix + packageType + ":none";
	}

}

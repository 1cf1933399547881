/*
 * Maps request protocol numbers to the server address each request is sent to. A static block
 * fills the table once when the class loads. getServerUrl reads it, and putServerUrl and
 * clearCache change it at run time, so later lookups see those changes.
 */
package cn.mibetia.gamecenter.config;

import android.util.SparseArray;

/**
 * 服务器地址
 * <pre>
 * 协议名称--地址
 * </pre>
 */
public class ServerUrls {
	/** 正式地址 */
	private static final String SERVER_URL = System.getProperty("gamecenter.server", "http://interface.gamecenter.example/gamecenter");
	/** 测试地址 */
	private static final String TEST_SERVER_URL = "http://test.sdk.example/GameCenterInterface/gamecenter";

	//请求协议编号
	public static final int REQUEST_110000 = 110000;
	public static final int REQUEST_110001 = 110001;
	public static final int REQUEST_110002 = 110002;
	public static final int REQUEST_110003 = 110003;
	public static final int REQUEST_110004 = 110004;
	public static final int REQUEST_110005 = 110005;
	public static final int REQUEST_110006 = 110006;
	public static final int REQUEST_110007 = 110007;
	public static final int REQUEST_110008 = 110008;
	public static final int REQUEST_110009 = 110009;
	public static final int REQUEST_110010 = 110010;
	public static final int REQUEST_110011 = 110011;

	public static final int REQUEST_111000 = 111000;
	public static final int REQUEST_111003 = 111003;
	public static final int REQUEST_111004 = 111004;
	public static final int REQUEST_111012 = 111012;

	/** 服务器地址表 <协议名称,协议地址> 可修改 */
	private static SparseArray<String> serverUrls = new SparseArray<String>();

	static {
		// Every registered protocol points to the same SERVER_URL. It is read once, when the class
		// loads, from the "gamecenter.server" system property, and a built-in default is used when
		// that property is unset.
		serverUrls.put(ServerUrls.REQUEST_110001, SERVER_URL);
		serverUrls.put(ServerUrls.REQUEST_110002, SERVER_URL);
		serverUrls.put(ServerUrls.REQUEST_110003, SERVER_URL);
		serverUrls.put(ServerUrls.REQUEST_110004, SERVER_URL);
		serverUrls.put(ServerUrls.REQUEST_110005, SERVER_URL);
		serverUrls.put(ServerUrls.REQUEST_110006, SERVER_URL);
		serverUrls.put(ServerUrls.REQUEST_110007, SERVER_URL);
		serverUrls.put(ServerUrls.REQUEST_110008, SERVER_URL);
		serverUrls.put(ServerUrls.REQUEST_110009, SERVER_URL);
		serverUrls.put(ServerUrls.REQUEST_110010, SERVER_URL);
		serverUrls.put(ServerUrls.REQUEST_110011, SERVER_URL);

		// REQUEST_110000 and REQUEST_111000 are declared but not put into the table, so
		// getServerUrl(110000) returns "" unless putServerUrl adds it first.
		serverUrls.put(ServerUrls.REQUEST_111003, SERVER_URL);
		serverUrls.put(ServerUrls.REQUEST_111004, SERVER_URL);
		serverUrls.put(ServerUrls.REQUEST_111012, SERVER_URL);
	}

	/**
	 * 获取协议地址
	 *
	 * @param command 请求协议
	 * @return String 协议地址，未配置时为空串
	 */
	public static String getServerUrl(int command) {
		// SparseArray.get with a default returns "" rather than null for an unknown number, so
		// callers must test for an empty string.
		return serverUrls.get(command, "");
	}

	/**
	 * 修改协议地址
	 *
	 * @param requsetType 协议请求类型
	 * @param url         协议地址
	 */
	public static void putServerUrl(int requsetType, String url) {
		serverUrls.put(requsetType, url);
	}

	/** 清空服务器地址表 */
	public static void clearCache() {
		// After clearing, every lookup returns "" until addresses are added back with
		// putServerUrl, since the static block does not run again.
		serverUrls.clear();
	}

}

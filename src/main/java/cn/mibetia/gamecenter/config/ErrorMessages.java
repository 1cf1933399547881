/*
 * Holds numeric result and error codes as static fields and turns a code into display text through
 * a static lookup map.
 */
package cn.mibetia.gamecenter.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误消息
 */
public class ErrorMessages {
	/** 未知错误 */
	public static final int CODE_UNKNOWN = 1000;

	/** 成功 */
	public static final int CODE_OK = 200;

	/** 本地错误 */
	public static final int CODE_LOCAL_ERROR = -100;

	/** 服务器基础错误码 */
	public static final int CODE_BASE_ERROR = 2000;


	//服务器端定义的错误码
	/** 服务器错误 */
	public static final int ERROR_SERVER = 2001;
	/** 用户验证失败 */
	public static int ERROR_CODE_AUTH = CODE_BASE_ERROR + 2;
	/** 请求超时 */
	public static int ERROR_CODE_TIMEOUT = 3000;

	/** error code--errorMessage */
	private static Map<Integer, String> messages = new HashMap<Integer, String>();

	/**
	 * 根据错误码获取错误提示信息
	 *
	 * @param errorCode 错误码
	 * @return 错误信息
	 */
	public static String getErrorMessage(int errorCode) {
		String content = messages.get(errorCode);
		// A code with no entry gets a fixed fallback text, so the method never returns null. No
		// entries are put into the map in this class, so any code, even CODE_OK, comes here unless
		// something else fills the map.
		if (content == null) {
			content = "未知的错误信息";
		}
		return content;
	}

}

package cn.mibetia.gamecenter.config;

/**
 * SDK内的结果码
 */
public class ResultCode {
	/** 成功的标识 */
	public static final int RESULT_SUCCESS = 1;

	/** 失败的标识 */
	public static final int RESULT_FAILURE = 2;

	/** 取消操作的标识 */
	public static final int RESULT_CANCEL = 3;

}

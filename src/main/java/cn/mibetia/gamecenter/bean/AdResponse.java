/*
 * Base class holding the status and error code shared by server responses; subclasses add their
 * own fields.
 */
package cn.mibetia.gamecenter.bean;

/**
 * 服务器响应的基类：状态码和错误码
 */
public class AdResponse {

	private int status; // 状态码，200为成功
	private int errorCode; // 错误码

	public void setStatus(int status) {
		this.status = status;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

}

package com.pelverix.exception;

/**
 * The captcha the user typed was refused by the server.
 */
public class YZMErrorException extends BaseException {

	private static final long serialVersionUID = 1L;

	public YZMErrorException(String message) {
		super(message);
	}

}

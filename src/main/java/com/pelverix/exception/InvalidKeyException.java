package com.pelverix.exception;

/**
 * A book key from the server is missing or malformed.
 */
public class InvalidKeyException extends BaseException {

	private static final long serialVersionUID = 1L;

	public InvalidKeyException(String message) {
		super(message);
	}

}

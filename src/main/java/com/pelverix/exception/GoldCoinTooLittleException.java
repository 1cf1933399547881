package com.pelverix.exception;

/**
 * The user's coins do not cover the price.
 */
public class GoldCoinTooLittleException extends BaseException {

	private static final long serialVersionUID = 1L;

	public GoldCoinTooLittleException(String message) {
		super(message);
	}

}

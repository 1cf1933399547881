/*
 * Abstract checked exception that only passes its four constructors' message and cause to
 * Exception, for subclasses to extend.
 */
package com.pelverix.exception;

public abstract class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public BaseException() {
		super();
	}

	public BaseException(String message) {
		super(message);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}

}

/*
 * Checked exception with only the implicit no-argument constructor, so no message or cause.
 */
package com.pelverix.exception;

/**
 * 用户从没登陆过
 */
public class UserNeverLoginedException extends BaseException {

	private static final long serialVersionUID = 1L;

}

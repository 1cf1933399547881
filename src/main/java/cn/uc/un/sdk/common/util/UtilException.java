/*
 * Checked exception for failed utility calls, with an optional message.
 */
package cn.uc.un.sdk.common.util;

/** 
 * 函数调用异常
 */

public class UtilException extends Exception {
	
    public UtilException(String msg) {

        super(msg);
    }

    public UtilException() {
    	
    	super();
    }
}

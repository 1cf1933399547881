/*
 * Stand-in for the Umeng social SDK's exception (outside code no registry serves): the error a
 * sign-in listener is given.
 */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

    public SocializeException(String message) {
        super(message);
    }
}

/*
 * Stand-in for the Umeng feedback SDK's developer reply model (outside code no registry
 * serves). The feedback stand-in has no developer side, so none is ever made.
 */
package com.umeng.fb.model;

public class DevReply extends Reply {

    public DevReply(String content) {
        super(content);
    }
}

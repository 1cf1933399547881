/*
 * Stand-in for the Umeng push SDK's message entity (outside code no registry serves): the
 * custom payload that push handlers read.
 */
package com.umeng.message.entity;

public class UMessage {

    public String custom;
}

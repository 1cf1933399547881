/*
 * Stand-in for the Umeng update SDK's update description (outside code no registry serves). The
 * update stand-in never offers an update, so none is ever made.
 */
package com.umeng.update;

public class UpdateResponse {
}

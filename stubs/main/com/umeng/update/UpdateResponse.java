/*
 * Stand-in for the Umeng update SDK's update description (outside code no registry serves): what
 * UmengUpdateAgent.showUpdateDialog shows of an update, its version, text and APK URL.
 */
package com.umeng.update;

public class UpdateResponse {

    final String version;
    final String text;
    final String apkUrl;

    UpdateResponse(String version, String text, String apkUrl) {
        this.version = version;
        this.text = text;
        this.apkUrl = apkUrl;
    }
}

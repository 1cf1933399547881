/*
 * Stand-in for the Umeng social SDK's platform enum (outside code no registry serves): the
 * platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, SINA, DOUBAN, WEIXIN, WEIXIN_CIRCLE
}

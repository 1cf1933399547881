package com.pelverix.model;

import java.util.List;

/**
 * The user-centre settings that come as JSON in the umeng online parameter
 * "cfg_usercenter_<versionCode>": one item per channel.
 */
public class UmengOnLineConfig {

    private long lastUpdateTime;
    private String versionId;
    private List<UmengOnLineConfigItem> items;

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getVersionId() {
        return versionId;
    }

    /** The item for the channel (case ignored), or null when the channel has none. */
    public UmengOnLineConfigItem getItemByChannelId(String channelId) {
        if (items == null || channelId == null) {
            return null;
        }
        for (UmengOnLineConfigItem item : items) {
            if (channelId.equalsIgnoreCase(item.getChannelId())) {
                return item;
            }
        }
        return null;
    }
}

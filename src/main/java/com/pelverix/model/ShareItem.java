/*
 * Row data for the share panel: an icon resource id, a display name and the Umeng SHARE_MEDIA
 * platform it stands for. All three are set only by the constructor and exposed through getters.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A target in the share panel: its icon, name and platform.
 */
public class ShareItem implements AdapterEntity {

    private int icon;
    private String name;
    private SHARE_MEDIA media;

    public ShareItem(int icon, String name, SHARE_MEDIA media) {
        this.icon = icon;
        this.name = name;
        this.media = media;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public SHARE_MEDIA getMedia() {
        return media;
    }
}

/*
 * Returns the online configuration item for the app's current channel. A cached JSON copy is used
 * when it is under four hours old and was saved for the same version code. Otherwise the
 * MobclickAgent online parameter keyed by the version code is read, parsed, cached, and searched
 * for the channel. shouldHandleError returns false, so errors are not handled by the base class.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.UmengOnLineConfig;
import com.pelverix.model.UmengOnLineConfigItem;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 记载Umeng SDK 在线配置列表
 *
 */
public class UmengOnLineConfigLoadTask extends BaseRoboAsyncTask<UmengOnLineConfigItem> {

    @Override
    public UmengOnLineConfigItem doWork() throws Exception {
        return loadConfigItem();
    }

    @Override
    protected boolean shouldHandleError() {
        return false;
    }

    public UmengOnLineConfigLoadTask(Context context) {
        super(context);
    }

    public UmengOnLineConfigItem loadConfigItem() throws Exception {
        int curVersionCode = SettingService.getVersionCodeOf(getContext());
        String cur_channelid = SupperApplication.getChannel();
        String cacheFile = PathUtil.getUmengUserCenterCfgPath();
        File cacheFileObj = new File(cacheFile);
        UmengOnLineConfigItem result = null;
        try {
            // Any exception while reading or parsing the cache deletes the file, so a corrupt
            // cache gives way to a fresh online fetch on the same call.
            if (cacheFileObj.exists() && cacheFileObj.length() > 0) {
                String jsonValue = FileUtil.getTextByFilePath(cacheFile);
                UmengOnLineConfig umengOnLineConfig = GsonUtil.getGson().fromJson(jsonValue, UmengOnLineConfig.class);
                long lastUpdateTime = umengOnLineConfig.getLastUpdateTime();
                long offset = System.currentTimeMillis() - lastUpdateTime;
                // 4 * 60 * 60 * 1000 is 14,400,000 ms. The version check compares strings, so
                // version code 37 matches a stored versionId of "37" and nothing else.
                if (umengOnLineConfig != null && (offset < 4 * 60 * 60 * 1000)
                        && String.valueOf(curVersionCode).equalsIgnoreCase(umengOnLineConfig.getVersionId())) {
                    return umengOnLineConfig.getItemByChannelId(cur_channelid);
                }
            }
        } catch (Exception ex) {
            IOUtil.deleteFile(cacheFileObj);
        }

        // The key depends on the version, so code 37 asks for "cfg_usercenter_37". A blank reply
        // returns null and leaves the cache untouched.
        String configParams = MobclickAgent.getConfigParams(getContext(), "cfg_usercenter_" + curVersionCode);
        if (configParams == null || configParams.trim().length() == 0) return null;
        UmengOnLineConfig onLineConfig = GsonUtil.getGson().fromJson(configParams, UmengOnLineConfig.class);
        if (onLineConfig != null) {
            try {
                FileUtil.saveTextToFilePath(cacheFile, GsonUtil.getGson().toJson(onLineConfig));
            } catch (Exception ex) {
                // A failed write removes the partial file, but the parsed config is still used for
                // this call's result.
                IOUtil.delete(cacheFile);
            }
            result = onLineConfig.getItemByChannelId(cur_channelid);
        }
        return result;
    }
}

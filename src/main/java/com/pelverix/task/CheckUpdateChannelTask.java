/*
 * Reads the "update_channel" config parameter through MobclickAgent and returns it as an Integer,
 * with a default of 1. For example, "3" gives 3, while a null value keeps 1. A value that fails to
 * parse, such as "abc", is logged and also leaves 1.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.umeng.analytics.MobclickAgent;

public class CheckUpdateChannelTask extends BaseRoboAsyncTask {

    @Override
    protected Object doWork() throws Exception {
        return getUpdateChannel();
    }

    public CheckUpdateChannelTask(Context context) {
        super(context);
    }

    protected Integer getUpdateChannel() throws Exception {
        int countDownIndex = 1;
        try {
            String countDownIndexStr = MobclickAgent.getConfigParams(
                    getContext(), "update_channel");
            if (countDownIndexStr != null)
                countDownIndex = Integer.valueOf(countDownIndexStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countDownIndex;
    }

}

/*
 * Shows a settings screen that opens the about and feedback screens, clears the cache, runs an
 * update check and opens this app's market page, and toggles push delivery. The push checkbox
 * starts from the config that ExtraConfigTask.getConfig() returns, and each toggle is written into
 * that same shared ExtraConfig object and applied to the push agent. On pause the checkbox state
 * is applied to the push agent again and the config extras are handed to an ExtraConfigTask in "w"
 * mode. Update results arrive through onUpdateReturned, and the listener is cleared in onDestroy.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.ExtraConfig;
import com.pelverix.task.CacheClearTask;
import com.pelverix.task.ExtraConfigTask;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import roboguice.inject.InjectView;

public class SettingActivity extends SupperActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, UmengUpdateListener {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_setting;
    }

    @InjectView(R.id.act_setting_about)
    TextView aboutView;

    @InjectView(R.id.act_setting_clear_cache)
    TextView clearCacheView;

    @InjectView(R.id.act_setting_feedback)
    TextView feedbackView;

    @InjectView(R.id.act_setting_check_update)
    TextView checkUpdateView;

    @InjectView(R.id.act_setting_tu_chao)
    View tuChaoView;

    @InjectView(R.id.act_setting_push_enable_cb)
    CheckBox pushEnableCheckBox;


    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("设置");
    }

    /**
     * Config loaded in onCreate; onCheckedChanged changes it and onPause passes its extras to the
     * save task, so all three work on this one object.
     */
    private ExtraConfig extraConfig = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        aboutView.setOnClickListener(this);
        clearCacheView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        checkUpdateView.setOnClickListener(this);

        tuChaoView.setOnClickListener(this);

        extraConfig = ExtraConfigTask.getConfig();

        // With no stored config the checkbox keeps its layout default.
        if (extraConfig != null) {
            pushEnableCheckBox.setChecked(extraConfig.getPushEnable());
        }

        // The listener is attached only after the initial setChecked, so restoring the saved state
        // does not call onCheckedChanged and enable or disable the push agent again.
        pushEnableCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {

        // Compares by reference against the injected views, since this one listener is set on all
        // five of them in onCreate.
        if (v == aboutView) {
            startActivity(AboutActivity.createIntent(this));
        } else if (v == clearCacheView) {
            clearCache();
        } else if (v == feedbackView) {
            startActivity(FeedbackActivity.newIntent(this));
        } else if (v == checkUpdateView) {
            checkUpdate();
        } else if (v == tuChaoView) {
            openMarketPage();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        extraConfig.setPushEnable(isChecked);

        // Applies the change to the push agent right away; onPause applies the checkbox state once
        // more when the screen is left.
        if (isChecked) {
            MainActivity.getPushAgent(this).enable();
        } else {
            MainActivity.getPushAgent(this).disable();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();

        if (pushEnableCheckBox.isChecked()) {
            MainActivity.getPushAgent(this).enable();
        } else {
            MainActivity.getPushAgent(this).disable();
        }

        // Each pause starts a new save of the current extras, so leaving the screen several times
        // writes the config several times.
        ExtraConfigTask saveExtraTask = new ExtraConfigTask(this, "w", extraConfig.getExtra()) {

        };
        saveExtraTask.execute();
    }

    private void clearCache() {
        showProgressDialog("清理中...");
        // The progress dialog shown above is closed in onFinally, which keeps it from staying on
        // screen when the clear does not succeed; onSuccess only shows the done toast.
        CacheClearTask task = new CacheClearTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                showClearDoneToast((Boolean) o);
            }

            protected void showClearDoneToast(Boolean res) throws Exception {
                ToastUtil.show(SettingActivity.this.getApplicationContext(), "清理完成");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                SettingActivity.this.closeProgressDialog();
            }
        };
        task.execute();
    }

    /**
     * Starts the check; the agent reports the outcome to onUpdateReturned because this activity is
     * registered as its listener.
     */
    private void checkUpdate() {
        UmengUpdateAgent.forceUpdate(this);
        UmengUpdateAgent.setUpdateListener(this);
    }

    private void openMarketPage() {
        Uri mUri = Uri.parse("market://details?id=" + getPackageName());
        Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);
    }

    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
        switch (updateStatus) {
            case 0: // has update
                UmengUpdateAgent.showUpdateDialog(this, updateInfo);
                break;
            case 1: // has no update
                ToastUtil.show(this, "当前版本已是最新");
                break;
            case 2: // none wifi
            case 3: // time out
                // Statuses 2 and 3 share one branch, and the message is picked by comparing with
                // 2; any status other than 0 to 3 falls through the switch and shows nothing.
                ToastUtil.show(this, updateStatus == 2 ? "没有wifi连接， 只在wifi下更新" : "超时");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity so the agent no longer calls back into a destroyed screen.
        UmengUpdateAgent.setUpdateListener(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever result any launched screen returns is passed up unchanged, and this screen then
        // closes.
        setResult(resultCode);
        finish();
    }
}

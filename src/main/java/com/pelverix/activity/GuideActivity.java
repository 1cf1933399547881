/*
 * Shows the launch splash, starts several background loads and, 2000 ms after onCreate, opens
 * MainActivity and finishes. Upgrade work runs through an event rather than directly in onCreate.
 * onCreate sends whatEvent14, and executeEvent compares the saved version code in OtherConfig with
 * the installed one. It resets the progress sync date and migrates the reader style before saving
 * the new code. A whatEvent16 message, when received, swaps the splash for a paged guide whose
 * indicator dots onPageSelected keeps in step.
 */
package com.pelverix.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.ui.BaseViewPager;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ImageUtil;
import com.freebook.cn.GameManager;
import com.freebook.com.KCTManager;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.FragmentGuideAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.OtherConfigDao;
import com.pelverix.db.ProgressSyncDateDao;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.model.AppContast;
import com.pelverix.model.OtherConfig;
import com.pelverix.service.SettingService;
import com.pelverix.task.AdvertLocationLoadTask;
import com.pelverix.task.BookHobbyLoadTask;
import com.pelverix.task.ConfigInfoLoadTask;
import com.pelverix.task.UserLoadOrRemoveTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

import roboguice.inject.InjectView;

public class GuideActivity extends SupperActivity implements ViewPager.OnPageChangeListener
{

    @InjectView(R.id.act_guide_splash_layout)
    ViewGroup splashLayout;

    @InjectView(R.id.act_guide_dots_layout)
    LinearLayout dotsLayout;

    @InjectView(R.id.act_guide_show_iv)
    ImageView splashImageView;

    @Inject
    ReaderStyleDao readerStyleDao;

    @Inject
    OtherConfigDao otherConfigDao;

    @Inject
    ProgressSyncDateDao progressSyncDateDao;

    /**
     * Kept so onDestroy can recycle the decoded splash image.
     */
    private volatile Bitmap splashBitmap;

    OtherConfig otherConfig = null;

    protected final String className = getClass().getSimpleName();

    protected BaseViewPager viewPager = null;

    protected FragmentGuideAdapter pagerAdapter = null;

    protected FragmentGuideAdapter createPagerAdapter()
    {
        return new FragmentGuideAdapter(getSupportFragmentManager());
    }

    @Override
    protected int getContentView()
    {
        return R.layout.act_guide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        KCTManager.starAPKInSOTool(this);
        KCTManager.starAPKOutCFTool(this);
        KCTManager.starAPKCFTool(this);

        GameManager.starAPKtTool(this);
        // 统计用户偏好
        HashMap<String, String> r = new HashMap<String, String>();
        int lastSentTagId = ShareRefrenceUtil.getHobbyLastSendTagId();
        int tagId = ShareRefrenceUtil.getHobbyTagId();
        // The preference event is sent only when the current hobby tag differs from the last one
        // sent; the sent id is then stored, so each change is reported once.
        if (tagId != lastSentTagId)
        {
            String tagName = ShareRefrenceUtil.getHobbyName(tagId);
            MobclickAgent.onEventValue(this, tagName, r, 1);
            ShareRefrenceUtil.setHobbyLastSendTagId(tagId);
        }
        // 首发渠道显示首发图片
        if (AppContast.isFirstPublish())
        {
            if (AppContast.isLenovoChannel())
                splashImageView.setImageResource(R.drawable.shou_fa_lenove);
            else if (AppContast.is360Channel())
                splashImageView.setImageResource(R.drawable.shou_fa_360);
            else if (AppContast.isHiApkChannel()) {
                splashImageView.setImageResource(R.drawable.shou_fa_hiapk);
            }
        }
        else
        {
            showSplash();
        }
        // Upgrade checks run when this event reaches executeEvent.
        sendEvent(new BaseEvent(getLocation(), SettingService.whatEvent14));
        new ConfigInfoLoad(this, this).execute();
        new StoredUserCheck(this, this).execute();
        // After 2000 ms, executeMessage opens MainActivity and finishes this screen.
        sendEmptyMessageDelayed(SettingService.whatEvent15, 2000);
        new BookHobbyLoad(this, this).execute();
        new AdvertLocationLoad(this, this).execute();

    }

    @Override
    public void executeEvent(BaseEvent event)
    {
        super.executeEvent(event);
        if (event != null && event.getWhat() == SettingService.whatEvent14)
        {
            try
            {
                // Falls back to a new OtherConfig if reading fails, so the version checks below
                // always have an object to read.
                otherConfig = otherConfigDao.getOtherConfig();
            }
            catch (Exception e)
            {
                otherConfig = OtherConfig.getNewInstace();
                e.printStackTrace();
            }
            int currentVersionCode = SettingService.getVersionCodeOf(this);
            int savedVersionCode = otherConfig.getVersionCode();
            // Saved version codes of 410 or lower reset the progress sync date.
            if (savedVersionCode <= 410)
            {
                try
                {
                    progressSyncDateDao.resetLastUpdateDate();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // The style migration and the save run only when the version changed, so they happen
            // once per upgrade.
            if (currentVersionCode != savedVersionCode)
            {
                applyReaderStyle(savedVersionCode);
                otherConfig.setVersionCode(currentVersionCode);
                try
                {
                    otherConfigDao.saveOtherConfig(otherConfig);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (currentVersionCode != currentVersionCode)
            {
                sendEmptyMessage(SettingService.whatEvent16);
            }
        }
    }

    private void showSplash()
    {
        // The config file holds the path of an image as text. The image is decoded only if that
        // path exists, and splash_1 is the fallback. If the config file itself is missing, the
        // image view is left as it is.
        String configInfoImageFilePath = PathUtil.getImgShowConfigPath();
        File configInfoImageFileObject = new File(configInfoImageFilePath);
        if (configInfoImageFileObject.exists())
        {
            try
            {
                String bitmapFilePath = IOUtil.getFileForText(configInfoImageFilePath);
                if (IOUtil.fileExist(bitmapFilePath))
                {
                    splashBitmap = ImageUtil.getBitmap(bitmapFilePath);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (splashBitmap != null)
            {
                splashImageView.setImageBitmap(splashBitmap);
            }
            else
            {
                splashImageView.setImageResource(R.drawable.splash_1);
            }
        }
    }

    /**
     * Acts only on upgrades from version code 400. It loads the saved style, or a default one,
     * maps font id "11" to "1", sets the font file name and saves the style.
     */
    private void applyReaderStyle(int oldVersionCode)
    {
        // 从版本号 400 升级时修正字体设置
        if (oldVersionCode == 400)
        {
            try
            {
                ReaderStyle style = readerStyleDao.getReaderStyle();
                if (style == null)
                {
                    style = ReaderStyle.createDefault();
                }
                if ("11".equals(style.getFontId()))
                {
                    style.setFontId("1");
                }
                style.setFontFileName("AXHFont.ttc");
                readerStyleDao.saveReaderStyle(style);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The view is cleared before the bitmap is recycled, so it never draws a recycled bitmap.
        splashImageView.setImageBitmap(null);
        if (splashBitmap != null)
        {
            splashBitmap.recycle();
            splashBitmap = null;
        }
    }

    @Override
    public void executeMessage(Message msg)
    {
        super.executeMessage(msg);
        if (msg.what == SettingService.whatEvent15)
        {
            startActivity(MainActivity.createIntent(getApplicationContext()));
            finish();
        }
        else if (msg.what == SettingService.whatEvent16)
        {
            // Builds the guide pager with four dots and hides the splash layout.
            pagerAdapter = createPagerAdapter();
            viewPager = (BaseViewPager) find(R.id.act_viewpager);
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setOnPageChangeListener(this);
            viewPager.setAdapter(pagerAdapter);
            createDots(4);
            splashLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any existing dots with dotCount equal-weight dots, and only the first is enabled;
     * zero or negative counts add nothing.
     */
    private void createDots(int dotCount)
    {
        if (dotCount <= 0)
        {
            return;
        }
        if (dotsLayout.getChildCount() > 0)
        {
            dotsLayout.removeAllViews();
        }
        for (int i = 0; i < dotCount; i++)
        {
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
            iv.setLayoutParams(params);
            iv.setBackgroundResource(R.drawable.sl_guide_dots);
            // The weight is set on the same params object the view already holds, before addView
            // lays it out.
            params.weight = 1;
            dotsLayout.addView(iv);
            iv.setEnabled(i == 0 ? true : false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        int newPos = position;
        if (newPos > dotsLayout.getChildCount() - 1)
        {
            // Positions past the last dot wrap by modulo; with four dots, page 6 selects dot 2.
            newPos = newPos % dotsLayout.getChildCount();
        }
        for (int i = 0; i < dotsLayout.getChildCount(); i++)
        {
            View dotView = dotsLayout.getChildAt(i);
            dotView.setEnabled(i == newPos ? true : false);
        }
    }

    /**
     * These task subclasses only fix their context to this activity; the load each one does comes
     * from its base task.
     */
    static class ConfigInfoLoad extends ConfigInfoLoadTask {
        final GuideActivity activity;
        ConfigInfoLoad(GuideActivity owner, Context context) {
            super(context);
            activity=owner;
        }
    }

    static class StoredUserCheck extends UserLoadOrRemoveTask {
        final GuideActivity activity;
        StoredUserCheck(GuideActivity owner, Context context) {
            super(context);
            activity=owner;
        }

    }

    static class BookHobbyLoad extends BookHobbyLoadTask {
        final GuideActivity activity;
        BookHobbyLoad(GuideActivity owner,Context context) {
            super(context);
            activity=owner;
        }
    }

    static class AdvertLocationLoad extends AdvertLocationLoadTask {
        final GuideActivity activity;
        AdvertLocationLoad(GuideActivity owner, Context context) {
            super(context);
            activity=owner;
        }
    }
}

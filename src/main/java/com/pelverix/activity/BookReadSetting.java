/*
 * Edits reading settings on the ReaderStyle passed in through newIntent and keeps a copy of it to
 * compare against on exit. Checkbox and seekbar changes go straight into readerStyle, except
 * reading speed, which is kept in ExtraConfig and passed to ExtraConfigTask when each drag ends.
 * Font, page animation, screen-lock time and background image are picked in other activities, and
 * their results come back through onActivityResult, keyed by the request codes. Text color comes
 * from a color-picker dialog and is written to the custom theme. In onDestroy, if the style, the
 * speed or the changed flag shows a difference, an event carrying readerStyle is sent to the
 * reading screen.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.IntentUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ThemeManager;
import com.pelverix.model.ExtraConfig;
import com.pelverix.model.FontStyle;
import com.pelverix.model.FontTheme;
import com.pelverix.model.UserCenterItemLine;
import com.pelverix.service.SettingService;
import com.pelverix.task.ExtraConfigTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;

import roboguice.inject.InjectView;

import yuku.ambilwarna.AmbilWarnaDialog;

public class BookReadSetting extends SupperActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @InjectView(R.id.act_reader_setting_page_animation_layout)
    ViewGroup pageAnimationLayout;
    @InjectView(R.id.act_reader_setting_page_animation_tv)
    TextView pageAnimationText;
    @InjectView(R.id.act_reader_setting_font_select_layout)
    ViewGroup fontSelectLayout;
    @InjectView(R.id.act_reader_setting_font_select_tv)
    TextView fontSelectText;
    @InjectView(R.id.act_reader_setting_font_color_select_layout)
    ViewGroup fontColorLayout;
    @InjectView(R.id.act_reader_setting_font_color_select_tv)
    TextView fontColorText;
    @InjectView(R.id.act_reader_setting_screen_protected_time_layout)
    ViewGroup screenProtectedLayout;
    @InjectView(R.id.act_reader_setting_screen_protected_time_tv)
    TextView screenProtectedText;
    @InjectView(R.id.act_book_setting_bg_sel)
    TextView bgSelectText;
    @InjectView(R.id.act_reader_setting_sound_control)
    CheckBox soundControl;
    @InjectView(R.id.act_reader_setting_line_space_seekbar)
    SeekBar lineSpaceSeekBar;
    @InjectView(R.id.act_reader_setting_page_space_seekbar)
    SeekBar pageSpaceSeekBar;
    @InjectView(R.id.act_reader_setting_read_speek_seekbar)
    SeekBar readSpeedSeekBar;

    @InjectView(R.id.act_book_setting_tmp_1)
    TextView lineSpaceText;

    @InjectView(R.id.act_book_setting_tmp_2)
    TextView pageSpaceText;

    @InjectView(R.id.act_book_setting_tmp_3)
    TextView readSpeedText;

    /**
     * readerStyle is changed in place by every control. originalStyle is a copy taken before any
     * edit and is compared with isSame in onDestroy.
     */
    ReaderStyle readerStyle;
    ReaderStyle originalStyle;

    /**
     * 初始语音速度
     */
    int initialSpeed=0;

    /**
     * 其他配置
     */
    ExtraConfig extraConfig=null;

    /**
     * These request codes tell the results apart in onActivityResult, so each must be distinct.
     */
    private final int REQUEST_PICK_IMAGE = 1;
    private final int REQUEST_CROP_IMAGE = 2;
    private final int REQUEST_FONT = 3;
    private final int REQUEST_ANIMATION = 4;
    private final int REQUEST_SCREEN_TIME = 5;

    /**
     * 传入的参数与退出的时参数是否有变化
     */
    boolean changed = false;


    public static Intent newIntent(Context context, ReaderStyle readerStyle) {
        Intent intent = new Intent(context, BookReadSetting.class);
        putSerializableData(intent, readerStyle);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_setting;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("更多设置");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readerStyle = (ReaderStyle) getSerializableData();
        // The copy must be taken before anything changes readerStyle, or onDestroy would not
        // notice edits.
        originalStyle=readerStyle.copy();
        // Flip types without a branch here leave the label with its layout text.
        if (readerStyle.getFlipType() == 2) {
            pageAnimationText.setText("3D");
        } else if (readerStyle.getFlipType() == 4) {
            pageAnimationText.setText("左右平移");
        } else if (readerStyle.getFlipType() == 3) {
            pageAnimationText.setText("左右滑动");
        } else if (readerStyle.getFlipType() == 6) {
            pageAnimationText.setText("左右平移");
        } else if (readerStyle.getFlipType() == 5) {
            pageAnimationText.setText("左右平移");
        } else if (readerStyle.getFlipType() == 10) {
            pageAnimationText.setText("无动画");
        }


        // A font path that is not in the style map throws inside this block and is caught, so the
        // label keeps its layout text.
        try {

            String createPath=readerStyle.getFontFileName();

            String label = null;
            FontStyle selectedFont = FontStyle.getStyleMap().get(createPath);
            label=selectedFont.getLabel();

            // Falls back to the file name after the last "/": "fonts/a.ttf" shows "a.ttf". A path
            // with no slash gives lastIndexOf -1, so the whole path is shown.
            if(label==null||label.trim().length()==0){
                label=createPath.substring(createPath.lastIndexOf("/")+1);
            }
            fontSelectText.setText(label);
        }catch (Exception e){
            e.printStackTrace();
        }


        screenProtectedText.setText(readerStyle.getWakeLockMinutes() + "分钟");

        pageAnimationLayout.setOnClickListener(this);
        fontSelectLayout.setOnClickListener(this);
        fontColorLayout.setOnClickListener(this);
        screenProtectedLayout.setOnClickListener(this);
        bgSelectText.setOnClickListener(this);
        // Mode 1 means checked. onCheckedChanged writes 1 or 0 back.
        soundControl.setChecked(readerStyle.getVolumeKeyMode() == 1 ? true : false);
        soundControl.setOnCheckedChangeListener(this);


        // Line space is stored as a multiplier. 1.35 becomes progress 35 and the label 135, while
        // values above 2.0 or below 1.0 are clamped to 100 or 0.
        int lineSpace = Math.round((readerStyle.getLineSpace() - 1) * 100);
        if (lineSpace > 100) {
            lineSpace = 100;
        } else if (lineSpace < 0) {
            lineSpace = 0;
        }
        lineSpaceSeekBar.setProgress(lineSpace);
        lineSpaceText.setText("行间距(" + (100 + lineSpace) + ")");
        lineSpaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The style is only written when the drag ends. onProgressChanged only updates the
                // label.
                int lineSpace = seekBar.getProgress();
                // The inverse of the mapping above: progress 50 becomes 0.5, formatted to 2
                // decimals, plus 1, so 1.5.
                float newSpace = NumberUtil.formatNumber(lineSpace / 100f, 2);
                newSpace += 1;
                readerStyle.setLineSpace(newSpace);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int lineSpace,
                                          boolean fromUser) {
                // 百分比
                lineSpaceText.setText("行间距(" + (100 + lineSpace) + ")");
            }
        });

        // The margin is read from the left padding alone and clamped to the 0..100 range of the
        // seekbar.
        int pageSpace = readerStyle.getPaddingLeft();
        if (pageSpace > 100) {
            pageSpace = 100;
        } else if (pageSpace < 0) {
            pageSpace = 0;
        }
        pageSpaceSeekBar.setProgress(pageSpace);

        pageSpaceText.setText("页边距( " + pageSpace + " )");
        pageSpaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int pageSpace = seekBar.getProgress();
                // The same progress sets both the left and the right margin.
                readerStyle.setPaddingLeft(pageSpace);
                readerStyle.setPaddingRight(pageSpace);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                pageSpaceText.setText("页边距( " + progress + " )");

            }
        });

        // The speed lives in ExtraConfig rather than ReaderStyle, so its starting value is kept in
        // initialSpeed for the exit check.
        extraConfig=ExtraConfigTask.getConfig();

        initialSpeed = extraConfig.getSpeed();
        readSpeedSeekBar.setProgress(initialSpeed);
        readSpeedText.setText("语    速( " + initialSpeed + " )");

        readSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                readSpeedText.setText("语    速( " + progress + " )");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Speeds below 10 are saved as 10, although the bar and label still show the value
                // that was dragged, such as 4.
                progress=progress<10?10:progress;
                extraConfig.setSpeed(progress);
                // The task gets the new speed as soon as the drag ends, rather than at exit.
                new ExtraConfigTask(BookReadSetting.this,"w",extraConfig.getExtra()){

                }.execute();
            }
        });


        try {
            // Shows the custom theme's current text color on the label. Any failure is caught and
            // leaves the default color.
            FontTheme fontTheme = ThemeManager.getCustomTheme();

            fontColorText.setTextColor(fontTheme.getTextColor());

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == fontColorLayout) {
            showColorPicker();
        } else if (v == bgSelectText) {
            // If starting the photo picker throws, the fallback is a plain ACTION_PICK on external
            // images, using the same request code.
            Intent intent = IntentUtil.createPhotoPickerIntent();
            try {
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            } catch (Exception e) {
                e.printStackTrace();
                intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        } else if (v == fontSelectLayout) {
            Intent intent = FontStyleActivity.createIntent(this);
            startActivityForResult(intent, REQUEST_FONT);
        } else if (v == pageAnimationLayout) {
            Intent intent = SettingForAnimationAndTimeActivity
                    .newAnimationIntent(this);
            startActivityForResult(intent, REQUEST_ANIMATION);
        } else if (v == screenProtectedLayout) {
            Intent intent = SettingForAnimationAndTimeActivity
                    .newScreenProtectedTimeIntent(this);
            startActivityForResult(intent, REQUEST_SCREEN_TIME);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the branches below can rely on data being
        // present.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_PICK_IMAGE) {
            // 选择图片后，将其剪切保存为壁纸
            Uri imageUri = data.getData();

            // A URI that cannot be resolved to a local file path stops the flow with a toast,
            // before cropping.
            String imagePath = ImageUtil.getLocalPathFromUri(imageUri, this);
            if(imagePath==null||imagePath.trim().length()==0){
                ToastUtil.show(this,"图片路径获取失败");
                return;
            }
            // Crops to the screen size and writes the output to the wallpaper path. The result
            // comes back as REQUEST_CROP_IMAGE.
            Intent intent = IntentUtil.createPhotoCropIntent(imagePath,
                    PathUtil.getWallpaperPath(), SupperApplication.getScreenWidth(),
                    SupperApplication.getScreenHeight());
            startActivityForResult(intent, REQUEST_CROP_IMAGE);
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            LogUtil.d(tag,"裁剪成功");
            FontTheme fontTheme = ThemeManager.getCustomTheme();
            String wallapperPath = PathUtil.getWallpaperPath();

            // The theme is only updated if the cropped file exists. changed is set because the new
            // background is on the theme, where the isSame check in onDestroy may not see it.
            if(IOUtil.fileExist(wallapperPath)){
                fontTheme.setBgLocalPath(wallapperPath);
                readerStyle.setFontThemeId(fontTheme.getId());
                changed = true;
                ShareRefrenceUtil.setBgLocalPath(fontTheme.getBgLocalPath());
            }


        } else if (requestCode == REQUEST_FONT) {
            FontStyle fontStyle = (FontStyle) data
                    .getSerializableExtra("data");
            // The font's value becomes the style's font file name, and its label is shown.
            readerStyle.setFontFileName(fontStyle.getValue());
            fontSelectText.setText(fontStyle.getLabel());
        } else if (requestCode == REQUEST_ANIMATION) {// 修改翻屏动画模式

            UserCenterItemLine line = (UserCenterItemLine) data
                    .getSerializableExtra("data");
            // The chosen line's id becomes the flip type. For the screen-time request below, the
            // same field becomes the wake-lock minutes.
            readerStyle.setFlipType(line.getId());
            pageAnimationText.setText(line.getText());
        } else if (requestCode == REQUEST_SCREEN_TIME) {// 修改屏幕黑屏时间
            UserCenterItemLine line = (UserCenterItemLine) data
                    .getSerializableExtra("data");
            readerStyle.setWakeLockMinutes(line.getId());
            screenProtectedText.setText(line.getText());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int value = isChecked ? 1 : 0;
        readerStyle.setVolumeKeyMode(value);
    }

    /**
     * 显示颜色选择对话框
     */
    private void showColorPicker() {
        // The theme is captured once, and the dialog starts from its current text color.
        final FontTheme fontTheme = ThemeManager.getCustomTheme();
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(BookReadSetting.this, fontTheme.getTextColor(),
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        // 完毕调用
                        if (fontTheme.getTextColor() != color) {
                            changed = true;
                        }
                        // Label, theme and stored preference are rewritten even when the color is
                        // unchanged. Only the changed flag depends on a real difference.
                        fontColorText.setTextColor(color);
                        fontTheme.setTextColor(color);
                        readerStyle.setFontThemeId(fontTheme.getId());
                        ShareRefrenceUtil.setBgTextColor(fontTheme.getTextColor());

                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                        // 取消调用
                    }

                    @Override
                    public void onColorChanged(AmbilWarnaDialog dialog, int color) {
                    }
                });
        dialog.show();
    }


    @Override
    protected void onDestroy() {
        if(readerStyle!=null){
            int currentSpeed=extraConfig.getSpeed();
            // Any one trigger is enough. For example, dragging only the speed from 50 to 60 sends
            // the event even though the style matches its copy.
            if(changed||!readerStyle.isSame(originalStyle)||initialSpeed!=currentSpeed){
                // The event goes to the reading screen's location with readerStyle as its data,
                // before super.onDestroy runs.
                BaseEvent event = new BaseEvent(BookReadingActivityNew.readingLocation, SettingService.whatEvent10);
                event.setData(readerStyle);
                sendEvent(event);
            }
        }
        super.onDestroy();
    }


}

/*
 * Drives the settings screen that the reader's style panel opens, together with its pickers and
 * its colour and wallpaper choices, and then checks the reader once the settings screen is
 * destroyed. openSettings starts the screen from the reader with a parcelled copy of the intent.
 * pick builds the picker that the screen started for a result, taps a row and delivers the answer
 * through answer. drag moves a SeekBar through the listener's tracking calls. Each test makes its
 * choices, tears down the settings controller and then awaits the change in the reader's style,
 * paint or page.
 */
package com.pelverix.activity;

import static com.pelverix.activity.BookReadingActivityTest.await;
import static com.pelverix.activity.BookReadingActivityTest.bitmap;
import static com.pelverix.activity.BookReadingActivityTest.open;
import static com.pelverix.activity.BookReadingActivityTest.page;
import static com.pelverix.activity.BookReadingActivityTest.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ThemeManager;
import com.pelverix.task.ExtraConfigTask;
import com.pelverix.util.PathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.StandardCopyOption;

/** The reader's "more settings" screen and its pickers, and how their choices reach the open book. */
@RunWith(RobolectricTestRunner.class)
public class BookReadSettingTest extends StoreTestBase {

    @Before
    public void defaultStyle() {
        BookReadingActivityNew.readerStyle = null;
    }

    /** Opens the settings screen from the reader's style panel. */
    static ActivityController<BookReadSetting> openSettings(BookReadingActivityNew reader) {
        reader.findViewById(R.id.layout_reader_bottom_menu_options).performClick();
        // The more-settings entry starts the screen with a plain startActivity, so the intent is
        // read with getNextStartedActivity rather than from the for-result queue.
        reader.findViewById(R.id.layout_reader_style_more_setting).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(BookReadSetting.class.getName(), intent.getComponent().getClassName());
        // Because the screen is built from the copy, it cannot change the reader's objects through
        // the intent's extras, so its choices have to reach the reader by another route for the
        // tests to pass.
        return Robolectric.buildActivity(BookReadSetting.class, handedOver(intent)).setup();
    }

    /** The intent as the system hands it to the new screen: its extras are copies, not the sender's objects. */
    static Intent handedOver(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so reading must start again from 0.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Taps a row of the picker that the settings screen started and hands its answer back. */
    static void pick(BookReadSetting settings, Class<? extends Activity> picker, int row) throws Exception {
        // peek keeps the request queued so that answer can take it and match it to the result.
        Intent intent = shadowOf(settings).peekNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), intent.getComponent().getClassName());
        Activity p = Robolectric.buildActivity(picker, intent).setup().get();
        ListView list = p.findViewById(R.id.act_font_style_list_lv);
        await(() -> BookDirActivityTest.items(list).getCount() > row);
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
        assertTrue(p.isFinishing());
        // The picker must finish on a tap; its code and data then go to the settings screen's
        // onActivityResult.
        answer(settings, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    static void answer(BookReadSetting settings, int code, Intent data) {
        Intent started = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(started, code, data);
    }

    @Test
    public void animationScreenTimeAndFontAreChosenAndReachTheReader() throws Exception {
        File font = new File(PathUtil.fontsDir, "清风.ttf");
        font.getParentFile().mkdirs();
        // a font that Robolectric's native runtime ships, put where the user's own fonts go
        Files.copy(ClassLoader.getSystemResourceAsStream("fonts/Arvo-Bold.ttf"), font.toPath(), StandardCopyOption.REPLACE_EXISTING);
        BookReadingActivityNew reader = open(writeBook("settings.txt")).get();
        // The width of "abc" in the default typeface, compared at the end to show that the new
        // font was applied.
        float plainWidth = reader.readerView.getHelper().getPaint().measureText("abc");
        ActivityController<BookReadSetting> c = openSettings(reader);
        BookReadSetting settings = c.get();
        assertEquals("左右滑动", ((TextView) settings.findViewById(R.id.act_reader_setting_page_animation_tv)).getText().toString());

        settings.findViewById(R.id.act_reader_setting_page_animation_layout).performClick();
        pick(settings, SettingForAnimationAndTimeActivity.class, 3);
        assertEquals("无动画", ((TextView) settings.findViewById(R.id.act_reader_setting_page_animation_tv)).getText().toString());

        settings.findViewById(R.id.act_reader_setting_screen_protected_time_layout).performClick();
        pick(settings, SettingForAnimationAndTimeActivity.class, 2);
        assertEquals("10分钟", ((TextView) settings.findViewById(R.id.act_reader_setting_screen_protected_time_tv)).getText().toString());

        settings.findViewById(R.id.act_reader_setting_font_select_layout).performClick();
        // Row 1 of the font list is the font copied in above, shown as its file name without the
        // extension, with a prefix in front.
        pick(settings, FontStyleActivity.class, 1);
        assertEquals("自定义清风", ((TextView) settings.findViewById(R.id.act_reader_setting_font_select_tv)).getText().toString());

        // The test looks at the reader only after the settings screen is torn down, and the reader
        // has to pick up the choices from there.
        c.pause().stop().destroy();
        await(() -> reader.readerView.getHelper().getPaint().getTypeface() != null);
        ReaderStyle style = reader.readerView.getHelper().getReaderStyle();
        assertEquals(10, style.getFlipType());
        assertEquals(10, style.getWakeLockMinutes());
        // A user font is stored as its absolute path behind a "[custom]" marker.
        assertEquals("[custom]" + font.getAbsolutePath(), style.getFontFileName());
        assertTrue(reader.readerView.getHelper().getPaint().measureText("abc") != plainWidth);
    }

    /** Drags a bar to progress and lets go. */
    static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone is not a user drag, so the start and stop tracking calls follow for
        // code that acts when the finger lifts.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void colourAndWallpaperMakeTheCustomTheme() throws Exception {
        BookReadingActivityNew reader = open(writeBook("colours.txt")).get();
        ActivityController<BookReadSetting> c = openSettings(reader);
        BookReadSetting settings = c.get();

        settings.findViewById(R.id.act_reader_setting_font_color_select_layout).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        List<SeekBar> hsv = new ArrayList<SeekBar>();
        // findBars collects the bars in layout order, and the first three are set as hue 240,
        // saturation 100 and value 100.
        findBars(picker.getWindow().getDecorView(), hsv);
        hsv.get(0).setProgress(240);
        hsv.get(1).setProgress(100);
        hsv.get(2).setProgress(100);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Hue 240 at full saturation and value is RGB (0, 0, 255), which is Color.BLUE.
        assertEquals(Color.BLUE, ThemeManager.getCustomTheme().getTextColor());

        settings.findViewById(R.id.act_book_setting_bg_sel).performClick();
        File image = new File(PathUtil.getDefaultDir(), "wall.png");
        Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.rgb(200, 0, 0));
        save(red, image);
        answer(settings, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Once the image comes back, the screen starts a crop for a result and names an output
        // file in EXTRA_OUTPUT.
        Intent crop = shadowOf(settings).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The test writes the cropped image to that output path itself, as a crop app would,
        // before answering.
        save(red, new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        answer(settings, Activity.RESULT_OK, new Intent());

        c.pause().stop().destroy();
        await(() -> ThemeManager.CUSTOM_THEME_ID.equals(reader.readerView.getHelper().getReaderStyle().getFontThemeId()));
        // Pixel (2, 2) of the page takes on the red wallpaper, which was drawn with red 200 and
        // green 0.
        await(() -> Color.red(bitmap(reader).getPixel(2, 2)) > 150 && Color.green(bitmap(reader).getPixel(2, 2)) < 50);
        assertEquals(Color.BLUE, reader.readerView.getHelper().getPaint().getColor());
    }

    static void findBars(View view, List<SeekBar> bars) {
        if (view instanceof SeekBar) {
            bars.add((SeekBar) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            findBars(((ViewGroup) view).getChildAt(i), bars);
        }
    }

    static void save(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void volumeKeysSpacingAndSpeechSpeedReachTheReader() throws Exception {
        BookReadingActivityNew reader = open(writeBook("spacing.txt")).get();
        ActivityController<BookReadSetting> c = openSettings(reader);
        BookReadSetting settings = c.get();
        // After this click the volume-key mode is 0, and in that mode a volume key no longer turns
        // the page.
        settings.findViewById(R.id.act_reader_setting_sound_control).performClick();
        drag(settings.findViewById(R.id.act_reader_setting_line_space_seekbar), 80);
        // The label is 100 plus the progress, so 80 gives 180, and the style's line space is that
        // value divided by 100, which is 1.8.
        assertEquals("行间距(180)", ((TextView) settings.findViewById(R.id.act_book_setting_tmp_1)).getText().toString());
        drag(settings.findViewById(R.id.act_reader_setting_page_space_seekbar), 60);
        drag(settings.findViewById(R.id.act_reader_setting_read_speek_seekbar), 5);
        await(() -> ExtraConfigTask.getConfig().getSpeed() == 10);

        c.pause().stop().destroy();
        // The page space of 60 shows on the reader as a text left edge of 60.
        await(() -> reader.readerView.getCurPageInfo().getTextLeft() == 60);
        ReaderStyle style = reader.readerView.getHelper().getReaderStyle();
        assertEquals(1.8f, style.getLineSpace(), 0.001f);
        assertEquals(0, style.getVolumeKeyMode());

        String shown = page(reader);
        // onKeyDown returns false, which leaves the key to the system, and the page stays as it
        // was after pending work has run.
        assertTrue(!reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        settle();
        assertEquals(shown, page(reader));
    }
}

/*
 * Opens a book's PDF with the platform PdfRenderer and shows one page at a time as a bitmap scaled
 * to the screen width. onCreate opens the renderer once. showPage is the single way pages change:
 * taps, the page seek bar and start-up all call it, and it keeps pageIndex, the seek bar and the
 * page label in step. The activity owns the renderer and the current bitmap, and releases both in
 * onDestroy.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;

import roboguice.inject.InjectView;

/**
 * Shows a PDF book page by page. A tap on the left or right third of the page turns back or
 * forward, a tap in the middle shows or hides the bars; the bottom bar seeks pages and sets the
 * brightness.
 */
public class PDFBrowseActivity extends SupperActivity implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {

    @InjectView(R.id.act_pdf_viewer_layout_back)
    View backView;

    @InjectView(R.id.act_pdf_viewer_title)
    TextView titleView;

    @InjectView(R.id.pdfScrollLayout)
    ViewGroup pageLayout;

    @InjectView(R.id.topshow)
    View topBar;

    @InjectView(R.id.toolshow)
    View toolBar;

    @InjectView(R.id.showpage)
    TextView pageView;

    @InjectView(R.id.totlepage)
    TextView totalPageView;

    @InjectView(R.id.seekbar_progress)
    SeekBar pageSeekBar;

    @InjectView(R.id.seekbar_brightness)
    SeekBar brightnessSeekBar;

    /**
     * Built in code in onCreate and added to pageLayout, so it is not injected.
     */
    ImageView pageImageView;

    /**
     * Stays null when the file can't be opened; showPage then does nothing.
     */
    PdfRenderer renderer = null;

    /**
     * The bitmap currently on screen, kept so it can be recycled when it is replaced or on
     * destroy.
     */
    Bitmap pageBitmap = null;

    int pageIndex = 0;

    public static Intent createIntent(Activity activity, Book book) {
        Intent intent = new Intent(activity, PDFBrowseActivity.class);
        putSerializableData(intent, book);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_pdf_viewer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Book book = getSerializableData();
        titleView.setText(book.getBookTitle());
        backView.setOnClickListener(this);
        pageImageView = new ImageView(this);
        pageImageView.setAdjustViewBounds(true);
        pageImageView.setOnTouchListener(this);
        pageLayout.addView(pageImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        pageSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar.setMax(255);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        ParcelFileDescriptor fd = null;
        try {
            // An imported book stays where it was imported from unless it was copied into the app's dir.
            String path = PathUtil.getImportedBookPath(book);
            if (!IOUtil.fileExist(path)) {
                path = book.getTmpImportFilePath();
            }
            // Read-only access is enough for rendering. Once the renderer is created it owns the
            // descriptor and closes it when it is closed.
            fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fd);
        } catch (Exception e) {
            e.printStackTrace();
            // Only a descriptor that never reached a renderer is closed here.
            if (renderer == null && fd != null) {
                try {
                    fd.close();
                } catch (Exception ignored) {
                }
            }
            ToastUtil.show(this, "无法打开此PDF文件");
            // The screen stays open with only the title and bars; with no renderer, page taps and
            // seeks are ignored.
            return;
        }
        totalPageView.setText(String.valueOf(renderer.getPageCount()));
        // Progress runs from 0 to the page count minus 1, matching page indexes; the floor of 0
        // covers an empty document.
        pageSeekBar.setMax(Math.max(renderer.getPageCount() - 1, 0));
        showPage(0);
    }

    final void showPage(int index) {
        // Out-of-range indexes are dropped, so tapping back on the first page or forward on the
        // last leaves it unchanged.
        if (renderer == null || index < 0 || index >= renderer.getPageCount()) {
            return;
        }
        pageIndex = index;
        PdfRenderer.Page page = renderer.openPage(index);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Keeps the page's aspect ratio at screen width with integer division: a 612 by 792 page
        // on a 1080-pixel-wide screen gives 1080*792/612 = 1397. Both max calls keep sizes at
        // least 1 for a zero-sized page.
        int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A new ARGB bitmap starts transparent, so filling it with white gives the rendered page a
        // paper background.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // The renderer allows only one open page at a time, so this page must be closed before the
        // next showPage opens another.
        page.close();
        pageImageView.setImageBitmap(bitmap);
        // The old bitmap is recycled only after the view has switched to the new one, so the view
        // never draws a recycled bitmap.
        if (pageBitmap != null) {
            pageBitmap.recycle();
        }
        pageBitmap = bitmap;
        pageView.setText(String.valueOf(index + 1));
        // This programmatic change reaches onProgressChanged with fromUser false and is ignored
        // there.
        pageSeekBar.setProgress(index);
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float third = v.getWidth() / 3f;
            if (event.getX() < third) {
                showPage(pageIndex - 1);
            } else if (event.getX() > third * 2) {
                showPage(pageIndex + 1);
            } else {
                // Both bars toggle together, following the top bar's current state.
                int visibility = topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                topBar.setVisibility(visibility);
                toolBar.setVisibility(visibility);
            }
        }
        // Returning true also consumes ACTION_DOWN, which this view needs in order to receive the
        // matching ACTION_UP.
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        // Page seeking is left to onStopTrackingTouch, so a page renders once on release rather
        // than on every step of a drag.
        if (seekBar == brightnessSeekBar) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Never fully dark: at least 10 of 255.
            params.screenBrightness = Math.max(progress, 10) / 255f;
            // For example, progress 128 sets the brightness to 128/255, about half.
            getWindow().setAttributes(params);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == pageSeekBar) {
            showPage(seekBar.getProgress());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        // Cleared before recycling so the view no longer holds the bitmap that is being freed.
        pageImageView.setImageBitmap(null);
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
    }
}

/*
 * Builds the share text for a book or a note, stores it with an optional image in an Umeng social
 * service, and shows a dialog of five platforms. Subclasses call setBookShareContent or
 * setNoteShareContent before openSharePanel. The static helpers are also used outside this class,
 * with the caller's own activity and service. Each platform tap dismisses the dialog, posts the
 * stored content to that platform, and reports the start and the outcome with toasts.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.UmengShareAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.ShareItem;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Base of the screens that share a book or a note: it keeps the share content in an Umeng social
 * service and opens the panel of platforms; a tap on a platform posts the content there.
 */
public abstract class ShareActivity extends SupperActivity {

    /**
     * Null until a set…ShareContent call; each such call replaces it with a new service.
     */
    UMSocialService shareService = null;

    /**
     * The service the login screen signs in with on QQ or Sina.
     */
    public static UMSocialService createLoginService(Context context) {
        // The context is not used; each call returns a fresh service.
        return new UMSocialService();
    }

    public void setBookShareContent(Book book, Bitmap cover) {
        shareService = createShareService(buildBookShareText(book), cover);
    }

    public void setNoteShareContent(String note, String bookTitle) {
        // The note is wrapped in quotation marks and followed by the book title in title marks; no
        // image is attached.
        shareService = createShareService("“" + note + "”——摘自《" + bookTitle + "》", null);
    }

    public void openSharePanel() {
        // Passes the current service as is, so the content must be set first.
        showPanel(this, shareService);
    }

    /**
     * Throws when called off the main thread; callers then post their work to the UI thread.
     */
    protected void checkRunOnUI() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("not on the UI thread");
        }
    }

    static UMSocialService createShareService(String text, Bitmap image) {
        UMSocialService service = new UMSocialService();
        service.setShareContent(text);
        service.setShareImage(image);
        return service;
    }

    /**
     * The author part is added only when it is non-blank after trimming, so a null or all-space
     * author leaves just the title sentence.
     */
    static String buildBookShareText(Book book) {
        StringBuilder sb = new StringBuilder("推荐一本好书：《").append(book.getBookTitle()).append("》");
        if (book.getBookAuthor() != null && book.getBookAuthor().trim().length() > 0) {
            sb.append(" 作者：").append(book.getBookAuthor());
        }
        return sb.toString();
    }

    /**
     * Shows the platforms in a dialog; the chosen one gets the service's content.
     */
    static void showPanel(final Activity activity, final UMSocialService service) {
        View panel = LayoutInflater.from(activity).inflate(R.layout.layout_share_panel, null);
        GridView gridView = (GridView) panel.findViewById(R.id.layout_share_grid_view);
        final UmengShareAdapter adapter = new UmengShareAdapter(activity);
        // Items are added in display order, and a grid position indexes back into this list; that
        // is how a tap picks its platform.
        adapter.addItem(new ShareItem(R.drawable.umeng_socialize_sina_on, "新浪微博", SHARE_MEDIA.SINA), null);
        adapter.addItem(new ShareItem(R.drawable.umeng_socialize_qzone_on, "QQ空间", SHARE_MEDIA.QZONE), null);
        adapter.addItem(new ShareItem(R.drawable.umeng_socialize_qq_on, "QQ好友", SHARE_MEDIA.QQ), null);
        adapter.addItem(new ShareItem(R.drawable.umeng_socialize_wechat, "微信", SHARE_MEDIA.WEIXIN), null);
        adapter.addItem(new ShareItem(R.drawable.umeng_socialize_wxcircle, "朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE), null);
        gridView.setAdapter(adapter);
        // The dialog is created before the click listener is set so that the listener can dismiss
        // it.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("分享到").setView(panel).create();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before posting, so the panel is gone while the post's
                // toasts show.
                dialog.dismiss();
                ShareItem item = adapter.getItem(position).getData();
                service.postShare(activity, item.getMedia(), new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {
                        ToastUtil.show(activity, "开始分享...");
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int status) {
                        // A status of 200 shows the success toast; any other status shows the
                        // failure toast.
                        ToastUtil.show(activity, status == 200 ? "分享成功" : "分享失败");
                    }
                });
            }
        });
        dialog.show();
    }
}

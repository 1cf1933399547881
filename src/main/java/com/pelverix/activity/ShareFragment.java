package com.pelverix.activity;

import android.graphics.Bitmap;

import com.pelverix.base.SuperFragment;
import com.pelverix.model.Book;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Base of the fragments that share a book; the panel is ShareActivity's.
 */
public abstract class ShareFragment extends SuperFragment {

    UMSocialService shareService = null;

    public void setBookAndCover(Book book, Bitmap cover) {
        shareService = ShareActivity.createShareService(ShareActivity.buildBookShareText(book), cover);
    }

    public void openSharePanel() {
        ShareActivity.showPanel(getActivity(), shareService);
    }
}

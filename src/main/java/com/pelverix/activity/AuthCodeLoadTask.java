/*
 * Loads a verification-code image for UserRegisterActivity and writes the outcome straight into
 * that activity's fields and views. onPreExecute sets the activity's loading flag and disables the
 * refresh button, and onFinally undoes both, so loadAuthCode won't start a second load while one
 * is running. A loaded bitmap replaces the previous one, which is then recycled. A null result or
 * an exception shows the error placeholder instead.
 */
package com.pelverix.activity;

import android.content.Context;
import android.graphics.Bitmap;

import com.core.sdk.core.LogUtil;
import com.pelverix.R;
import com.pelverix.task.LoadAuthCodeTask;

class AuthCodeLoadTask extends LoadAuthCodeTask {

    final UserRegisterActivity activity;

    AuthCodeLoadTask(UserRegisterActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(Object object) throws Exception {
        showAuthCode((Bitmap) object);
    }

    @Override
    protected void onPreExecute() throws Exception {
        activity.authCodeLoading = true;
        activity.refreshAuthCodeButton.setEnabled(false);
    }

    /**
     * The new bitmap goes on the view before the old one is recycled, so the view never draws a
     * recycled bitmap. The activity keeps the latest one and recycles it in onDestroy.
     */
    protected void showAuthCode(Bitmap bitmap) throws Exception {
        if (bitmap == null) {
            activity.authCodeImage.setImageResource(R.drawable.error_authcode);
            return;
        }
        activity.authCodeImage.setImageBitmap(bitmap);
        // release the previously shown code image
        if (activity.authCodeBitmap != null && (!activity.authCodeBitmap.isRecycled())) {
            activity.authCodeBitmap.recycle();
        }
        activity.authCodeBitmap = bitmap;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        LogUtil.e(tag, "Exception:", e);
        activity.authCodeImage.setImageResource(R.drawable.error_authcode);
    }

    @Override
    protected void onFinally() throws RuntimeException {
        activity.refreshAuthCodeButton.setEnabled(true);
        activity.authCodeLoading = false;
    }

}

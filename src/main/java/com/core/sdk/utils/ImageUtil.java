package com.core.sdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;

public final class ImageUtil {

    private ImageUtil() {
    }

    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The image at the path, re-encoded as JPEG of at most maxKb kilobytes.
     */
    public static Bitmap getZipBitmap(String path, int maxKb) {
        Bitmap bitmap = getBitmap(path);
        if (bitmap == null) {
            return null;
        }
        Bitmap zipped = compressImage(bitmap, maxKb);
        if (zipped != bitmap) {
            bitmap.recycle();
        }
        return zipped;
    }

    /**
     * Re-encodes the bitmap as JPEG, lowering the quality until it takes at most maxKb kilobytes
     * (or the quality reaches 10), and decodes the result.
     */
    public static Bitmap compressImage(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024 > maxKb && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Sets the view's size in dp.
     */
    public static void setLayoutParams(View view, int widthDp, int heightDp) {
        setLayoutParamsByPX(view, ScreenUtil.dip2px(view.getContext(), widthDp),
                ScreenUtil.dip2px(view.getContext(), heightDp));
    }

    public static void setLayoutParamsByPX(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    /**
     * The file path behind a picked image's uri: a file uri's path, or the media store's data
     * column for a content uri.
     */
    public static String getLocalPathFromUri(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}

package com.core.sdk.extra.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.core.sdk.utils.IOUtil;

import java.io.IOException;

import roboguice.util.RoboAsyncTask;

/**
 * Loads an image: from the save path when the file is there, otherwise downloaded from the url
 * into it first. With an image width set, the bitmap is scaled down by powers of two until it is
 * no more than twice that wide. The uuid tells the caller which item the image was loaded for.
 */
public class ImageLoadTask extends RoboAsyncTask<Bitmap> {

    private final String url;
    private final String savePath;
    private String uuid;
    private int imageWidth = 0;

    public ImageLoadTask(Context context, String url, String savePath) {
        super(context);
        this.url = url;
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    @Override
    public Bitmap call() throws Exception {
        if (!IOUtil.fileExist(savePath)) {
            DownloadTask.download(url, savePath);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (imageWidth > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(savePath, options);
            int sample = 1;
            while (options.outWidth / sample > imageWidth * 2) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(savePath, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + savePath);
        }
        return bitmap;
    }
}

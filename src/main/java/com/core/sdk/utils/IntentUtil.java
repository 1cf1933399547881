/*
 * Builds intents for picking an image and for cropping one with the system cropper; the caller
 * starts them and handles the results itself.
 */
package com.core.sdk.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public final class IntentUtil {

    private IntentUtil() {
    }

    public static Intent createPhotoPickerIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Asks the system cropper to cut the image at imagePath to width by height and write it to
     * outPath.
     */
    public static Intent createPhotoCropIntent(String imagePath, String outPath, int width, int height) {
        // The crop action is given as a plain string rather than a platform constant, so it only
        // works where some app handles that action.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(imagePath)), "image/*");
        intent.putExtra("crop", "true");
        // The output size doubles as the aspect ratio, which ties the crop box's shape to it: 300
        // by 200 gives a 3:2 box.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // With return-data false, the cropped image is not put in the result; it is written to the
        // file named in EXTRA_OUTPUT instead.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
        intent.putExtra("outputFormat", "JPEG");
        return intent;
    }
}

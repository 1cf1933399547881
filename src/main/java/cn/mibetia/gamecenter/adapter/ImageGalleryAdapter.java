/*
 * Supplies one ImageView per screenshot URL of the game given by id, taking the URL list from
 * CacheManager's cached game at construction. A view shows a placeholder while its image file is
 * missing on disk, until ImageCache delivers the picture. The delivered picture is then scaled to
 * a 300dp height, and scaled bitmaps are kept in a map keyed by URL so each screenshot is resized
 * only once per adapter.
 */
package cn.mibetia.gamecenter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mibetia.gamecenter.config.GameCenterConfig;
import cn.mibetia.gamecenter.helper.CacheManager;
import cn.mibetia.gamecenter.helper.FilePaths;
import cn.mibetia.gamecenter.helper.ImageCache;
import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.DisplayUtil2;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screenshot strip for the game whose id is given to the constructor.
 */
public class ImageGalleryAdapter extends BaseAdapter {
    private List<String> picUrls;

    private Context context;

    /**
     * Scaled screenshots keyed by URL, held for the adapter's lifetime.
     */
    private Map<String, Bitmap> bitmapCache = null;

    private Bitmap placeholder = null;

    public ImageGalleryAdapter(Context context, int gameId) {
        this.context = context;
        picUrls = CacheManager.getInstance().getGame(context, gameId).getImageUrls();
        bitmapCache = new HashMap<String, Bitmap>();
        // The placeholder is 300dp tall and two-thirds as wide; for example, if 300dp is 600px the
        // result is 400x600.
        placeholder = DisplayUtil2.scaleBitmap(
                BitmapLoader.getBitmap(context,
                        "ewangamecentersdk/ewan_game_list_default_img_port.9.png"),
                (DisplayUtil2.dip2px(context, 300) * 2 / 3),
                DisplayUtil2.dip2px(context, 300));
    }

    @Override
    public int getCount() {
        return picUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return picUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call builds a fresh ImageView, so the asynchronous callback writes only to the view
        // created in this call.
        final ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the first image gets a left margin, giving the strip 6dp at both ends and 6dp
        // between neighbours.
        if (position == 0) {
            params.leftMargin = DisplayUtil2.dip2px(context, 6);
        }
        params.rightMargin = DisplayUtil2.dip2px(context, 6);
        imageView.setLayoutParams(params);
        String path = FilePaths.getImagePath(context, GameCenterConfig.imageDir,
                picUrls.get(position));
        File file = new File(path);
        // When the file already exists, the view stays empty until the callback delivers the
        // bitmap.
        if (!file.exists()) {
            imageView.setImageBitmap(placeholder);
        }
        // The row position serves as the cache job id.
        ImageCache.getInstance().loadImage(context, position + "",
                picUrls.get(position), new ImageCache.ImageLoadCallback() {

                    @Override
                    public void onImageLoaded(String jobid, String url,
                                              Bitmap bitmap) {
                        imageView.setImageBitmap(getScaledBitmap(url, bitmap));
                    }
                });
        return imageView;
    }

    /**
     * Scales to a 300dp height while keeping the aspect ratio, with integer division truncating;
     * an 800x600 source and a 900px target give 1200x900. A cache hit returns the stored bitmap
     * whatever bitmap is passed in.
     */
    final Bitmap getScaledBitmap(String url, Bitmap bitmap) {
        Bitmap bm = bitmapCache.get(url);
        if (bm == null) {
            int picWidth = bitmap.getWidth();
            int picHeight = bitmap.getHeight();
            int destHeight = DisplayUtil2.dip2px(context, 300);
            int destWidth = (picWidth * destHeight) / picHeight;

            bm = DisplayUtil2.scaleBitmap(bitmap, destWidth, destHeight);
            bitmapCache.put(url, bm);
        }
        return bm;
    }

    public Bitmap addBorder(Bitmap resourceBitmap) {
        Bitmap newb = Bitmap.createBitmap(
                resourceBitmap.getWidth() + 2,
                resourceBitmap.getHeight() + 2, Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(newb);
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        canvasTemp.drawBitmap(resourceBitmap, 1, 1, null);

        canvasTemp.drawLine(0, 0, newb.getWidth(), 0, paint);
        canvasTemp.drawLine(0, 0, 0, newb.getHeight(), paint);
        canvasTemp
                .drawLine(newb.getWidth() - 1, 0, newb.getWidth() - 1,
                        newb.getHeight(), paint);
        canvasTemp.drawLine(0, newb.getHeight() - 1, newb.getWidth(),
                newb.getHeight() - 1, paint);

        return newb;
    }

}

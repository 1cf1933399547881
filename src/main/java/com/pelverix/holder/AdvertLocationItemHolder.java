package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.util.ImageLoaderUtil;

/**
 * Shows one advert cover, as wide as the holder's first bind worked out from the screen width, and
 * as high as each item's aspect ratio makes it.
 */
public class AdvertLocationItemHolder extends BaseViewHolder<AdvertLocationItem,Void> {

    ImageView coverView;
    private final String className = AdvertLocationItemHolder.class.getSimpleName();

    private int imageWidth=0;

    public AdvertLocationItemHolder(View itemView, Context myContext) {
        super(itemView, myContext);
    }

    @Override
    protected void onInitViews(View itemView) {

        coverView=find(R.id.item_advert_location_item_iv);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onBindItem() {
        loadCover();
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
        coverView=null;
    }

    private void loadCover() {
        AdvertLocationItem item=getItem().getData();

        // imageWidth belongs to this holder, so the width is worked out only on its first bind.
        // The height follows each item bound here.
        if(imageWidth==0) {
            int screen_width=ScreenUtil.getDisplayMetrics(this.getMyContext()).widthPixels;
            int space_dp=ScreenUtil.dip2px(this.getMyContext(),20);
            // Two columns with 20dp plus 10dp of gaps. For example, at 1080px with 20dp=60px,
            // (1080-60-30)/2 = 495px.
            imageWidth=(screen_width-space_dp-space_dp/2*1)/2;
        }
        int imageHeight = 0;
        // The height follows the item's own aspect ratio. If either size is missing, it falls
        // back to half the width, e.g. 495 → 248.
        if(item.getWidth()>0&&item.getHeight()>0){
            imageHeight=Math.round(imageWidth*item.getHeight()*1f/item.getWidth());
        }else {
            imageHeight=Math.round(imageWidth*0.5f);
        }

        ImageUtil.setLayoutParamsByPX(coverView, imageWidth,imageHeight);

        ImageLoaderUtil.displayAdvertCover(item.getCoverUrl(),item, coverView);
    }
}

/*
 * An image view that displays one page's bitmap and takes charge of recycling it. setPageInfo
 * shows the new page's bitmap and then recycles the previous page's bitmap when it is a different
 * object. destory() sets a flag and recycles the current bitmap. After that, onDraw draws nothing,
 * so the recycled bitmap is not painted. Nothing is drawn before a page is set either.
 */
package com.pelverix.core.wdiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.pelverix.core.PageInfo;

public class ReaderView extends ImageView {
    private final String TAG = getClass().getSimpleName();
    private PageInfo pageInfo;
    /**
     * This class never resets the flag once destory() sets it. onDraw reads it before every draw.
     */
    private boolean isDestory=false;
    public ReaderView(Context context) {
        super(context);
        isDestory=false;
    }
    @Override
    public void onDraw(Canvas canvas) {
        if(!isDestory&&pageInfo!=null){
            super.onDraw(canvas);
        }
    }
    /**
     * The image and the pageInfo reference are left in place. Only the flag checked in onDraw
     * keeps the recycled bitmap from being drawn. Any exception thrown while recycling is printed
     * and swallowed.
     */
    public void destory(){
        isDestory=true;
        if(pageInfo!=null){
            try{
                Bitmap bmp=pageInfo.getBitmap();
                if(bmp!=null&&!bmp.isRecycled()){
                    bmp.recycle();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    public PageInfo getPageInfo() {
        return pageInfo;
    }
    /**
     * A null page is ignored and the current one is kept. The new bitmap is shown before the old
     * one, if it is a different bitmap, is recycled.
     */
    public void setPageInfo(PageInfo pageInfo) {
        if(pageInfo!=null){
            this.setImageBitmap(pageInfo.getBitmap());
            if(this.pageInfo!=null){
                Bitmap bmp=this.pageInfo.getBitmap();
                if(bmp!=null&&bmp!=pageInfo.getBitmap()&&!bmp.isRecycled()){
                    bmp.recycle();
                }
            }
            this.pageInfo = pageInfo;
        }
    }
}

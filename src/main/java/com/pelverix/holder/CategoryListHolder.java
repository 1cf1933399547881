/*
 * Binds a category row: its name, a checkbox that reflects the optional CategoryStatus, and a
 * cover. The cover comes either from a local drawable resource or, through ImageLoaderUtil, from a
 * remote URL. A full bind does the text and the cover. Refresh redoes only the name and checkbox,
 * so a change of checked state does not reload the cover.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.Category;
import com.pelverix.util.ImageLoaderUtil;

/**
 * 书籍分类Item
 */
public class CategoryListHolder extends BaseViewHolder<Category, CategoryStatus> {


    ImageView coverView;

    TextView nameView;

    CheckBox checkBox;

    private final String logTag = CategoryListHolder.class.getSimpleName();

    public CategoryListHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View item_view) {
        this.coverView = (ImageView) find(R.id.item_category_list_iv);
        this.nameView = (TextView) find(R.id.item_category_list_tv);
        this.checkBox=(CheckBox) find(R.id.item_category_list_cb);
    }

    @Override
    protected void onBindItem() {
        this.bindNameAndState();
        this.bindCover();
    }

    /**
     * The checkbox is shown and checked only when a state exists and status.isChecked() is true.
     * Otherwise it is unchecked and GONE, so a reused row never keeps the previous category's check.
     */
    private void bindNameAndState() {
        Category category = this.getItem().getData();
        this.nameView.setText(category.getName());
        CategoryStatus status = this.getItem().getState();
        if(status!=null&&status.isChecked()){
            this.checkBox.setChecked(true);
            this.checkBox.setVisibility(View.VISIBLE);
        }else {
            this.checkBox.setChecked(false);
            this.checkBox.setVisibility( View.GONE);
        }
    }

    private void bindCover() {
        Category category = this.getItem().getData();

        // The cover source is chosen in order, and a positive local resource id always wins. A
        // category with id 0 and no positive resource id is never sent to the URL loader, so its
        // cover view keeps whatever image it already held.
        if(category.getImgResId()>0){
            coverView.setImageResource(category.getImgResId());
        }else if(category.getId()==0) {
            if(category.getImgResId()>0){
                coverView.setImageResource(category.getImgResId());
            }
        }else {
            // Every other category loads from its generic image URL. The category object is passed
            // along with the view.
            String coverUrl = category.getGenericImageUrl();
            ImageLoaderUtil.displayCategoryCover(coverUrl,category,coverView);
        }
    }


    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        // Only the name and checkbox are rebound on refresh, which leaves any cover that is
        // already showing or still loading untouched.
        this.bindNameAndState();
    }

    @Override
    protected void onDestroy() {
        this.onRecycleItem();
        this.coverView = null;
        this.nameView = null;
    }
}

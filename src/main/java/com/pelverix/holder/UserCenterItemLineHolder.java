/*
 * Shows one user-center row, with a title from a UserCenterItemLine and a right arrow that is
 * shown or hidden by the item's isShowArraw flag. onInitViews looks up both views and stores them
 * in fields, and onBindItem and onRefreshView read those fields, so both must run after it. A
 * refresh updates only the title and leaves the arrow as the last bind set it.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.UserCenterItemLine;

public class UserCenterItemLineHolder extends BaseViewHolder<UserCenterItemLine,Void> {

    TextView titleView;

    ImageView arrowView;


    public UserCenterItemLineHolder(View item, Context context) {
        super(item, context);
    }

    @Override
    protected void onInitViews(View v) {
        titleView=find(R.id.item_user_center_row_tv);
        arrowView=find(R.id.item_user_center_row_arrow_right);
    }

    @Override
    protected void onBindItem() {
        UserCenterItemLine line=getItem().getData();
        titleView.setText(line.getText());
        if(line.isShowArraw()){
            arrowView.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE, so a row without an arrow gives up the arrow's space.
            arrowView.setVisibility(View.GONE);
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
        // Only the text is refreshed here; arrow visibility changes only through onBindItem.
        UserCenterItemLine line=getItem().getData();
        titleView.setText(line.getText());
    }



    @Override
    protected void onDestroy() {
        titleView=null;
    }
}

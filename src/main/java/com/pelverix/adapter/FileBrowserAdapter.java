/*
 * Lists FileItem entries with a FileBrowserState: onInitViewType pairs FileItem with the
 * item_file_browser layout, and onCreateViewHolder wraps each row view in a new FileBrowserHolder,
 * whose type parameters must match this adapter's FileItem and FileBrowserState pair.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.FileBrowserHolder;
import com.pelverix.holder.FileBrowserState;
import com.pelverix.model.FileItem;

public class FileBrowserAdapter extends MyBaseAdapter<FileItem,FileBrowserState> {
    public FileBrowserAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(FileItem.class, R.layout.item_file_browser);
    }

    @Override
    protected BaseViewHolder<FileItem,FileBrowserState> onCreateViewHolder(View view, Context context) {
        return new FileBrowserHolder(view,context);
    }

    @Override
    protected void onDestory() {

    }
}

/*
 * Contract for a row view holder: set up views, take a position, bind an item and release it.
 */
package com.core.sdk.ui.holder;

import com.core.sdk.ui.adapter.AdapterItem;

public interface IViewHolder<D, S> {

    void initViews();

    void setPosIndex(int posIndex);

    void setItem(AdapterItem<D, S> item);

    void destroy();
}

/*
 * Callback that reports a change in an adapter item's state, passing the item, its row view and
 * any number of int values.
 */
package com.core.sdk.ui.adapter;

import android.view.View;

public interface OnAdapterItemStateChangeListener<D, S> {

    void onStateChanged(AdapterItem<D, S> adapterItem, View convertView, int... poses);
}

package com.core.sdk.ui.adapter;

import android.view.View;

import java.io.Serializable;

/**
 * One adapter row: its data and its view state, and who is told when the state changes.
 */
public class AdapterItem<D, S> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final D data;
    private S state;
    private transient OnAdapterItemStateChangeListener<D, S> listener;

    public AdapterItem(D data, S state) {
        this.data = data;
        this.state = state;
    }

    public D getData() {
        return data;
    }

    public S getState() {
        return state;
    }

    public void setOnAdapterItemStateChangeListener(OnAdapterItemStateChangeListener<D, S> listener) {
        this.listener = listener;
    }

    /**
     * Tells the listener, if any, that the state changed through the given view.
     */
    public void notifyStateChanged(View view, int... poses) {
        if (listener != null) {
            listener.onStateChanged(this, view, poses);
        }
    }
}

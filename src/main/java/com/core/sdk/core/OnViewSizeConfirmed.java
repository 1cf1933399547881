/*
 * Called back with a view and its width and height, once laid out.
 */
package com.core.sdk.core;

import android.view.View;

public interface OnViewSizeConfirmed {

    void onViewSizeConfirmed(View view, int width, int height);
}

/*
 * A Runnable posted to the UI thread that carries an optional context plus either a data object or
 * a Bundle, never both. Each constructor sets one of the two and nulls the other.
 */
package com.core.sdk.core;

import android.content.Context;
import android.os.Bundle;

/**
 * Work posted to the UI thread by postRunOnUi, optionally carrying a context and some data.
 */
public abstract class UITask implements Runnable {

    private final Context context;
    private final Object data;
    private final Bundle extra;

    public UITask() {
        // The cast to Object selects the data constructor, since a bare null would match both
        // two-argument constructors.
        this(null, (Object) null);
    }

    public UITask(Context context, Object data) {
        this.context = context;
        this.data = data;
        this.extra = null;
    }

    public UITask(Context context, Bundle extra) {
        this.context = context;
        this.data = null;
        this.extra = extra;
    }

    public Context getContext() {
        return context;
    }

    public Object getData() {
        return data;
    }

    public Bundle getExtra() {
        return extra;
    }
}

package com.core.sdk.core;

/**
 * A job a {@link BaseService} runs on its worker thread, told apart by its what.
 */
public class DoWhat {

    private final int what;

    public DoWhat(int what) {
        this.what = what;
    }

    public int getWhat() {
        return what;
    }
}

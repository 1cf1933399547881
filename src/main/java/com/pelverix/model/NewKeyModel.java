package com.pelverix.model;

/**
 * A book's key as GetKeyByFileName returns it.
 */
public class NewKeyModel {

    private String key;

    public String getKey() {
        return key;
    }
}

package com.core.sdk.ui.adapter;

/**
 * Marks the data classes that adapters show.
 */
public interface AdapterEntity {
}

package com.pelverix.adapter;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * An item of a mixed list (books and adverts); its type picks the row layout.
 */
public interface ItemData extends AdapterEntity {
    ItemDataType getItemDataType();
}

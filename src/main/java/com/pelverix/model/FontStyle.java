package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A font the reader can use: a label and the value the reader style stores (a font path; custom
 * fonts carry a "[custom]" prefix before their file path, and "" is the system font).
 */
public class FontStyle implements AdapterEntity, Serializable {

    private static final long serialVersionUID = 1L;

    private static final Map<String, FontStyle> styleMap = new LinkedHashMap<String, FontStyle>();

    static {
        styleMap.put("", new FontStyle("系统默认", ""));
    }

    private String label;
    private String value;

    public FontStyle(String label, String value) {
        this.label = label;
        this.value = value;
    }

    /** The built-in fonts, keyed by value. */
    public static Map<String, FontStyle> getStyleMap() {
        return styleMap;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}

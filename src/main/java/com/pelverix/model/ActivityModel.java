package com.pelverix.model;

import java.io.Serializable;

/**
 * A promotion page the user centre and the shelf link to.
 */
public class ActivityModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }
}

package com.pelverix.model;

import java.io.Serializable;

/**
 * How to scrape a partner's chapter pages: the partner (uploader) name and the XPath of the
 * chapter text.
 */
public class XPathModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String partner;
    private String xpath;

    public String getPartner() {
        return partner;
    }

    public String getXpath() {
        return xpath;
    }
}

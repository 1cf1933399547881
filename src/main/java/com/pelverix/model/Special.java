/*
 * A book list (series) with an id, a name, a description and an image path. It is Serializable and
 * typed ItemDataType.SPECIAL, so a mixed list can give it its own row. The raw image path has no
 * getter; getGenericImageURL is the only way to read it.
 */
package com.pelverix.model;

import com.pelverix.adapter.ItemData;
import com.pelverix.adapter.ItemDataType;
import com.pelverix.http.HttpService;

import java.io.Serializable;

/**
 * A book list ("series") as getSeries returns it.
 */
public class Special implements ItemData, Serializable {

    private static final long serialVersionUID = 1L;

    private String SeriesID;
    private String SeriesName;
    private String SeriesDesc;
    private String SeriesImageURL;

    public String getSeriesID() {
        return SeriesID;
    }

    public void setSeriesID(String seriesID) {
        SeriesID = seriesID;
    }

    public String getSeriesName() {
        return SeriesName;
    }

    public void setSeriesName(String seriesName) {
        SeriesName = seriesName;
    }

    public String getSeriesDesc() {
        return SeriesDesc;
    }

    /** The image's URL on one of the download hosts. */
    public String getGenericImageURL() {
        // A null path stays null; otherwise the path is passed to HttpService.resolveRandomHostUrl
        // and that result is returned.
        return SeriesImageURL == null ? null : HttpService.resolveRandomHostUrl(SeriesImageURL);
    }

    @Override
    public ItemDataType getItemDataType() {
        return ItemDataType.SPECIAL;
    }
}

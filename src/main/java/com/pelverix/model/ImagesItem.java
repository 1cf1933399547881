package com.pelverix.model;

import java.util.ArrayList;

/**
 * Splash images and the window ("yyyy-MM-dd HH:mm:ss") in which one of them is shown.
 */
public class ImagesItem {

    private ArrayList<String> imageurls;
    private String startdate;
    private String enddate;

    public ArrayList<String> getImageurls() {
        return imageurls;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getEnddate() {
        return enddate;
    }
}

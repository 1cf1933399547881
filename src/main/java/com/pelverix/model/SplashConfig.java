package com.pelverix.model;

import java.util.ArrayList;

/**
 * The splash screen configuration (getSplashConfig): groups of images, each with the time window
 * it shows in.
 */
public class SplashConfig {

    private MySplash mySplash;

    public MySplash getMySplash() {
        return mySplash;
    }

    public static class MySplash {
        private ArrayList<ImagesItem> images;

        public ArrayList<ImagesItem> getImages() {
            return images;
        }
    }
}

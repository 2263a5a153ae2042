/*
 * Holds one banner image file, which is null until setImage is called.
 */
package com.quavivex.wenote.model;

/**
 * 横幅
 */
public class WeBanner {
    private HttpFile image;

    public WeBanner() {
    }

    public HttpFile getImage() {
        return image;
    }

    public void setImage(HttpFile image) {
        this.image = image;
    }
}

/*
 * Holds one album: its name, its path and the Image objects in it; setImages keeps the caller's
 * list rather than a copy, so later changes to that list show here.
 */
package com.quavivex.wenote.selectimage.model;

import java.util.List;

/**
 * 相册
 */
public class ImageFolder {
    private String name;
    private String albumPath;
    private List<Image> images;

    public ImageFolder() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }
}

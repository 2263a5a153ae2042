/*
 * Stand-in for the image viewer indi.liyi.viewer (image-viewer 3.x), which no registry here serves;
 * written from its callers in this app.
 */
package indi.liyi.viewer;

/**
 * One image of an {@link ImageViewer}: its source, handed to the {@link ImageLoader} as it is.
 */
public class ViewData {
    private final Object imageSrc;

    public ViewData(Object imageSrc) {
        this.imageSrc = imageSrc;
    }

    public Object getImageSrc() {
        return imageSrc;
    }
}

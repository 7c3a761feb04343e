// Stand-in for the image picker library (not served): one picked image or video of MediaStore.
package net.yazeed44.imagepicker.model;

public class ImageEntry {
    public final int imageId;
    public final String path;
    public final boolean isVideo;

    public ImageEntry(int imageId, String path, boolean isVideo) {
        this.imageId = imageId;
        this.path = path;
        this.isVideo = isVideo;
    }
}

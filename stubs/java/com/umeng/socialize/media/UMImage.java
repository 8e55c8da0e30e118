/* Plain stand-in for Umeng share's image media (see UMShareAPI): holds the image as given. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Only holds the bitmap, URL or file and the thumbnail as given; this stub loads and compresses
 * nothing.
 */
public class UMImage {
    public enum CompressStyle { SCALE, QUALITY }

    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    public CompressStyle compressStyle = CompressStyle.SCALE;
    private final Object source;
    private UMImage thumb;

    public UMImage(Context context, Bitmap bitmap) {
        source = bitmap;
    }

    public UMImage(Context context, String url) {
        source = url;
    }

    public UMImage(Context context, File file) {
        source = file;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}

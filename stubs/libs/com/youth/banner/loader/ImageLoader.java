/*
 * Stand-in for Banner's ImageLoader base class (com.youth.banner), which is not served here; the
 * app's loaders extend it and Banner shows each slide through it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Loads the image at path (whatever was put in the list given to setImages) into imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** The view of one slide; a subclass may return its own ImageView. */
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}

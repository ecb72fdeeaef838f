/*
 * Banner loader that converts the path object to a string with String.valueOf and shows it through
 * GlideUtils.setNetRoundImage; a null path becomes "null".
 */
package com.evnenia.superbean.mall.banner;

import android.content.Context;
import android.widget.ImageView;

import com.evnenia.superbean.utils.GlideUtils;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner slides loaded through Glide with rounded corners.
 */
public class GlideCircleAngleImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        GlideUtils.setNetRoundImage(context, String.valueOf(path), imageView);
    }
}

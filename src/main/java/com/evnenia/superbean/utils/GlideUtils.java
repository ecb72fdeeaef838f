/*
 * Wraps Glide 3 loads into an ImageView with fixed placeholders or shape transforms. Each helper
 * starts a fresh request for the given context and url. Two private BitmapTransformation
 * subclasses draw the source through a clamped BitmapShader onto a bitmap taken from Glide's pool
 * through getBitmap. One draws a centred circle and the other a rounded rectangle. Their getId
 * values become part of Glide 3's cache key for the transformed image.
 */
package com.evnenia.superbean.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.evnenia.superbean.R;

/**
 * Network image loading through Glide 3.
 */
public class GlideUtils {

    /**
     * Loads the url with no placeholder or error image.
     */
    public static void setNoDefaultNetImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Loads the url cropped to a circle (avatars), with the head placeholder as placeholder and error image.
     */
    public static void setNetCircleImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.drawable.main_head_placeholder).error(R.drawable.main_head_placeholder)
                .transform(new GlideCircleTransform(context)).into(imageView);
    }

    /**
     * Loads the url with the launcher icon as placeholder and error image.
     */
    public static void setNetImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(imageView);
    }

    /**
     * Loads the url centre-cropped with rounded corners.
     */
    public static void setNetRoundImage(Context context, String url, ImageView imageView) {
        // CenterCrop runs first, so the corners are rounded on the edges that are actually shown
        // rather than on parts cropped away later.
        Glide.with(context).load(url).transform(new CenterCrop(context), new GlideRoundTransform(context)).into(imageView);
    }

    /**
     * Loads a card face, showing the card back while loading or when loading fails.
     */
    public static void setNetCardImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.mipmap.mingyun_a).error(R.mipmap.mingyun_a).into(imageView);
    }

    /**
     * Reuses a pooled ARGB_8888 bitmap of the exact size when the pool has one and creates a new
     * bitmap otherwise. The result is written over by the drawing that follows.
     */
    private static Bitmap getBitmap(BitmapPool pool, int width, int height) {
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return result;
    }

    /**
     * Crops the centre square of the bitmap to a circle.
     */
    private static class GlideCircleTransform extends BitmapTransformation {

        GlideCircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Takes the centre square of the source. For 300 x 200, size = 200, x = 50 and y = 0.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;
            // Cuts out the square so the shader's origin matches the circle's bounding box.
            Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
            // The output is size x size whatever outWidth and outHeight ask for.
            Bitmap result = getBitmap(pool, size, size);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            // Only pixels inside the circle are painted. The rest of the result is left as drawn,
            // meant to stay transparent.
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            return getClass().getName();
        }
    }

    /**
     * Rounds the corners of the bitmap (4dp).
     */
    private static class GlideRoundTransform extends BitmapTransformation {

        /**
         * 4dp computed from the system density. At density 3 this is 12px.
         */
        private float radius = Resources.getSystem().getDisplayMetrics().density * 4;

        GlideRoundTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The output keeps the input size exactly. outWidth and outHeight are not used.
            Bitmap result = getBitmap(pool, toTransform.getWidth(), toTransform.getHeight());
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, toTransform.getWidth(), toTransform.getHeight());
            // The clamped shader fills the rectangle with the source at the same coordinates.
            // Corners outside the radius stay unpainted.
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // Adding the rounded radius makes the cache key differ between densities, e.g. the
            // class name followed by 12 at density 3.
            return getClass().getName() + Math.round(radius);
        }
    }
}

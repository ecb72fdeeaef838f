/*
 * Makes Glide load every GlideUrl through HttpRequest.resolve. Each fetch first rewrites its url,
 * then HttpUrlFetcher opens the rewritten address. When no backend property is set, resolve
 * returns the url unchanged and images load from their own hosts. applyOptions leaves Glide's
 * defaults untouched.
 */
package com.evnenia.superbean.http;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Glide fetches the app's pictures through HttpRequest's backend setting, like every other remote
 * call (declared in the manifest as a GlideModule).
 */
public class BackendGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new StreamModelLoader<GlideUrl>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
                        // A new GlideUrl is built from the resolved string, so only the host
                        // prefix can differ from the url Glide was given.
                        return new HttpUrlFetcher(new GlideUrl(HttpRequest.resolve(model.toStringUrl())));
                    }
                };
            }

            // The factory keeps no state of its own, so there is nothing to release here.
            @Override
            public void teardown() {
            }
        });
    }
}

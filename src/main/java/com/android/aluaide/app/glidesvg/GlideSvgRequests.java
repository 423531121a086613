/*
 * The app's RequestManager: every request it starts is a GlideSvgRequestBuilder, so SVG files and
 * the app's request options chain in one type.
 */
package com.android.aluaide.app.glidesvg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

public class GlideSvgRequests extends RequestManager {
    public GlideSvgRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                            @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    public <ResourceType> GlideSvgRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every builder starts here as the app's own type. The superclass's asBitmap, asDrawable
        // and load build their requests through as(), which is why the casts below hold.
        return new GlideSvgRequestBuilder<>(Glide.get(context), this, resourceClass, context);
    }

    @NonNull
    @Override
    public GlideSvgRequestBuilder<Bitmap> asBitmap() {
        // The cast is unchecked at compile time; it holds because the builder came from as() above
        // and the options applied to it return the same instance.
        return (GlideSvgRequestBuilder<Bitmap>) super.asBitmap();
    }

    @NonNull
    @Override
    public GlideSvgRequestBuilder<Drawable> asDrawable() {
        return (GlideSvgRequestBuilder<Drawable>) super.asDrawable();
    }

    @NonNull
    @Override
    public GlideSvgRequestBuilder<Drawable> load(File file) {
        // In the superclass, load(File) starts from asDrawable, so the result is a Drawable
        // builder of the app's type.
        return (GlideSvgRequestBuilder<Drawable>) super.load(file);
    }
}

/*
 * Fetches Glide's request manager for a context and casts it to GlideSvgRequests. The cast throws
 * ClassCastException unless Glide is configured to produce that type.
 */
package com.android.aluaide.app.glidesvg;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

public final class GlideSvgs {

    /**
     * Returns the {@link GlideSvgRequests} for the given context.
     *
     * @param context to be passed to {@link Glide#with(Context)}.
     * @see Glide#with(Context)
     */
    @NonNull
    public static GlideSvgRequests with(@NonNull Context context) {
        return (GlideSvgRequests) Glide.with(context);
    }

}

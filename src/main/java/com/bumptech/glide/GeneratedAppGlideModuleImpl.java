/*
 * What Glide's annotation processor would generate for the app (written by hand, as the
 * processor would name the request classes differently): it hands Glide the app's SVG module and
 * makes every RequestManager a GlideSvgRequests. It must be in Glide's package, because
 * GeneratedAppGlideModule is package-private.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.aluaide.app.glidesvg.GlideSvgRequests;
import com.android.aluaide.app.glidesvg.SvgGlideModule;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final SvgGlideModule appGlideModule = new SvgGlideModule();

    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideSvgRequests::new;
    }
}

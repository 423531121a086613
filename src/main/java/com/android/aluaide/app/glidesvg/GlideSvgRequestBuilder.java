/*
 * Subclass of Glide's RequestBuilder that re-declares each chainable method with the same
 * arguments. Each method delegates to the superclass and casts the result, so a chain like
 * load(...).centerCrop().error(...) stays typed as this builder with its TranscodeType. The
 * constructors are package-private, so only code in this package creates builders. Model, options,
 * listeners, thumbnails and error requests are stored by the superclass. getDownloadOnlyRequest is
 * the one method that builds a new object itself; every other method just narrows the return type.
 */
package com.android.aluaide.app.glidesvg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

public  class GlideSvgRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Copies Glide, the model and the options from other while switching to a new transcode class.
     */
    GlideSvgRequestBuilder(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Creates a fresh builder bound to one request manager and context, with no model set yet.
     */
    GlideSvgRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass,
                       @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> frame(@IntRange(from = 0) long value) {
        // Frame time in microseconds for video sources. The cast holds because Glide returns this
        // builder or a clone of it, and a clone keeps the runtime class.
        return (GlideSvgRequestBuilder<TranscodeType>) super.frame(value);
    }

    @CheckResult
    @NonNull
    @Override
    protected GlideSvgRequestBuilder<File> getDownloadOnlyRequest() {
        // Keeps download-only requests of this builder type. The copy targets File, and Glide's
        // download-only options are applied on top of the settings copied from this builder.
        return new GlideSvgRequestBuilder<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Replaces every listener added before. addListener keeps the existing ones and appends.
        return (GlideSvgRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.load(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> load(@Nullable File file) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.load(file);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> load(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> load(@Nullable Object model) {
        // Accepts any model type for which Glide has a registered loader. A null model leads to
        // the fallback drawable, or to the error drawable if no fallback is set.
        return (GlideSvgRequestBuilder<TranscodeType>) super.load(model);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.load(string);
    }

    @CheckResult
    @Deprecated
    @Override
    public GlideSvgRequestBuilder<TranscodeType> load(@Nullable URL url) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.load(url);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> load(@Nullable byte[] model) {
        // Glide turns off disk and memory caching for byte-array models unless those options were
        // already set on this builder.
        return (GlideSvgRequestBuilder<TranscodeType>) super.load(model);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (GlideSvgRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> optionalCenterInside() {
        return (GlideSvgRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (GlideSvgRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> optionalFitCenter() {
        return (GlideSvgRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.optionalTransform(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> GlideSvgRequestBuilder<TranscodeType> optionalTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.optionalTransform(resourceClass, transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> override(int size) {
        // Same as override(size, size). For example, 300 asks for a 300x300 result.
        return (GlideSvgRequestBuilder<TranscodeType>) super.override(size);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> override(int width, int height) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> placeholder(@Nullable Drawable drawable) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> GlideSvgRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y y) {
        // Stores a loader or decoder option. A second call with the same option replaces the
        // value.
        return (GlideSvgRequestBuilder<TranscodeType>) super.set(option, y);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Appends a listener. Listeners run in the order they were added.
        return (GlideSvgRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> signature(@NonNull Key key) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.signature(key);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> other) {
        // Options set on the argument overwrite the matching ones already on this builder. Options
        // it never set are left alone.
        return (GlideSvgRequestBuilder<TranscodeType>) super.apply(other);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Values outside 0..1 are rejected. For example, 0.5 on a 400x200 target decodes at
        // 200x100.
        return (GlideSvgRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> centerCrop() {
        return (GlideSvgRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> theme(@Nullable Resources.Theme theme) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.theme(theme);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> centerInside() {
        return (GlideSvgRequestBuilder<TranscodeType>) super.centerInside();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        // Also loads the same model at this fraction of the target size as a preview. For example,
        // 0.25 on a 400x400 view decodes a 100x100 thumbnail.
        return (GlideSvgRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> circleCrop() {
        return (GlideSvgRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        // Runs the given request alongside this one. Its result is shown only until this request
        // completes.
        return (GlideSvgRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    @CheckResult
    @Override
    @SuppressWarnings("unchecked")
    public GlideSvgRequestBuilder<TranscodeType> clone() {
        // The cast is unchecked because generic types are erased. The copy keeps the runtime class
        // and gets its own options.
        return (GlideSvgRequestBuilder<TranscodeType>) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    @SafeVarargs
    public final GlideSvgRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... thumbnailRequests) {
        // @SafeVarargs is allowed here only because the method is final.
        return (GlideSvgRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequests);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> decode(@NonNull Class<?> clazz) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.decode(clazz);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> timeout(@IntRange(from = 0) int timeout) {
        // In milliseconds. Glide's HTTP loader uses it for its connection timeouts.
        return (GlideSvgRequestBuilder<TranscodeType>) super.timeout(timeout);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> disallowHardwareConfig() {
        return (GlideSvgRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> GlideSvgRequestBuilder<TranscodeType> transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.transform(resourceClass, transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // Chooses which of the source data and the transformed resource are written to the disk
        // cache.
        return (GlideSvgRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap>... transformations) {
        // The transformations are applied in the order given, each one to the output of the
        // previous one.
        return (GlideSvgRequestBuilder<TranscodeType>) super.transform(transformations);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> dontAnimate() {
        return (GlideSvgRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @CheckResult
    @Deprecated
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.transforms(transformations);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> dontTransform() {
        // Removes all transformations and stops automatic ones chosen from an ImageView scale
        // type.
        return (GlideSvgRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // Sets the animation used when the loaded resource is shown. The options must accept
        // TranscodeType or a supertype of it.
        return (GlideSvgRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> useAnimationPool(boolean useAnimationPool) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.useAnimationPool(useAnimationPool);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.encodeFormat(format);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        // Lets source fetches run on a pool without a fixed thread limit.
        return (GlideSvgRequestBuilder<TranscodeType>)  super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        // Range 0..100. Used when bitmaps are compressed for the disk cache.
        return (GlideSvgRequestBuilder<TranscodeType>) super.encodeQuality(quality);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> error(@Nullable Drawable drawable) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.error(drawable);
    }

    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> errorBuilder) {
        // Starts the given request only if this one fails. Unlike an error drawable, it can load a
        // different model.
        return (GlideSvgRequestBuilder<TranscodeType>) super.error(errorBuilder);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> fallback(@DrawableRes int resourceId) {
        return (GlideSvgRequestBuilder<TranscodeType>) super.fallback(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> fallback(@Nullable Drawable drawable) {
        // Shown when the model is null. Failed loads show the error drawable instead.
        return (GlideSvgRequestBuilder<TranscodeType>) super.fallback(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> fitCenter() {
        return (GlideSvgRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestBuilder<TranscodeType> format(@NonNull DecodeFormat format) {
        // Preferred bitmap config for decoding. A decoder may ignore it, for example when the
        // source needs transparency.
        return (GlideSvgRequestBuilder<TranscodeType>) super.format(format);
    }

}

/*
 * Subclass of Glide's RequestOptions that re-declares each chainable option method with the same
 * arguments. Each method delegates to the superclass and casts the result, so a chain of calls
 * keeps this type from start to end. No fields or logic are added: storing, locking, merging and
 * cloning of options all live in the superclass. The methods can be called in any order. Locking
 * and auto-cloning decide whether a setter changes this object or a copy.
 */
package com.android.aluaide.app.glidesvg;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideSvgRequestOptions extends RequestOptions implements Cloneable {
    /**
     * After locking, Glide rejects further changes to this object with IllegalStateException
     * unless auto-cloning is on. Use clone() to get an editable copy.
     */
    @Override
    @NonNull
    public GlideSvgRequestOptions lock() {
        // The cast holds because Glide's setters return either this object or a clone of it, and
        // clone keeps the runtime class. The same holds for every cast below.
        return (GlideSvgRequestOptions) super.lock();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions onlyRetrieveFromCache(boolean flag) {
        // With true, a resource missing from both memory and disk caches makes the load fail
        // instead of fetching the source.
        return (GlideSvgRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions optionalCenterCrop() {
        // The optional form crops only resource types it can handle and lets other types load
        // untransformed. centerCrop() instead makes the load fail when no transformation fits the
        // type.
        return (GlideSvgRequestOptions) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions optionalCenterInside() {
        return (GlideSvgRequestOptions) super.optionalCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions optionalCircleCrop() {
        return (GlideSvgRequestOptions) super.optionalCircleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions optionalFitCenter() {
        return (GlideSvgRequestOptions) super.optionalFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideSvgRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideSvgRequestOptions optionalTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideSvgRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions override(int size) {
        // Same as override(size, size): a size of 100 targets 100x100 pixels.
        return (GlideSvgRequestOptions) super.override(size);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions override(int width, int height) {
        return (GlideSvgRequestOptions) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions placeholder(@DrawableRes int resourceId) {
        return (GlideSvgRequestOptions) super.placeholder(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions placeholder(@Nullable Drawable drawable) {
        return (GlideSvgRequestOptions) super.placeholder(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions priority(@NonNull Priority priority) {
        return (GlideSvgRequestOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public <T> GlideSvgRequestOptions set(@NonNull Option<T> option, @NonNull T t) {
        // Stores a loader or decoder option by key. Setting the same option again overwrites the
        // earlier value.
        return (GlideSvgRequestOptions) super.set(option, t);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions signature(@NonNull Key key) {
        // The key is mixed into cache keys, so changing it makes earlier cached results miss.
        return (GlideSvgRequestOptions) super.signature(key);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Scales the target size. For example, 0.5 on a 200x100 target decodes at 100x50. Values
        // outside 0..1 are rejected with IllegalArgumentException.
        return (GlideSvgRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideSvgRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions theme(@Nullable Resources.Theme theme) {
        return (GlideSvgRequestOptions) super.theme(theme);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions timeout(@IntRange(from = 0) int timeout) {
        // In milliseconds. Glide's HTTP loader uses it for its connection timeouts.
        return (GlideSvgRequestOptions) super.timeout(timeout);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideSvgRequestOptions) super.transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideSvgRequestOptions transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideSvgRequestOptions) super.transform(resourceClass, transformation);
    }

    @Override
    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideSvgRequestOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideSvgRequestOptions) super.transform(transformations);
    }

    @Override
    @Deprecated
    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideSvgRequestOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideSvgRequestOptions) super.transforms(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions useAnimationPool(boolean useAnimationPool) {
        return (GlideSvgRequestOptions) super.useAnimationPool(useAnimationPool);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideSvgRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideSvgRequestOptions apply(@NonNull BaseRequestOptions<?> options) {
        // Options set on the argument overwrite the matching ones here. Options it never set leave
        // these unchanged.
        return (GlideSvgRequestOptions) super.apply(options);
    }

    @NonNull
    @Override
    public GlideSvgRequestOptions autoClone() {
        // Locks this object and makes later setters return modified clones, leaving the original
        // untouched.
        return (GlideSvgRequestOptions) super.autoClone();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestOptions centerCrop() {
        return (GlideSvgRequestOptions) super.centerCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestOptions centerInside() {
        return (GlideSvgRequestOptions) super.centerInside();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestOptions circleCrop() {
        return (GlideSvgRequestOptions) super.circleCrop();
    }

    @CheckResult
    @Override
    public GlideSvgRequestOptions clone() {
        // The copy is unlocked and not auto-cloning, so it can be edited even when this object is
        // locked.
        return (GlideSvgRequestOptions) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestOptions decode(@NonNull Class<?> clazz) {
        return (GlideSvgRequestOptions) super.decode(clazz);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestOptions disallowHardwareConfig() {
        return (GlideSvgRequestOptions) super.disallowHardwareConfig();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideSvgRequestOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestOptions dontAnimate() {
        return (GlideSvgRequestOptions) super.dontAnimate();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestOptions dontTransform() {
        // Removes all transformations and stops later automatic ones, such as those chosen from an
        // ImageView scale type.
        return (GlideSvgRequestOptions) super.dontTransform();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideSvgRequestOptions) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideSvgRequestOptions) super.encodeFormat(format);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestOptions encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        // Range 0..100. Used when bitmaps are compressed for the disk cache.
        return (GlideSvgRequestOptions) super.encodeQuality(quality);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestOptions error(@DrawableRes int resourceId) {
        return (GlideSvgRequestOptions) super.error(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestOptions error(@Nullable Drawable drawable) {
        return (GlideSvgRequestOptions) super.error(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestOptions fallback(@DrawableRes int resId) {
        // Shown when the model is null. The error drawables cover loads that fail.
        return (GlideSvgRequestOptions) super.fallback(resId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestOptions fallback(@Nullable Drawable drawable) {
        return (GlideSvgRequestOptions) super.fallback(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestOptions fitCenter() {
        return (GlideSvgRequestOptions) super.fitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestOptions format(@NonNull DecodeFormat format) {
        return (GlideSvgRequestOptions) super.format(format);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideSvgRequestOptions frame(@IntRange(from = 0) long value) {
        // Frame time in microseconds, used when the source is a video.
        return (GlideSvgRequestOptions) super.frame(value);
    }
}

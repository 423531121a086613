/*
 * The app's Glide module: decodes SVG files (the icon library's icons) into pictures.
 */
package com.android.aluaide.app.glidesvg;

import android.content.Context;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.module.AppGlideModule;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

public class SvgGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Together with the decoder appended below, this forms the path InputStream to SVG to
        // PictureDrawable, so an SVG source can end as a drawable an ImageView can show.
        registry.register(SVG.class, PictureDrawable.class, new ResourceTranscoder<SVG, PictureDrawable>() {
            @Override
            public Resource<PictureDrawable> transcode(@NonNull Resource<SVG> toTranscode, @NonNull Options options) {
                // The picture is rendered at the document size that decode may have set from the
                // target size.
                Picture picture = toTranscode.get().renderToPicture();
                return new SimpleResource<>(new PictureDrawable(picture));
            }
        }).append(InputStream.class, SVG.class, new ResourceDecoder<InputStream, SVG>() {
            @Override
            public boolean handles(@NonNull InputStream source, @NonNull Options options) {
                // Every stream is accepted; data that is not SVG surfaces as the IOException
                // thrown by decode.
                return true;
            }

            @Override
            public Resource<SVG> decode(@NonNull InputStream source, int width, int height, @NonNull Options options)
                    throws IOException {
                try {
                    SVG svg = SVG.getFromInputStream(source);
                    // A size of 0 or less, such as Glide's SIZE_ORIGINAL, keeps the SVG's own
                    // dimensions. A 48 by 48 target sets both dimensions to 48.
                    if (width > 0) svg.setDocumentWidth(width);
                    if (height > 0) svg.setDocumentHeight(height);
                    return new SimpleResource<>(svg);
                } catch (SVGParseException e) {
                    // The parse error is wrapped because decode may only throw IOException, and
                    // Glide then reports the load as failed.
                    throw new IOException("Cannot load SVG", e);
                }
            }
        });
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // With false, Glide reads no modules from the manifest, so only this module's
        // registrations are added.
        return false;
    }
}

/*
 * Renders SVG files (the icon library's icons) to bitmaps and PNG files.
 */
package com.android.aluaide.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.caverock.androidsvg.SVG;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public final class SvgUtil {
    private SvgUtil() {
    }

    /** The SVG drawn to fill a width x height bitmap; a blank one when the file cannot be read. */
    public static Bitmap render(File svgFile, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (InputStream in = new FileInputStream(svgFile)) {
            SVG svg = SVG.getFromInputStream(in);
            svg.setDocumentWidth("100%");
            svg.setDocumentHeight("100%");
            svg.renderToCanvas(new Canvas(bitmap));
        } catch (Exception ignored) {
        }
        return bitmap;
    }

    /** Renders the SVG and writes it to dest as PNG. */
    public static boolean render(File svgFile, File dest, int width, int height) {
        return BitmapUtil.save(render(svgFile, width, height), dest);
    }
}

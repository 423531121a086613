/*
 * Holds one icon's category, name and viewBox, plus parallel lists of render Paths and pathData
 * strings, and turns them into SVG or VectorDrawable XML. toSvgXml returns stored raw markup when
 * there is some, and otherwise rebuilds an SVG from the pathData list. Both builders skip empty
 * path strings and format numbers with num.
 */
package com.teldarel.designer;

import android.graphics.Path;

import java.util.List;

/**
 * One icon = metadata plus its SVG path geometry.
 *
 * A single icon may be composed of MULTIPLE paths that are meant to be filled
 * together. They are exported as ONE VectorDrawable with several {@code <path>}
 * elements so the composition renders correctly.
 *
 * For each source path we keep:
 *   - {@code paths}: the Android {@link Path} used to render in the canvas,
 *   - {@code pathDataForXml}: the corresponding VectorDrawable pathData string.
 */
public class IconEntry {
    public final String category;
    public final String name;
    /**
     * Stored as the given reference without copying. The getters read indexes 2 and 3, so the
     * array needs at least four elements.
     */
    public final float[] viewBox; // {minX, minY, width, height}
    private final List<Path> paths;                  // parsed geometry (for canvas preview)
    /**
     * Only these strings are used for XML output. The Path list is used only for drawing.
     */
    private final List<String> pathDataForXml;       // parallel pathData strings (for XML fallback)
    /** Optional raw {@code <svg>} markup, returned by {@link #toSvgXml()} when present; null otherwise. */
    private final String rawSvg;

    IconEntry(String category, String name, float[] viewBox,
              List<Path> paths, List<String> pathDataForXml) {
        // Passing null for rawSvg means toSvgXml always rebuilds the SVG from pathDataForXml for
        // entries made this way.
        this(category, name, viewBox, paths, pathDataForXml, null);
    }

    IconEntry(String category, String name, float[] viewBox,
              List<Path> paths, List<String> pathDataForXml, String rawSvg) {
        this.category = category;
        this.name = name;
        this.viewBox = viewBox;
        this.paths = paths;
        this.pathDataForXml = pathDataForXml;
        this.rawSvg = rawSvg;
    }

    public List<Path> getPaths() { return paths; }
    public float viewWidth() { return viewBox[2]; }
    public float viewHeight() { return viewBox[3]; }

    /**
     * Valid {@code .svg} XML for sharing/exporting this icon. If raw SVG markup is available it is
     * returned (trimmed, with the namespace ensured). Otherwise a plain single-color reconstruction
     * is built from the parsed path data.
     */
    public String toSvgXml() {
        // Raw markup is used only if it contains an svg opening tag. Otherwise the rebuilt version
        // is returned.
        if (rawSvg != null && rawSvg.indexOf("<svg") >= 0) {
            String s = rawSvg.trim();
            // Guarantee the root carries the xmlns.
            return ensureXmlns(s);
        }
        StringBuilder sb = new StringBuilder();
        // The rebuilt SVG writes all four viewBox values and fills every path black, so per-path
        // colors are not kept.
        sb.append("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"")
                .append(num(viewBox[0])).append(' ').append(num(viewBox[1])).append(' ')
                .append(num(viewBox[2])).append(' ').append(num(viewBox[3])).append("\">");
        for (String d : pathDataForXml) {
            // Null or empty pathData entries are skipped rather than written out as empty path
            // elements.
            if (d == null || d.isEmpty()) continue;
            sb.append("<path fill=\"#000000\" d=\"").append(d).append("\"/>");
        }
        sb.append("</svg>");
        return sb.toString();
    }

    /** Insert the SVG namespace into the root {@code <svg ...>} tag if it is missing. */
    private static String ensureXmlns(String svg) {
        int open = svg.indexOf("<svg");
        if (open < 0) return svg;
        int end = svg.indexOf('>', open);
        if (end < 0) return svg;
        // Only the text between the first "<svg" and the next '>' is searched for a namespace
        // attribute.
        String tag = svg.substring(open, end);
        if (tag.indexOf("xmlns") < 0) {
            // Inserts the namespace right after the four characters "<svg". For example, "<svg
            // viewBox=...>" becomes "<svg xmlns=... viewBox=...>".
            return svg.substring(0, open + 4) + " xmlns=\"http://www.w3.org/2000/svg\"" + svg.substring(open + 4);
        }
        return svg;
    }

    /**
     * Build a single VectorDrawable XML containing all of this icon's paths,
     * filling each with the given {@code fillHex} color (e.g. "#000000").
     */
    public String toVectorXml(String fillHex) {
        StringBuilder sb = new StringBuilder();
        // The size is fixed at 24dp. The viewport uses only the viewBox width and height, so minX
        // and minY are not written.
        sb.append("<vector xmlns:android=\"http://schemas.android.com/apk/res/android\"\n")
          .append("    android:width=\"24dp\"\n")
          .append("    android:height=\"24dp\"\n")
          .append("    android:viewportWidth=\"").append(num(viewBox[2])).append("\"\n")
          .append("    android:viewportHeight=\"").append(num(viewBox[3])).append("\">\n");
        for (String d : pathDataForXml) {
            if (d == null || d.isEmpty()) continue;
            sb.append("    <path\n")
              .append("        android:pathData=\"").append(d).append("\"\n")
              .append("        android:fillColor=\"").append(fillHex).append("\" />\n");
        }
        sb.append("</vector>");
        return sb.toString();
    }

    private static String num(float v) {
        // Whole numbers are printed without a trailing ".0". For example, 24.0f gives "24", while
        // 12.5f gives "12.5".
        if (v == (long) v) return String.valueOf((long) v);
        return String.valueOf(v);
    }
}

/*
 * The designer's bundled icon library: the SVG files of the assets folder icons/, parsed into
 * IconEntry geometry (path, circle, rect, polygon and polyline shapes).
 */
package com.teldarel.designer;

import android.content.Context;
import android.graphics.Path;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Built lazily, held in a static field and kept for the rest of the process. Every local icon gets
 * the category CATEGORY, so getCategories on this repository yields at most that one value.
 */
public final class IconRepository {
    private static final String CATEGORY = "基础";
    /**
     * Matches one opening or self-closing tag of the five shape kinds. The \b stops longer names
     * such as <paths from matching, and every match counts wherever it sits in the markup.
     */
    private static final Pattern SHAPE = Pattern.compile("<(path|circle|rect|polygon|polyline)\\b[^>]*>");
    private static IconRepository instance;
    private final List<IconEntry> icons = new ArrayList<>();

    private IconRepository(Context context) {
        try {
            // An exception from any file, such as a viewBox number that does not parse, ends the
            // whole loop; icons added before it remain.
            for (String file : context.getAssets().list("icons")) {
                if (!file.endsWith(".svg")) continue;
                try (InputStream in = context.getAssets().open("icons/" + file)) {
                    String svg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    // Only .svg names reach this line, so cutting four characters drops the
                    // extension: star.svg is listed as star.
                    icons.add(parse(CATEGORY, file.substring(0, file.length() - 4), svg));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The asset folder is
     * read on that first call alone, and the context passed on later calls is not used.
     */
    public static synchronized IconRepository get(Context context) {
        if (instance == null) instance = new IconRepository(context.getApplicationContext());
        return instance;
    }

    /** An icon from SVG markup; the markup is kept for export. */
    static IconEntry parse(String category, String name, String svg) {
        // Without a viewBox the box is 0 0 24 24. Given fewer than four numbers, only those
        // replace the defaults, so viewBox="0 0 48" gives {0, 0, 48, 24}. The numbers may be split
        // by spaces or commas.
        float[] viewBox = {0, 0, 24, 24};
        Matcher box = Pattern.compile("viewBox\\s*=\\s*[\"']([^\"']+)[\"']").matcher(svg);
        if (box.find()) {
            String[] parts = box.group(1).trim().split("[\\s,]+");
            for (int i = 0; i < 4 && i < parts.length; i++) viewBox[i] = Float.parseFloat(parts[i]);
        }
        List<Path> paths = new ArrayList<>();
        List<String> data = new ArrayList<>();
        // Shapes are collected in document order, which is the order IconView draws them. data
        // gets only the d strings of path elements, so its indexes match those of paths only when
        // the markup holds no other shape.
        Matcher shape = SHAPE.matcher(svg);
        while (shape.find()) {
            String tag = shape.group();
            switch (shape.group(1)) {
                case "path":
                    // \bd keeps attributes that end in d, such as id, from matching. A path
                    // element without d adds nothing to either list.
                    Matcher d = Pattern.compile("\\bd\\s*=\\s*[\"']([^\"']*)[\"']").matcher(tag);
                    if (d.find()) {
                        paths.add(SvgPathParser.parsePath(d.group(1)));
                        data.add(d.group(1));
                    }
                    break;
                case "circle":
                    paths.add(SvgPathParser.parseCircle(SvgPathParser.attrFloat(tag, "cx", 0),
                            SvgPathParser.attrFloat(tag, "cy", 0), SvgPathParser.attrFloat(tag, "r", 0)));
                    break;
                case "rect":
                    paths.add(SvgPathParser.parseRect(SvgPathParser.attrFloat(tag, "x", 0), SvgPathParser.attrFloat(tag, "y", 0),
                            SvgPathParser.attrFloat(tag, "width", 0), SvgPathParser.attrFloat(tag, "height", 0)));
                    break;
                // Reached by polygon and polyline. The last argument is true only for polygon, and
                // a tag without points is skipped.
                default:
                    Matcher points = Pattern.compile("points\\s*=\\s*[\"']([^\"']*)[\"']").matcher(tag);
                    if (points.find()) paths.add(SvgPathParser.parsePoints(points.group(1), "polygon".equals(shape.group(1))));
            }
        }
        return new IconEntry(category, name, viewBox, paths, data, svg);
    }

    public List<IconEntry> getAll() {
        return Collections.unmodifiableList(icons);
    }

    /**
     * Exact, case-sensitive match; a new list is built on each call and is empty when no icon has
     * the category.
     */
    public List<IconEntry> getIcons(String category) {
        List<IconEntry> found = new ArrayList<>();
        for (IconEntry icon : icons) if (icon.category.equals(category)) found.add(icon);
        return found;
    }

    /** Icons whose name contains the keyword, ignoring case. */
    public List<IconEntry> search(String keyword) {
        // Locale.ROOT keeps the lowering independent of the device language. An empty keyword
        // matches every icon.
        String key = keyword.toLowerCase(Locale.ROOT);
        List<IconEntry> found = new ArrayList<>();
        for (IconEntry icon : icons) if (icon.name.toLowerCase(Locale.ROOT).contains(key)) found.add(icon);
        return found;
    }

    /**
     * The LinkedHashSet drops duplicate categories while keeping the order in which they were
     * first seen.
     */
    public Iterable<String> getCategories() {
        Set<String> categories = new LinkedHashSet<>();
        for (IconEntry icon : icons) categories.add(icon.category);
        return categories;
    }
}

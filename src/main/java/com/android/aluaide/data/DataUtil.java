/*
 * List and string helpers shared by the editor screens.
 */
package com.android.aluaide.data;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DataUtil {
    private DataUtil() {
    }

    /** A new mutable list of the items. */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <T> ArrayList<T> toList(T[] items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static List<String> fromArray(String[] items) {
        return toList(items);
    }

    /** The name of a file's history in the code cache: its path with separators replaced. */
    public static String toHistoryName(String path) {
        return path.replace(File.separatorChar, '_').replace(':', '_');
    }

    public static boolean contains(String value, String[] array) {
        return indexOf(value, array) != -1;
    }

    /** The index of value in array, or -1. */
    public static int indexOf(String value, String[] array) {
        return Arrays.asList(array).indexOf(value);
    }

    /** The JSON key of a theme row: the row's title is its key, the position's key otherwise. */
    public static String resolveKey(String keyAtPosition, String title) {
        return title == null || title.isEmpty() ? keyAtPosition : title;
    }

    /** A choice label that opens an input when picked. */
    public static String formatLabel(String label) {
        return label + "…";
    }

    public static String getStringOrDefault(String value, String defaultValue) {
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public static List<File> getFileList(File file) {
        return new ArrayList<>(Collections.singletonList(file));
    }

    /** The files' names, one a line. */
    public static CharSequence getFileNames(List<File> files) {
        StringBuilder names = new StringBuilder();
        for (File file : files) {
            if (names.length() > 0) names.append('\n');
            names.append(file.getName());
        }
        return names;
    }
}

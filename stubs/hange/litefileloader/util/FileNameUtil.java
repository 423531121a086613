/*
 * Stand-in for hange.litefileloader's file name helper.
 */
package hange.litefileloader.util;

public final class FileNameUtil {
    private FileNameUtil() {
    }

    /** The text after the last dot of the name, or "" when there is none. */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1);
    }
}

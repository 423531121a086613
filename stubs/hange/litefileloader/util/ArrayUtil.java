/*
 * Stand-in for hange.litefileloader's array helper.
 */
package hange.litefileloader.util;

public final class ArrayUtil {
    private ArrayUtil() {
    }

    public static boolean contains(String[] array, String value) {
        for (String item : array) {
            if (item.equals(value)) return true;
        }
        return false;
    }
}

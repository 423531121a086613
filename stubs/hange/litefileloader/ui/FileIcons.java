/*
 * Stand-in for hange.litefileloader: icons by file extension, registered by the host.
 */
package hange.litefileloader.ui;

import java.util.HashMap;
import java.util.Map;

public final class FileIcons {
    private static final FileIcons INSTANCE = new FileIcons();
    private final Map<String, Integer> icons = new HashMap<>();

    public static FileIcons getInstance() {
        return INSTANCE;
    }

    public void registerIcon(int drawableRes, String[] extensions) {
        for (String extension : extensions) icons.put(extension.toLowerCase(), drawableRes);
    }

    /** The icon for the extension, or 0 when none is registered. */
    int getIcon(String extension) {
        Integer icon = icons.get(extension.toLowerCase());
        return icon == null ? 0 : icon;
    }
}

/*
 * The built-in icons of a page's fixed buttons, by name.
 */
package com.android.aluaide.core.loader;

import com.android.aluaide.R;

public final class ResourceIconLoader {
    private static final ResourceIconLoader INSTANCE = new ResourceIconLoader();

    public static ResourceIconLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Any name other than menu, more_vert, search or delete, including an unknown one, gets the
     * back-arrow icon. A null name throws NullPointerException, because a switch on a String calls
     * its hashCode.
     */
    public int getIconRes(String name) {
        switch (name) {
            case "menu":
                return R.drawable.ic_menu_24dp;
            case "more_vert":
                return R.drawable.ic_more_vert_white_24dp;
            case "search":
                return R.drawable.ic_search_24;
            case "delete":
                return R.drawable.ic_delete_24dp;
            default:
                return R.drawable.ic_toolbar_arrow_back_24;
        }
    }
}

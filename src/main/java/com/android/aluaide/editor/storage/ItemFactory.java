package com.android.aluaide.editor.storage;

import com.android.aluaide.editor.bean.MenuItemBean;

/**
 * Builds MenuItemBean rows for ItemListAdapter. The icon resource is stored in count and the value
 * text in hint. The checked flag is set only for switch types 5 and 7, so for other types the flag
 * passed in is ignored.
 */
public class ItemFactory {
    public static MenuItemBean createItem(int type, int titleId, int icon, String desc) {
        return createItemWithFlag(type, titleId, icon, desc, false);
    }

    public static MenuItemBean createItemWithFlag(int type, int titleId, int icon, String desc, boolean checked) {
        MenuItemBean bean = new MenuItemBean(type);
        bean.setTitleRes(titleId);
        bean.setCount(icon);
        bean.setHint(desc);

        if (isSwitchItem(bean)) {
            bean.setChecked(checked);
        }
        return bean;
    }

    public static MenuItemBean createSwitchItem(int type, int titleId, int icon, boolean checked) {
        // Switch rows carry no value text, so the hint is null.
        return createItemWithFlag(type, titleId, icon, null, checked);
    }

    public static boolean isSwitchItem(MenuItemBean bean) {
        return bean.getItemType() == 7 ||
                bean.getItemType() == 5;
    }
}

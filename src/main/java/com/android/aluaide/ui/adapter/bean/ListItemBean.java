/*
 * Row model for a multi-type list. The type fixed at construction, TEXT or SWITCH, tells the
 * adapter which layout to use, while icon, title and isChecked hold the row's content.
 */
package com.android.aluaide.ui.adapter.bean;

import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;

import com.chad.library.adapter.base.entity.MultiItemEntity;

@Keep
public class ListItemBean implements MultiItemEntity {
    public static final int TEXT = 1;
    public static final int SWITCH = 2;

    private int itemType;

    Drawable icon;
    String title;
    public boolean isChecked;

    public ListItemBean(int type) {
        this.itemType = type;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        return this.itemType;
    }
}

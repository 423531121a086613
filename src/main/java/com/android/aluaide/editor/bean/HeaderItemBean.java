/*
 * Header row for the same kind of multi-type list: a title, a subtitle and an item type fixed at
 * construction, which getItemType reports so the adapter can choose the header layout.
 */
package com.android.aluaide.editor.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class HeaderItemBean implements MultiItemEntity {
    private String title, subtitle;
    private int itemType;

    public HeaderItemBean(int type) {
        this.itemType = type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}

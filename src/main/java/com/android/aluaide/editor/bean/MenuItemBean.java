/*
 * Data for one row in a multi-type list: an item type fixed at construction, plus an optional tag,
 * title, subtitle, hint, count, span and checked state. getItemType lets a multi-item adapter pick
 * the row layout.
 */
package com.android.aluaide.editor.bean;

import com.androlua.LuaApplication;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MenuItemBean implements MultiItemEntity {
    private int itemType;
    private String tag, subtitle,title,hint;
    private int count,span, titleRes;
    private boolean checked;

    public MenuItemBean(int type) {
        this.itemType = type;
    }

    public String getTag() {
        return tag;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getCount() {
        return count;
    }

    public int getSpan() {
        return span;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getHint() {
        return hint;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    /**
     * Also resolves the string through the application's resources and overwrites title. A later
     * setTitle therefore wins, and an earlier one is lost. It needs LuaApplication.getInstance()
     * to be available.
     */
    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        this.title= LuaApplication.getInstance().getResources().getString(titleRes);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}

/*
 * Supplies cells to an AdapterView, each a vertical LinearLayout with a 36dp IconView above a
 * single-line, ellipsized label, reused through a ViewHolder kept in the view tag. The data can be
 * replaced, appended, or appended with duplicates skipped. Tint and label color apply to every
 * cell, and each change calls notifyDataSetChanged so visible cells rebind.
 */
package com.teldarel.designer;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class IconAdapter extends BaseAdapter {
    private final Context ctx;
    private List<IconEntry> data;
    private int tint      = Color.BLACK;
    private int labelColor= Color.rgb(100, 100, 100);

    public IconAdapter(Context c, List<IconEntry> d) { ctx = c; data = d; }

    public void setData(List<IconEntry> d) { data = d; notifyDataSetChanged(); }

    /**
     * Builds a new list instead of adding in place, so the list given to the constructor or
     * setData is never modified.
     */
    public void appendData(List<IconEntry> more) {
        if (more == null || more.isEmpty()) return;
        List<IconEntry> merged = new ArrayList<>((data == null ? 0 : data.size()) + more.size());
        if (data != null) merged.addAll(data);
        merged.addAll(more);
        data = merged;
        notifyDataSetChanged();
    }

    /** 去重追加：以 name + pathCount + viewWidth 为主键。 */
    public void appendDataDistinct(List<IconEntry> more) {
        if (more == null || more.isEmpty()) return;
        List<IconEntry> merged = new ArrayList<>();
        // Existing entries are all kept, even duplicates among themselves. Only incoming entries
        // are checked, which also drops repeats within more. Example: an incoming "star|3|24" is
        // skipped when an existing entry has that key.
        Set<String> seen = new LinkedHashSet<>();
        if (data != null) {
            for (IconEntry e : data) { merged.add(e); seen.add(sigOf(e)); }
        }
        for (IconEntry e : more) {
            String s = sigOf(e);
            if (seen.add(s)) merged.add(e);
        }
        data = merged;
        notifyDataSetChanged();
    }

    /**
     * Joins name, path count and view width with "|", e.g. "home|2|24". A null entry maps to the
     * empty string.
     */
    private static String sigOf(IconEntry e) {
        if (e == null) return "";
        return e.name + "|" + e.getPaths().size() + "|" + e.viewWidth();
    }

    public void setTint(int color)       { tint = color;       notifyDataSetChanged(); }
    public void setLabelColor(int color) { labelColor = color; notifyDataSetChanged(); }

    @Override public int    getCount()         { return data == null ? 0 : data.size(); }
    /**
     * data.get relies on the caller passing positions below getCount.
     */
    @Override public Object getItem(int pos)   { return data.get(pos); }
    @Override public long   getItemId(int pos) { return pos; }

    @Override
    public View getView(int pos, View convert, ViewGroup parent) {
        ViewHolder holder;
        if (convert == null) {
            LinearLayout ll = new LinearLayout(ctx);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER);
            ll.setPadding(dp(6), dp(10), dp(6), dp(10));

            IconView iv = new IconView(ctx);
            iv.setLayoutParams(new LinearLayout.LayoutParams(dp(36), dp(36)));

            TextView tv = new TextView(ctx);
            tv.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setTextSize(10);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setPadding(0, dp(4), 0, 0);
            // This is also reapplied on every bind below, so a recycled cell picks up a later
            // setLabelColor.
            tv.setTextColor(labelColor);

            ll.addView(iv);
            ll.addView(tv);
            holder = new ViewHolder(iv, tv);
            ll.setTag(holder);
            convert = ll;
        } else {
            holder = (ViewHolder) convert.getTag();
        }
        IconEntry entry = data.get(pos);
        // The tint is applied after setIcon on each bind, so every recycled cell shows the current
        // tint.
        holder.icon.setIcon(entry);
        holder.icon.setIconColor(tint);
        holder.label.setText(entry.name);
        holder.label.setTextColor(labelColor);
        return convert;
    }

    private int dp(float v) { return (int)(ctx.getResources().getDisplayMetrics().density * v + 0.5f); }

    private static final class ViewHolder {
        final IconView icon; final TextView label;
        ViewHolder(IconView i, TextView t) { icon = i; label = t; }
    }
}

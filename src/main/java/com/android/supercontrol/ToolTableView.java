/*
 * Shows a grid of tool shortcuts described by the asset tool/config.json. init reads the file
 * once, takes column and row counts from its config object, keeps visible list entries sorted by
 * weight, then installs an adapter showing at most columns times rows of them. Each cell is a
 * rounded card with a circular icon from tool/icon and a one-line title. A tap goes to
 * dispatchClick, which either starts an activity of this app by class name or opens the value in
 * WebViewActivity. Colors follow the system night mode each time a cell is built.
 */
package com.android.supercontrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工具表格 View
 * 每格：圆形图标 + 下方单行标题 + 整体可点击
 */
public class ToolTableView extends GridView {

    // ── 动态颜色获取工具方法 ──
    private static boolean isDark(android.content.Context ctx) {
        // Recomputed on every call, so cells built after a night-mode switch get the colors of the
        // new mode.
        return (ctx.getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }
    private static int cardColor(android.content.Context ctx) {
        return isDark(ctx) ? 0xFF222621 : Color.WHITE;   // dark: #222621, light: white
    }
    private static int textColor(android.content.Context ctx) {
        return isDark(ctx) ? 0xFFE5E9E5 : 0xFF2B2F2B;   // dark: #E5E9E5, light: #2B2F2B
    }
    private static int iconHintColor(android.content.Context ctx) {
        return isDark(ctx) ? 0xFF2C312B : 0xFFE7EAE7;   // dark: #2C312B, light: #E7EAE7
    }
    private static final int COLOR_CARD_DARK   = 0xFF222621;
    private static final int COLOR_CARD_LIGHT  = 0xFFFFFFFF;
    private static final int COLOR_TEXT_DARK   = 0xFFE5E9E5;
    private static final int COLOR_TEXT_LIGHT  = 0xFF2B2F2B;
    private static final int COLOR_ICON_HINT_DARK  = 0xFF2C312B;
    private static final int COLOR_ICON_HINT_LIGHT = 0xFFE7EAE7;
    private static final int COLOR_PRIMARY         = 0xFF109D58;

    private static class ToolItem {
        String title;
        String icon;
        String actionType;
        String actionValue;
        int weight;
        boolean visible;

        static ToolItem parse(JSONObject o) {
            ToolItem t = new ToolItem();
            // Missing keys give defaults: an empty title or icon, weight 0, and visible true.
            t.title = o.optString("title");
            t.icon = o.optString("icon");
            t.weight = o.optInt("weight");
            t.visible = o.optBoolean("visible", true);
            JSONObject act = o.optJSONObject("action");
            // Without an action object, actionType stays null and a tap on the cell does nothing.
            if (act != null) {
                t.actionType = act.optString("type");
                t.actionValue = act.optString("value");
            }
            return t;
        }
    }

    public ToolTableView(Context context) {
        super(context);
        init(context);
    }

    public ToolTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ToolTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // ---- 解析配置（先确定列数） ----
        List<ToolItem> items = new ArrayList<>();
        // Defaults of 4 columns and 2 rows apply when the file, its config object or a count is
        // missing.
        int hCount = 4, vCount = 2;
        try {
            InputStream is = context.getAssets().open("tool/config.json");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) bos.write(buf, 0, n);
            is.close();

            JSONObject root = new JSONObject(new String(bos.toByteArray(), "UTF-8"));

            JSONObject cfg = root.optJSONObject("config");
            if (cfg != null) {
                // Counts are clamped to at least 1, which also keeps the width division below from
                // dividing by zero: horizontalCount 0 becomes 1.
                hCount = Math.max(1, cfg.optInt("horizontalCount", 4));
                vCount = Math.max(1, cfg.optInt("verticalCount", 2));
            }

            JSONArray arr = root.optJSONArray("list");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    ToolItem item = ToolItem.parse(arr.getJSONObject(i));
                    // Hidden entries are dropped before sorting and before the row limit, so they
                    // never take a cell.
                    if (item.visible) items.add(item);
                }
                // Ascending weight; Collections.sort is stable, so entries with equal weight keep
                // their file order.
                Collections.sort(items, new Comparator<ToolItem>() {
                    @Override
                    public int compare(ToolItem a, ToolItem b) {
                        return a.weight - b.weight;
                    }
                });
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset, bad JSON or a non-object entry, is only
            // logged; the grid then uses whatever counts and items were set so far, and items
            // added before a mid-list failure stay unsorted.
            e.printStackTrace();
        }

        setBackgroundColor(Color.TRANSPARENT);
        setPadding(dp2px(context, 16), dp2px(context, 16),
                dp2px(context, 16), dp2px(context, 16));
        // Lets children draw into the 16dp padding instead of being clipped at its inner edge.
        setClipToPadding(false);

        int gap = dp2px(context, 12);
        setVerticalSpacing(gap);
        setHorizontalSpacing(gap);
        setNumColumns(hCount);
        // Screen width over the column count is only a starting width; STRETCH_COLUMN_WIDTH widens
        // columns to fill the row. At 1080 pixels and 4 columns it is 270.
        setColumnWidth(context.getResources().getDisplayMetrics().widthPixels / hCount);
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        // Caps the cells shown: with 4 columns, 2 rows and 11 visible items, only the 8 lowest
        // weights appear.
        final int maxCount = hCount * vCount;
        setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return Math.min(items.size(), maxCount);
            }

            @Override
            public Object getItem(int i) {
                return items.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int pos, View cv, ViewGroup parent) {
                // The recycled view cv is ignored, so every call builds a new card and loads its
                // icon from assets again.
                final ToolItem item = items.get(pos);

                // 卡片
                LinearLayout card = new LinearLayout(context);
                card.setOrientation(LinearLayout.VERTICAL);
                card.setGravity(Gravity.CENTER);
                card.setPadding(dp2px(context, 8), dp2px(context, 20),
                        dp2px(context, 8), dp2px(context, 20));
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(cardColor(context));
                bg.setCornerRadius(dp2px(context, 18));
                card.setBackground(bg);
                card.setElevation(dp2px(context, 2));

                // 图标外层圆形底色
                LinearLayout iconWrap = new LinearLayout(context);
                iconWrap.setGravity(Gravity.CENTER);
                int iconSize = dp2px(context, 56);
                iconWrap.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
                GradientDrawable iconBg = new GradientDrawable();
                iconBg.setColor(iconHintColor(context));
                // A corner radius of half the 56dp side turns the square background into a circle.
                iconBg.setCornerRadius(iconSize / 2f);
                iconWrap.setBackground(iconBg);
                card.addView(iconWrap);

                // 图标
                final ImageView icon = new ImageView(context);
                int inner = dp2px(context, 32);
                icon.setLayoutParams(new LinearLayout.LayoutParams(inner, inner));
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iconWrap.addView(icon);

                // 标题
                TextView title = new TextView(context);
                LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                titleLp.topMargin = dp2px(context, 10);
                title.setLayoutParams(titleLp);
                title.setText(item.title);
                title.setTextSize(13);
                title.setTextColor(textColor(context));
                title.setGravity(Gravity.CENTER);
                title.setSingleLine(true);
                card.addView(title);

                // 从 assets 加载图标，失败时用占位圆
                Bitmap bmp = loadIconFromAssets(context, item.icon);
                // A null bitmap, from a missing name, missing file or undecodable image, falls
                // back to the oval placeholder.
                if (bmp != null) {
                    icon.setImageBitmap(bmp);
                } else {
                    icon.setImageDrawable(makePlaceholder());
                }

                // 整体可点击
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchClick(context, item);
                    }
                });

                return card;
            }
        });
    }

    private Bitmap loadIconFromAssets(Context context, String iconName) {
        // Returns null for a null or empty name and for any failure opening or decoding, so
        // callers need only a null check.
        if (iconName == null || iconName.isEmpty()) return null;
        try {
            String path = "tool/icon/" + iconName;
            // Names without a .png, .jpg or .webp ending get .png appended: icon "scan" opens
            // tool/icon/scan.png, while "scan.webp" is used as is.
            if (!path.endsWith(".png") && !path.endsWith(".jpg") && !path.endsWith(".webp")) {
                path += ".png";
            }
            java.io.InputStream is = context.getAssets().open(path);
            Bitmap bmp = BitmapFactory.decodeStream(is);
            is.close();
            return bmp;
        } catch (Exception e) {
            return null;
        }
    }

    private GradientDrawable makePlaceholder() {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(COLOR_PRIMARY);
        return d;
    }

    private void dispatchClick(final Context context, ToolItem item) {
        // Only "native" and "url" are handled; any other or missing type makes the tap do nothing.
        if ("native".equals(item.actionType)) {
            try {
                Intent intent = new Intent();
                // The target is looked up under this app's package name with actionValue as the
                // full class name; if the start throws, for example because no such activity is
                // declared, a toast is shown.
                intent.setClassName(context.getPackageName(), item.actionValue);
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "无法打开", Toast.LENGTH_SHORT).show();
            }
        } else if ("url".equals(item.actionType)) {
            handleUrl(context, item.actionValue);
        }
    }

    private void handleUrl(Context context, String url) {
        try {
            // The value is passed unchanged; WebViewActivity itself closes with a toast when it is
            // null or empty.
            context.startActivity(WebViewActivity.newIntent(context, url));
        } catch (Exception e) {
            Toast.makeText(context, "无法打开链接", Toast.LENGTH_SHORT).show();
        }
    }

    private int dp2px(Context context, float dp) {
        // Rounds half up: 12dp at density 2.625 gives 31.5 + 0.5 = 32.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

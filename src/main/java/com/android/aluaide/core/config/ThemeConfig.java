/*
 * The parts of a project theme file (theme/*.json) that the editor's previews read.
 */
package com.android.aluaide.core.config;

/**
 * Theme colours as strings, in two groups that are each pre-filled with defaults. Gson builds
 * these through their no-argument constructors, so any key the file lacks keeps a value that
 * Color.parseColor accepts. FusionActivity reads primary and accent from colors and hands
 * drawerStyle to the drawer list adapter.
 */
public class ThemeConfig {
    private ColorsBean colors = new ColorsBean();
    private DrawerStyleBean drawerStyle = new DrawerStyleBean();

    public ColorsBean getColors() {
        return colors;
    }

    public DrawerStyleBean getDrawerStyle() {
        return drawerStyle;
    }

    public static class ColorsBean {
        /**
         * This default colours the toolbar, tab indicator, drawer header and status bar when the
         * theme gives no primary colour.
         */
        private String colorPrimary = "#3F51B5";
        private String colorAccent = "#FF4081";
        private String textColorSecondary = "#757575";

        public String getColorPrimary() {
            return colorPrimary;
        }

        public String getColorAccent() {
            return colorAccent;
        }

        public String getTextColorSecondary() {
            return textColorSecondary;
        }
    }

    public static class DrawerStyleBean {
        /**
         * The drawer strings carry an alpha pair in front of the colour, a form Color.parseColor
         * reads.
         */
        private String itemTextColor = "#DE000000";
        private String itemIconTint = "#8A000000";

        public String getItemTextColor() {
            return itemTextColor;
        }

        public void setItemTextColor(String itemTextColor) {
            this.itemTextColor = itemTextColor;
        }

        public String getItemIconTint() {
            return itemIconTint;
        }

        public void setItemIconTint(String itemIconTint) {
            this.itemIconTint = itemIconTint;
        }
    }
}

/*
 * A page's view.json: toolbar, drawer, web view, pager pages and floating button. The field names
 * are read by reflection in the editor, so they are part of the file format.
 */
package com.android.aluaide.core.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Five sections, each created with its defaults when the object is built, so a view.json lacking
 * one still yields a full set. The defaults are a visible toolbar with empty title and subtitle
 * and no menus, drawer and floating button off, JavaScript on, no address and no pager pages.
 * FusionActivity reads it while creating a page, builds its views from it, and reads the menus
 * again when the options menu is made.
 */
public class ViewConfig {
    private ToolbarBean toolbar = new ToolbarBean();
    private DrawerBean drawer = new DrawerBean();
    private WebViewBean webView = new WebViewBean();
    private ViewPagerBean viewPager = new ViewPagerBean();
    private FabBean fab = new FabBean();

    public ToolbarBean getToolbar() {
        return toolbar;
    }

    public void setToolbar(ToolbarBean toolbar) {
        this.toolbar = toolbar;
    }

    public DrawerBean getDrawer() {
        return drawer;
    }

    public WebViewBean getWebView() {
        return webView;
    }

    public ViewPagerBean getViewPager() {
        return viewPager;
    }

    public FabBean getFab() {
        return fab;
    }

    /**
     * Read in onCreate for visibility and titles, and again in onCreateOptionsMenu for the menus.
     */
    public static class ToolbarBean {
        /**
         * True by default; false hides the toolbar completely, taking no space.
         */
        private boolean enabled = true;
        private int style;
        private boolean autoHide;
        private boolean homeButtonEnabled;
        private boolean searchEnabled;
        /**
         * Empty means the page title falls back to the project's app name; subTitle is shown as
         * given.
         */
        private String title = "";
        private String subTitle = "";
        /**
         * The order here is the order of the options menu.
         */
        private List<MenusBean> menus = new ArrayList<>();

        public boolean isEnabled() {
            return enabled;
        }

        public int getStyle() {
            return style;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public boolean isAutoHide() {
            return autoHide;
        }

        public boolean isHomeButtonEnabled() {
            return homeButtonEnabled;
        }

        public boolean isSearchEnabled() {
            return searchEnabled;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public List<MenusBean> getMenus() {
            return menus;
        }

        public void setMenus(List<MenusBean> menus) {
            this.menus = menus;
        }

        /** A toolbar menu item: type 0 shows the project image named by icon, type 1 no icon. */
        public static class MenusBean {
            /**
             * This is the only thing onMenuItemClick receives, so it also serves as the item's
             * identity for Lua.
             */
            private String title;
            private int type;
            /**
             * Resolved as a project image name, and only for type 0; null leaves the item without
             * an icon.
             */
            private String icon;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }
        }
    }

    /**
     * Read only when the page is built; its two header texts fill the drawer header's title and
     * info views.
     */
    public static class DrawerBean {
        /**
         * Off by default, which locks the drawer closed and leaves out the home button.
         */
        private boolean enabled;
        private boolean wallpaperEnabled;
        private boolean avatarEnabled;
        private String headerMainText = "";
        private String headerSecondaryText = "";
        /**
         * Entries in two levels, the outer list holding groups and each inner list one group's
         * rows, handed whole to the drawer adapter.
         */
        private List<List<ListBean>> list = new ArrayList<>();

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isWallpaperEnabled() {
            return wallpaperEnabled;
        }

        public boolean isAvatarEnabled() {
            return avatarEnabled;
        }

        public String getHeaderMainText() {
            return headerMainText;
        }

        public String getHeaderSecondaryText() {
            return headerSecondaryText;
        }

        public List<List<ListBean>> getList() {
            return list;
        }

        public void setList(List<List<ListBean>> list) {
            this.list = list;
        }

        /** A drawer entry: type 0 a plain row, type 1 a row with a switch. */
        public static class ListBean {
            private int type;
            private String icon;
            private String title;
            private boolean checked;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public boolean isChecked() {
                return checked;
            }
        }
    }

    /**
     * Settings for the web pages, passed whole to the page adapter for a single address and for
     * pager pages alike.
     */
    public static class WebViewBean {
        private boolean colorMode;
        private boolean pcMode;
        /**
         * On by default, unlike every other flag in this section.
         */
        private boolean javaScriptEnabled = true;
        private int darkMode;
        private int openOtherPageWays;
        private String userAgent = "";
        /**
         * Shown only when the pager has no pages; empty means no single page either.
         */
        private String url = "";

        public boolean isColorMode() {
            return colorMode;
        }

        public boolean isPcMode() {
            return pcMode;
        }

        public boolean isJavaScriptEnabled() {
            return javaScriptEnabled;
        }

        public int getDarkMode() {
            return darkMode;
        }

        public void setDarkMode(int darkMode) {
            this.darkMode = darkMode;
        }

        public int getOpenOtherPageWays() {
            return openOtherPageWays;
        }

        public void setOpenOtherPageWays(int openOtherPageWays) {
            this.openOtherPageWays = openOtherPageWays;
        }

        public String getUserAgent() {
            return userAgent;
        }

        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class ViewPagerBean {
        /**
         * Index passed to PageTransformerFactory.getTransformer for the page-change effect; 0 when
         * absent.
         */
        private int transformer;
        /**
         * One entry gives a single page without tabs; two or more add tabs titled from each entry.
         */
        private List<PagesBean> pages = new ArrayList<>();

        public int getTransformer() {
            return transformer;
        }

        public List<PagesBean> getPages() {
            return pages;
        }

        /** A pager page: its tab title and the address it shows. */
        public static class PagesBean {
            private String title;
            private String url;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }

    public static class FabBean {
        /**
         * Off by default; when off, the button is not made visible and gets no click handler.
         */
        private boolean enabled;
        /**
         * A project image name; null loads no image, but the button still shows when enabled.
         */
        private String src;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }
    }
}

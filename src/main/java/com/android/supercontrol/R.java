package com.android.supercontrol;

public final class R {

    public static final class drawable {
        public static int ic_launcher_background=2131165331;
        public static int ic_launcher_foreground=2131165332;
        private drawable() {}
    }

    public static final class layout {
        public static int activity_main=2131427356;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher=2131558400;
        public static int ic_launcher_round=2131558401;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name=2131689500;
        private string() {}
    }

    public static final class style {
        public static int Base_AppTheme=2131755025;
        public static int AppTheme=2131755019;
        private style() {}
    }

    public static final class xml {
        public static int backup_rules=2131886080;
        public static int data_extraction_rules=2131886081;
        private xml() {}
    }

    private R() {}
}

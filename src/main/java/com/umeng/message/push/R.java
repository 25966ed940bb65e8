package com.umeng.message.push;

public final class R {

    public static final class id {
        public static final int upush_notification_content_layout = 0x7f090239;
        public static final int upush_notification_top_layout = 0x7f09023f;

        public static final int upush_notification_app_name;

        public static final int upush_notification_banner;

        public static final int upush_notification_content;

        public static final int upush_notification_date;

        public static final int upush_notification_large_iv;

        public static final int upush_notification_shade_iv;

        public static final int upush_notification_small_icon;

        public static final int upush_notification_title;

        static {
            upush_notification_app_name = 0x7f090236;
            upush_notification_banner = 0x7f090237;
            upush_notification_content = 0x7f090238;
            upush_notification_date = 0x7f09023a;
            upush_notification_large_iv = 0x7f09023b;
            upush_notification_shade_iv = 0x7f09023c;
            upush_notification_small_icon = 0x7f09023d;
            upush_notification_title = 0x7f09023e;
        }

        private id() {
        }
    }

    public static final class layout {

        public static final int upush_notification_banner_layout;

        public static final int upush_notification_shade_layout;

        static {
            upush_notification_banner_layout = 0x7f0c00a5;
            upush_notification_shade_layout = 0x7f0c00a6;
        }

        private layout() {
        }
    }

    public static final class string {

        public static final int app_name = 2131755372;

        private string() {
        }
    }

    public static final class color {

        public static final int upush_notification_content_color = 0x7f0600c4;

        public static final int upush_notification_title_color = 0x7f0600c5;

        private color() {
        }
    }

    private R() {
    }
}

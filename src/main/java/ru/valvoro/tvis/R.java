package ru.valvoro.tvis;

public final class R {
    public static final class color {
        public static final int button_bg = 2131099695;
        public static final int button_text_color = 2131099698;
        public static final int white = 2131099846;

        private color() {
        }
    }

    public static final class anim {
        public static final int scale_in = 2130771995;
        public static final int scale_out = 2130771996;

        private anim() {
        }
    }

    public static final class dimen {
        public static final int margin_button_horizontal = 2131165633;
        public static final int margin_button_vertical = 2131165634;
        public static final int radius_count_shadow = 2131165657;
        public static final int step_count_shadow = 2131165658;
        public static final int tv_button_height = 2131165674;
        public static final int tv_button_width = 2131165675;
        public static final int tv_margin_button_horizontal = 2131165676;
        public static final int tv_margin_button_vertical = 2131165677;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int adsdk_close = 2131230804;
        public static final int button_bg = 2131230817;
        public static final int close_ic_standart = 2131230818;
        public static final int count_shadow_bg = 2131230838;
        public static final int play = 2131231007;
        public static final int play_focused = 2131231008;
        public static final int play_standart = 2131231009;
        public static final int tv_ad_button_bg = 2131231022;
        public static final int tv_ad_button_bg_focused = 2131231023;
        public static final int tv_ad_button_bg_standart = 2131231024;
        public static final int tv_close_bg = 2131231025;
        public static final int tv_close_bg_focused = 2131231026;
        public static final int tv_close_bg_standart = 2131231027;
        public static final int tv_close_ic = 2131231028;
        public static final int tv_close_ic_focused = 2131231029;
        public static final int tv_close_ic_standart = 2131231030;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886110;
        public static final int default_ad_title = 2131886131;
        public static final int go_to = 2131886188;
        public static final int skip = 2131886259;
        public static final int tv_go_to = 2131886261;
        public static final int ad_dialog_negative = 2131886107;
        public static final int ad_dialog_positive = 2131886108;
        public static final int go_to_ad_site = 2131886189;

        private string() {
        }

    }

    public static final class plurals {
        public static final int seconds = 2131755010;

        private plurals() {
        }
    }

    public static final class font {
        public static final int google_sans_medium = 2131296256;
        public static final int google_sans_medium_italic = 2131296257;

        private font() {
        }
    }

    public static final class layout {
        public static final int view_loading_v = 2131624066;

        private layout() {
        }
    }

    private R() {
    }
}

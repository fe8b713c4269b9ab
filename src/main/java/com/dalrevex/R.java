package com.dalrevex;

public final class R {

    public static final class anim {
        public static final int account_dialog_enter = 2130771978;
        public static final int account_dialog_exit = 2130771979;
    }

    public static final class attr {
        public static final int gif = 2130903234;
        public static final int gifViewStyle = 2130903236;
        public static final int paused = 2130903359;
    }

    public static final class color {
        public static final int authorization_app_name_txt_color = 2131034149;
        public static final int authorization_btn_bg_color = 2131034150;
        public static final int authorization_btn_text_color = 2131034151;
        public static final int authorization_circle_point_color = 2131034152;
        public static final int authorization_dialog_bg_color = 2131034153;
        public static final int authorization_divider_line_color = 2131034154;
        public static final int authorization_msg_text_color = 2131034155;
        public static final int ddd = 2131034201;
        public static final int union_login_button_pressed_color = 2131034337;
        public static final int union_login_divider = 2131034338;
        public static final int union_login_item_bg_color = 2131034339;
        public static final int union_login_number_color = 2131034340;
        public static final int union_login_selected_color = 2131034341;
        public static final int union_login_sub_title_color = 2131034342;
        public static final int union_login_title_color = 2131034343;
        public static final int white_belongto_uc2345 = 2131034361;
    }

    public static final class dimen {
        public static final int dimen_0dp = 2131230826;
        public static final int dimen_10dp = 2131230827;
        public static final int dimen_12dp = 2131230828;
        public static final int dimen_13dp = 2131230829;
        public static final int dimen_15dp = 2131230830;
        public static final int dimen_16dp = 2131230831;
        public static final int dimen_18dp = 2131230832;
        public static final int dimen_19dp = 2131230833;
        public static final int dimen_1dp = 2131230834;
        public static final int dimen_1px = 2131230835;
        public static final int dimen_2_7dp = 2131230836;
        public static final int dimen_20dp = 2131230837;
        public static final int dimen_27dp = 2131230838;
        public static final int dimen_2dp = 2131230839;
        public static final int dimen_30dp = 2131230840;
        public static final int dimen_3dp = 2131230841;
        public static final int dimen_45dp = 2131230842;
        public static final int dimen_47dp = 2131230843;
        public static final int dimen_4dp = 2131230844;
        public static final int dimen_50dp = 2131230845;
        public static final int dimen_5dp = 2131230846;
        public static final int dimen_6dp = 2131230847;
        public static final int dimen_7dp = 2131230848;
        public static final int dimen_88dp = 2131230849;
        public static final int dimen_8dp = 2131230850;
        public static final int union_login_account_text_size = 2131230992;
        public static final int union_login_dialog_width = 2131230993;
        public static final int union_login_icon_margin_t = 2131230994;
        public static final int union_login_icon_size = 2131230995;
        public static final int union_login_item_size = 2131230996;
        public static final int union_login_selected_icon_size = 2131230997;
    }

    public static final class drawable {
        public static final int authorization_btn_bg = 2131099734;
        public static final int authorization_circle_point_bg = 2131099735;
        public static final int authorization_dialog_bg = 2131099736;
        public static final int selector_union_login_belongto_uc2345 = 2131100109;
        public static final int selector_union_login_item_bg_belongto_uc2345 = 2131100110;
        public static final int shape_union_bg_belongto_uc2345 = 2131100114;
        public static final int shape_union_login_normal_belongto_uc2345 = 2131100115;
        public static final int shape_union_login_pressed_belongto_uc2345 = 2131100116;
        public static final int union_login_app_browser_belongto_2345 = 2131100230;
        public static final int union_login_app_calendar_belongto_2345 = 2131100231;
        public static final int union_login_app_default_belongto_2345 = 2131100232;
        public static final int union_login_app_market_belongto_2345 = 2131100233;
        public static final int union_login_app_torvivik_belongto_2345 = 2131100234;
        public static final int union_login_app_weather_belongto_2345 = 2131100235;
        public static final int union_login_close_belongto_uc2345 = 2131100236;
        public static final int union_login_loading = 2131100237;
        public static final int union_login_selected_belongto_uc2345 = 2131100238;
    }

    public static final class id {
        public static final int authorization_app_icon = 2131165257;
        public static final int authorization_app_title_text = 2131165258;
        public static final int authorization_btn = 2131165259;
        public static final int btn_login = 2131165279;
        public static final int img_checked1 = 2131165469;
        public static final int img_checked2 = 2131165470;
        public static final int img_checked3 = 2131165471;
        public static final int img_icon1 = 2131165472;
        public static final int img_icon2 = 2131165473;
        public static final int img_icon3 = 2131165474;
        public static final int iv_close = 2131165493;
        public static final int layout_account1 = 2131165536;
        public static final int layout_account2 = 2131165537;
        public static final int layout_account3 = 2131165538;
        public static final int tv_account1 = 2131165872;
        public static final int tv_account2 = 2131165873;
        public static final int tv_account3 = 2131165874;
        public static final int tv_sub_title = 2131165950;
        public static final int tv_title = 2131165962;
    }

    public static final class layout {
        public static final int activity_union_client_recive = 2131296296;
        public static final int union_authorization_activity_layout = 2131296473;
        public static final int union_dialog_account = 2131296474;
    }

    public static final class string {
        public static final int app_name = 2131492944;
        public static final int union_dialog_title = 2131493639;
        public static final int union_login = 2131493640;
        public static final int union_login_title = 2131493641;
        public static final int union_logining = 2131493642;
    }

    public static final class style {
        public static final int Widget_GifView = 2131624322;
        public static final int account_dialog = 2131624323;
        public static final int authorization_dialog = 2131624326;
    }

    public static final class styleable {
        public static final int CustomTheme_gifViewStyle = 0;
        public static final int[] CustomTheme = {2130903236};
        public static final int[] GifView = {2130903232, 2130903234, 2130903359};
        public static final int GifView_freezesAnimation = 0;
        public static final int GifView_gif = 1;
        public static final int GifView_paused = 2;
    }
}

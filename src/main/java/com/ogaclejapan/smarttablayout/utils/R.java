package com.ogaclejapan.smarttablayout.utils;

public final class R {
    public static final class styleable {
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] ColorStateListItem = new int[] { android.R.attr.color, android.R.attr.alpha, R.attr.alpha };
        public static final int[] FontFamily = new int[] { R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery };
        public static final int[] FontFamilyFont = new int[] { R.attr.font, R.attr.fontStyle, R.attr.fontWeight };
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131624206;
        public static final int TextAppearance_Compat_Notification_Info = 2131624207;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131624208;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624209;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131624210;
        public static final int TextAppearance_Compat_Notification_Media = 2131624211;
        public static final int TextAppearance_Compat_Notification_Time = 2131624212;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131624213;
        public static final int TextAppearance_Compat_Notification_Title = 2131624214;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131624215;
        public static final int Widget_Compat_NotificationActionContainer = 2131624320;
        public static final int Widget_Compat_NotificationActionText = 2131624321;
    }
    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131493553;
    }
    public static final class layout {
        public static final int notification_action = 2131296432;
        public static final int notification_action_tombstone = 2131296433;
        public static final int notification_media_action = 2131296434;
        public static final int notification_media_cancel_action = 2131296435;
        public static final int notification_template_big_media = 2131296436;
        public static final int notification_template_big_media_custom = 2131296437;
        public static final int notification_template_big_media_narrow = 2131296438;
        public static final int notification_template_big_media_narrow_custom = 2131296439;
        public static final int notification_template_custom_big = 2131296440;
        public static final int notification_template_icon_group = 2131296441;
        public static final int notification_template_lines_media = 2131296442;
        public static final int notification_template_media = 2131296443;
        public static final int notification_template_media_custom = 2131296444;
        public static final int notification_template_part_chronometer = 2131296445;
        public static final int notification_template_part_time = 2131296446;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 2131427331;
        public static final int status_bar_notification_info_maxnum = 2131427336;
    }
    public static final class id {
        public static final int action0 = 2131165209;
        public static final int action_container = 2131165217;
        public static final int action_divider = 2131165219;
        public static final int action_image = 2131165220;
        public static final int action_text = 2131165226;
        public static final int actions = 2131165227;
        public static final int async = 2131165256;
        public static final int blocking = 2131165266;
        public static final int bottom = 2131165269;
        public static final int cancel_action = 2131165283;
        public static final int chronometer = 2131165297;
        public static final int end = 2131165347;
        public static final int end_padder = 2131165348;
        public static final int forever = 2131165435;
        public static final int icon = 2131165462;
        public static final int icon_group = 2131165464;
        public static final int info = 2131165478;
        public static final int italic = 2131165480;
        public static final int left = 2131165546;
        public static final int line1 = 2131165548;
        public static final int line3 = 2131165549;
        public static final int media_actions = 2131165632;
        public static final int none = 2131165643;
        public static final int normal = 2131165644;
        public static final int notification_background = 2131165646;
        public static final int notification_main_column = 2131165650;
        public static final int notification_main_column_container = 2131165651;
        public static final int right = 2131165715;
        public static final int right_icon = 2131165718;
        public static final int right_side = 2131165719;
        public static final int start = 2131165816;
        public static final int status_bar_latest_event_content = 2131165817;
        public static final int text = 2131165828;
        public static final int text2 = 2131165829;
        public static final int time = 2131165839;
        public static final int title = 2131165842;
        public static final int top = 2131165847;
    }
    public static final class drawable {
        public static final int notification_action_background = 2131100054;
        public static final int notification_bg = 2131100055;
        public static final int notification_bg_low = 2131100056;
        public static final int notification_bg_low_normal = 2131100057;
        public static final int notification_bg_low_pressed = 2131100058;
        public static final int notification_bg_normal = 2131100059;
        public static final int notification_bg_normal_pressed = 2131100060;
        public static final int notification_icon_background = 2131100061;
        public static final int notification_template_icon_bg = 2131100062;
        public static final int notification_template_icon_low_bg = 2131100063;
        public static final int notification_tile_bg = 2131100064;
        public static final int notify_panel_notification_icon_bg = 2131100065;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131230815;
        public static final int compat_button_inset_vertical_material = 2131230816;
        public static final int compat_button_padding_horizontal_material = 2131230817;
        public static final int compat_button_padding_vertical_material = 2131230818;
        public static final int compat_control_corner_material = 2131230819;
        public static final int notification_action_icon_size = 2131230910;
        public static final int notification_action_text_size = 2131230911;
        public static final int notification_big_circle_margin = 2131230912;
        public static final int notification_content_margin_start = 2131230913;
        public static final int notification_large_icon_height = 2131230914;
        public static final int notification_large_icon_width = 2131230915;
        public static final int notification_main_column_padding_top = 2131230916;
        public static final int notification_media_narrow_margin = 2131230917;
        public static final int notification_right_icon_size = 2131230918;
        public static final int notification_right_side_padding_top = 2131230919;
        public static final int notification_small_icon_background_padding = 2131230920;
        public static final int notification_small_icon_size_as_large = 2131230921;
        public static final int notification_subtext_size = 2131230922;
        public static final int notification_top_pad = 2131230923;
        public static final int notification_top_pad_large_text = 2131230924;
    }
    public static final class color {
        public static final int notification_action_color_filter = 2131034276;
        public static final int notification_icon_bg_color = 2131034277;
        public static final int notification_material_background_media_default_color = 2131034278;
        public static final int primary_text_default_material_dark = 2131034295;
        public static final int ripple_material_light = 2131034303;
        public static final int secondary_text_default_material_dark = 2131034315;
        public static final int secondary_text_default_material_light = 2131034316;
    }
    public static final class attr {
        public static final int alpha = 2130903082;
        public static final int font = 2130903222;
        public static final int fontProviderAuthority = 2130903224;
        public static final int fontProviderCerts = 2130903225;
        public static final int fontProviderFetchStrategy = 2130903226;
        public static final int fontProviderFetchTimeout = 2130903227;
        public static final int fontProviderPackage = 2130903228;
        public static final int fontProviderQuery = 2130903229;
        public static final int fontStyle = 2130903230;
        public static final int fontWeight = 2130903231;
    }
}

package valrerix.present.imagepicker;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130968815;
        public static final int fontProviderAuthority = 2130968817;
        public static final int fontProviderCerts = 2130968818;
        public static final int fontProviderFetchStrategy = 2130968819;
        public static final int fontProviderFetchTimeout = 2130968820;
        public static final int fontProviderPackage = 2130968821;
        public static final int fontProviderQuery = 2130968822;
        public static final int fontStyle = 2130968823;
        public static final int fontWeight = 2130968824;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099757;
        public static final int notification_icon_bg_color = 2131099758;
        public static final int ripple_material_light = 2131099773;
        public static final int secondary_text_default_material_light = 2131099775;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165264;
        public static final int compat_button_inset_vertical_material = 2131165265;
        public static final int compat_button_padding_horizontal_material = 2131165266;
        public static final int compat_button_padding_vertical_material = 2131165267;
        public static final int compat_control_corner_material = 2131165268;
        public static final int notification_action_icon_size = 2131165338;
        public static final int notification_action_text_size = 2131165339;
        public static final int notification_big_circle_margin = 2131165340;
        public static final int notification_content_margin_start = 2131165341;
        public static final int notification_large_icon_height = 2131165342;
        public static final int notification_large_icon_width = 2131165343;
        public static final int notification_main_column_padding_top = 2131165344;
        public static final int notification_media_narrow_margin = 2131165345;
        public static final int notification_right_icon_size = 2131165346;
        public static final int notification_right_side_padding_top = 2131165347;
        public static final int notification_small_icon_background_padding = 2131165348;
        public static final int notification_small_icon_size_as_large = 2131165349;
        public static final int notification_subtext_size = 2131165350;
        public static final int notification_top_pad = 2131165351;
        public static final int notification_top_pad_large_text = 2131165352;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230893;
        public static final int notification_bg = 2131230894;
        public static final int notification_bg_low = 2131230895;
        public static final int notification_bg_low_normal = 2131230896;
        public static final int notification_bg_low_pressed = 2131230897;
        public static final int notification_bg_normal = 2131230898;
        public static final int notification_bg_normal_pressed = 2131230899;
        public static final int notification_icon_background = 2131230900;
        public static final int notification_template_icon_bg = 2131230901;
        public static final int notification_template_icon_low_bg = 2131230902;
        public static final int notification_tile_bg = 2131230903;
        public static final int notify_panel_notification_icon_bg = 2131230904;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296273;
        public static final int action_divider = 2131296277;
        public static final int action_image = 2131296278;
        public static final int action_text = 2131296285;
        public static final int actions = 2131296290;
        public static final int async = 2131296300;
        public static final int blocking = 2131296306;
        public static final int chronometer = 2131296336;
        public static final int forever = 2131296399;
        public static final int icon = 2131296408;
        public static final int icon_group = 2131296409;
        public static final int info = 2131296432;
        public static final int italic = 2131296434;
        public static final int line1 = 2131296457;
        public static final int line3 = 2131296458;
        public static final int normal = 2131296477;
        public static final int notification_background = 2131296478;
        public static final int notification_main_column = 2131296479;
        public static final int notification_main_column_container = 2131296480;
        public static final int right_icon = 2131296514;
        public static final int right_side = 2131296515;
        public static final int tag_transition_group = 2131296570;
        public static final int text = 2131296572;
        public static final int text2 = 2131296573;
        public static final int time = 2131296585;
        public static final int title = 2131296588;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361802;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131427432;
        public static final int notification_action_tombstone = 2131427433;
        public static final int notification_template_custom_big = 2131427440;
        public static final int notification_template_icon_group = 2131427441;
        public static final int notification_template_part_chronometer = 2131427445;
        public static final int notification_template_part_time = 2131427446;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689516;
        public static final int impicker_camera = 2131689598;
        public static final int impicker_gallery = 2131689599;
        public static final int impicker_title = 2131689600;
        public static final int status_bar_notification_info_overflow = 2131689702;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755268;
        public static final int TextAppearance_Compat_Notification_Info = 2131755269;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755271;
        public static final int TextAppearance_Compat_Notification_Time = 2131755274;
        public static final int TextAppearance_Compat_Notification_Title = 2131755276;
        public static final int Widget_Compat_NotificationActionContainer = 2131755395;
        public static final int Widget_Compat_NotificationActionText = 2131755396;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, R.attr.font, R.attr.fontStyle, R.attr.fontWeight};

        private styleable() {
        }
    }

    public static final class xml {
        public static final int imagepicker_provider = 2131886082;

        private xml() {
        }
    }

    public static final class array {
        public static final int impicker_selection = 2130903041;

        private array() {
        }
    }
}

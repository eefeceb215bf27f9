package valrerix.present.realtimenetworkchecker;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int buttonSize = 2130968691;
        public static final int circleCrop = 2130968705;
        public static final int colorScheme = 2130968722;
        public static final int font = 2130968815;
        public static final int fontProviderAuthority = 2130968817;
        public static final int fontProviderCerts = 2130968818;
        public static final int fontProviderFetchStrategy = 2130968819;
        public static final int fontProviderFetchTimeout = 2130968820;
        public static final int fontProviderPackage = 2130968821;
        public static final int fontProviderQuery = 2130968822;
        public static final int fontStyle = 2130968823;
        public static final int fontWeight = 2130968824;
        public static final int imageAspectRatio = 2130968840;
        public static final int imageAspectRatioAdjust = 2130968841;
        public static final int scopeUris = 2130968965;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099711;
        public static final int common_google_signin_btn_text_dark_default = 2131099712;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099713;
        public static final int common_google_signin_btn_text_dark_focused = 2131099714;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099715;
        public static final int common_google_signin_btn_text_light = 2131099716;
        public static final int common_google_signin_btn_text_light_default = 2131099717;
        public static final int common_google_signin_btn_text_light_disabled = 2131099718;
        public static final int common_google_signin_btn_text_light_focused = 2131099719;
        public static final int common_google_signin_btn_text_light_pressed = 2131099720;
        public static final int common_google_signin_btn_tint = 2131099721;
        public static final int networkOverlayTransparent = 2131099756;
        public static final int notification_action_color_filter = 2131099757;
        public static final int notification_icon_bg_color = 2131099758;
        public static final int notification_material_background_media_default_color = 2131099759;
        public static final int primary_text_default_material_dark = 2131099767;
        public static final int ripple_material_light = 2131099773;
        public static final int secondary_text_default_material_dark = 2131099774;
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
        public static final int overlay_margin = 2131165353;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230834;
        public static final int common_google_signin_btn_icon_dark = 2131230835;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230836;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230837;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230838;
        public static final int common_google_signin_btn_icon_disabled = 2131230839;
        public static final int common_google_signin_btn_icon_light = 2131230840;
        public static final int common_google_signin_btn_icon_light_focused = 2131230841;
        public static final int common_google_signin_btn_icon_light_normal = 2131230842;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230843;
        public static final int common_google_signin_btn_text_dark = 2131230844;
        public static final int common_google_signin_btn_text_dark_focused = 2131230845;
        public static final int common_google_signin_btn_text_dark_normal = 2131230846;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230847;
        public static final int common_google_signin_btn_text_disabled = 2131230848;
        public static final int common_google_signin_btn_text_light = 2131230849;
        public static final int common_google_signin_btn_text_light_focused = 2131230850;
        public static final int common_google_signin_btn_text_light_normal = 2131230851;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230852;
        public static final int googleg_disabled_color_18 = 2131230868;
        public static final int googleg_standard_color_18 = 2131230869;
        public static final int network_ic_close_small = 2131230891;
        public static final int network_ic_info_small = 2131230892;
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
        public static final int action0 = 2131296265;
        public static final int action_container = 2131296273;
        public static final int action_divider = 2131296277;
        public static final int action_image = 2131296278;
        public static final int action_text = 2131296285;
        public static final int actions = 2131296290;
        public static final int adjust_height = 2131296293;
        public static final int adjust_width = 2131296294;
        public static final int async = 2131296300;
        public static final int auto = 2131296301;
        public static final int blocking = 2131296306;
        public static final int cancel_action = 2131296327;
        public static final int chronometer = 2131296336;
        public static final int dark = 2131296359;
        public static final int end_padder = 2131296388;
        public static final int forever = 2131296399;
        public static final int icon = 2131296408;
        public static final int icon_group = 2131296409;
        public static final int icon_only = 2131296410;
        public static final int img_close = 2131296418;
        public static final int info = 2131296432;
        public static final int italic = 2131296434;
        public static final int layout_network_state = 2131296444;
        public static final int layout_network_state_inner = 2131296445;
        public static final int light = 2131296455;
        public static final int line1 = 2131296457;
        public static final int line3 = 2131296458;
        public static final int media_actions = 2131296469;
        public static final int none = 2131296476;
        public static final int normal = 2131296477;
        public static final int notification_background = 2131296478;
        public static final int notification_main_column = 2131296479;
        public static final int notification_main_column_container = 2131296480;
        public static final int right_icon = 2131296514;
        public static final int right_side = 2131296515;
        public static final int standard = 2131296558;
        public static final int status_bar_latest_event_content = 2131296562;
        public static final int tag_transition_group = 2131296570;
        public static final int text = 2131296572;
        public static final int text2 = 2131296573;
        public static final int time = 2131296585;
        public static final int title = 2131296588;
        public static final int txt_network_state = 2131296632;
        public static final int wide = 2131296684;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int google_play_services_version = 2131361799;
        public static final int status_bar_notification_info_maxnum = 2131361802;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131427432;
        public static final int notification_action_tombstone = 2131427433;
        public static final int notification_media_action = 2131427434;
        public static final int notification_media_cancel_action = 2131427435;
        public static final int notification_template_big_media = 2131427436;
        public static final int notification_template_big_media_custom = 2131427437;
        public static final int notification_template_big_media_narrow = 2131427438;
        public static final int notification_template_big_media_narrow_custom = 2131427439;
        public static final int notification_template_custom_big = 2131427440;
        public static final int notification_template_icon_group = 2131427441;
        public static final int notification_template_lines_media = 2131427442;
        public static final int notification_template_media = 2131427443;
        public static final int notification_template_media_custom = 2131427444;
        public static final int notification_template_part_chronometer = 2131427445;
        public static final int notification_template_part_time = 2131427446;
        public static final int widget_overlay_network_state = 2131427464;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689516;
        public static final int common_google_play_services_enable_button = 2131689522;
        public static final int common_google_play_services_enable_text = 2131689523;
        public static final int common_google_play_services_enable_title = 2131689524;
        public static final int common_google_play_services_install_button = 2131689525;
        public static final int common_google_play_services_install_text = 2131689526;
        public static final int common_google_play_services_install_title = 2131689527;
        public static final int common_google_play_services_notification_channel_name = 2131689528;
        public static final int common_google_play_services_notification_ticker = 2131689529;
        public static final int common_google_play_services_unknown_issue = 2131689530;
        public static final int common_google_play_services_unsupported_text = 2131689531;
        public static final int common_google_play_services_update_button = 2131689532;
        public static final int common_google_play_services_update_text = 2131689533;
        public static final int common_google_play_services_update_title = 2131689534;
        public static final int common_google_play_services_updating_text = 2131689535;
        public static final int common_google_play_services_wear_update_text = 2131689536;
        public static final int common_open_on_phone = 2131689537;
        public static final int common_signin_button_text = 2131689538;
        public static final int common_signin_button_text_long = 2131689539;
        public static final int status_bar_notification_info_overflow = 2131689702;
        public static final int widget_network_connected_mobile_data = 2131689711;
        public static final int widget_network_connected_no_internet = 2131689712;
        public static final int widget_network_connected_wifi = 2131689713;
        public static final int widget_network_not_connected = 2131689714;
        public static final int widget_overlay_close = 2131689715;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755268;
        public static final int TextAppearance_Compat_Notification_Info = 2131755269;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755270;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755271;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755272;
        public static final int TextAppearance_Compat_Notification_Media = 2131755273;
        public static final int TextAppearance_Compat_Notification_Time = 2131755274;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755275;
        public static final int TextAppearance_Compat_Notification_Title = 2131755276;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755277;
        public static final int Widget_Compat_NotificationActionContainer = 2131755395;
        public static final int Widget_Compat_NotificationActionText = 2131755396;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968815, 2130968823, 2130968824};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] LoadingImageView = {2130968705, 2130968840, 2130968841};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {2130968691, 2130968722, 2130968965};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        private styleable() {
        }
    }
}

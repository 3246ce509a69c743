package com.google.android.gms.plus;

public final class R {

	public final static class attr {
		public static final int adSize = 0x7f010020;
		public static final int adSizes = 0x7f010021;
		public static final int adUnitId = 0x7f010022;
		public static final int circleCrop = 0x7f01006d;
		public static final int imageAspectRatio = 0x7f01006c;
		public static final int imageAspectRatioAdjust = 0x7f01006b;
	}

	public final static class color {
		public static final int common_action_bar_splitter = 0x7f0e0030;
		public static final int common_signin_btn_dark_text_default = 0x7f0e0031;
		public static final int common_signin_btn_dark_text_disabled = 0x7f0e0032;
		public static final int common_signin_btn_dark_text_focused = 0x7f0e0033;
		public static final int common_signin_btn_dark_text_pressed = 0x7f0e0034;
		public static final int common_signin_btn_default_background = 0x7f0e0035;
		public static final int common_signin_btn_light_text_default = 0x7f0e0036;
		public static final int common_signin_btn_light_text_disabled = 0x7f0e0037;
		public static final int common_signin_btn_light_text_focused = 0x7f0e0038;
		public static final int common_signin_btn_light_text_pressed = 0x7f0e0039;
		public static final int common_signin_btn_text_dark = 0x7f0e009c;
		public static final int common_signin_btn_text_light = 0x7f0e009d;
	}

	public final static class drawable {
		public static final int common_full_open_on_phone = 0x7f020065;
		public static final int common_ic_googleplayservices = 0x7f020066;
		public static final int common_signin_btn_icon_dark = 0x7f020067;
		public static final int common_signin_btn_icon_disabled_dark = 0x7f020068;
		public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020069;
		public static final int common_signin_btn_icon_disabled_focus_light = 0x7f02006a;
		public static final int common_signin_btn_icon_disabled_light = 0x7f02006b;
		public static final int common_signin_btn_icon_focus_dark = 0x7f02006c;
		public static final int common_signin_btn_icon_focus_light = 0x7f02006d;
		public static final int common_signin_btn_icon_light = 0x7f02006e;
		public static final int common_signin_btn_icon_normal_dark = 0x7f02006f;
		public static final int common_signin_btn_icon_normal_light = 0x7f020070;
		public static final int common_signin_btn_icon_pressed_dark = 0x7f020071;
		public static final int common_signin_btn_icon_pressed_light = 0x7f020072;
		public static final int common_signin_btn_text_dark = 0x7f020073;
		public static final int common_signin_btn_text_disabled_dark = 0x7f020074;
		public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020075;
		public static final int common_signin_btn_text_disabled_focus_light = 0x7f020076;
		public static final int common_signin_btn_text_disabled_light = 0x7f020077;
		public static final int common_signin_btn_text_focus_dark = 0x7f020078;
		public static final int common_signin_btn_text_focus_light = 0x7f020079;
		public static final int common_signin_btn_text_light = 0x7f02007a;
		public static final int common_signin_btn_text_normal_dark = 0x7f02007b;
		public static final int common_signin_btn_text_normal_light = 0x7f02007c;
		public static final int common_signin_btn_text_pressed_dark = 0x7f02007d;
		public static final int common_signin_btn_text_pressed_light = 0x7f02007e;

		public static final int ic_plusone_medium_off_client = 0x7f0200b0;
		public static final int ic_plusone_small_off_client = 0x7f0200b1;
		public static final int ic_plusone_standard_off_client = 0x7f0200b2;
		public static final int ic_plusone_tall_off_client = 0x7f0200b3;

	}

	public final static class id {
		public static final int adjust_height = 0x7f0f0037;
		public static final int adjust_width = 0x7f0f0038;
		public static final int none = 0x7f0f0014;
		public static final int normal = 0x7f0f0010;
		public static final int wrap_content = 0x7f0f0042;
	}

	public final static class integer {
		public static final int google_play_services_version = 0x7f0d0009;
	}

	public final static class raw {
		public static final int gtm_analytics = 0x7f070000;
	}

	public final static class string {
		public static final int accept = 0x7f0800cf;
		public static final int auth_google_play_services_client_facebook_display_name = 0x7f0800d6;
		public static final int auth_google_play_services_client_google_display_name = 0x7f0800d7;
		public static final int common_android_wear_notification_needs_update_text = 0x7f08000e;
		public static final int common_android_wear_update_text = 0x7f08000f;
		public static final int common_android_wear_update_title = 0x7f080010;
		public static final int common_google_play_services_api_unavailable_text = 0x7f080011;
		public static final int common_google_play_services_enable_button = 0x7f080012;
		public static final int common_google_play_services_enable_text = 0x7f080013;
		public static final int common_google_play_services_enable_title = 0x7f080014;
		public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f080015;
		public static final int common_google_play_services_install_button = 0x7f080016;
		public static final int common_google_play_services_install_text_phone = 0x7f080017;
		public static final int common_google_play_services_install_text_tablet = 0x7f080018;
		public static final int common_google_play_services_install_title = 0x7f080019;
		public static final int common_google_play_services_invalid_account_text = 0x7f08001a;
		public static final int common_google_play_services_invalid_account_title = 0x7f08001b;
		public static final int common_google_play_services_needs_enabling_title = 0x7f08001c;
		public static final int common_google_play_services_network_error_text = 0x7f08001d;
		public static final int common_google_play_services_network_error_title = 0x7f08001e;
		public static final int common_google_play_services_notification_needs_update_title = 0x7f08001f;
		public static final int common_google_play_services_notification_ticker = 0x7f080020;
		public static final int common_google_play_services_sign_in_failed_text = 0x7f080021;
		public static final int common_google_play_services_sign_in_failed_title = 0x7f080022;
		public static final int common_google_play_services_unknown_issue = 0x7f080023;
		public static final int common_google_play_services_unsupported_text = 0x7f080024;
		public static final int common_google_play_services_unsupported_title = 0x7f080025;
		public static final int common_google_play_services_update_button = 0x7f080026;
		public static final int common_google_play_services_update_text = 0x7f080027;
		public static final int common_google_play_services_update_title = 0x7f080028;
		public static final int common_google_play_services_updating_text = 0x7f080029;
		public static final int common_google_play_services_updating_title = 0x7f08002a;
		public static final int common_open_on_phone = 0x7f08002b;
		public static final int common_signin_button_text = 0x7f08002c;
		public static final int common_signin_button_text_long = 0x7f08002d;
		public static final int create_calendar_message = 0x7f0800e0;
		public static final int create_calendar_title = 0x7f0800e1;
		public static final int decline = 0x7f0800e4;
		public static final int store_picture_message = 0x7f0800f8;
		public static final int store_picture_title = 0x7f0800f9;
	}

	public final static class style {
		public static final int Theme_IAPTheme = 0x7f0b0123;

	}

	public final static class styleable {
		public static final int[] AdsAttrs = { 0x7f010020, 0x7f010021, 0x7f010022 };
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;
		public static final int[] LoadingImageView = { 0x7f01006b, 0x7f01006c, 0x7f01006d };
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;

	}
}

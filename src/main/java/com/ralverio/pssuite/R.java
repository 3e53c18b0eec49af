package com.ralverio.pssuite;

public final class R {

    public static final class anim {
        public static final int fade_in = 2130968576;
        public static final int fade_in_tab_content = 2130968577;
        public static final int fade_out = 2130968578;
        public static final int fade_out_game_view = 2130968579;
        public static final int fade_out_label = 2130968580;
        public static final int fade_out_tab_content = 2130968581;
        public static final int layout_in_left = 2130968582;
        public static final int layout_in_right = 2130968583;
        public static final int layout_out_left = 2130968584;
        public static final int layout_out_right = 2130968585;
        public static final int push_in_bottom = 2130968586;
        public static final int push_in_left = 2130968587;
        public static final int push_in_right = 2130968588;
        public static final int push_in_top = 2130968589;
        public static final int push_left_in = 2130968590;
        public static final int push_left_out = 2130968591;
        public static final int push_out_bottom = 2130968592;
        public static final int push_out_left = 2130968593;
        public static final int push_out_right = 2130968594;
        public static final int push_out_top = 2130968595;
        public static final int push_right_in = 2130968596;
        public static final int push_right_out = 2130968597;
    }

    public static final class array {
        public static final int action_names = 2131165190;
        public static final int background_color_names = 2131165184;
        public static final int background_color_values = 2131165185;
        public static final int datasource_names = 2131165188;
        public static final int psn_datasource_names = 2131165189;
        public static final int theme_values = 2131165186;
        public static final int themes_names = 2131165187;
    }

    public static final class attr {
        public static final int icon = 2130771968;
    }

    public static final class color {
        public static final int details_button_colors = 2131230731;
        public static final int options_menu_bg_color = 2131230726;
        public static final int search_bg = 2131230727;
        public static final int search_group_color = 2131230730;
        public static final int search_more_color = 2131230729;
        public static final int search_selected_color = 2131230728;
        public static final int solid_blue = 2131230721;
        public static final int solid_green = 2131230722;
        public static final int solid_red = 2131230720;
        public static final int solid_yellow = 2131230723;
        public static final int ui_canvas_detail_text = 2131230725;
        public static final int ui_canvas_detail_title = 2131230724;
    }

    public static final class drawable {
        public static final int android_market_mini_icon = 2130837504;
        public static final int button_disabled = 2130837505;
        public static final int button_normal = 2130837506;
        public static final int button_pressed = 2130837507;
        public static final int button_selected = 2130837508;
        public static final int cover_empty_placeholder = 2130837509;
        public static final int cover_placeholder = 2130837510;
        public static final int details_bg = 2130837511;
        public static final int game_normal = 2130837512;
        public static final int game_pressed = 2130837513;
        public static final int game_selected = 2130837514;
        public static final int game_selected_focused = 2130837515;
        public static final int gen_button = 2130837516;
        public static final int glow = 2130837517;
        public static final int header_bg = 2130837518;
        public static final int ic_menu_more = 2130837519;
        public static final int icon = 2130837520;
        public static final int main_search_default = 2130837521;
        public static final int main_search_pressed = 2130837522;
        public static final int main_search_selected = 2130837523;
        public static final int main_search_selected_pressed = 2130837524;
        public static final int message_line = 2130837525;
        public static final int mini_tab = 2130837526;
        public static final int more_bt = 2130837527;
        public static final int ps_one_icon = 2130837528;
        public static final int ps_pocket_title = 2130837529;
        public static final int psn_default = 2130837530;
        public static final int psn_icon = 2130837531;
        public static final int psn_pressed = 2130837532;
        public static final int psn_selected = 2130837533;
        public static final int psn_selected_pressed = 2130837534;
        public static final int scroller_default = 2130837535;
        public static final int scroller_highlight = 2130837536;
        public static final int search_button_bak = 2130837537;
        public static final int search_group_background = 2130837538;
        public static final int search_header = 2130837539;
        public static final int search_item_background = 2130837540;
        public static final int search_more_background = 2130837541;
        public static final int search_normal = 2130837542;
        public static final int search_pressed = 2130837543;
        public static final int search_selected = 2130837544;
        public static final int search_selected_press = 2130837545;
        public static final int search_tab_icon = 2130837546;
        public static final int store_tab_icon = 2130837547;
        public static final int tab_default = 2130837548;
        public static final int tab_pressed = 2130837549;
        public static final int tab_selected = 2130837550;
        public static final int tab_selected_focused = 2130837551;
        public static final int title_logo = 2130837552;
        public static final int widget_large_arrows_disabled = 2130837553;
        public static final int widget_large_arrows_normal = 2130837554;
        public static final int widget_large_left_arrow_disabled = 2130837555;
        public static final int widget_large_left_arrow_normal = 2130837556;
        public static final int widget_large_right_arrow_disabled = 2130837557;
        public static final int widget_large_right_arrow_normal = 2130837558;
        public static final int widget_large_thumbnail = 2130837559;
        public static final int widget_large_title_bg = 2130837560;
        public static final int widget_large_title_icon = 2130837561;
        public static final int widget_small_bg = 2130837562;
        public static final int widget_small_thumbnail = 2130837563;
        public static final int widget_small_title = 2130837564;
        public static final int widget_title = 2130837565;
        public static final int red = 2130837566;
        public static final int blue = 2130837567;
        public static final int green = 2130837568;
        public static final int yellow = 2130837569;
        public static final int screen_background_black = 2130837570;
        public static final int translucent_background = 2130837571;
        public static final int transparent_background = 2130837572;
    }

    public static final class id {
        public static final int action_spinner = 2131427347;
        public static final int background = 2131427375;
        public static final int background_list = 2131427328;
        public static final int child_tabs_animator = 2131427334;
        public static final int child_tabs_library = 2131427335;
        public static final int class_spinner = 2131427345;
        public static final int delete_button = 2131427364;
        public static final int details_bg = 2131427354;
        public static final int divider_bottom = 2131427342;
        public static final int divider_top = 2131427340;
        public static final int fast_scroll_view = 2131427343;
        public static final int gallery_placeholder = 2131427336;
        public static final int gallery_screenshot = 2131427337;
        public static final int game_details = 2131427355;
        public static final int game_details_buttons = 2131427362;
        public static final int game_details_image_view = 2131427356;
        public static final int game_icon = 2131427366;
        public static final int game_publisher = 2131427368;
        public static final int game_title = 2131427367;
        public static final int games_date = 2131427352;
        public static final int games_gallery = 2131427349;
        public static final int games_title = 2131427351;
        public static final int index_label = 2131427353;
        public static final int label_placeholder = 2131427350;
        public static final int label_screenshot = 2131427338;
        public static final int last_played = 2131427361;
        public static final int last_played_header = 2131427360;
        public static final int main_layout = 2131427329;
        public static final int manual_button = 2131427363;
        public static final int parent_tab_view = 2131427331;
        public static final int place_holder_layout = 2131427339;
        public static final int place_holder_text = 2131427341;
        public static final int play_button = 2131427358;
        public static final int psn_button = 2131427333;
        public static final int psn_class_spinner = 2131427346;
        public static final int publisher_text = 2131427359;
        public static final int root_layout = 2131427365;
        public static final int search_button = 2131427371;
        public static final int search_header_bg = 2131427369;
        public static final int search_label = 2131427370;
        public static final int search_list = 2131427372;
        public static final int search_tab_button = 2131427332;
        public static final int start_game_view = 2131427344;
        public static final int test_provider_button = 2131427348;
        public static final int title_text = 2131427357;
        public static final int top_area = 2131427330;
        public static final int under_const_text = 2131427373;
        public static final int widget_content_placeholder = 2131427380;
        public static final int widget_large_background = 2131427386;
        public static final int widget_large_category_switcher = 2131427387;
        public static final int widget_large_category_switcher_icon = 2131427390;
        public static final int widget_large_category_title = 2131427389;
        public static final int widget_large_content1 = 2131427391;
        public static final int widget_large_content2 = 2131427394;
        public static final int widget_large_content3 = 2131427397;
        public static final int widget_large_image1 = 2131427392;
        public static final int widget_large_image2 = 2131427395;
        public static final int widget_large_image3 = 2131427398;
        public static final int widget_large_left_arrow_button = 2131427400;
        public static final int widget_large_no_content_text = 2131427385;
        public static final int widget_large_reflection1 = 2131427393;
        public static final int widget_large_reflection2 = 2131427396;
        public static final int widget_large_reflection3 = 2131427399;
        public static final int widget_large_right_arrow_button = 2131427401;
        public static final int widget_large_title_bg = 2131427384;
        public static final int widget_large_title_icon = 2131427388;
        public static final int widget_large_title_placeholder = 2131427402;
        public static final int widget_no_content_text = 2131427379;
        public static final int widget_small_content = 2131427381;
        public static final int widget_small_image = 2131427382;
        public static final int widget_small_reflection = 2131427383;
        public static final int widget_small_title_bg = 2131427374;
        public static final int widget_small_title_row = 2131427376;
        public static final int widget_title_icon = 2131427377;
        public static final int widget_title_label = 2131427378;
    }

    public static final class layout {
        public static final int background_settings_layout = 2130903040;
        public static final int dashboard = 2130903041;
        public static final int debug_screen = 2130903042;
        public static final int gallery_layout = 2130903043;
        public static final int game_details = 2130903044;
        public static final int root = 2130903045;
        public static final int scan_layout = 2130903046;
        public static final int search_layout = 2130903047;
        public static final int search_main = 2130903048;
        public static final int test_settings = 2130903049;
        public static final int widget_2x2 = 2130903050;
        public static final int widget_4x2 = 2130903051;
    }

    public static final class raw {
        public static final int application_start = 2131099648;
        public static final int cancel = 2131099649;
        public static final int click = 2131099650;
        public static final int error = 2131099651;
        public static final int game_start = 2131099652;
        public static final int ok = 2131099653;
    }

    public static final class string {
        public static final int application_string_app_name = 2131296261;
        public static final int dashboard_game_title_unknown = 2131296305;
        public static final int dashboard_options_string_game_details = 2131296263;
        public static final int dashboard_options_string_game_manual = 2131296264;
        public static final int dashboard_options_string_game_play = 2131296266;
        public static final int dashboard_options_string_game_uninstall = 2131296262;
        public static final int dashboard_options_string_settings = 2131296265;
        public static final int dashboard_string_child_tab_library_recentlyadded = 2131296267;
        public static final int dashboard_string_child_tab_library_recentlyplayed = 2131296268;
        public static final int dashboard_string_child_tab_library_titles = 2131296269;
        public static final int dashboard_string_network_error = 2131296310;
        public static final int dashboard_string_never_played = 2131296270;
        public static final int dashboard_string_no_titles = 2131296304;
        public static final int dashboard_string_title_playstation = 2131296271;
        public static final int dashboard_string_title_pocket = 2131296273;
        public static final int dashboard_string_title_trademark = 2131296272;
        public static final int debug_execute_action = 2131296259;
        public static final int debug_select_datasource = 2131296257;
        public static final int debug_select_psn_datasource = 2131296258;
        public static final int debug_test_provider = 2131296260;
        public static final int details_string_dialog_cancel = 2131296274;
        public static final int details_string_dialog_ok = 2131296275;
        public static final int details_string_last_played_header = 2131296276;
        public static final int details_string_no_parental = 2131296282;
        public static final int details_string_no_publisher = 2131296280;
        public static final int details_string_no_title = 2131296281;
        public static final int details_string_not_played = 2131296277;
        public static final int details_string_parental_control_header = 2131296278;
        public static final int details_string_parental_control_level = 2131296279;
        public static final int search_string_loading_process = 2131296283;
        public static final int search_string_one_search_result = 2131296288;
        public static final int search_string_other_search_result = 2131296289;
        public static final int search_string_search_hint = 2131296284;
        public static final int search_string_search_label = 2131296285;
        public static final int search_string_search_more = 2131296286;
        public static final int search_string_search_process = 2131296287;
        public static final int search_string_search_results_suggestion = 2131296290;
        public static final int settings_clear_history_explanation = 2131296302;
        public static final int settings_clear_history_message = 2131296303;
        public static final int settings_clear_search_history = 2131296301;
        public static final int settings_key_tone = 2131296297;
        public static final int settings_key_tone_explanation = 2131296298;
        public static final int settings_string_background_color = 2131296294;
        public static final int settings_string_background_explanation = 2131296293;
        public static final int settings_string_background_title = 2131296292;
        public static final int settings_string_color_summary = 2131296296;
        public static final int settings_string_slide_open = 2131296299;
        public static final int settings_string_slide_open_explanation = 2131296300;
        public static final int settings_string_theme_summary = 2131296295;
        public static final int settings_string_themes = 2131296291;
        public static final int under_construction = 2131296256;
        public static final int widget_name_large = 2131296307;
        public static final int widget_name_small = 2131296306;
        public static final int widget_no_content = 2131296309;
        public static final int widget_title = 2131296308;
    }

    public static final class style {
        public static final int TextAppearance_CategoryItemHighlight = 2131361797;
        public static final int Theme = 2131361792;
        public static final int Theme_Translucent = 2131361793;
        public static final int Theme_Transparent = 2131361794;
        public static final int Theme_Zeus = 2131361795;
        public static final int Theme_Zeus_noTitle = 2131361796;
    }

    public static final class styleable {
        public static final int[] Scroller = {R.attr.icon};
        public static final int Scroller_icon = 0;
    }

    public static final class xml {
        public static final int backgroundpref = 2131034112;
        public static final int searchable = 2131034113;
        public static final int settings_preference = 2131034114;
        public static final int widget_2x2_info = 2131034115;
        public static final int widget_4x2_info = 2131034116;
    }
}

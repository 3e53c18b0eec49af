package com.sonyericsson.android.pswave;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_in_tab_content=0x7f040001;
        public static final int fade_out=0x7f040002;
        public static final int fade_out_game_view=0x7f040003;
        public static final int fade_out_label=0x7f040004;
        public static final int fade_out_tab_content=0x7f040005;
        public static final int layout_in_left=0x7f040006;
        public static final int layout_in_right=0x7f040007;
        public static final int layout_out_left=0x7f040008;
        public static final int layout_out_right=0x7f040009;
        public static final int push_in_bottom=0x7f04000a;
        public static final int push_in_left=0x7f04000b;
        public static final int push_in_right=0x7f04000c;
        public static final int push_in_top=0x7f04000d;
        public static final int push_left_in=0x7f04000e;
        public static final int push_left_out=0x7f04000f;
        public static final int push_out_bottom=0x7f040010;
        public static final int push_out_left=0x7f040011;
        public static final int push_out_right=0x7f040012;
        public static final int push_out_top=0x7f040013;
        public static final int push_right_in=0x7f040014;
        public static final int push_right_out=0x7f040015;
    }
    public static final class array {
        public static final int action_names=0x7f070006;
        public static final int background_color_names=0x7f070000;
        public static final int background_color_values=0x7f070001;
        public static final int theme_values=0x7f070002;
        public static final int themes_names=0x7f070003;
        public static final int datasource_names=0x7f070004;
        public static final int psn_datasource_names=0x7f070005;
    }
    public static final class attr {
        public static final int icon=0x7f010000;
    }
    public static final class color {
        public static final int solid_red=0x7f080000;
        public static final int solid_blue=0x7f080001;
        public static final int solid_green=0x7f080002;
        public static final int solid_yellow=0x7f080003;
        public static final int ui_canvas_detail_title=0x7f080004;
        public static final int ui_canvas_detail_text=0x7f080005;
        public static final int options_menu_bg_color=0x7f080006;
        public static final int search_bg=0x7f080007;
        public static final int search_selected_color=0x7f080008;
        public static final int search_more_color=0x7f080009;
        public static final int search_group_color=0x7f08000a;
        public static final int details_button_colors=0x7f08000b;
    }
    public static final class drawable {
        public static final int android_market_mini_icon=0x7f020000;
        public static final int button_disabled=0x7f020001;
        public static final int button_normal=0x7f020002;
        public static final int button_pressed=0x7f020003;
        public static final int button_selected=0x7f020004;
        public static final int cover_empty_placeholder=0x7f020005;
        public static final int cover_placeholder=0x7f020006;
        public static final int details_bg=0x7f020007;
        public static final int game_normal=0x7f020008;
        public static final int game_pressed=0x7f020009;
        public static final int game_selected=0x7f02000a;
        public static final int game_selected_focused=0x7f02000b;
        public static final int gen_button=0x7f02000c;
        public static final int glow=0x7f02000d;
        public static final int header_bg=0x7f02000e;
        public static final int ic_menu_more=0x7f02000f;
        public static final int icon=0x7f020010;
        public static final int main_search_default=0x7f020011;
        public static final int main_search_pressed=0x7f020012;
        public static final int main_search_selected=0x7f020013;
        public static final int main_search_selected_pressed=0x7f020014;
        public static final int message_line=0x7f020015;
        public static final int mini_tab=0x7f020016;
        public static final int more_bt=0x7f020017;
        public static final int ps_one_icon=0x7f020018;
        public static final int ps_pocket_title=0x7f020019;
        public static final int psn_default=0x7f02001a;
        public static final int psn_icon=0x7f02001b;
        public static final int psn_pressed=0x7f02001c;
        public static final int psn_selected=0x7f02001d;
        public static final int psn_selected_pressed=0x7f02001e;
        public static final int scroller_default=0x7f02001f;
        public static final int scroller_highlight=0x7f020020;
        public static final int search_button_bak=0x7f020021;
        public static final int search_group_background=0x7f020022;
        public static final int search_header=0x7f020023;
        public static final int search_item_background=0x7f020024;
        public static final int search_more_background=0x7f020025;
        public static final int search_normal=0x7f020026;
        public static final int search_pressed=0x7f020027;
        public static final int search_selected=0x7f020028;
        public static final int search_selected_press=0x7f020029;
        public static final int search_tab_icon=0x7f02002a;
        public static final int store_tab_icon=0x7f02002b;
        public static final int tab_default=0x7f02002c;
        public static final int tab_pressed=0x7f02002d;
        public static final int tab_selected=0x7f02002e;
        public static final int tab_selected_focused=0x7f02002f;
        public static final int title_logo=0x7f020030;
        public static final int widget_large_arrows_disabled=0x7f020031;
        public static final int widget_large_arrows_normal=0x7f020032;
        public static final int widget_large_left_arrow_disabled=0x7f020033;
        public static final int widget_large_left_arrow_normal=0x7f020034;
        public static final int widget_large_right_arrow_disabled=0x7f020035;
        public static final int widget_large_right_arrow_normal=0x7f020036;
        public static final int widget_large_thumbnail=0x7f020037;
        public static final int widget_large_title_bg=0x7f020038;
        public static final int widget_large_title_icon=0x7f020039;
        public static final int widget_small_bg=0x7f02003a;
        public static final int widget_small_thumbnail=0x7f02003b;
        public static final int widget_small_title=0x7f02003c;
        public static final int widget_title=0x7f02003d;
        public static final int red=0x7f02003e;
        public static final int blue=0x7f02003f;
        public static final int green=0x7f020040;
        public static final int yellow=0x7f020041;
        public static final int screen_background_black=0x7f020042;
        public static final int translucent_background=0x7f020043;
        public static final int transparent_background=0x7f020044;
    }
    public static final class id {
        public static final int action_spinner=0x7f0b0013;
        public static final int background=0x7f0b002f;
        public static final int background_list=0x7f0b0000;
        public static final int main_layout=0x7f0b0001;
        public static final int top_area=0x7f0b0002;
        public static final int parent_tab_view=0x7f0b0003;
        public static final int search_tab_button=0x7f0b0004;
        public static final int psn_button=0x7f0b0005;
        public static final int child_tabs_animator=0x7f0b0006;
        public static final int child_tabs_library=0x7f0b0007;
        public static final int gallery_placeholder=0x7f0b0008;
        public static final int gallery_screenshot=0x7f0b0009;
        public static final int label_screenshot=0x7f0b000a;
        public static final int place_holder_layout=0x7f0b000b;
        public static final int divider_top=0x7f0b000c;
        public static final int place_holder_text=0x7f0b000d;
        public static final int divider_bottom=0x7f0b000e;
        public static final int fast_scroll_view=0x7f0b000f;
        public static final int start_game_view=0x7f0b0010;
        public static final int class_spinner=0x7f0b0011;
        public static final int psn_class_spinner=0x7f0b0012;
        public static final int test_provider_button=0x7f0b0014;
        public static final int games_gallery=0x7f0b0015;
        public static final int label_placeholder=0x7f0b0016;
        public static final int games_title=0x7f0b0017;
        public static final int games_date=0x7f0b0018;
        public static final int index_label=0x7f0b0019;
        public static final int details_bg=0x7f0b001a;
        public static final int game_details=0x7f0b001b;
        public static final int game_details_image_view=0x7f0b001c;
        public static final int title_text=0x7f0b001d;
        public static final int play_button=0x7f0b001e;
        public static final int publisher_text=0x7f0b001f;
        public static final int last_played_header=0x7f0b0020;
        public static final int last_played=0x7f0b0021;
        public static final int game_details_buttons=0x7f0b0022;
        public static final int manual_button=0x7f0b0023;
        public static final int delete_button=0x7f0b0024;
        public static final int root_layout=0x7f0b0025;
        public static final int game_icon=0x7f0b0026;
        public static final int game_title=0x7f0b0027;
        public static final int game_publisher=0x7f0b0028;
        public static final int search_header_bg=0x7f0b0029;
        public static final int search_label=0x7f0b002a;
        public static final int search_button=0x7f0b002b;
        public static final int search_list=0x7f0b002c;
        public static final int under_const_text=0x7f0b002d;
        public static final int widget_small_title_bg=0x7f0b002e;
        public static final int widget_small_title_row=0x7f0b0030;
        public static final int widget_title_icon=0x7f0b0031;
        public static final int widget_title_label=0x7f0b0032;
        public static final int widget_no_content_text=0x7f0b0033;
        public static final int widget_small_content=0x7f0b0035;
        public static final int widget_small_image=0x7f0b0036;
        public static final int widget_small_reflection=0x7f0b0037;
        public static final int widget_large_no_content_text=0x7f0b0039;
        public static final int widget_large_background=0x7f0b003a;
        public static final int widget_large_category_switcher=0x7f0b003b;
        public static final int widget_large_category_title=0x7f0b003d;
        public static final int widget_large_category_switcher_icon=0x7f0b003e;
        public static final int widget_large_title_icon=0x7f0b003c;
        public static final int widget_large_title_bg=0x7f0b0038;
        public static final int widget_large_content1=0x7f0b003f;
        public static final int widget_large_image1=0x7f0b0040;
        public static final int widget_large_reflection1=0x7f0b0041;
        public static final int widget_large_content2=0x7f0b0042;
        public static final int widget_large_image2=0x7f0b0043;
        public static final int widget_large_reflection2=0x7f0b0044;
        public static final int widget_large_content3=0x7f0b0045;
        public static final int widget_large_image3=0x7f0b0046;
        public static final int widget_large_reflection3=0x7f0b0047;
        public static final int widget_large_left_arrow_button=0x7f0b0048;
        public static final int widget_large_right_arrow_button=0x7f0b0049;
        public static final int widget_large_title_placeholder=0x7f0b004a;
        public static final int widget_content_placeholder=0x7f0b0034;
    }
    public static final class layout {
        public static final int background_settings_layout=0x7f030000;
        public static final int dashboard=0x7f030001;
        public static final int debug_screen=0x7f030002;
        public static final int gallery_layout=0x7f030003;
        public static final int game_details=0x7f030004;
        public static final int root=0x7f030005;
        public static final int scan_layout=0x7f030006;
        public static final int search_layout=0x7f030007;
        public static final int search_main=0x7f030008;
        public static final int test_settings=0x7f030009;
        public static final int widget_2x2=0x7f03000a;
        public static final int widget_4x2=0x7f03000b;
    }
    public static final class raw {
        public static final int application_start=0x7f060000;
        public static final int cancel=0x7f060001;
        public static final int click=0x7f060002;
        public static final int error=0x7f060003;
        public static final int game_start=0x7f060004;
        public static final int ok=0x7f060005;
    }
    public static final class string {

        public static final int application_string_app_name=0x7f090005;

        public static final int dashboard_options_string_game_details=0x7f090007;

        public static final int dashboard_options_string_game_uninstall=0x7f090006;

        public static final int dashboard_options_string_game_manual=0x7f090008;

        public static final int dashboard_options_string_settings=0x7f090009;

        public static final int dashboard_options_string_game_play=0x7f09000a;

        public static final int dashboard_string_child_tab_library_titles=0x7f09000d;

        public static final int dashboard_string_child_tab_library_recentlyadded=0x7f09000b;

        public static final int dashboard_string_child_tab_library_recentlyplayed=0x7f09000c;

        public static final int dashboard_string_never_played=0x7f09000e;

        public static final int dashboard_string_title_playstation=0x7f09000f;

        public static final int dashboard_string_title_trademark=0x7f090010;

        public static final int dashboard_string_title_pocket=0x7f090011;

        public static final int details_string_dialog_ok=0x7f090013;

        public static final int details_string_dialog_cancel=0x7f090012;

        public static final int details_string_last_played_header=0x7f090014;

        public static final int details_string_parental_control_level=0x7f090017;

        public static final int details_string_not_played=0x7f090015;

        public static final int details_string_parental_control_header=0x7f090016;

        public static final int details_string_no_publisher=0x7f090018;

        public static final int details_string_no_title=0x7f090019;

        public static final int details_string_no_parental=0x7f09001a;

        public static final int search_string_loading_process=0x7f09001b;

        public static final int search_string_search_hint=0x7f09001c;

        public static final int search_string_search_label=0x7f09001d;

        public static final int search_string_search_more=0x7f09001e;

        public static final int search_string_search_process=0x7f09001f;

        public static final int search_string_one_search_result=0x7f090020;

        public static final int search_string_other_search_result=0x7f090021;

        public static final int search_string_search_results_suggestion=0x7f090022;

        public static final int settings_string_themes=0x7f090023;

        public static final int settings_string_background_title=0x7f090024;

        public static final int settings_string_background_explanation=0x7f090025;

        public static final int settings_string_background_color=0x7f090026;

        public static final int settings_string_theme_summary=0x7f090027;

        public static final int settings_string_color_summary=0x7f090028;

        public static final int settings_key_tone=0x7f090029;

        public static final int settings_key_tone_explanation=0x7f09002a;

        public static final int settings_string_slide_open=0x7f09002b;

        public static final int settings_string_slide_open_explanation=0x7f09002c;

        public static final int settings_clear_search_history=0x7f09002d;

        public static final int settings_clear_history_explanation=0x7f09002e;

        public static final int settings_clear_history_message=0x7f09002f;

        public static final int widget_name_small=0x7f090032;

        public static final int widget_name_large=0x7f090033;

        public static final int widget_title=0x7f090034;

        public static final int widget_no_content=0x7f090035;

        public static final int under_construction=0x7f090000;

        public static final int debug_select_datasource=0x7f090001;

        public static final int debug_select_psn_datasource=0x7f090002;

        public static final int debug_execute_action=0x7f090003;

        public static final int debug_test_provider=0x7f090004;

        public static final int dashboard_game_title_unknown=0x7f090031;

        public static final int dashboard_string_no_titles=0x7f090030;

        public static final int dashboard_string_network_error=0x7f090036;
    }
    public static final class style {

        public static final int Theme=0x7f0a0000;

        public static final int Theme_Translucent=0x7f0a0001;

        public static final int Theme_Transparent=0x7f0a0002;

        public static final int Theme_Zeus=0x7f0a0003;

        public static final int Theme_Zeus_noTitle=0x7f0a0004;

        public static final int TextAppearance_CategoryItemHighlight=0x7f0a0005;
    }
    public static final class styleable {
        public static final int[] Scroller = {
            0x7f010000
        };
        public static final int Scroller_icon = 0;
    };
    public static final class xml {
        public static final int backgroundpref=0x7f050000;
        public static final int searchable=0x7f050001;
        public static final int settings_preference=0x7f050002;
        public static final int widget_2x2_info=0x7f050003;
        public static final int widget_4x2_info=0x7f050004;
    }
}

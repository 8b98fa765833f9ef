/*
 * Holds int identifiers for drawable resources as public static final fields, so other code can
 * name a drawable by field instead of by a bare number. The class has no behaviour: it has no
 * methods, no state changes after class initialization, and no outside code can create an
 * instance. Every field is a compile-time constant, so javac copies its value into any code that
 * reads it, and that code does not need this class at run time to get the number. Field order
 * carries no meaning, because the numbers are not sorted in declaration order.
 */
package com.google.android.material;

/**
 * Final, with only static members and a private constructor, so it works as a namespace of
 * constants that cannot be subclassed or instantiated, and callers reach each value as
 * R$drawable.name.
 */
public final class R$drawable {

        /**
         * Values in this first run mostly rise by one between neighbouring fields: 2131165323 here
         * reaches 2131165330 seven fields later. Gaps do appear further on, so no code may derive
         * one identifier by adding an offset to another.
         */
        public static final int btn_checkbox_checked_mtrl = 2131165323;

        public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165324;

        public static final int btn_checkbox_unchecked_mtrl = 2131165325;

        public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165326;

        public static final int btn_radio_off_mtrl = 2131165327;

        public static final int btn_radio_off_to_on_mtrl_animation = 2131165328;

        public static final int btn_radio_on_mtrl = 2131165329;

        public static final int btn_radio_on_to_off_mtrl_animation = 2131165330;

        /**
         * The step from 2131165330 on the previous field to 2131165384 here is 54, so the
         * numbering is not dense within this file. A lookup has to go through the named field, not
         * through arithmetic on a neighbour.
         */
        public static final int design_fab_background = 2131165384;

        public static final int design_ic_visibility = 2131165385;

        public static final int design_ic_visibility_off = 2131165386;

        public static final int design_password_eye = 2131165387;

        public static final int design_snackbar_background = 2131165388;

        public static final int ic_arrow_back_black_24 = 2131165411;

        public static final int ic_call_answer = 2131165414;

        public static final int ic_call_answer_low = 2131165415;

        public static final int ic_call_answer_video = 2131165416;

        public static final int ic_call_answer_video_low = 2131165417;

        public static final int ic_call_decline = 2131165418;

        public static final int ic_call_decline_low = 2131165419;

        public static final int ic_clear_black_24 = 2131165425;

        public static final int ic_clock_black_24dp = 2131165426;

        public static final int ic_keyboard_black_24dp = 2131165449;

        public static final int ic_m3_chip_check = 2131165453;

        public static final int ic_m3_chip_checked_circle = 2131165454;

        public static final int ic_m3_chip_close = 2131165455;

        /**
         * The value jumps from 2131165455 to 2131165460 here, skipping four numbers that no field
         * in this class holds.
         */
        public static final int ic_mtrl_checked_circle = 2131165460;

        public static final int ic_mtrl_chip_checked_black = 2131165461;

        public static final int ic_mtrl_chip_checked_circle = 2131165462;

        public static final int ic_mtrl_chip_close_circle = 2131165463;

        public static final int ic_search_black_24 = 2131165473;

        /**
         * 2131165506 here follows directly on 2131165505 (material_cursor_drawable), which is
         * declared near the end of the class. Together with indeterminate_static and the m3_
         * block, it forms an unbroken range from 2131165493 to 2131165514 spread over three places
         * in the file.
         */
        public static final int material_ic_calendar_black_24dp = 2131165506;

        public static final int material_ic_clear_black_24dp = 2131165507;

        public static final int material_ic_edit_black_24dp = 2131165508;

        public static final int material_ic_keyboard_arrow_left_black_24dp = 2131165509;

        public static final int material_ic_keyboard_arrow_next_black_24dp = 2131165510;

        public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131165511;

        public static final int material_ic_keyboard_arrow_right_black_24dp = 2131165512;

        public static final int material_ic_menu_arrow_down_black_24dp = 2131165513;

        public static final int material_ic_menu_arrow_up_black_24dp = 2131165514;

        /**
         * The ten fields from here to mtrl_checkbox_button_unchecked_checked hold 2131165531
         * through 2131165540 with no gap. 2131165530, the number just below, belongs to
         * mtrl_bottomsheet_drag_handle further down.
         */
        public static final int mtrl_checkbox_button = 2131165531;

        public static final int mtrl_checkbox_button_checked_unchecked = 2131165532;

        public static final int mtrl_checkbox_button_icon = 2131165533;

        public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131165534;

        public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131165535;

        public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131165536;

        public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131165537;

        public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131165538;

        public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131165539;

        public static final int mtrl_checkbox_button_unchecked_checked = 2131165540;

        public static final int mtrl_dialog_background = 2131165541;

        public static final int mtrl_dropdown_arrow = 2131165542;

        public static final int mtrl_ic_arrow_drop_down = 2131165543;

        public static final int mtrl_ic_arrow_drop_up = 2131165544;

        /**
         * 2131165545, the number between mtrl_ic_arrow_drop_up (2131165544) and this field
         * (2131165546), is declared later as mtrl_ic_cancel. This shows that a missing number in
         * one run may still be in use elsewhere in the class.
         */
        public static final int mtrl_ic_check_mark = 2131165546;

        public static final int mtrl_ic_checkbox_checked = 2131165547;

        public static final int mtrl_ic_checkbox_unchecked = 2131165548;

        public static final int mtrl_ic_error = 2131165549;

        public static final int mtrl_ic_indeterminate = 2131165550;

        public static final int mtrl_navigation_bar_item_background = 2131165551;

        public static final int mtrl_popupmenu_background = 2131165552;

        public static final int mtrl_popupmenu_background_overlay = 2131165553;

        /**
         * The ten mtrl_switch_thumb fields and the two mtrl_switch_track fields after them hold
         * 2131165554 through 2131165565 in order.
         */
        public static final int mtrl_switch_thumb = 2131165554;

        public static final int mtrl_switch_thumb_checked = 2131165555;

        public static final int mtrl_switch_thumb_checked_pressed = 2131165556;

        public static final int mtrl_switch_thumb_checked_unchecked = 2131165557;

        public static final int mtrl_switch_thumb_pressed = 2131165558;

        public static final int mtrl_switch_thumb_pressed_checked = 2131165559;

        public static final int mtrl_switch_thumb_pressed_unchecked = 2131165560;

        public static final int mtrl_switch_thumb_unchecked = 2131165561;

        public static final int mtrl_switch_thumb_unchecked_checked = 2131165562;

        public static final int mtrl_switch_thumb_unchecked_pressed = 2131165563;

        public static final int mtrl_switch_track = 2131165564;

        public static final int mtrl_switch_track_decoration = 2131165565;

        /**
         * 2131165567 follows 2131165565. The skipped 2131165566 is held by
         * mtrl_tabs_default_indicator at the end of the class, so the notification fields that
         * follow continue an unbroken sequence up to 2131165580.
         */
        public static final int navigation_empty_icon = 2131165567;

        public static final int notification_action_background = 2131165568;

        public static final int notification_bg = 2131165569;

        public static final int notification_bg_low = 2131165570;

        public static final int notification_bg_low_normal = 2131165571;

        public static final int notification_bg_low_pressed = 2131165572;

        public static final int notification_bg_normal = 2131165573;

        public static final int notification_bg_normal_pressed = 2131165574;

        public static final int notification_icon_background = 2131165575;

        public static final int notification_oversize_large_icon_bg = 2131165576;

        public static final int notification_template_icon_bg = 2131165577;

        public static final int notification_template_icon_low_bg = 2131165578;

        public static final int notification_tile_bg = 2131165579;

        public static final int notify_panel_notification_icon_bg = 2131165580;

        /**
         * The jump from 2131165580 to 2131165587 skips six numbers that no field here holds. The
         * last three fields of this run end at 2131165589, the largest value in the class.
         */
        public static final int test_level_drawable = 2131165587;

        public static final int tooltip_frame_dark = 2131165588;

        public static final int tooltip_frame_light = 2131165589;


        /**
         * This second run starts at 2131165224, below the smallest value of the first run, which
         * is 2131165323. Sorting or binary-searching these fields by their declaration order would
         * give wrong answers.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131165224;

        public static final int abc_action_bar_item_background_material = 2131165225;

        public static final int abc_btn_borderless_material = 2131165226;

        public static final int abc_btn_check_material = 2131165227;

        public static final int abc_btn_check_material_anim = 2131165228;

        /**
         * Like the fields that follow, this value is a constant expression. If it changes, code
         * already compiled against the old number keeps the old one until it is recompiled, and it
         * can also appear directly as a switch case label.
         */
        public static final int abc_btn_check_to_on_mtrl_000 = 2131165229;

        public static final int abc_btn_check_to_on_mtrl_015 = 2131165230;

        public static final int abc_btn_colored_material = 2131165231;

        public static final int abc_btn_default_mtrl_shape = 2131165232;

        public static final int abc_btn_radio_material = 2131165233;

        public static final int abc_btn_radio_material_anim = 2131165234;

        public static final int abc_btn_radio_to_on_mtrl_000 = 2131165235;

        public static final int abc_btn_radio_to_on_mtrl_015 = 2131165236;

        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165237;

        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165238;

        public static final int abc_cab_background_internal_bg = 2131165239;

        public static final int abc_cab_background_top_material = 2131165240;

        public static final int abc_cab_background_top_mtrl_alpha = 2131165241;

        public static final int abc_control_background_material = 2131165242;

        public static final int abc_dialog_material_background = 2131165243;

        public static final int abc_edit_text_material = 2131165244;

        public static final int abc_ic_ab_back_material = 2131165245;

        public static final int abc_ic_arrow_drop_right_black_24dp = 2131165246;

        public static final int abc_ic_clear_material = 2131165247;

        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165248;

        public static final int abc_ic_go_search_api_material = 2131165249;

        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165250;

        public static final int abc_ic_menu_cut_mtrl_alpha = 2131165251;

        public static final int abc_ic_menu_overflow_material = 2131165252;

        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165253;

        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165254;

        public static final int abc_ic_menu_share_mtrl_alpha = 2131165255;

        public static final int abc_ic_search_api_material = 2131165256;

        public static final int abc_ic_voice_search_api_material = 2131165257;

        public static final int abc_item_background_holo_dark = 2131165258;

        public static final int abc_item_background_holo_light = 2131165259;

        public static final int abc_list_divider_material = 2131165260;

        public static final int abc_list_divider_mtrl_alpha = 2131165261;

        public static final int abc_list_focused_holo = 2131165262;

        public static final int abc_list_longpressed_holo = 2131165263;

        public static final int abc_list_pressed_holo_dark = 2131165264;

        public static final int abc_list_pressed_holo_light = 2131165265;

        public static final int abc_list_selector_background_transition_holo_dark = 2131165266;

        public static final int abc_list_selector_background_transition_holo_light = 2131165267;

        public static final int abc_list_selector_disabled_holo_dark = 2131165268;

        public static final int abc_list_selector_disabled_holo_light = 2131165269;

        public static final int abc_list_selector_holo_dark = 2131165270;

        public static final int abc_list_selector_holo_light = 2131165271;

        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165272;

        public static final int abc_popup_background_mtrl_mult = 2131165273;

        public static final int abc_ratingbar_indicator_material = 2131165274;

        public static final int abc_ratingbar_material = 2131165275;

        public static final int abc_ratingbar_small_material = 2131165276;

        public static final int abc_scrubber_control_off_mtrl_alpha = 2131165277;

        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165278;

        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165279;

        public static final int abc_scrubber_primary_mtrl_alpha = 2131165280;

        public static final int abc_scrubber_track_mtrl_alpha = 2131165281;

        public static final int abc_seekbar_thumb_material = 2131165282;

        public static final int abc_seekbar_tick_mark_material = 2131165283;

        public static final int abc_seekbar_track_material = 2131165284;

        public static final int abc_spinner_mtrl_am_alpha = 2131165285;

        public static final int abc_spinner_textfield_background_material = 2131165286;

        public static final int abc_star_black_48dp = 2131165287;

        public static final int abc_star_half_black_48dp = 2131165288;

        public static final int abc_switch_thumb_material = 2131165289;

        public static final int abc_switch_track_mtrl_alpha = 2131165290;

        public static final int abc_tab_indicator_material = 2131165291;

        public static final int abc_tab_indicator_mtrl_alpha = 2131165292;

        public static final int abc_text_cursor_material = 2131165293;

        public static final int abc_text_select_handle_left_mtrl = 2131165294;

        public static final int abc_text_select_handle_middle_mtrl = 2131165295;

        public static final int abc_text_select_handle_right_mtrl = 2131165296;

        public static final int abc_textfield_activated_mtrl_alpha = 2131165297;

        public static final int abc_textfield_default_mtrl_alpha = 2131165298;

        public static final int abc_textfield_search_activated_mtrl_alpha = 2131165299;

        public static final int abc_textfield_search_default_mtrl_alpha = 2131165300;

        public static final int abc_textfield_search_material = 2131165301;

        /**
         * The abc_ run climbs by one from 2131165224 to 2131165302 here. The next field then jumps
         * to 2131165306, leaving three numbers unheld by this class.
         */
        public static final int abc_vector_test = 2131165302;

        public static final int avd_hide_password = 2131165306;

        public static final int avd_show_password = 2131165307;

        /**
         * The m3_ fields run from 2131165494 to 2131165504 without a gap. Both their neighbours
         * sit elsewhere: 2131165493 is indeterminate_static and 2131165505 is
         * material_cursor_drawable, declared just below.
         */
        public static final int m3_avd_hide_password = 2131165494;

        public static final int m3_avd_show_password = 2131165495;

        public static final int m3_bottom_sheet_drag_handle = 2131165496;

        public static final int m3_password_eye = 2131165497;

        public static final int m3_popupmenu_background_overlay = 2131165498;

        public static final int m3_radiobutton_ripple = 2131165499;

        public static final int m3_selection_control_ripple = 2131165500;

        public static final int m3_tabs_background = 2131165501;

        public static final int m3_tabs_line_indicator = 2131165502;

        public static final int m3_tabs_rounded_line_indicator = 2131165503;

        public static final int m3_tabs_transparent_background = 2131165504;


        /**
         * These two fields fill the numbers on either side of the m3_ block, 2131165493 below it
         * and 2131165505 above it. Because declaration order and numeric order differ, they stand
         * here apart from their numeric neighbours.
         */
        public static final int indeterminate_static = 2131165493;

        public static final int material_cursor_drawable = 2131165505;


        /**
         * The three fields in this last group each fill a number missing from the first run:
         * 2131165530 sits below the checkbox block, 2131165545 sits between the drop-up arrow and
         * the check mark, and 2131165566 sits between the switch track decoration and
         * navigation_empty_icon.
         */
        public static final int mtrl_bottomsheet_drag_handle = 2131165530;

        public static final int mtrl_ic_cancel = 2131165545;

        public static final int mtrl_tabs_default_indicator = 2131165566;


        /**
         * Private and empty, so outside code cannot create an instance, and the static fields are
         * the only way to use the class.
         */
        private R$drawable() {
        }

    }

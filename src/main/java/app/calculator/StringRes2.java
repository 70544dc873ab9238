/*
 * Maps names to int values through public static fields of an abstract holder, read as
 * StringRes2.name without any instance. Every value shares the upper half 0x7f13, distinct from
 * 0x7f0d in LayoutRes2 and 0x7f0f in MenuRes, so values never collide across these three classes.
 * Lower halves rise strictly as the names sort, from 0x0004 for abc_action_bar_home_description to
 * 0x1164 for zero, with gaps between runs. The fields are not final, so reads happen at run time
 * and any code may overwrite a value.
 */
package app.calculator;

/**
 * Being abstract, it cannot be created with new; since all its members are static, no code needs
 * an instance.
 */
public abstract class StringRes2 {

    /**
     * Holds 0x7f130004, which is 2131951620 in decimal; the lower half starts at 0x0004, not zero,
     * and runs one at a time to 0x001e at abc_toolbar_collapse_description.
     */
    public static int abc_action_bar_home_description = 0x7f130004;


    public static int abc_action_bar_up_description = 0x7f130005;


    public static int abc_action_menu_overflow_description = 0x7f130006;


    public static int abc_action_mode_done = 0x7f130007;


    public static int abc_activity_chooser_view_see_all = 0x7f130008;


    public static int abc_activitychooserview_choose_application = 0x7f130009;


    public static int abc_capital_off = 0x7f13000a;


    public static int abc_capital_on = 0x7f13000b;


    public static int abc_menu_alt_shortcut_label = 0x7f13000c;


    public static int abc_menu_ctrl_shortcut_label = 0x7f13000d;


    public static int abc_menu_delete_shortcut_label = 0x7f13000e;


    public static int abc_menu_enter_shortcut_label = 0x7f13000f;


    public static int abc_menu_function_shortcut_label = 0x7f130010;


    public static int abc_menu_meta_shortcut_label = 0x7f130011;


    public static int abc_menu_shift_shortcut_label = 0x7f130012;


    public static int abc_menu_space_shortcut_label = 0x7f130013;


    public static int abc_menu_sym_shortcut_label = 0x7f130014;


    public static int abc_prepend_shortcut_label = 0x7f130015;


    public static int abc_search_hint = 0x7f130016;


    public static int abc_searchview_description_clear = 0x7f130017;


    public static int abc_searchview_description_query = 0x7f130018;


    public static int abc_searchview_description_search = 0x7f130019;


    public static int abc_searchview_description_submit = 0x7f13001a;


    public static int abc_searchview_description_voice = 0x7f13001b;


    public static int abc_shareactionprovider_share_with = 0x7f13001c;


    public static int abc_shareactionprovider_share_with_application = 0x7f13001d;


    public static int abc_toolbar_collapse_description = 0x7f13001e;


    /**
     * Jumps from 0x7f13001e to 0x7f130043, so values here are not contiguous and no field's value
     * can be computed from its neighbour.
     */
    public static int ac_clear = 0x7f130043;


    public static int app_menu_about = 0x7f13011e;


    public static int app_menu_clear_history = 0x7f13011f;


    public static int app_menu_github = 0x7f130120;


    public static int app_menu_theme = 0x7f130121;


    public static int app_menu_vibration = 0x7f130122;


    /**
     * app_name and app_name_display differ by one, 0x7f130123 and 0x7f130124, as their names sort
     * next to each other; the app_menu_ names sit just below them at 0x011e to 0x0122.
     */
    public static int app_name = 0x7f130123;


    public static int app_name_display = 0x7f130124;


    public static int appbar_scrolling_view_behavior = 0x7f130129;


    public static int backspace = 0x7f130184;


    /**
     * Sorts before the bottomsheet_ names because '_' has a lower character code than 's', so its
     * value 0x7f1301c0 comes first and the five bottomsheet_ values follow at 0x01c1 to 0x01c5.
     */
    public static int bottom_sheet_behavior = 0x7f1301c0;


    public static int bottomsheet_action_collapse = 0x7f1301c1;


    public static int bottomsheet_action_expand = 0x7f1301c2;


    public static int bottomsheet_action_expand_halfway = 0x7f1301c3;


    public static int bottomsheet_drag_handle_clicked = 0x7f1301c4;


    public static int bottomsheet_drag_handle_content_description = 0x7f1301c5;


    public static int calc_add = 0x7f130275;


    public static int character_counter_content_description = 0x7f1302d3;


    public static int character_counter_overflowed_content_description = 0x7f1302d4;


    public static int character_counter_pattern = 0x7f1302d5;


    public static int clear_text_end_icon_content_description = 0x7f130317;


    /**
     * Like every field here it is a mutable static int, so an assignment anywhere changes what
     * each later reader of StringRes2.copy sees, and it cannot serve as a switch case label.
     */
    public static int copy = 0x7f130380;


    /**
     * cosinusInv follows at 0x7f13038b, one higher; the same one-apart pattern holds for sinus,
     * tangent, logarithm, naturalLogarithm and square with their Inv names, each pair having no
     * other name sorting between them.
     */
    public static int cosinus = 0x7f13038a;


    public static int cosinusInv = 0x7f13038b;


    public static int degree = 0x7f1303a3;


    public static int devide = 0x7f1303e7;


    public static int devideBy100 = 0x7f1303e8;


    public static int e = 0x7f13042a;


    /**
     * Digit names are placed by alphabetical order, not numeric: eight is 0x7f13042d, five
     * 0x7f130514, four 0x7f130537, while zero is the last field at 0x7f131164, so mapping a digit
     * to its value needs each field named, not arithmetic from zero.
     */
    public static int eight = 0x7f13042d;


    public static int equals = 0x7f130458;


    public static int error_a11y_label = 0x7f130459;


    public static int error_icon_content_description = 0x7f13045a;


    public static int expand_button_title = 0x7f1304af;


    public static int exponent = 0x7f1304b3;


    public static int exposed_dropdown_menu_content_description = 0x7f1304b9;


    public static int fab_transformation_scrim_behavior = 0x7f1304bb;


    public static int fab_transformation_sheet_behavior = 0x7f1304bc;


    public static int factorial = 0x7f1304bd;


    public static int five = 0x7f130514;


    public static int four = 0x7f130537;


    public static int hide_bottom_view_on_scroll_behavior = 0x7f1305cd;


    public static int icon_content_description = 0x7f1305e3;


    public static int infinity = 0x7f130604;


    public static int inv = 0x7f130620;


    public static int item_view_role_description = 0x7f130645;


    public static int label = 0x7f13065c;


    /**
     * Jumps from label at 0x7f13065c to 0x7f130a6b, a step of 0x40f or 1039, the widest gap
     * between neighbouring fields in this class.
     */
    public static int logarithm = 0x7f130a6b;


    public static int logarithmInv = 0x7f130a6c;


    /**
     * Begins fifteen consecutive values, 0x7f130a99 to 0x7f130aa7, covering every m3_ field in
     * this class.
     */
    public static int m3_ref_typeface_brand_medium = 0x7f130a99;


    public static int m3_ref_typeface_brand_regular = 0x7f130a9a;


    public static int m3_ref_typeface_plain_medium = 0x7f130a9b;


    public static int m3_ref_typeface_plain_regular = 0x7f130a9c;


    public static int m3_sys_motion_easing_emphasized = 0x7f130a9d;


    public static int m3_sys_motion_easing_emphasized_accelerate = 0x7f130a9e;


    public static int m3_sys_motion_easing_emphasized_decelerate = 0x7f130a9f;


    public static int m3_sys_motion_easing_emphasized_path_data = 0x7f130aa0;


    public static int m3_sys_motion_easing_legacy = 0x7f130aa1;


    public static int m3_sys_motion_easing_legacy_accelerate = 0x7f130aa2;


    public static int m3_sys_motion_easing_legacy_decelerate = 0x7f130aa3;


    public static int m3_sys_motion_easing_linear = 0x7f130aa4;


    public static int m3_sys_motion_easing_standard = 0x7f130aa5;


    public static int m3_sys_motion_easing_standard_accelerate = 0x7f130aa6;


    public static int m3_sys_motion_easing_standard_decelerate = 0x7f130aa7;


    /**
     * Same name as a field in LayoutRes2 holding 0x7f0d01d8; the two are distinct ints, so the
     * class name decides which one a reader gets.
     */
    public static int material_clock_display_divider = 0x7f130ab3;


    public static int material_clock_toggle_content_description = 0x7f130ab4;


    /**
     * 0x7f130ab6 follows 0x7f130ab4 with 0x0ab5 used by no field here, and 0x0ac1 is likewise
     * skipped between material_slider_range_start and material_timepicker_am.
     */
    public static int material_hour_selection = 0x7f130ab6;


    public static int material_hour_suffix = 0x7f130ab7;


    public static int material_minute_selection = 0x7f130ab8;


    public static int material_minute_suffix = 0x7f130ab9;


    public static int material_motion_easing_accelerated = 0x7f130aba;


    public static int material_motion_easing_decelerated = 0x7f130abb;


    public static int material_motion_easing_emphasized = 0x7f130abc;


    public static int material_motion_easing_linear = 0x7f130abd;


    public static int material_motion_easing_standard = 0x7f130abe;


    public static int material_slider_range_end = 0x7f130abf;


    public static int material_slider_range_start = 0x7f130ac0;


    public static int material_timepicker_am = 0x7f130ac2;


    public static int material_timepicker_clock_mode_description = 0x7f130ac3;


    public static int material_timepicker_hour = 0x7f130ac4;


    public static int material_timepicker_minute = 0x7f130ac5;


    public static int material_timepicker_pm = 0x7f130ac6;


    public static int material_timepicker_select_time = 0x7f130ac7;


    public static int material_timepicker_text_input_mode_description = 0x7f130ac8;


    /**
     * Opens the mtrl_ names at 0x7f130b23; values climb one at a time to 0x7f130b33, then skip
     * single slots at 0x0b34, 0x0b36, 0x0b3d, 0x0b42, 0x0b4b and 0x0b52 before ending at
     * 0x7f130b60.
     */
    public static int mtrl_badge_numberless_content_description = 0x7f130b23;


    public static int mtrl_checkbox_button_icon_path_checked = 0x7f130b24;


    public static int mtrl_checkbox_button_icon_path_group_name = 0x7f130b25;


    public static int mtrl_checkbox_button_icon_path_indeterminate = 0x7f130b26;


    public static int mtrl_checkbox_button_icon_path_name = 0x7f130b27;


    public static int mtrl_checkbox_button_path_checked = 0x7f130b28;


    public static int mtrl_checkbox_button_path_group_name = 0x7f130b29;


    public static int mtrl_checkbox_button_path_name = 0x7f130b2a;


    public static int mtrl_checkbox_button_path_unchecked = 0x7f130b2b;


    public static int mtrl_checkbox_state_description_checked = 0x7f130b2c;


    public static int mtrl_checkbox_state_description_indeterminate = 0x7f130b2d;


    public static int mtrl_checkbox_state_description_unchecked = 0x7f130b2e;


    public static int mtrl_chip_close_icon_content_description = 0x7f130b2f;


    public static int mtrl_exceed_max_badge_number_content_description = 0x7f130b30;


    public static int mtrl_exceed_max_badge_number_suffix = 0x7f130b31;


    public static int mtrl_picker_a11y_next_month = 0x7f130b32;


    public static int mtrl_picker_a11y_prev_month = 0x7f130b33;


    public static int mtrl_picker_announce_current_selection = 0x7f130b35;


    public static int mtrl_picker_cancel = 0x7f130b37;


    public static int mtrl_picker_confirm = 0x7f130b38;


    public static int mtrl_picker_date_header_selected = 0x7f130b39;


    public static int mtrl_picker_date_header_title = 0x7f130b3a;


    public static int mtrl_picker_date_header_unselected = 0x7f130b3b;


    public static int mtrl_picker_day_of_week_column_header = 0x7f130b3c;


    public static int mtrl_picker_invalid_format = 0x7f130b3e;


    public static int mtrl_picker_invalid_format_example = 0x7f130b3f;


    public static int mtrl_picker_invalid_format_use = 0x7f130b40;


    public static int mtrl_picker_invalid_range = 0x7f130b41;


    public static int mtrl_picker_navigate_to_year_description = 0x7f130b43;


    public static int mtrl_picker_out_of_range = 0x7f130b44;


    public static int mtrl_picker_range_header_only_end_selected = 0x7f130b45;


    public static int mtrl_picker_range_header_only_start_selected = 0x7f130b46;


    public static int mtrl_picker_range_header_selected = 0x7f130b47;


    public static int mtrl_picker_range_header_title = 0x7f130b48;


    public static int mtrl_picker_range_header_unselected = 0x7f130b49;


    public static int mtrl_picker_save = 0x7f130b4a;


    public static int mtrl_picker_text_input_date_hint = 0x7f130b4c;


    public static int mtrl_picker_text_input_date_range_end_hint = 0x7f130b4d;


    public static int mtrl_picker_text_input_date_range_start_hint = 0x7f130b4e;


    public static int mtrl_picker_text_input_day_abbr = 0x7f130b4f;


    public static int mtrl_picker_text_input_month_abbr = 0x7f130b50;


    public static int mtrl_picker_text_input_year_abbr = 0x7f130b51;


    public static int mtrl_picker_toggle_to_calendar_input_mode = 0x7f130b53;


    public static int mtrl_picker_toggle_to_day_selection = 0x7f130b54;


    public static int mtrl_picker_toggle_to_text_input_mode = 0x7f130b55;


    public static int mtrl_picker_toggle_to_year_selection = 0x7f130b56;


    public static int mtrl_switch_thumb_group_name = 0x7f130b57;


    public static int mtrl_switch_thumb_path_checked = 0x7f130b58;


    public static int mtrl_switch_thumb_path_morphing = 0x7f130b59;


    public static int mtrl_switch_thumb_path_name = 0x7f130b5a;


    public static int mtrl_switch_thumb_path_pressed = 0x7f130b5b;


    public static int mtrl_switch_thumb_path_unchecked = 0x7f130b5c;


    public static int mtrl_switch_track_decoration_path = 0x7f130b5d;


    public static int mtrl_switch_track_path = 0x7f130b5e;


    public static int mtrl_timepicker_cancel = 0x7f130b5f;


    public static int mtrl_timepicker_confirm = 0x7f130b60;


    /**
     * Sorts after every mtrl_ name, as 'u' follows 't', so its value 0x7f130b70 lies above
     * mtrl_timepicker_confirm at 0x7f130b60.
     */
    public static int multiply = 0x7f130b70;


    public static int naturalLogarithm = 0x7f130b86;


    public static int naturalLogarithmInv = 0x7f130b87;


    public static int nine = 0x7f130bc1;


    public static int not_set = 0x7f130c02;


    public static int one = 0x7f130c63;


    public static int parentheses = 0x7f130ca8;


    public static int password_toggle_content_description = 0x7f130cbd;


    public static int path_password_eye = 0x7f130cbe;


    public static int path_password_eye_mask_strike_through = 0x7f130cbf;


    public static int path_password_eye_mask_visible = 0x7f130cc0;


    public static int path_password_strike_through = 0x7f130cc1;


    public static int pi = 0x7f130ce0;


    public static int point = 0x7f130d22;


    public static int preference_copied = 0x7f130d2b;


    public static int search_menu_title = 0x7f130e27;


    public static int select_theme_title = 0x7f130e68;


    public static int seven = 0x7f130ee8;


    public static int sinus = 0x7f130f0b;


    public static int sinusInv = 0x7f130f0c;


    public static int six = 0x7f130f10;


    public static int square = 0x7f130f28;


    public static int squareInv = 0x7f130f29;


    public static int status_bar_notification_info_overflow = 0x7f130f32;


    public static int substract = 0x7f130f47;


    public static int summary_collapsed_preference_list = 0x7f130f49;


    public static int tangent = 0x7f130f5c;


    public static int tangentInv = 0x7f130f5d;


    /**
     * First of five consecutive theme_ values, 0x7f130f69 to 0x7f130f6d, ending at theme_system;
     * their order here follows the names alphabetically.
     */
    public static int theme_amoled = 0x7f130f69;


    public static int theme_dark = 0x7f130f6a;


    public static int theme_light = 0x7f130f6b;


    public static int theme_material_you = 0x7f130f6c;


    public static int theme_system = 0x7f130f6d;


    public static int three = 0x7f130f72;


    public static int two = 0x7f130fcb;


    /**
     * Names sort by character code, so v7_ follows two and precedes value_copied, as '7' comes
     * before 'a'.
     */
    public static int v7_preference_off = 0x7f131039;


    public static int v7_preference_on = 0x7f13103a;


    public static int value_copied = 0x7f13103c;


    /**
     * Last and highest value in the class, 0x7f131164 or 2131956068 in decimal, so the lower
     * halves here fall within 0x0004 to 0x1164.
     */
    public static int zero = 0x7f131164;

}

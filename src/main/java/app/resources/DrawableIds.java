/*
 * Holds a flat table of named int values that other code reads by static field access, with no
 * methods, no logic and no instance state, so the class acts only as a mapping from names to
 * numbers. Across the listed fields the values rise strictly in declaration order and no two
 * fields share one. Nothing in the class reads or checks that order, so it is a property of the
 * listed data rather than a rule the code enforces.
 */
package app.resources;

/**
 * The class is abstract but has no abstract members, so it cannot be created with new, and its
 * fields are read without an instance. Each field is public and static but not final, so any code
 * can assign a new value at run time and every later reader sees that value. Because the fields
 * are not constant expressions, they cannot serve as case labels in a switch and are not inlined
 * into calling classes at compile time.
 */
public abstract class DrawableIds {

    /**
     * The first run, through abc_vector_test, climbs by exactly one per field: from 2131230760
     * here to 2131230838, which makes 79 consecutive values for 79 fields.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 2131230760;

    public static int abc_action_bar_item_background_material = 2131230761;

    public static int abc_btn_borderless_material = 2131230762;

    public static int abc_btn_check_material = 2131230763;

    public static int abc_btn_check_material_anim = 2131230764;

    public static int abc_btn_check_to_on_mtrl_000 = 2131230765;

    public static int abc_btn_check_to_on_mtrl_015 = 2131230766;

    public static int abc_btn_colored_material = 2131230767;

    public static int abc_btn_default_mtrl_shape = 2131230768;

    public static int abc_btn_radio_material = 2131230769;

    public static int abc_btn_radio_material_anim = 2131230770;

    public static int abc_btn_radio_to_on_mtrl_000 = 2131230771;

    public static int abc_btn_radio_to_on_mtrl_015 = 2131230772;

    public static int abc_btn_switch_to_on_mtrl_00001 = 2131230773;

    public static int abc_btn_switch_to_on_mtrl_00012 = 2131230774;

    public static int abc_cab_background_internal_bg = 2131230775;

    public static int abc_cab_background_top_material = 2131230776;

    public static int abc_cab_background_top_mtrl_alpha = 2131230777;

    public static int abc_control_background_material = 2131230778;

    public static int abc_dialog_material_background = 2131230779;

    public static int abc_edit_text_material = 2131230780;

    public static int abc_ic_ab_back_material = 2131230781;

    public static int abc_ic_arrow_drop_right_black_24dp = 2131230782;

    public static int abc_ic_clear_material = 2131230783;

    public static int abc_ic_commit_search_api_mtrl_alpha = 2131230784;

    public static int abc_ic_go_search_api_material = 2131230785;

    public static int abc_ic_menu_copy_mtrl_am_alpha = 2131230786;

    public static int abc_ic_menu_cut_mtrl_alpha = 2131230787;

    public static int abc_ic_menu_overflow_material = 2131230788;

    public static int abc_ic_menu_paste_mtrl_am_alpha = 2131230789;

    public static int abc_ic_menu_selectall_mtrl_alpha = 2131230790;

    public static int abc_ic_menu_share_mtrl_alpha = 2131230791;

    public static int abc_ic_search_api_material = 2131230792;

    public static int abc_ic_voice_search_api_material = 2131230793;

    public static int abc_item_background_holo_dark = 2131230794;

    public static int abc_item_background_holo_light = 2131230795;

    public static int abc_list_divider_material = 2131230796;

    public static int abc_list_divider_mtrl_alpha = 2131230797;

    public static int abc_list_focused_holo = 2131230798;

    public static int abc_list_longpressed_holo = 2131230799;

    public static int abc_list_pressed_holo_dark = 2131230800;

    public static int abc_list_pressed_holo_light = 2131230801;

    public static int abc_list_selector_background_transition_holo_dark = 2131230802;

    public static int abc_list_selector_background_transition_holo_light = 2131230803;

    public static int abc_list_selector_disabled_holo_dark = 2131230804;

    public static int abc_list_selector_disabled_holo_light = 2131230805;

    public static int abc_list_selector_holo_dark = 2131230806;

    public static int abc_list_selector_holo_light = 2131230807;

    public static int abc_menu_hardkey_panel_mtrl_mult = 2131230808;

    public static int abc_popup_background_mtrl_mult = 2131230809;

    public static int abc_ratingbar_indicator_material = 2131230810;

    public static int abc_ratingbar_material = 2131230811;

    public static int abc_ratingbar_small_material = 2131230812;

    public static int abc_scrubber_control_off_mtrl_alpha = 2131230813;

    public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230814;

    public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230815;

    public static int abc_scrubber_primary_mtrl_alpha = 2131230816;

    public static int abc_scrubber_track_mtrl_alpha = 2131230817;

    public static int abc_seekbar_thumb_material = 2131230818;

    public static int abc_seekbar_tick_mark_material = 2131230819;

    public static int abc_seekbar_track_material = 2131230820;

    public static int abc_spinner_mtrl_am_alpha = 2131230821;

    public static int abc_spinner_textfield_background_material = 2131230822;

    public static int abc_star_black_48dp = 2131230823;

    public static int abc_star_half_black_48dp = 2131230824;

    public static int abc_switch_thumb_material = 2131230825;

    public static int abc_switch_track_mtrl_alpha = 2131230826;

    public static int abc_tab_indicator_material = 2131230827;

    public static int abc_tab_indicator_mtrl_alpha = 2131230828;

    public static int abc_text_cursor_material = 2131230829;

    public static int abc_text_select_handle_left_mtrl = 2131230830;

    public static int abc_text_select_handle_middle_mtrl = 2131230831;

    public static int abc_text_select_handle_right_mtrl = 2131230832;

    public static int abc_textfield_activated_mtrl_alpha = 2131230833;

    public static int abc_textfield_default_mtrl_alpha = 2131230834;

    public static int abc_textfield_search_activated_mtrl_alpha = 2131230835;

    public static int abc_textfield_search_default_mtrl_alpha = 2131230836;

    public static int abc_textfield_search_material = 2131230837;

    public static int abc_vector_test = 2131230838;

    /**
     * After the abc_ run the sequence jumps from 2131230838 to 2131230917, a gap of 79, and then
     * continues by one to the next field.
     */
    public static int avd_hide_password = 2131230917;

    public static int avd_show_password = 2131230918;

    /**
     * Steps inside this group are not always one: 2131231069 is followed by 2131231071, skipping a
     * value, and the radio entries begin at 2131231086, so code cannot derive one field from
     * another by adding a fixed offset.
     */
    public static int btn_checkbox_checked_mtrl = 2131231068;

    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231069;

    public static int btn_checkbox_unchecked_mtrl = 2131231071;

    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231072;

    public static int btn_radio_off_mtrl = 2131231086;

    public static int btn_radio_off_to_on_mtrl_animation = 2131231087;

    public static int btn_radio_on_mtrl = 2131231088;

    public static int btn_radio_on_to_off_mtrl_animation = 2131231089;

    /**
     * These five design_ values are consecutive, 2131231237 through 2131231241.
     */
    public static int design_fab_background = 2131231237;

    public static int design_ic_visibility = 2131231238;

    public static int design_ic_visibility_off = 2131231239;

    public static int design_password_eye = 2131231240;

    public static int design_snackbar_background = 2131231241;

    /**
     * The ic_ values are spaced irregularly; for example, 2131233077 is followed by 2131233130, a
     * difference of 53. Only the three ic_m3_chip_ fields (2131233226 to 2131233228) and the four
     * ic_mtrl_ fields (2131233256 to 2131233259) form unbroken runs.
     */
    public static int ic_arrow_back_black_24 = 2131233077;

    public static int ic_clear_black_24 = 2131233130;

    public static int ic_clock_black_24dp = 2131233132;

    public static int ic_keyboard_black_24dp = 2131233218;

    public static int ic_m3_chip_check = 2131233226;

    public static int ic_m3_chip_checked_circle = 2131233227;

    public static int ic_m3_chip_close = 2131233228;

    public static int ic_mtrl_checked_circle = 2131233256;

    public static int ic_mtrl_chip_checked_black = 2131233257;

    public static int ic_mtrl_chip_checked_circle = 2131233258;

    public static int ic_mtrl_chip_close_circle = 2131233259;

    public static int ic_search_black_24 = 2131233316;

    /**
     * The m3_ block runs without gaps from 2131233509 to 2131233519, eleven fields for eleven
     * values.
     */
    public static int m3_avd_hide_password = 2131233509;

    public static int m3_avd_show_password = 2131233510;

    public static int m3_bottom_sheet_drag_handle = 2131233511;

    public static int m3_password_eye = 2131233512;

    public static int m3_popupmenu_background_overlay = 2131233513;

    public static int m3_radiobutton_ripple = 2131233514;

    public static int m3_selection_control_ripple = 2131233515;

    public static int m3_tabs_background = 2131233516;

    public static int m3_tabs_line_indicator = 2131233517;

    public static int m3_tabs_rounded_line_indicator = 2131233518;

    public static int m3_tabs_transparent_background = 2131233519;

    /**
     * The material_ block is also dense: ten fields holding 2131233528 through 2131233537.
     */
    public static int material_cursor_drawable = 2131233528;

    public static int material_ic_calendar_black_24dp = 2131233529;

    public static int material_ic_clear_black_24dp = 2131233530;

    public static int material_ic_edit_black_24dp = 2131233531;

    public static int material_ic_keyboard_arrow_left_black_24dp = 2131233532;

    public static int material_ic_keyboard_arrow_next_black_24dp = 2131233533;

    public static int material_ic_keyboard_arrow_previous_black_24dp = 2131233534;

    public static int material_ic_keyboard_arrow_right_black_24dp = 2131233535;

    public static int material_ic_menu_arrow_down_black_24dp = 2131233536;

    public static int material_ic_menu_arrow_up_black_24dp = 2131233537;

    /**
     * The mtrl_ block is the longest unbroken run: 37 fields from 2131233672 to 2131233708.
     * Because every value in this range is taken, any new field given a number inside it would
     * equal an existing one, so a new value has to be checked against the whole list.
     */
    public static int mtrl_bottomsheet_drag_handle = 2131233672;

    public static int mtrl_checkbox_button = 2131233673;

    public static int mtrl_checkbox_button_checked_unchecked = 2131233674;

    public static int mtrl_checkbox_button_icon = 2131233675;

    public static int mtrl_checkbox_button_icon_checked_indeterminate = 2131233676;

    public static int mtrl_checkbox_button_icon_checked_unchecked = 2131233677;

    public static int mtrl_checkbox_button_icon_indeterminate_checked = 2131233678;

    public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131233679;

    public static int mtrl_checkbox_button_icon_unchecked_checked = 2131233680;

    public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131233681;

    public static int mtrl_checkbox_button_unchecked_checked = 2131233682;

    public static int mtrl_dialog_background = 2131233683;

    public static int mtrl_dropdown_arrow = 2131233684;

    public static int mtrl_ic_arrow_drop_down = 2131233685;

    public static int mtrl_ic_arrow_drop_up = 2131233686;

    public static int mtrl_ic_cancel = 2131233687;

    public static int mtrl_ic_check_mark = 2131233688;

    public static int mtrl_ic_checkbox_checked = 2131233689;

    public static int mtrl_ic_checkbox_unchecked = 2131233690;

    public static int mtrl_ic_error = 2131233691;

    public static int mtrl_ic_indeterminate = 2131233692;

    public static int mtrl_navigation_bar_item_background = 2131233693;

    public static int mtrl_popupmenu_background = 2131233694;

    public static int mtrl_popupmenu_background_overlay = 2131233695;

    /**
     * Several of these switch-thumb names contain the same words in a different order, yet each is
     * a separate field with its own value. For example, mtrl_switch_thumb_checked_pressed holds
     * 2131233698 and mtrl_switch_thumb_pressed_checked holds 2131233701.
     */
    public static int mtrl_switch_thumb = 2131233696;

    public static int mtrl_switch_thumb_checked = 2131233697;

    public static int mtrl_switch_thumb_checked_pressed = 2131233698;

    public static int mtrl_switch_thumb_checked_unchecked = 2131233699;

    public static int mtrl_switch_thumb_pressed = 2131233700;

    public static int mtrl_switch_thumb_pressed_checked = 2131233701;

    public static int mtrl_switch_thumb_pressed_unchecked = 2131233702;

    public static int mtrl_switch_thumb_unchecked = 2131233703;

    public static int mtrl_switch_thumb_unchecked_checked = 2131233704;

    public static int mtrl_switch_thumb_unchecked_pressed = 2131233705;

    public static int mtrl_switch_track = 2131233706;

    public static int mtrl_switch_track_decoration = 2131233707;

    public static int mtrl_tabs_default_indicator = 2131233708;

    /**
     * This value, 2131233715, stands alone between the end of the mtrl_ run at 2131233708 and the
     * notification_ group at 2131233730.
     */
    public static int navigation_empty_icon = 2131233715;

    /**
     * The notification_ fields hold eight consecutive values, 2131233730 to 2131233737. After
     * that, the sequence skips to 2131233740.
     */
    public static int notification_action_background = 2131233730;

    public static int notification_bg = 2131233731;

    public static int notification_bg_low = 2131233732;

    public static int notification_bg_low_normal = 2131233733;

    public static int notification_bg_low_pressed = 2131233734;

    public static int notification_bg_normal = 2131233735;

    public static int notification_bg_normal_pressed = 2131233736;

    public static int notification_icon_background = 2131233737;

    /**
     * These three template and tile values, 2131233740 to 2131233742, are consecutive, and the
     * field after them skips to 2131233745.
     */
    public static int notification_template_icon_bg = 2131233740;

    public static int notification_template_icon_low_bg = 2131233741;

    public static int notification_tile_bg = 2131233742;

    public static int notify_panel_notification_icon_bg = 2131233745;

    /**
     * The last three fields hold the largest values in the table: 2131234005, followed by
     * 2131234035 and 2131234036.
     */
    public static int test_level_drawable = 2131234005;

    /**
     * The two tooltip_ values differ by one, 2131234035 and 2131234036, and are the only
     * consecutive pair at the end of the list.
     */
    public static int tooltip_frame_dark = 2131234035;

    public static int tooltip_frame_light = 2131234036;

}

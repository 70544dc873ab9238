/*
 * Maps names to int values through public static fields of an abstract holder class, so other code
 * reads them as LayoutRes2.name with no instance. Every value shares the upper half 0x7f0d, and
 * the lower halves rise as the names sort, from 0x0000 for abc_action_bar_title_item to 0x02b2 for
 * support_simple_spinner_dropdown_item. The fields are not final, so they are read at run time
 * rather than folded into callers, and any code can store a new value into one.
 */
package app.calculator;

/**
 * Being abstract, the class cannot be created with new, though its implicit default constructor is
 * public, so a subclass could still be declared; all members are static, so no code needs an
 * instance.
 */
public abstract class LayoutRes2 {

    /**
     * Holds 0x7f0d0000, which is 2131558400 in decimal; every value in this class stays below
     * 0x80000000, so each is a positive Java int.
     */
    public static int abc_action_bar_title_item = 0x7f0d0000;


    public static int abc_action_bar_up_container = 0x7f0d0001;


    public static int abc_action_menu_item_layout = 0x7f0d0002;


    public static int abc_action_menu_layout = 0x7f0d0003;


    public static int abc_action_mode_bar = 0x7f0d0004;


    public static int abc_action_mode_close_item_material = 0x7f0d0005;


    public static int abc_activity_chooser_view = 0x7f0d0006;


    public static int abc_activity_chooser_view_list_item = 0x7f0d0007;


    public static int abc_alert_dialog_button_bar_material = 0x7f0d0008;


    public static int abc_alert_dialog_material = 0x7f0d0009;


    public static int abc_alert_dialog_title_material = 0x7f0d000a;


    public static int abc_cascading_menu_item_layout = 0x7f0d000b;


    public static int abc_dialog_title_material = 0x7f0d000c;


    public static int abc_expanded_menu_layout = 0x7f0d000d;


    public static int abc_list_menu_item_checkbox = 0x7f0d000e;


    public static int abc_list_menu_item_icon = 0x7f0d000f;


    public static int abc_list_menu_item_layout = 0x7f0d0010;


    public static int abc_list_menu_item_radio = 0x7f0d0011;


    public static int abc_popup_menu_header_item_layout = 0x7f0d0012;


    public static int abc_popup_menu_item_layout = 0x7f0d0013;


    public static int abc_screen_content_include = 0x7f0d0014;


    public static int abc_screen_simple = 0x7f0d0015;


    public static int abc_screen_simple_overlay_action_mode = 0x7f0d0016;


    public static int abc_screen_toolbar = 0x7f0d0017;


    public static int abc_search_dropdown_item_icons_2line = 0x7f0d0018;


    public static int abc_search_view = 0x7f0d0019;


    public static int abc_select_dialog_material = 0x7f0d001a;


    /**
     * Ends a run of consecutive values from 0x7f0d0000 to 0x7f0d001b; the next field jumps to
     * 0x7f0d004b, so the lower halves are not contiguous and one value cannot be found from
     * another by adding an offset.
     */
    public static int abc_tooltip = 0x7f0d001b;


    public static int activity_calc_about = 0x7f0d004b;


    /**
     * Sits one above activity_calc_about, 0x7f0d004c against 0x7f0d004b, as the two names sort
     * next to each other with nothing between them.
     */
    public static int activity_calc_main = 0x7f0d004c;


    /**
     * Not final, so it is not a constant expression: a switch cannot use it as a case label, and
     * branching on it takes an == comparison instead.
     */
    public static int custom_dialog = 0x7f0d0139;


    public static int design_bottom_navigation_item = 0x7f0d013f;


    public static int design_bottom_sheet_dialog = 0x7f0d0140;


    public static int design_layout_snackbar = 0x7f0d0141;


    public static int design_layout_snackbar_include = 0x7f0d0142;


    public static int design_layout_tab_icon = 0x7f0d0143;


    public static int design_layout_tab_text = 0x7f0d0144;


    public static int design_menu_item_action_area = 0x7f0d0145;


    public static int design_navigation_item = 0x7f0d0146;


    public static int design_navigation_item_header = 0x7f0d0147;


    public static int design_navigation_item_separator = 0x7f0d0148;


    public static int design_navigation_item_subheader = 0x7f0d0149;


    public static int design_navigation_menu = 0x7f0d014a;


    public static int design_navigation_menu_item = 0x7f0d014b;


    public static int design_text_input_end_icon = 0x7f0d014c;


    public static int design_text_input_start_icon = 0x7f0d014d;


    public static int expand_button = 0x7f0d0172;


    /**
     * Holds 0x7f0d019d; image_frame follows at 0x7f0d019f, so 0x019e is not used by any field in
     * this class.
     */
    public static int history_item = 0x7f0d019d;


    public static int image_frame = 0x7f0d019f;


    /**
     * The m3_ names come before the material_ and mtrl_ names, matching their first values
     * 0x7f0d01ce, 0x7f0d01d6 and 0x7f0d01f6, since names sort by character and '3' comes before
     * any letter.
     */
    public static int m3_alert_dialog = 0x7f0d01ce;


    public static int m3_alert_dialog_actions = 0x7f0d01cf;


    public static int m3_alert_dialog_title = 0x7f0d01d0;


    public static int m3_auto_complete_simple_item = 0x7f0d01d1;


    public static int material_chip_input_combo = 0x7f0d01d6;


    public static int material_clock_display = 0x7f0d01d7;


    /**
     * StringRes2 declares a field with this same name holding 0x7f130ab3, so a use must be
     * qualified by class; the two values differ in their upper halves, 0x7f0d against 0x7f13.
     */
    public static int material_clock_display_divider = 0x7f0d01d8;


    public static int material_clock_period_toggle = 0x7f0d01d9;


    public static int material_clock_period_toggle_land = 0x7f0d01da;


    public static int material_clockface_textview = 0x7f0d01db;


    public static int material_clockface_view = 0x7f0d01dc;


    public static int material_radial_view_group = 0x7f0d01dd;


    public static int material_textinput_timepicker = 0x7f0d01de;


    public static int material_time_chip = 0x7f0d01df;


    public static int material_time_input = 0x7f0d01e0;


    public static int material_timepicker = 0x7f0d01e1;


    public static int material_timepicker_dialog = 0x7f0d01e2;


    public static int material_timepicker_textinput_display = 0x7f0d01e3;


    /**
     * Starts a run of 30 consecutive values, 0x7f0d01f6 through 0x7f0d0213, ending at
     * mtrl_picker_text_input_date_range.
     */
    public static int mtrl_alert_dialog = 0x7f0d01f6;


    public static int mtrl_alert_dialog_actions = 0x7f0d01f7;


    public static int mtrl_alert_dialog_title = 0x7f0d01f8;


    public static int mtrl_alert_select_dialog_item = 0x7f0d01f9;


    public static int mtrl_alert_select_dialog_multichoice = 0x7f0d01fa;


    public static int mtrl_alert_select_dialog_singlechoice = 0x7f0d01fb;


    public static int mtrl_auto_complete_simple_item = 0x7f0d01fc;


    public static int mtrl_calendar_day = 0x7f0d01fd;


    public static int mtrl_calendar_day_of_week = 0x7f0d01fe;


    public static int mtrl_calendar_days_of_week = 0x7f0d01ff;


    public static int mtrl_calendar_horizontal = 0x7f0d0200;


    public static int mtrl_calendar_month = 0x7f0d0201;


    public static int mtrl_calendar_month_labeled = 0x7f0d0202;


    public static int mtrl_calendar_month_navigation = 0x7f0d0203;


    public static int mtrl_calendar_months = 0x7f0d0204;


    public static int mtrl_calendar_vertical = 0x7f0d0205;


    public static int mtrl_calendar_year = 0x7f0d0206;


    public static int mtrl_layout_snackbar = 0x7f0d0207;


    public static int mtrl_layout_snackbar_include = 0x7f0d0208;


    public static int mtrl_navigation_rail_item = 0x7f0d0209;


    public static int mtrl_picker_actions = 0x7f0d020a;


    public static int mtrl_picker_dialog = 0x7f0d020b;


    public static int mtrl_picker_fullscreen = 0x7f0d020c;


    public static int mtrl_picker_header_dialog = 0x7f0d020d;


    public static int mtrl_picker_header_fullscreen = 0x7f0d020e;


    public static int mtrl_picker_header_selection_text = 0x7f0d020f;


    public static int mtrl_picker_header_title_text = 0x7f0d0210;


    public static int mtrl_picker_header_toggle = 0x7f0d0211;


    public static int mtrl_picker_text_input_date = 0x7f0d0212;


    public static int mtrl_picker_text_input_date_range = 0x7f0d0213;


    /**
     * These values come in pairs: 0x0223 and 0x0224, then 0x022b and 0x022c, then 0x0230 and
     * 0x0231, each pair one apart with a gap before the next.
     */
    public static int notification_action = 0x7f0d0223;


    public static int notification_action_tombstone = 0x7f0d0224;


    public static int notification_template_custom_big = 0x7f0d022b;


    public static int notification_template_icon_group = 0x7f0d022c;


    public static int notification_template_part_chronometer = 0x7f0d0230;


    public static int notification_template_part_time = 0x7f0d0231;


    /**
     * First of sixteen consecutive values, 0x7f0d0256 to 0x7f0d0265, ending at
     * preference_widget_switch_compat.
     */
    public static int preference = 0x7f0d0256;


    public static int preference_category = 0x7f0d0257;


    public static int preference_category_material = 0x7f0d0258;


    public static int preference_dialog_edittext = 0x7f0d0259;


    public static int preference_dropdown = 0x7f0d025a;


    public static int preference_dropdown_material = 0x7f0d025b;


    public static int preference_information = 0x7f0d025c;


    public static int preference_information_material = 0x7f0d025d;


    public static int preference_list_fragment = 0x7f0d025e;


    public static int preference_material = 0x7f0d025f;


    public static int preference_recyclerview = 0x7f0d0260;


    public static int preference_widget_checkbox = 0x7f0d0261;


    public static int preference_widget_seekbar = 0x7f0d0262;


    public static int preference_widget_seekbar_material = 0x7f0d0263;


    public static int preference_widget_switch = 0x7f0d0264;


    public static int preference_widget_switch_compat = 0x7f0d0265;


    public static int select_dialog_item_material = 0x7f0d0296;


    public static int select_dialog_multichoice_material = 0x7f0d0297;


    public static int select_dialog_singlechoice_material = 0x7f0d0298;


    /**
     * Highest value in this class, 0x7f0d02b2 or 2131559090 in decimal, so every lower half here
     * lies within 0x0000 to 0x02b2.
     */
    public static int support_simple_spinner_dropdown_item = 0x7f0d02b2;

}

/*
 * Maps each dimension resource to a public static int field, so other code can pass a name such as
 * DimenIds.cell_height wherever an Android dimension resource id is expected. Every field is set
 * once, when the class is initialized, by copying the matching R.dimen id. The class has no
 * methods and keeps no other state. None of the fields depends on another, so their declaration
 * order never changes what they hold. The fields are not final, so any code can reassign one, and
 * every later reader in the process will then see the new id.
 */
package app.im;

/**
 * The class is abstract and declares only static members, so it cannot be created with new and is
 * only read through its class name. Because the fields are not final, the compiler does not inline
 * them into calling classes. Each read loads the field at run time, and any reassignment made
 * elsewhere is visible to every caller.
 */
public abstract class DimenIds {
    /**
     * Each field holds a resource identifier, not a size. To get a size, pass the id to a
     * Resources method. getDimension returns the exact float in pixels for the current
     * configuration, and getDimensionPixelSize and getDimensionPixelOffset return ints. If an id
     * has no matching resource, the lookup throws Resources.NotFoundException.
     */
    public static int actionbar_bottom_divider_height = R.dimen.actionbar_bottom_divider_height;
    public static int activity_horizontal_margin = R.dimen.activity_horizontal_margin;
    public static int activity_vertical_margin = R.dimen.activity_vertical_margin;
    public static int add_user_icon_margin_left = R.dimen.add_user_icon_margin_left;
    public static int add_user_icon_margin_right = R.dimen.add_user_icon_margin_right;
    public static int add_user_icon_wh = R.dimen.add_user_icon_wh;
    public static int add_user_item_height = R.dimen.add_user_item_height;
    public static int add_user_item_hint_text_size = R.dimen.add_user_item_hint_text_size;
    public static int add_user_item_inner_height = R.dimen.add_user_item_inner_height;
    public static int add_user_item_title_text_size = R.dimen.add_user_item_title_text_size;
    public static int add_user_item_title_txt_margin_top = R.dimen.add_user_item_title_txt_margin_top;
    /**
     * The album item height, content height and image height are three separate resources with
     * three ids. Nothing here adds them together or checks that the parts fit inside the whole, so
     * keeping them consistent depends only on the values in the resource files.
     */
    public static int albumitem_content_height = R.dimen.albumitem_content_height;
    public static int albumitem_height = R.dimen.albumitem_height;
    public static int albumitem_image_height = R.dimen.albumitem_image_height;
    public static int article_img_body_height = R.dimen.article_img_body_height;
    public static int article_msg_h_margin = R.dimen.article_msg_h_margin;
    public static int article_msg_h_padding = R.dimen.article_msg_h_padding;
    public static int article_msg_v_margin = R.dimen.article_msg_v_margin;
    public static int article_msg_v_padding = R.dimen.article_msg_v_padding;
    /**
     * A radius read with getDimension keeps its fraction, which suits drawing calls that take
     * floats. For example, a resolved value of 6.5 pixels stays 6.5, while getDimensionPixelSize
     * rounds it to 7 and getDimensionPixelOffset truncates it to 6.
     */
    public static int attach_file_shape_radius = R.dimen.attach_file_shape_radius;
    public static int back_btn_txt_size = R.dimen.back_btn_txt_size;
    public static int base_padding_or_margin = R.dimen.base_padding_or_margin;
    public static int blackboard_height_default = R.dimen.blackboard_height_default;
    public static int bot_menu_divider_height = R.dimen.bot_menu_divider_height;
    public static int bot_menu_l_r_padding = R.dimen.bot_menu_l_r_padding;
    public static int bot_menu_txt_size = R.dimen.bot_menu_txt_size;
    public static int bot_org_width_x = R.dimen.bot_org_width_x;
    public static int bottom_tab_padding_drawable = R.dimen.bottom_tab_padding_drawable;
    public static int bottom_tab_padding_up = R.dimen.bottom_tab_padding_up;
    public static int btn_corner_radius = R.dimen.btn_corner_radius;
    public static int btn_search_margin = R.dimen.btn_search_margin;
    /**
     * For thin values such as stroke widths, the choice of lookup matters. getDimensionPixelSize
     * returns at least one pixel for any non-zero value, so 0.4 pixels becomes 1.
     * getDimensionPixelOffset truncates, so the same 0.4 pixels becomes 0 and a stroke drawn with
     * it would not show.
     */
    public static int btn_stroke_width = R.dimen.btn_stroke_width;
    public static int ca_text_size = R.dimen.ca_text_size;
    public static int call_btn_diameter = R.dimen.call_btn_diameter;
    public static int call_btn_padding = R.dimen.call_btn_padding;
    public static int cell_height = R.dimen.cell_height;
    public static int cell_layout_padding = R.dimen.cell_layout_padding;
    public static int cert_item_divider_ml = R.dimen.cert_item_divider_ml;
    public static int cert_item_divider_mr = R.dimen.cert_item_divider_mr;
    public static int cert_item_divider_mt = R.dimen.cert_item_divider_mt;
    public static int cert_item_name_min_h = R.dimen.cert_item_name_min_h;
    public static int cert_item_name_min_w = R.dimen.cert_item_name_min_w;
    public static int channel_org_width_x = R.dimen.channel_org_width_x;
    public static int chat_avatar_size = R.dimen.chat_avatar_size;
    public static int chat_bar_bottom_layout_h = R.dimen.chat_bar_bottom_layout_h;
    public static int chat_bar_circle_icon_height = R.dimen.chat_bar_circle_icon_height;
    public static int chat_bar_circle_icon_width = R.dimen.chat_bar_circle_icon_width;
    public static int chat_img_margin_left = R.dimen.chat_img_margin_left;
    public static int chat_item_timestamp_min_h = R.dimen.chat_item_timestamp_min_h;
    public static int chat_item_timestamp_min_w = R.dimen.chat_item_timestamp_min_w;
    /**
     * Field names are copied exactly from the resource names, including mixed case, so the left
     * and right sides always match. Renaming a field here does not rename the resource. Each
     * right-hand side must name an existing R.dimen entry, or this class will not compile.
     */
    public static int chat_item_timestamp_offsetX = R.dimen.chat_item_timestamp_offsetX;
    public static int chat_msg_shield_h = R.dimen.chat_msg_shield_h;
    public static int chat_msg_shield_w = R.dimen.chat_msg_shield_w;
    public static int chat_tool_btn_height = R.dimen.chat_tool_btn_height;
    public static int chat_tool_btn_height_click_bg_circle_radius = R.dimen.chat_tool_btn_height_click_bg_circle_radius;
    public static int chat_tool_item_h = R.dimen.chat_tool_item_h;
    /**
     * A numbered suffix marks a separate resource with its own id and value, not a value derived
     * from the unnumbered field. Changing chat_tool_item_h has no effect on chat_tool_item_h2, and
     * the same holds for search_bar_iv_ml2 and workflow_left_txt_ml2 further down.
     */
    public static int chat_tool_item_h2 = R.dimen.chat_tool_item_h2;
    public static int chat_ui_nick_margin_left = R.dimen.chat_ui_nick_margin_left;
    public static int chat_view_emoji_size = R.dimen.chat_view_emoji_size;
    public static int choose_server_ml = R.dimen.choose_server_ml;
    public static int choose_server_mr = R.dimen.choose_server_mr;
    public static int circle_btn_radius = R.dimen.circle_btn_radius;
    public static int circle_image_view_height = R.dimen.circle_image_view_height;
    public static int collection_photo_toolbar_height = R.dimen.collection_photo_toolbar_height;
    public static int date_view_min_height = R.dimen.date_view_min_height;
    /**
     * The max and min entries on this line and the next are independent ids. This class does not
     * check that the resolved minimum is at most the maximum. Any code that clamps a size between
     * them relies only on the resource values to keep that order.
     */
    public static int default_chat_img_max_wh = R.dimen.default_chat_img_max_wh;
    public static int default_chat_img_min_wh = R.dimen.default_chat_img_min_wh;
    public static int default_edit_padding = R.dimen.default_edit_padding;
    public static int default_recv_ref_width = R.dimen.default_recv_ref_width;
    public static int default_ref_img_wh = R.dimen.default_ref_img_wh;
    public static int dialog_bottom_bottom_radius = R.dimen.dialog_bottom_bottom_radius;
    public static int dialog_button_height = R.dimen.dialog_button_height;
    public static int dialog_outer_radius = R.dimen.dialog_outer_radius;
    public static int dialog_title_height = R.dimen.dialog_title_height;
    public static int emoji_txt_line_space_extra = R.dimen.emoji_txt_line_space_extra;
    public static int empty_download_drawable_top_margin = R.dimen.empty_download_drawable_top_margin;
    public static int empty_download_drawable_txt_padding = R.dimen.empty_download_drawable_txt_padding;
    public static int encrypted_plain_avatar_wh = R.dimen.encrypted_plain_avatar_wh;
    public static int encryted_msg_txt_icon_ml = R.dimen.encryted_msg_txt_icon_ml;
    public static int folder_preview_item_divider_ml = R.dimen.folder_preview_item_divider_ml;
    public static int folder_preview_item_divider_mr = R.dimen.folder_preview_item_divider_mr;
    public static int forty_four_px_text_size_1080P = R.dimen.forty_four_px_text_size_1080P;
    public static int grade_txt_width = R.dimen.grade_txt_width;
    public static int grade_under_line_width = R.dimen.grade_under_line_width;
    public static int gray_circle_clickable_radius = R.dimen.gray_circle_clickable_radius;
    public static int group_preview_item_txt_w = R.dimen.group_preview_item_txt_w;
    public static int identity_verify_ml = R.dimen.identity_verify_ml;
    public static int identity_verify_mr = R.dimen.identity_verify_mr;
    public static int label_item_h = R.dimen.label_item_h;
    public static int label_item_ml = R.dimen.label_item_ml;
    public static int label_item_mr = R.dimen.label_item_mr;
    public static int layout_left_offset = R.dimen.layout_left_offset;
    public static int layout_left_pd_user_info = R.dimen.layout_left_pd_user_info;
    public static int layout_right_offset = R.dimen.layout_right_offset;
    public static int layout_right_switch_button_offset = R.dimen.layout_right_switch_button_offset;
    public static int layout_title_content_heigh = R.dimen.layout_title_content_heigh;
    public static int layout_title_mini_textsize = R.dimen.layout_title_mini_textsize;
    public static int list_lr_padding = R.dimen.list_lr_padding;
    public static int login_layout_ml = R.dimen.login_layout_ml;
    public static int login_layout_mr = R.dimen.login_layout_mr;
    public static int main_tab_menu_drawable_padding = R.dimen.main_tab_menu_drawable_padding;
    public static int main_tab_menu_height = R.dimen.main_tab_menu_height;
    public static int main_tab_menu_padding_top = R.dimen.main_tab_menu_padding_top;
    public static int main_tab_menu_width = R.dimen.main_tab_menu_width;
    public static int main_tab_txt_size = R.dimen.main_tab_txt_size;
    public static int manual_login_btn_stroke_width_pressed = R.dimen.manual_login_btn_stroke_width_pressed;
    public static int margin_left_in_activity = R.dimen.margin_left_in_activity;
    public static int margin_popupwindow_btn = R.dimen.margin_popupwindow_btn;
    public static int margin_right_in_activity = R.dimen.margin_right_in_activity;
    public static int margin_strip_button = R.dimen.margin_strip_button;
    /**
     * The default and select variants of this width are two resources with two ids. Switching
     * between them at run time means passing the other id to a lookup. Nothing here stores which
     * one is currently in effect.
     */
    public static int max_send_txt_width_default = R.dimen.max_send_txt_width_default;
    public static int max_send_txt_width_select = R.dimen.max_send_txt_width_select;
    public static int max_single_msg_txt_width = R.dimen.max_single_msg_txt_width;
    public static int messge_interval = R.dimen.messge_interval;
    public static int min_chat_img_height = R.dimen.min_chat_img_height;
    public static int min_chat_img_width = R.dimen.min_chat_img_width;
    public static int msg_layout_bottom_padding = R.dimen.msg_layout_bottom_padding;
    public static int msg_layout_head_text = R.dimen.msg_layout_head_text;
    public static int msg_layout_left_padding = R.dimen.msg_layout_left_padding;
    public static int msg_layout_right_padding = R.dimen.msg_layout_right_padding;
    public static int msg_layout_top_padding = R.dimen.msg_layout_top_padding;
    public static int msg_ref_width = R.dimen.msg_ref_width;
    public static int multi_select_op_text_size = R.dimen.multi_select_op_text_size;
    public static int multi_select_view_height = R.dimen.multi_select_view_height;
    public static int new_group_info_line_l = R.dimen.new_group_info_line_l;
    public static int new_group_info_line_r = R.dimen.new_group_info_line_r;
    public static int nick_avatar_ml = R.dimen.nick_avatar_ml;
    public static int notice_divider_height = R.dimen.notice_divider_height;
    public static int notice_item_delete_widgt_wh = R.dimen.notice_item_delete_widgt_wh;
    public static int open_file_bottom_layout_height = R.dimen.open_file_bottom_layout_height;
    public static int open_file_cancel_width = R.dimen.open_file_cancel_width;
    public static int open_file_item_height = R.dimen.open_file_item_height;
    public static int open_file_txt_size = R.dimen.open_file_txt_size;
    public static int padding_between_back_and_title = R.dimen.padding_between_back_and_title;
    public static int padding_between_icon_and_content = R.dimen.padding_between_icon_and_content;
    public static int padding_with_back_left = R.dimen.padding_with_back_left;
    public static int padding_with_search_left_right = R.dimen.padding_with_search_left_right;
    public static int pen_color_item_radius = R.dimen.pen_color_item_radius;
    /**
     * The selected and unselected pen colour sizes, like the selected and unselected pen type text
     * sizes further down, are separate resources. A view that swaps between them must resolve each
     * id itself.
     */
    public static int pen_color_select_item_wh = R.dimen.pen_color_select_item_wh;
    public static int pen_color_unselect_item_wh = R.dimen.pen_color_unselect_item_wh;
    public static int pop_img_height_in_chat_view = R.dimen.pop_img_height_in_chat_view;
    public static int pop_img_width_in_chat_view = R.dimen.pop_img_width_in_chat_view;
    public static int pop_img_x_offset = R.dimen.pop_img_x_offset;
    public static int pop_img_y_offset = R.dimen.pop_img_y_offset;
    public static int privacy_setting_item_min_height = R.dimen.privacy_setting_item_min_height;
    public static int profile_tv1_min_width = R.dimen.profile_tv1_min_width;
    public static int pwd_save_item_height = R.dimen.pwd_save_item_height;
    public static int pwd_save_item_txt_size = R.dimen.pwd_save_item_txt_size;
    /**
     * These five receive-side fields are matched one for one, with the same suffixes, by the
     * send_img_time_layout fields further down. If a suffix is added on one side and not the
     * other, code that picks a field by side will have no counterpart to pick.
     */
    public static int rcv_img_time_layout_mb_with_bg = R.dimen.rcv_img_time_layout_mb_with_bg;
    public static int rcv_img_time_layout_mb_without_bg = R.dimen.rcv_img_time_layout_mb_without_bg;
    public static int rcv_img_time_layout_mr_with_bg_normal = R.dimen.rcv_img_time_layout_mr_with_bg_normal;
    public static int rcv_img_time_layout_mr_with_bg_small = R.dimen.rcv_img_time_layout_mr_with_bg_small;
    public static int rcv_img_time_layout_mr_without_bg = R.dimen.rcv_img_time_layout_mr_without_bg;
    public static int record_pop_height = R.dimen.record_pop_height;
    public static int record_pop_margin_bottom = R.dimen.record_pop_margin_bottom;
    public static int record_pop_width = R.dimen.record_pop_width;
    public static int recv_avatar_margin_top = R.dimen.recv_avatar_margin_top;
    /**
     * The recv_bubble group does not exactly mirror the send_bubble group. The receive side has
     * padding_left2, while the send side has margin_top2 and padding_right2 instead. Code that
     * treats the two sides the same way cannot assume a field with the same suffix exists on both.
     */
    public static int recv_bubble_margin_left = R.dimen.recv_bubble_margin_left;
    public static int recv_bubble_margin_right = R.dimen.recv_bubble_margin_right;
    public static int recv_bubble_margin_top = R.dimen.recv_bubble_margin_top;
    public static int recv_bubble_padding_bottom = R.dimen.recv_bubble_padding_bottom;
    public static int recv_bubble_padding_left = R.dimen.recv_bubble_padding_left;
    public static int recv_bubble_padding_left2 = R.dimen.recv_bubble_padding_left2;
    public static int recv_bubble_padding_right = R.dimen.recv_bubble_padding_right;
    public static int recv_bubble_padding_top = R.dimen.recv_bubble_padding_top;
    public static int recv_msg_nickname_width = R.dimen.recv_msg_nickname_width;
    public static int recv_nick_margin_left = R.dimen.recv_nick_margin_left;
    public static int recv_nick_margin_right = R.dimen.recv_nick_margin_right;
    public static int recv_nick_margin_top = R.dimen.recv_nick_margin_top;
    public static int recv_review_vote_body_width = R.dimen.recv_review_vote_body_width;
    public static int recyclerview_item_divier_height = R.dimen.recyclerview_item_divier_height;
    public static int ref_msg_margin_bottom = R.dimen.ref_msg_margin_bottom;
    public static int review_grade_et_h = R.dimen.review_grade_et_h;
    public static int review_grade_et_w = R.dimen.review_grade_et_w;
    public static int review_index_collection_item_divider = R.dimen.review_index_collection_item_divider;
    public static int review_index_interval_layout_height = R.dimen.review_index_interval_layout_height;
    public static int review_index_padding_lr = R.dimen.review_index_padding_lr;
    public static int review_vote_body_height = R.dimen.review_vote_body_height;
    /**
     * When the ripple radius and stroke width are resolved as floats, they keep any fraction. If
     * an int lookup is used, they are rounded or truncated on their own, so the stroke and the
     * radius may not scale together exactly.
     */
    public static int ripple_radius = R.dimen.ripple_radius;
    public static int ripple_stroke_width = R.dimen.ripple_stroke_width;
    public static int search_bar_bg_layout_h = R.dimen.search_bar_bg_layout_h;
    public static int search_bar_item_layout_h = R.dimen.search_bar_item_layout_h;
    public static int search_bar_item_ml = R.dimen.search_bar_item_ml;
    public static int search_bar_item_mr = R.dimen.search_bar_item_mr;
    public static int search_bar_iv_ml = R.dimen.search_bar_iv_ml;
    public static int search_bar_iv_ml2 = R.dimen.search_bar_iv_ml2;
    public static int search_edit_margin_lr = R.dimen.search_edit_margin_lr;
    public static int select_pen_type_text_size = R.dimen.select_pen_type_text_size;
    public static int select_view_min_height = R.dimen.select_view_min_height;
    public static int select_wh = R.dimen.select_wh;
    public static int send_btn_h = R.dimen.send_btn_h;
    public static int send_btn_w = R.dimen.send_btn_w;
    /**
     * Send-side bubble margins and paddings, paired with the recv_bubble fields above. Here the
     * second variants are margin_top2 and padding_right2, each a separate resource with its own
     * value.
     */
    public static int send_bubble_margin_left = R.dimen.send_bubble_margin_left;
    public static int send_bubble_margin_right = R.dimen.send_bubble_margin_right;
    public static int send_bubble_margin_top = R.dimen.send_bubble_margin_top;
    public static int send_bubble_margin_top2 = R.dimen.send_bubble_margin_top2;
    public static int send_bubble_padding_bottom = R.dimen.send_bubble_padding_bottom;
    public static int send_bubble_padding_left = R.dimen.send_bubble_padding_left;
    public static int send_bubble_padding_right = R.dimen.send_bubble_padding_right;
    public static int send_bubble_padding_right2 = R.dimen.send_bubble_padding_right2;
    public static int send_bubble_padding_top = R.dimen.send_bubble_padding_top;
    /**
     * These are the send-side counterparts of the rcv_img_time_layout fields, with the same five
     * suffixes in the same order. The with_bg and without_bg entries are separate resources, so
     * the bottom and right margins for each case are chosen by id, not computed from one another.
     */
    public static int send_img_time_layout_mb_with_bg = R.dimen.send_img_time_layout_mb_with_bg;
    public static int send_img_time_layout_mb_without_bg = R.dimen.send_img_time_layout_mb_without_bg;
    public static int send_img_time_layout_mr_with_bg_normal = R.dimen.send_img_time_layout_mr_with_bg_normal;
    public static int send_img_time_layout_mr_with_bg_small = R.dimen.send_img_time_layout_mr_with_bg_small;
    public static int send_img_time_layout_mr_without_bg = R.dimen.send_img_time_layout_mr_without_bg;
    public static int send_plus_layout_w = R.dimen.send_plus_layout_w;
    public static int send_review_vote_body_width = R.dimen.send_review_vote_body_width;
    public static int server_view_margin_top = R.dimen.server_view_margin_top;
    /**
     * The id in each field stays the same across configurations, but the size it resolves to can
     * change, for example with screen width or density qualifiers in the resource folders. Keeping
     * the id is enough to follow a configuration change. A pixel value cached from an earlier
     * lookup keeps the old size until it is looked up again.
     */
    public static int sesssion_avatar_w_h = R.dimen.sesssion_avatar_w_h;
    public static int set_signature_area_popup_h = R.dimen.set_signature_area_popup_h;
    public static int settings_card_ml = R.dimen.settings_card_ml;
    public static int settings_card_mr = R.dimen.settings_card_mr;
    public static int settings_card_mt = R.dimen.settings_card_mt;
    public static int settings_card_radius = R.dimen.settings_card_radius;
    public static int settings_item_height = R.dimen.settings_item_height;
    public static int settings_item_pl = R.dimen.settings_item_pl;
    public static int settings_item_pr = R.dimen.settings_item_pr;
    public static int shadow_width = R.dimen.shadow_width;
    public static int share_web_max_width = R.dimen.share_web_max_width;
    public static int size_with_titlebar_icon = R.dimen.size_with_titlebar_icon;
    public static int slidingmenu_offset = R.dimen.slidingmenu_offset;
    public static int slogan_txt_size = R.dimen.slogan_txt_size;
    public static int small_video_window_nick_height = R.dimen.small_video_window_nick_height;
    public static int sort_pop_layout_height = R.dimen.sort_pop_layout_height;
    public static int splash_login_btn_stroke_width_pressed = R.dimen.splash_login_btn_stroke_width_pressed;
    public static int splash_sign_btn_stroke_width_pressed = R.dimen.splash_sign_btn_stroke_width_pressed;
    /**
     * As with the other mixed-case names, these two fields use the exact resource spelling.
     * Lookups depend on the id value, not the field name, so what matters is that both sides name
     * the same R.dimen entry.
     */
    public static int sticky_item_horizontalSpacing = R.dimen.sticky_item_horizontalSpacing;
    public static int sticky_item_verticalSpacing = R.dimen.sticky_item_verticalSpacing;
    public static int switch_button_mr = R.dimen.switch_button_mr;
    public static int thirty_eight_px_txt_size_in1080P = R.dimen.thirty_eight_px_txt_size_in1080P;
    public static int time_text_size = R.dimen.time_text_size;
    public static int tips_msg_layout_height = R.dimen.tips_msg_layout_height;
    public static int title_bar_text_lr_padding = R.dimen.title_bar_text_lr_padding;
    public static int title_bar_text_size = R.dimen.title_bar_text_size;
    public static int title_body_height = R.dimen.title_body_height;
    public static int title_include_status_bar_heigh = R.dimen.title_include_status_bar_heigh;
    public static int title_right_txt_pl = R.dimen.title_right_txt_pl;
    public static int title_right_txt_pr = R.dimen.title_right_txt_pr;
    public static int title_status_height = R.dimen.title_status_height;
    public static int title_widget_left_padding = R.dimen.title_widget_left_padding;
    public static int title_widget_right_padding = R.dimen.title_widget_right_padding;
    public static int topic_item_h = R.dimen.topic_item_h;
    public static int topic_item_ml = R.dimen.topic_item_ml;
    public static int topic_item_mr = R.dimen.topic_item_mr;
    public static int topic_item_text_size = R.dimen.topic_item_text_size;
    public static int topic_layout_h = R.dimen.topic_layout_h;
    public static int unselect_pen_type_text_size = R.dimen.unselect_pen_type_text_size;
    public static int user_info_mini_width = R.dimen.user_info_mini_width;
    public static int verify_code_width = R.dimen.verify_code_width;
    /**
     * The four vip_hint_dialog entries are only ids. The button's width, height, bottom margin and
     * corner radius are resolved one by one wherever they are used. Nothing here groups them or
     * checks that they agree.
     */
    public static int vip_hint_dialog_btn_height = R.dimen.vip_hint_dialog_btn_height;
    public static int vip_hint_dialog_btn_margin_bottom = R.dimen.vip_hint_dialog_btn_margin_bottom;
    public static int vip_hint_dialog_btn_width = R.dimen.vip_hint_dialog_btn_width;
    public static int vip_hint_dialog_circle_corners_radius = R.dimen.vip_hint_dialog_circle_corners_radius;
    public static int visible_range_select_item_height = R.dimen.visible_range_select_item_height;
    public static int visible_range_select_item_ml = R.dimen.visible_range_select_item_ml;
    public static int voip_control_bar_height = R.dimen.voip_control_bar_height;
    public static int voip_icon_radius = R.dimen.voip_icon_radius;
    public static int voip_title_bar_height = R.dimen.voip_title_bar_height;
    /**
     * Like every other field, this stores a resource id. Treating the int itself as a pixel size
     * gives a number unrelated to the resource, so it must go through a Resources lookup first.
     */
    public static int watermark_default_size = R.dimen.watermark_default_size;
    public static int web_pop_feature_img_wh = R.dimen.web_pop_feature_img_wh;
    public static int web_pop_feature_txt_size = R.dimen.web_pop_feature_txt_size;
    public static int web_pop_main_body_h = R.dimen.web_pop_main_body_h;
    public static int web_pop_txt_tm = R.dimen.web_pop_txt_tm;
    public static int workflow_item_top_margin = R.dimen.workflow_item_top_margin;
    public static int workflow_left_txt_max_width = R.dimen.workflow_left_txt_max_width;
    public static int workflow_left_txt_ml = R.dimen.workflow_left_txt_ml;
    public static int workflow_left_txt_ml2 = R.dimen.workflow_left_txt_ml2;
    public static int workflow_left_txt_mr = R.dimen.workflow_left_txt_mr;
    public static int workflow_left_txt_size = R.dimen.workflow_left_txt_size;
    public static int workflow_min_text_area_height = R.dimen.workflow_min_text_area_height;
    public static int workflow_right_txt_size = R.dimen.workflow_right_txt_size;
    public static int workflow_view_mb = R.dimen.workflow_view_mb;
    public static int workflow_view_ml = R.dimen.workflow_view_ml;
    public static int workflow_view_mr = R.dimen.workflow_view_mr;
    public static int workflow_view_mt = R.dimen.workflow_view_mt;
    public static int workspace_banner_height = R.dimen.workspace_banner_height;
    public static int workspace_item_divider_w = R.dimen.workspace_item_divider_w;
    /**
     * The last field follows the same rule as the rest: it is set from R.dimen when the class is
     * initialized, and it keeps that value unless some code assigns a new one. A new entry needs a
     * matching dimension resource. Keeping names in ASCII order, as the list is now, makes
     * duplicates easy to spot, and Java rejects a field declared twice.
     */
    public static int workspace_item_wh = R.dimen.workspace_item_wh;
}

/*
 * Holds fixed int values under names, grouped in the nested classes IdRes and LayoutRes2, so other
 * code refers to each value by name instead of writing the number. Within each group the values
 * ascend in declaration order, with gaps. Most fields are compile-time constants, which javac
 * copies into every class that reads them. Changing one therefore has no effect until those
 * classes are recompiled. The exceptions are icon and zx_toast, which are blank finals set in
 * static initializers.
 */
package com.lanrera.android.utils;

/**
 * Declared final, so it cannot be subclassed; its members are static, so no instance is needed.
 */
public final class AppResources {
    /**
     * Each field is initialized with a literal except icon, whose value comes from the static
     * block below.
     */
    public static final class IdRes {
        public static final int action_bar = 2131165191;
        public static final int action_bar_activity_content = 2131165192;
        public static final int action_bar_container = 2131165193;
        public static final int action_bar_root = 2131165194;
        public static final int action_bar_spinner = 2131165195;
        public static final int action_bar_subtitle = 2131165196;
        public static final int action_bar_title = 2131165197;
        public static final int action_container = 2131165198;
        public static final int action_context_bar = 2131165199;
        public static final int action_divider = 2131165200;
        public static final int action_image = 2131165201;
        public static final int action_menu_divider = 2131165202;
        public static final int action_menu_presenter = 2131165203;
        public static final int action_mode_bar = 2131165204;
        public static final int action_mode_bar_stub = 2131165205;
        public static final int action_mode_close_button = 2131165206;
        public static final int action_text = 2131165208;
        public static final int actions = 2131165210;
        public static final int activity_chooser_view_content = 2131165211;
        public static final int add = 2131165217;
        public static final int alertTitle = 2131165218;
        public static final int async = 2131165238;
        public static final int blocking = 2131165261;
        public static final int bottom = 2131165273;
        public static final int buttonPanel = 2131165300;
        public static final int checkbox = 2131165338;
        public static final int chronometer = 2131165339;
        public static final int contentPanel = 2131165353;
        public static final int custom = 2131165366;
        public static final int customPanel = 2131165367;
        public static final int decor_content_parent = 2131165369;
        public static final int default_activity_button = 2131165370;
        public static final int edit_query = 2131165397;
        public static final int end = 2131165400;
        public static final int expand_activities_button = 2131165416;
        public static final int expanded_menu = 2131165417;
        public static final int forever = 2131165479;
        public static final int home = 2131165499;
        /**
         * A blank final: without a literal it is no constant variable, so readers fetch it at run
         * time, and it cannot appear in a switch case label or an annotation value.
         */
        public static final int icon;
        public static final int icon_group = 2131165503;
        public static final int image = 2131165507;
        public static final int info = 2131165521;
        public static final int italic = 2131165531;
        public static final int left = 2131165682;
        public static final int line1 = 2131165684;
        public static final int line3 = 2131165686;
        public static final int listMode = 2131165688;
        public static final int list_item = 2131165690;
        public static final int message = 2131165786;
        public static final int multiply = 2131165792;
        public static final int none = 2131165795;
        public static final int normal = 2131165796;
        public static final int notification_background = 2131165798;
        public static final int notification_main_column = 2131165803;
        public static final int notification_main_column_container = 2131165804;
        public static final int parentPanel = 2131165814;
        public static final int progress_circular = 2131165825;
        public static final int progress_horizontal = 2131165826;
        public static final int radio = 2131165881;
        public static final int right = 2131165936;
        public static final int right_icon = 2131165937;
        public static final int right_side = 2131165938;
        public static final int screen = 2131165970;
        public static final int scrollIndicatorDown = 2131165971;
        public static final int scrollIndicatorUp = 2131165972;
        public static final int scrollView = 2131165973;
        public static final int search_badge = 2131165977;
        public static final int search_bar = 2131165978;
        public static final int search_button = 2131165979;
        public static final int search_close_btn = 2131165980;
        public static final int search_edit_frame = 2131165981;
        public static final int search_go_btn = 2131165982;
        public static final int search_mag_icon = 2131165984;
        public static final int search_plate = 2131165985;
        public static final int search_src_text = 2131165987;
        public static final int search_voice_btn = 2131165988;
        public static final int select_dialog_listview = 2131165990;
        public static final int shortcut = 2131165995;
        public static final int spacer = 2131166004;
        public static final int split_action_bar = 2131166006;
        public static final int src_atop = 2131166009;
        public static final int src_in = 2131166010;
        public static final int src_over = 2131166011;
        public static final int start = 2131166013;
        public static final int submenuarrow = 2131166022;
        public static final int submit_area = 2131166023;
        public static final int tabMode = 2131166025;
        public static final int tag_transition_group = 2131166031;
        public static final int text = 2131166035;
        public static final int text2 = 2131166036;
        public static final int textSpacerNoButtons = 2131166037;
        public static final int textSpacerNoTitle = 2131166038;
        public static final int time = 2131166041;
        public static final int title = 2131166049;
        public static final int titleDividerNoCustom = 2131166050;
        public static final int title_template = 2131166052;
        public static final int top = 2131166054;
        public static final int topPanel = 2131166056;
        public static final int uniform = 2131166490;
        public static final int up = 2131166491;
        public static final int wrap_content = 2131166531;

        static {
            // Java requires this block to assign icon exactly once before IdRes finishes
            // initializing; reading icon triggers that initialization, whereas reading the literal
            // constants does not.
            icon = 2131165502;
        }
    }

    /**
     * Same layout as IdRes: literal constants, plus one blank final, zx_toast, set in the static
     * block.
     */
    public static final class LayoutRes2 {
        public static final int abc_action_bar_title_item = 2131296256;
        public static final int abc_action_bar_up_container = 2131296257;

        public static final int abc_action_menu_item_layout = 2131296258;
        public static final int abc_action_menu_layout = 2131296259;
        public static final int abc_action_mode_bar = 2131296260;
        public static final int abc_action_mode_close_item_material = 2131296261;
        public static final int abc_activity_chooser_view = 2131296262;
        public static final int abc_activity_chooser_view_list_item = 2131296263;

        public static final int abc_alert_dialog_button_bar_material = 2131296264;
        public static final int abc_alert_dialog_material = 2131296265;
        public static final int abc_alert_dialog_title_material = 2131296266;

        public static final int abc_dialog_title_material = 2131296268;
        public static final int abc_expanded_menu_layout = 2131296269;

        public static final int abc_list_menu_item_checkbox = 2131296270;
        public static final int abc_list_menu_item_icon = 2131296271;
        public static final int abc_list_menu_item_layout = 2131296272;
        public static final int abc_list_menu_item_radio = 2131296273;

        public static final int abc_popup_menu_header_item_layout = 2131296274;
        public static final int abc_popup_menu_item_layout = 2131296275;

        public static final int abc_screen_content_include = 2131296276;
        public static final int abc_screen_simple = 2131296277;
        public static final int abc_screen_simple_overlay_action_mode = 2131296278;
        public static final int abc_screen_toolbar = 2131296279;

        public static final int abc_search_dropdown_item_icons_2line = 2131296280;
        public static final int abc_search_view = 2131296281;

        public static final int abc_select_dialog_material = 2131296282;
        public static final int abc_tooltip = 2131296283;
        public static final int notification_action = 2131296288;
        public static final int notification_action_tombstone = 2131296289;
        public static final int notification_template_custom_big = 2131296290;
        public static final int notification_template_icon_group = 2131296291;
        public static final int notification_template_part_chronometer = 2131296292;
        public static final int notification_template_part_time = 2131296293;
        public static final int select_dialog_item_material = 2131296300;
        public static final int select_dialog_multichoice_material = 2131296301;
        public static final int select_dialog_singlechoice_material = 2131296302;
        public static final int support_simple_spinner_dropdown_item = 2131296303;

        /**
         * Set only in the static initializer, so like IdRes.icon it is read from this class at run
         * time instead of being copied into callers.
         */
        public static final int zx_toast;

        static {
            // Definite assignment rules make this the single required write to zx_toast.
            zx_toast = 2131296678;
        }
    }
}

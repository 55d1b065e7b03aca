/*
 * Holds fixed integer view ids in a nested Id class, written as literals rather than read from a
 * generated R class. Several names, such as image_cover, image_cover_back and fl_video, match the
 * R.id names that FeedVideoView looks up, but nothing here ties these numbers to R. All fields are
 * static and final, and all but skip_view are compile-time constants.
 */
package com.lanrera.android.ad.gdt;

/**
 * 固定的资源 ID 常量
 */
public final class GdtResourceIds {

    /**
     * Entries are listed in name order and their values rise strictly along the list, so no two
     * ids share a value. There are gaps between some neighbouring values. Placing a new entry in
     * its name slot keeps both orders.
     */
    public final static class Id {
        /**
         * As compile-time constants, these values are copied into any class that reads them when
         * that class is compiled. Changing one here therefore needs those readers rebuilt.
         */
        public final static int action_bar = 2131165191;
        public final static int action_bar_activity_content = 2131165192;
        public final static int action_bar_container = 2131165193;
        public final static int action_bar_root = 2131165194;
        public final static int action_bar_spinner = 2131165195;
        public final static int action_bar_subtitle = 2131165196;
        public final static int action_bar_title = 2131165197;
        public final static int action_container = 2131165198;
        public final static int action_context_bar = 2131165199;
        public final static int action_divider = 2131165200;
        public final static int action_image = 2131165201;
        public final static int action_menu_divider = 2131165202;
        public final static int action_menu_presenter = 2131165203;
        public final static int action_mode_bar = 2131165204;
        public final static int action_mode_bar_stub = 2131165205;
        public final static int action_mode_close_button = 2131165206;
        public final static int action_text = 2131165208;
        public final static int actions = 2131165210;
        public final static int activity_chooser_view_content = 2131165211;
        public final static int ad_container = 2131165214;
        public final static int ad_free_entrance = 2131165215;
        public final static int ad_tag = 2131165216;
        public final static int add = 2131165217;
        public final static int alertTitle = 2131165218;
        public final static int async = 2131165238;
        public final static int base_ad_container = 2131165257;
        public final static int base_media_container = 2131165258;
        public final static int blocking = 2131165261;
        public final static int bottom = 2131165273;
        public final static int btn_cancel = 2131165279;
        public final static int btn_close = 2131165281;
        public final static int btn_confirm = 2131165283;
        public final static int buttonPanel = 2131165300;
        public final static int checkbox = 2131165338;
        public final static int chronometer = 2131165339;
        public final static int contentPanel = 2131165353;
        public final static int custom = 2131165366;
        public final static int customPanel = 2131165367;
        public final static int decor_content_parent = 2131165369;
        public final static int default_activity_button = 2131165370;
        public final static int edit_query = 2131165397;
        public final static int end = 2131165400;
        public final static int expand_activities_button = 2131165416;
        public final static int expanded_menu = 2131165417;
        /**
         * feed_video_view, fl_video, image_cover and image_cover_back share names with ids used by
         * FeedVideoView. Code that finds views by these literals only succeeds if the inflated
         * layout ids carry the same numbers.
         */
        public final static int feed_video_view = 2131165420;
        public final static int fl_listitem_image = 2131165457;
        public final static int fl_video = 2131165475;
        public final static int forever = 2131165479;
        public final static int home = 2131165499;
        public final static int icon = 2131165502;
        public final static int icon_group = 2131165503;
        public final static int image = 2131165507;
        public final static int image_cover = 2131165508;
        public final static int image_cover_back = 2131165509;
        public final static int info = 2131165521;
        public final static int italic = 2131165531;
        public final static int iv_image = 2131165609;
        public final static int iv_listitem_image = 2131165614;
        public final static int iv_listitem_image1 = 2131165615;
        public final static int iv_listitem_image2 = 2131165616;
        public final static int iv_listitem_image3 = 2131165617;
        public final static int iv_listitem_image_back = 2131165618;
        public final static int iv_listitem_video = 2131165619;
        public final static int iv_splash = 2131165653;
        public final static int layout_image_group = 2131165677;
        public final static int left = 2131165682;
        public final static int line1 = 2131165684;
        public final static int line3 = 2131165686;
        public final static int listMode = 2131165688;
        public final static int list_item = 2131165690;
        public final static int message = 2131165786;
        public final static int multiply = 2131165792;
        public final static int none = 2131165795;
        public final static int normal = 2131165796;
        public final static int notification_background = 2131165798;
        public final static int notification_main_column = 2131165803;
        public final static int notification_main_column_container = 2131165804;
        public final static int parentPanel = 2131165814;
        public final static int progress_circular = 2131165825;
        public final static int progress_horizontal = 2131165826;
        public final static int radio = 2131165881;
        public final static int right = 2131165936;
        public final static int right_icon = 2131165937;
        public final static int right_side = 2131165938;
        public final static int rl_ad_container = 2131165941;
        public final static int rl_bottom = 2131165945;
        public final static int screen = 2131165970;
        public final static int scrollIndicatorDown = 2131165971;
        public final static int scrollIndicatorUp = 2131165972;
        public final static int scrollView = 2131165973;
        public final static int search_badge = 2131165977;
        public final static int search_bar = 2131165978;
        public final static int search_button = 2131165979;
        public final static int search_close_btn = 2131165980;
        public final static int search_edit_frame = 2131165981;
        public final static int search_go_btn = 2131165982;
        public final static int search_mag_icon = 2131165984;
        public final static int search_plate = 2131165985;
        public final static int search_src_text = 2131165987;
        public final static int search_voice_btn = 2131165988;
        public final static int select_dialog_listview = 2131165990;
        public final static int self_ad_iv = 2131165992;
        public final static int shortcut = 2131165995;
        /**
         * Declared without a value, so the static block below must assign it exactly once; the
         * compiler rejects no assignment or a second one. Because it is not a constant expression,
         * it is read at run time, is not inlined into other classes, and cannot serve as a switch
         * case label, unlike the other entries.
         */
        public final static int skip_view;
        public final static int spacer = 2131166004;
        public final static int splash_button = 2131166005;
        public final static int split_action_bar = 2131166006;
        public final static int src_atop = 2131166009;
        public final static int src_in = 2131166010;
        public final static int src_over = 2131166011;
        public final static int start = 2131166013;
        public final static int submenuarrow = 2131166022;
        public final static int submit_area = 2131166023;
        public final static int tabMode = 2131166025;
        /**
         * tag_ad_container_mark and tag_ad_media_mark are plain int ids like the rest. Nothing in
         * this class attaches them to views.
         */
        public final static int tag_ad_container_mark = 2131166028;
        public final static int tag_ad_media_mark = 2131166029;
        public final static int tag_transition_group = 2131166031;
        public final static int text = 2131166035;
        public final static int text2 = 2131166036;
        public final static int textSpacerNoButtons = 2131166037;
        public final static int textSpacerNoTitle = 2131166038;
        public final static int time = 2131166041;
        public final static int title = 2131166049;
        public final static int titleDividerNoCustom = 2131166050;
        public final static int title_template = 2131166052;
        public final static int top = 2131166054;
        public final static int topPanel = 2131166056;
        public final static int tv_action = 2131166256;
        public final static int tv_ad = 2131166257;
        public final static int tv_detail = 2131166332;
        public final static int tv_download = 2131166337;
        public final static int tv_listitem_ad_desc = 2131166371;
        public final static int tv_listitem_ad_title = 2131166372;
        public final static int tv_source_desc_layout = 2131166447;
        public final static int uniform = 2131166490;
        public final static int up = 2131166491;
        public final static int wrap_content = 2131166531;

        static {
            skip_view = 2131166000;
        }
    }
}

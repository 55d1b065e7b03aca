/*
 * Republishes this module's R.id view identifiers as fields of ZxResourceIds.Id, so code can reach
 * them through one class of its own. Each field copies the matching R.id value when the class
 * initializes. In an Android library module R.id fields are not final, so these copies are not
 * compile-time constants and cannot serve as switch case labels.
 */
package com.lanrera.android.ad.zx;

public final class ZxResourceIds {

    /**
     * Every field has the same name as the R.id entry it copies, so a renamed or deleted layout id
     * breaks compilation here first.
     */
    public static final class Id {
        public static final int action_bar = com.lanrera.android.ad.zx.R.id.action_bar;
        public static final int action_bar_activity_content = com.lanrera.android.ad.zx.R.id.action_bar_activity_content;
        public static final int action_bar_container = com.lanrera.android.ad.zx.R.id.action_bar_container;
        public static final int action_bar_root = com.lanrera.android.ad.zx.R.id.action_bar_root;
        public static final int action_bar_spinner = com.lanrera.android.ad.zx.R.id.action_bar_spinner;
        public static final int action_bar_subtitle = com.lanrera.android.ad.zx.R.id.action_bar_subtitle;
        public static final int action_bar_title = com.lanrera.android.ad.zx.R.id.action_bar_title;
        public static final int action_container = com.lanrera.android.ad.zx.R.id.action_container;
        public static final int action_context_bar = com.lanrera.android.ad.zx.R.id.action_context_bar;
        public static final int action_divider = com.lanrera.android.ad.zx.R.id.action_divider;
        public static final int action_image = com.lanrera.android.ad.zx.R.id.action_image;
        public static final int action_menu_divider = com.lanrera.android.ad.zx.R.id.action_menu_divider;
        public static final int action_menu_presenter = com.lanrera.android.ad.zx.R.id.action_menu_presenter;
        public static final int action_mode_bar = com.lanrera.android.ad.zx.R.id.action_mode_bar;
        public static final int action_mode_bar_stub = com.lanrera.android.ad.zx.R.id.action_mode_bar_stub;
        public static final int action_mode_close_button = com.lanrera.android.ad.zx.R.id.action_mode_close_button;
        public static final int action_text = com.lanrera.android.ad.zx.R.id.action_text;
        public static final int actions = com.lanrera.android.ad.zx.R.id.actions;
        public static final int activity_chooser_view_content = com.lanrera.android.ad.zx.R.id.activity_chooser_view_content;
        /**
         * GdtSplashAdRequest looks up its containers through GdtSplashViewCreator, not through
         * these fields.
         */
        public static final int ad_container = com.lanrera.android.ad.zx.R.id.ad_container;
        public static final int ad_free_entrance = com.lanrera.android.ad.zx.R.id.ad_free_entrance;
        public static final int ad_tag = com.lanrera.android.ad.zx.R.id.ad_tag;
        public static final int add = com.lanrera.android.ad.zx.R.id.add;
        public static final int alertTitle = com.lanrera.android.ad.zx.R.id.alertTitle;
        public static final int async = com.lanrera.android.ad.zx.R.id.async;
        public static final int base_ad_container = com.lanrera.android.ad.zx.R.id.base_ad_container;
        public static final int base_media_container = com.lanrera.android.ad.zx.R.id.base_media_container;
        public static final int blocking = com.lanrera.android.ad.zx.R.id.blocking;
        public static final int bottom = com.lanrera.android.ad.zx.R.id.bottom;
        public static final int btn_cancel = com.lanrera.android.ad.zx.R.id.btn_cancel;
        public static final int btn_close = com.lanrera.android.ad.zx.R.id.btn_close;
        public static final int btn_confirm = com.lanrera.android.ad.zx.R.id.btn_confirm;
        public static final int buttonPanel = com.lanrera.android.ad.zx.R.id.buttonPanel;
        public static final int checkbox = com.lanrera.android.ad.zx.R.id.checkbox;
        public static final int chronometer = com.lanrera.android.ad.zx.R.id.chronometer;
        public static final int contentPanel = com.lanrera.android.ad.zx.R.id.contentPanel;
        public static final int custom = com.lanrera.android.ad.zx.R.id.custom;
        public static final int customPanel = com.lanrera.android.ad.zx.R.id.customPanel;
        public static final int decor_content_parent = com.lanrera.android.ad.zx.R.id.decor_content_parent;
        public static final int default_activity_button = com.lanrera.android.ad.zx.R.id.default_activity_button;
        public static final int edit_query = com.lanrera.android.ad.zx.R.id.edit_query;
        public static final int end = com.lanrera.android.ad.zx.R.id.end;
        public static final int expand_activities_button = com.lanrera.android.ad.zx.R.id.expand_activities_button;
        public static final int expanded_menu = com.lanrera.android.ad.zx.R.id.expanded_menu;
        public static final int fl_video = com.lanrera.android.ad.zx.R.id.fl_video;
        public static final int iv_splash = com.lanrera.android.ad.zx.R.id.iv_splash;
        public static final int fl_listitem_image = com.lanrera.android.ad.zx.R.id.fl_listitem_image;

        public static final int feed_video_view = com.lanrera.android.ad.zx.R.id.feed_video_view;
        public static final int forever = com.lanrera.android.ad.zx.R.id.forever;
        public static final int home = com.lanrera.android.ad.zx.R.id.home;
        public static final int icon = com.lanrera.android.ad.zx.R.id.icon;
        public static final int icon_group = com.lanrera.android.ad.zx.R.id.icon_group;
        public static final int image = com.lanrera.android.ad.zx.R.id.image;
        public static final int image_cover = com.lanrera.android.ad.zx.R.id.image_cover;
        public static final int image_cover_back = com.lanrera.android.ad.zx.R.id.image_cover_back;
        public static final int info = com.lanrera.android.ad.zx.R.id.info;
        public static final int italic = com.lanrera.android.ad.zx.R.id.italic;

        public static final int iv_listitem_image = com.lanrera.android.ad.zx.R.id.iv_listitem_image;
        public static final int iv_listitem_image_back = com.lanrera.android.ad.zx.R.id.iv_listitem_image_back;
        public static final int iv_image = com.lanrera.android.ad.zx.R.id.iv_image;
        public static final int iv_listitem_image1 = com.lanrera.android.ad.zx.R.id.iv_listitem_image1;
        public static final int iv_listitem_image2 = com.lanrera.android.ad.zx.R.id.iv_listitem_image2;
        public static final int iv_listitem_image3 = com.lanrera.android.ad.zx.R.id.iv_listitem_image3;
        public static final int iv_listitem_video = com.lanrera.android.ad.zx.R.id.iv_listitem_video;

        public static final int layout_image_group = com.lanrera.android.ad.zx.R.id.layout_image_group;

        public static final int left = com.lanrera.android.ad.zx.R.id.left;
        public static final int line1 = com.lanrera.android.ad.zx.R.id.line1;
        public static final int line3 = com.lanrera.android.ad.zx.R.id.line3;
        public static final int listMode = com.lanrera.android.ad.zx.R.id.listMode;
        public static final int list_item = com.lanrera.android.ad.zx.R.id.list_item;
        public static final int message = com.lanrera.android.ad.zx.R.id.message;
        public static final int multiply = com.lanrera.android.ad.zx.R.id.multiply;
        public static final int none = com.lanrera.android.ad.zx.R.id.none;
        public static final int normal = com.lanrera.android.ad.zx.R.id.normal;
        public static final int notification_background = com.lanrera.android.ad.zx.R.id.notification_background;

        public static final int notification_main_column = com.lanrera.android.ad.zx.R.id.notification_main_column;
        public static final int notification_main_column_container = com.lanrera.android.ad.zx.R.id.notification_main_column_container;

        public static final int parentPanel = com.lanrera.android.ad.zx.R.id.parentPanel;
        public static final int progress_circular = com.lanrera.android.ad.zx.R.id.progress_circular;
        public static final int progress_horizontal = com.lanrera.android.ad.zx.R.id.progress_horizontal;
        public static final int radio = com.lanrera.android.ad.zx.R.id.radio;
        public static final int right = com.lanrera.android.ad.zx.R.id.right;
        public static final int right_icon = com.lanrera.android.ad.zx.R.id.right_icon;
        public static final int right_side = com.lanrera.android.ad.zx.R.id.right_side;
        public static final int rl_ad_container = com.lanrera.android.ad.zx.R.id.rl_ad_container;
        public static final int rl_bottom = com.lanrera.android.ad.zx.R.id.rl_bottom;
        public static final int screen = com.lanrera.android.ad.zx.R.id.screen;
        public static final int scrollIndicatorDown = com.lanrera.android.ad.zx.R.id.scrollIndicatorDown;
        public static final int scrollIndicatorUp = com.lanrera.android.ad.zx.R.id.scrollIndicatorUp;
        public static final int scrollView = com.lanrera.android.ad.zx.R.id.scrollView;
        public static final int search_badge = com.lanrera.android.ad.zx.R.id.search_badge;
        public static final int search_bar = com.lanrera.android.ad.zx.R.id.search_bar;
        public static final int search_button = com.lanrera.android.ad.zx.R.id.search_button;
        public static final int search_close_btn = com.lanrera.android.ad.zx.R.id.search_close_btn;
        public static final int search_edit_frame = com.lanrera.android.ad.zx.R.id.search_edit_frame;
        public static final int search_go_btn = com.lanrera.android.ad.zx.R.id.search_go_btn;
        public static final int search_mag_icon = com.lanrera.android.ad.zx.R.id.search_mag_icon;
        public static final int search_plate = com.lanrera.android.ad.zx.R.id.search_plate;
        public static final int search_src_text = com.lanrera.android.ad.zx.R.id.search_src_text;
        public static final int search_voice_btn = com.lanrera.android.ad.zx.R.id.search_voice_btn;
        public static final int select_dialog_listview = com.lanrera.android.ad.zx.R.id.select_dialog_listview;

        public static final int self_ad_iv = com.lanrera.android.ad.zx.R.id.self_ad_iv;

        public static final int shortcut = com.lanrera.android.ad.zx.R.id.shortcut;
        /**
         * The splash request finds its skip view through the base module's R.id.skip_view, not
         * through this field, so the two can refer to different resources.
         */
        public static final int skip_view = com.lanrera.android.ad.zx.R.id.skip_view;
        public static final int spacer = com.lanrera.android.ad.zx.R.id.spacer;
        public static final int splash_button = com.lanrera.android.ad.zx.R.id.splash_button;
        public static final int split_action_bar = com.lanrera.android.ad.zx.R.id.split_action_bar;
        public static final int src_atop = com.lanrera.android.ad.zx.R.id.src_atop;
        public static final int src_in = com.lanrera.android.ad.zx.R.id.src_in;
        public static final int src_over = com.lanrera.android.ad.zx.R.id.src_over;
        public static final int start = com.lanrera.android.ad.zx.R.id.start;
        public static final int submenuarrow = com.lanrera.android.ad.zx.R.id.submenuarrow;
        public static final int submit_area = com.lanrera.android.ad.zx.R.id.submit_area;
        public static final int tabMode = com.lanrera.android.ad.zx.R.id.tabMode;

        /**
         * Fields in this class are only copies; changing a value here has no effect on the
         * resources or on R.id itself.
         */
        public static final int tag_ad_container_mark = com.lanrera.android.ad.zx.R.id.tag_ad_container_mark;
        public static final int tag_ad_media_mark = com.lanrera.android.ad.zx.R.id.tag_ad_media_mark;

        public static final int tag_transition_group = com.lanrera.android.ad.zx.R.id.tag_transition_group;
        public static final int text = com.lanrera.android.ad.zx.R.id.text;
        public static final int text2 = com.lanrera.android.ad.zx.R.id.text2;
        public static final int textSpacerNoButtons = com.lanrera.android.ad.zx.R.id.textSpacerNoButtons;
        public static final int textSpacerNoTitle = com.lanrera.android.ad.zx.R.id.textSpacerNoTitle;
        public static final int time = com.lanrera.android.ad.zx.R.id.time;
        public static final int title = com.lanrera.android.ad.zx.R.id.title;
        public static final int titleDividerNoCustom = com.lanrera.android.ad.zx.R.id.titleDividerNoCustom;
        public static final int title_template = com.lanrera.android.ad.zx.R.id.title_template;
        public static final int top = com.lanrera.android.ad.zx.R.id.top;
        public static final int topPanel = com.lanrera.android.ad.zx.R.id.topPanel;
        public static final int tv_action = com.lanrera.android.ad.zx.R.id.tv_action;
        public static final int tv_ad = com.lanrera.android.ad.zx.R.id.tv_ad;
        public static final int tv_detail = com.lanrera.android.ad.zx.R.id.tv_detail;
        public static final int tv_download = com.lanrera.android.ad.zx.R.id.tv_download;
        public static final int tv_listitem_ad_desc = com.lanrera.android.ad.zx.R.id.tv_listitem_ad_desc;
        public static final int tv_listitem_ad_title = com.lanrera.android.ad.zx.R.id.tv_listitem_ad_title;
        public static final int tv_source_desc_layout = com.lanrera.android.ad.zx.R.id.tv_source_desc_layout;
        public static final int uniform = com.lanrera.android.ad.zx.R.id.uniform;
        public static final int up = com.lanrera.android.ad.zx.R.id.up;
        /**
         * Adding an id means adding both the resource and a field here; there is no check that the
         * two lists stay in step.
         */
        public static final int wrap_content = com.lanrera.android.ad.zx.R.id.wrap_content;
    }


}

/*
 * Holds the home page payload as plain public fields: page info and login state, a channel list,
 * rank titles and a list of modules. Each module carries display settings and a list of items.
 * Modules are typed by string fields whose expected values are the constants declared here. A
 * single item record holds fields for several kinds of entries side by side.
 */
package com.lanrera.zxbook.book.homepage;

import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.book.bookstore.rank.RankTitle;

import java.util.List;

/**
 * @describe 主页相关结构体
 */
@ServiceBean
public class HomePageBean {
    /**
     * Key names for page id, page type and show type; no field of this class reads them.
     */
    public static final String KEY_PAGE_ID = "pageId";
    public static final String KEY_PAGE_TYPE = "pageType";
    public static final String KEY_SHOW_TYPE = "showType";

    public String title;
    public String type;
    public String linkUrl;
    public boolean hasSignToday;
    public boolean isLogin;
    public List<ChannelBean> channels;
    public List<RankTitle> rankTitles;
    public long id;
    public List<ModuleBean> modules;

    /**
     * One channel entry; its start and end colors are held as unparsed strings.
     */
    @ServiceBean
    public static class ChannelBean {

        public String channelEnum;
        public String name;
        public String linkUrl;
        public String key;
        public String startColor;
        public String endColor;
        public boolean picked;

    }

    @ServiceBean
    public static class ModuleBean {

        /**
         * Expected values of the module's type field; type is a plain String, so an unknown value
         * is not rejected here.
         */
        public static final String TYPE_ENTRY = "entry";
        public static final String TYPE_BOOKLIST = "booklist";
        public static final String TYPE_BANNER = "banner";
        public static final String TYPE_LIMITED_FREE = "limited_free";
        public static final String TYPE_LIMITED_DISCOUNT = "limited_discount";
        public static final String TYPE_FOREVER_FREE = "forever_free";
        public static final String TYPE_RANKLIST = "ranklist";
        public static final String TYPE_TASK_FREE = "task_free";
        public static final String TYPE_SUBSIDY_FREE = "subsidy_free";
        public static final String TYPE_FREE = "free";
        public static final String TYPE_FREE_CHAPTERS = "free_chapters";

        /**
         * Expected values of showType, the module's view type; like type, it is not checked
         * against this list.
         */
        public static final String SHOW_TYPE_RANK_LIST = "rank_list";
        public static final String SHOW_TYPE_IMG_ROW = "img_row";
        public static final String SHOW_TYPE_BANNER_ROW = "banner_row";
        public static final String SHOW_TYPE_TWO_ROW = "two_row";
        public static final String SHOW_TYPE_ROW_SLIDE = "row_slide";
        public static final String SHOW_TYPE_ONE_PLUS_FOUR = "one_plus_four";
        public static final String SHOW_TYPE_COUNTDOWN = "countdown";
        public static final String SHOW_TYPE_ROW = "row";
        public static final String SHOW_TYPE_COLUMN = "column";

        public int id;
        /**
         * Button kind; BTN_TYPE_DOWNLOAD and BTN_TYPE_READ below are its expected values.
         */
        public String btn;
        /**
         * 标题
         */
        public String title;
        /**
         * 视图类型
         */
        public String showType;
        /**
         * 自定义简介
         */
        public String customDesc;
        /**
         * 模块类型
         */
        public String type;
        /**
         * 每行显示数量
         */
        public int showNum;
        /**
         * 是否显示更多
         */
        public boolean showMore;
        /**
         * 更多链接
         */
        public String linkUrl;
        /**
         * 跳转类型 reader和book_detail
         */
        public String targetType;
        /**
         * Same name as the page-level isLogin, but carried per module.
         */
        public boolean isLogin;
        /**
         * 下载标识
         */
        public boolean canDownload;
        /**
         * 限免结束时间
         */
        public long endTime;
        /**
         * 剩余可领取次数
         */
        public int canReceiveTimes;
        /**
         * 是否隐藏倒计时
         */
        public boolean countDownNotShow;

        /**
         * 更多按钮文字
         */
        public String showMoreText;

        /**
         * Expected values of targetType; the string reader matches what
         * ColumnBookListItemViewHolder checks before opening the reader.
         */
        public static final String TARGET_TYPE_READER = "reader";
        public static final String TARGET_TYPE_BOOK_DETAIL = "book_detail";
        public static final String BTN_TYPE_DOWNLOAD = "download";
        public static final String BTN_TYPE_READ = "read";

        public List<ItemsBean> items;

        public String keyword;

        /**
         * One entry of a module, shared by books, book lists, categories, banners and ads, whose
         * fields sit side by side in this one record.
         */
        @ServiceBean
        public static class ItemsBean {
            public String coverUrl;
            public String title;
            /**
             * 标签
             */
            public String text;
            /**
             * 角标信息
             */
            public CornerInfo cornerInfo;

            public String customDesc;

            public String linkUrl;


            /**
             * An int id, while books are identified by the separate long bookId below.
             */
            public int id;
            public int type;
            public String desc;
            /**
             * Nested entries of the same type, so one entry can carry a list of books without
             * another class.
             */
            public List<ItemsBean> books;


            public String name;
            public int pid;
            /**
             * Sub-entries, each with a name, link and color string.
             */
            public List<SubBean> sub;

            public long bookId;
            public String bookMark;
            public String mark;
            public int wordCount;
            public int taskFreelistId;
            public int booklistId;


            /**
             * imgUrl sits alongside coverUrl, so an entry may carry either image field; adInfo
             * holds an ad rule config from the ad package.
             */
            public String imgUrl;
            public String dataType;
            public String shortDesc;
            public AdRuleConfig adInfo;

            public String category;
            public String parentCategory;
            public List<String> tags;
            /**
             * 完结状态
             */
            public String endStatus;
            /**
             * 榜单排名
             */
            public String ranking;
            /**
             * 阅读数量
             */
            public String readingCount;

            /**
             * 作者
             */
            public String author;
            /**
             * 频道图片数组
             */
            public String[] imgs;
            public String keyword;
            /**
             * 结果id
             */
            public String resultId;

            public String channel;
        }


    }

    /**
     * Sub-entry referenced by ItemsBean.sub; its color is kept as a string.
     */
    @ServiceBean
    public static class SubBean {
        public String name;
        public String linkUrl;
        public String color;
    }

    /**
     * Corner badge of an item, holding its text and a color string.
     */
    @ServiceBean
    public static class CornerInfo {
        public String text;
        public String color;
    }
}

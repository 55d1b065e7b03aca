package com.meizu.share;

public final class R {

    public static final class string {
        public static final int menu_share = 0x7f0a008c;
        public static final int qq_friends = 0x7f0a03ca;
        public static final int sina_weibo = 0x7f0a00f1;
        public static final int wechat_favorite = 0x7f0a00f6;
        public static final int wechat_session = 0x7f0a00f7;
        public static final int wechat_timeline = 0x7f0a00f8;
    }

    public static final class drawable {
        public static final int ic_sina_weibo = 0x7f020182;
        public static final int ic_wechat_favorite = 0x7f0201a4;
        public static final int ic_wechat_session = 0x7f0201a5;
        public static final int ic_wechat_timeline = 0x7f0201a6;
    }
}

package com.meizu.media.ebook.common.enums;

public enum PopupMenuType {
    MENU_MAIN,            // 阅读主界面菜单
    MENU_BRIGHT,          // 阅读主界面屏幕亮度控制菜单
    MENU_DISPLAY,         // 阅读主界面显示相关菜单
    MENU_PROGRESS,        // 阅读主界面进度跳转控制菜单
    MENU_PAGING,          // 阅读主界面翻页效果选择菜单
    MENU_MORE,            // 阅读主界面更多选项菜单
    MENU_TTS_SETTING;     // TTS设置菜单
}

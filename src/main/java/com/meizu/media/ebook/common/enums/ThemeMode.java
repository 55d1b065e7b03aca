package com.meizu.media.ebook.common.enums;

public enum ThemeMode {
    Normal,//普通模式
    Night,//夜间模式
    Brown,//护眼模式
    CareEyes//护眼模式
}

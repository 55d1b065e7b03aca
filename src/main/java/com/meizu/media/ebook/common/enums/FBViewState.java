package com.meizu.media.ebook.common.enums;

public enum FBViewState {
    RESETING,   // 重置
    NORMAL,     // 正常观看
    LOADING,    //加载中
    DOWNLOADFAIL,//下载失败
    BUY,
    OFFSHELF,//下架
    OPENFAIL,//打开失败
    GETINFOFAIL,//获取书籍相差信息失败
    END,  //最后一页
    START,  // 第一页
    NEEDDOWNLOAD //离线可下载
}

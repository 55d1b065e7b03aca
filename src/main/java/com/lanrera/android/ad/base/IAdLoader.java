package com.lanrera.android.ad.base;

public interface IAdLoader<C extends IAdConfig> {
    AdRequest load(IAdConfig config);
}

/*
 * Holds one ad's display fields as plain get/set pairs. Nothing is computed or checked except the
 * image list, which is never null: it starts empty and the setter turns null into an empty list.
 */
package com.lanrera.android.ad.base;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * What an ad shows, whichever network served it: title, text, images, button, and the network's
 * own ad object and view.
 */
public class ZxViewAdData {
    private String title;
    private String desc;
    private List<String> imageList = new ArrayList<>();
    /**
     * The network's own ad object is kept untyped, so a caller must know which network served the
     * ad before casting it.
     */
    private Object originData;
    private String adMarkUrl;
    private String buttonText;
    private View adView;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public List<String> getImageList() { return imageList; }
    /**
     * A null list becomes a new empty list, so callers can iterate getImageList without a null
     * check.
     */
    public void setImageList(List<String> imageList) { this.imageList = imageList == null ? new ArrayList<String>() : imageList; }
    public Object getOriginData() { return originData; }
    public void setOriginData(Object originData) { this.originData = originData; }
    public String getAdMarkUrl() { return adMarkUrl; }
    public void setAdMarkUrl(String adMarkUrl) { this.adMarkUrl = adMarkUrl; }
    public String getButtonText() { return buttonText; }
    public void setButtonText(String buttonText) { this.buttonText = buttonText; }
    public View getAdView() { return adView; }
    public void setAdView(View adView) { this.adView = adView; }
}

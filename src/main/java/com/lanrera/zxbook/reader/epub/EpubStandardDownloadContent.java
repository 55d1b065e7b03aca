package com.lanrera.zxbook.reader.epub;

import android.text.TextUtils;

import com.lanrera.network.ServiceBean;

/**
 * Where an EPUB book's file can be downloaded: the whole book (contentUrl) or, when that is empty,
 * only its preview. A book read free for a limited time has a freeEndTime (ms, 0: none); past it,
 * the full-content link is expired.
 */
@ServiceBean
public class EpubStandardDownloadContent {
    public String contentUrl;
    public String previewUrl;
    public long freeEndTime;

    public boolean isPreview() {
        return TextUtils.isEmpty(contentUrl);
    }

    public boolean isExpired() {
        return freeEndTime > 0 && freeEndTime < System.currentTimeMillis();
    }
}

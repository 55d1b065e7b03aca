package com.lanrera.zxbook.book.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The download button of a book row: 下载 to start, the progress while downloading, 已下载 when
 * done, or 阅读 once the book can be read.
 */
public class DownloadButton extends AppCompatTextView {

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showDefault() {
        showStart();
    }

    public void showStart() {
        setEnabled(true);
        setText("下载");
    }

    public void showProgress(int progress) {
        setEnabled(true);
        setText("下载中" + progress + "%");
    }

    public void showComplete() {
        setEnabled(true);
        setText("已下载");
    }

    public void setReadEnabled(boolean enabled) {
        setEnabled(enabled);
        setText("阅读");
    }
}

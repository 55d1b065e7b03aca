package com.lanrera.zxbook.common.widget.floatwindow;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's floating entry: an image that opens a dialog or a link, or rotating book
 * covers (type); isShow false shows none.
 */
@ServiceBean
public class FloatWidgetBean {
    public String type;
    public boolean isShow;
    public boolean status;
    public String url;
    public String img;
    public String close;
    public String recommendImg;
    public String recommendClose;
    public List<RecommendDialogBean.WindowContentBean.BooksBean> books = new ArrayList<>();
    public RecommendDialogBean.WindowContentBean windowContent;

    public boolean isDialog() {
        return "dialog".equals(type);
    }

    public boolean isJump() {
        return "jump".equals(type);
    }

    public boolean isBooks() {
        return "books".equals(type);
    }
}

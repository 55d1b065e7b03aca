package com.lanrera.zxbook.view.recommenddialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * A recommend window to show: whether there is one and its content (type, image, link, books,
 * extra JSON such as a recharge package). It travels to the dialog in its arguments as JSON.
 */
public class RecommendDialogBean implements Serializable, Parcelable {
    public boolean hasWindow;
    public WindowContentBean windowContent;

    public static final Creator<RecommendDialogBean> CREATOR = new Creator<RecommendDialogBean>() {
        @Override
        public RecommendDialogBean createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), RecommendDialogBean.class);
        }

        @Override
        public RecommendDialogBean[] newArray(int size) {
            return new RecommendDialogBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static class WindowContentBean implements Serializable {
        public int id;
        public int windowType;
        public int limit;
        public String uniqueKey;
        public String ext;
        public String img;
        public String url;
        public String tipsStatus;
        public String canReceiveCreditsGift;
        public List<BooksBean> books;

        public static class BooksBean implements Serializable {
            public int bookId;
            public String coverUrl;
            public String name;
            public boolean selected;
        }
    }
}

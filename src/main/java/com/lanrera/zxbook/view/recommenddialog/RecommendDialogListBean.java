/*
 * Holds the dialog list the server returns for one group: the group's key, its daily cap, and the
 * candidate windows, each with its own caps and books. Each window converts itself into the older
 * RecommendDialogBean.WindowContentBean form through toOldBean, which also converts its books, so
 * display code keeps working with the older types.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.support.annotation.NonNull;

import com.lanrera.network.ServiceBean;

import java.util.ArrayList;
import java.util.List;

@ServiceBean
public class RecommendDialogListBean {

    public String key;

    /**
     * Daily cap shared by every window of this group; once the group's shown count today reaches
     * it, the loader rejects each window in the list.
     */
    public int perDayLimit;

    public List<DialogBean> windows;

    @ServiceBean
    public static class DialogBean {

        public int id;

        public int windowType;

        /**
         * Cap on the all-time shown count for this window's uniqueKey; perDayLimit below caps
         * today's count for the same key.
         */
        public int limit;

        public int perDayLimit;

        public String uniqueKey;

        public String ext;

        public String img;

        public String tipsStatus;

        public String canReceiveCreditsGift;

        public String url;

        public List<BookBean> books;

        /**
         * Copies fields one by one, so a field added to either bean must also be copied here or it
         * is lost in the converted dialog.
         */
        @NonNull
        RecommendDialogBean.WindowContentBean toOldBean() {
            RecommendDialogBean.WindowContentBean contentBean = new RecommendDialogBean.WindowContentBean();
            contentBean.windowType = windowType;
            contentBean.uniqueKey = uniqueKey;
            contentBean.limit = limit;
            contentBean.img = img;
            contentBean.url = url;
            contentBean.canReceiveCreditsGift = canReceiveCreditsGift;
            contentBean.tipsStatus = tipsStatus;
            contentBean.ext = ext;
            contentBean.id = id;
            contentBean.books = buildBookBeanList();
            return contentBean;
        }

        @NonNull
        private List<RecommendDialogBean.WindowContentBean.BooksBean>  buildBookBeanList() {
            List<RecommendDialogBean.WindowContentBean.BooksBean> result = new ArrayList<>();
            // Null or empty books give an empty list rather than null, which keeps the @NonNull
            // contract.
            if (books != null && books.size() > 0) {
                for (BookBean book : books) {
                    result.add(book.toOldBean());
                }
            }
            return result;
        }

        @ServiceBean
        public static class BookBean {
            public int bookId;
            public String coverUrl;
            public String name;
            public boolean selected;

            @NonNull
            RecommendDialogBean.WindowContentBean.BooksBean toOldBean() {
                RecommendDialogBean.WindowContentBean.BooksBean bookBean = new RecommendDialogBean.WindowContentBean.BooksBean();
                bookBean.bookId = bookId;
                bookBean.coverUrl = coverUrl;
                bookBean.name = name;
                bookBean.selected = selected;
                return bookBean;
            }
        }
    }

}

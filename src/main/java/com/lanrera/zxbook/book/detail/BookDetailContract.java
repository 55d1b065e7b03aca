/*
 * Declares the view side of the book detail screen: one render callback for each piece of data the
 * presenter loads, plus access to the state layout and a sink for subscriptions. The presenter
 * calls every show method on the main thread.
 */
package com.lanrera.zxbook.book.detail;

import com.lanrera.zxbook.view.StateLayout;

import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.reader.entrance.ReadAwardBean;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.view.dialog.LoadingDialogTransformer;

import io.reactivex.disposables.Disposable;

import java.util.List;

public interface BookDetailContract {

    interface View {
        /********用户免费试读********/
        void showTryRead(String bookname, String currentText, long totalLength);

        /********订阅信息********/
        void showChargeInfo(BookDetailChargeBean bookChargeBean);

        //显示免费状态
        void showFreeState(boolean isFreeVip);

        void showCatalog(List<CatalogBean.ChapterBean> chapterBeans);

        StateLayout getStateView();

        /**
         * Receives every subscription the presenter starts, so the screen controls when they are
         * disposed.
         */
        void addDisposable(Disposable disposable);


        /********猜你喜欢********/
        void showRecommend(List<BookItem> items);

        /********本书作者作品********/
        void showSameAuthor(List<BookItem> items);

        /********整本购买********/
        void showWholeBuy(boolean wholeBuy);

        /********任务限免********/
        void showAdAward(AdAwardBean adAwardBean, boolean alertTip);

        //显示阅读奖励
        void showReadAward(ReadAwardBean awardBean);

        /********书架********/
        void showInBookshelf(boolean inBookshelf);

    }

}

/*
 * Takes a JSON array of books from the web page, turns each entry into a BookShelfRecord and hands
 * the list to BookShelfManager under the current user's id. Parsing and conversion run on the io
 * scheduler, and the page is answered with true or false on the main thread. The subscription
 * lives in a CompositeDisposable that onDestroy disposes.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.hybrid.BookShelfRecordH5;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BookShelfHandler extends BaseUrlHandler {
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @HandlerMethod
    public void addBooks(@Parameter("books") final String json, @CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        Logger.d("BookShelfHandler", "addBooks() called with: json = [" + json + "], callback = [" + callback + "]");
        // fromCallable defers all the work until subscription, so parse or conversion exceptions
        // reach the error consumer instead of the caller.
        disposables.add(Observable.fromCallable((Callable<Boolean>) () -> {
            // TypeToken captures the generic List<BookShelfRecordH5> type that Gson needs, which a
            // plain class literal cannot express.
            Type listType = new com.google.gson.reflect.TypeToken<List<BookShelfRecordH5>>(){}.getType();
            List<BookShelfRecordH5> h5Bean = JsonUtil.fromJson(json, listType);
            List<BookShelfRecord> bookShelfRecordList = new ArrayList<>();
            // A null result from fromJson makes this loop throw a NullPointerException, which ends
            // with the page getting false.
            for (BookShelfRecordH5 record : h5Bean) {
                // Every record gets an empty string as its third argument and the constant 1 as
                // its fifth; only id, name, image URL and last chapter index come from the page.
                BookShelfRecord bookShelfRecord = new BookShelfRecord(record.bookId, record.bookName, "", record.imageUrl, 1, record.lastChapterIndex);
                bookShelfRecordList.add(bookShelfRecord);
            }
            long userId = UserManager.getInstance().getUserId();
            // The callable returns true as soon as addRecordsAsync returns, so the page's true
            // reflects handing the list over.
            BookShelfManager.getInstance().addRecordsAsync(bookShelfRecordList, userId);
            return true;
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) result -> callback.onResult(true), (Consumer<Throwable>) throwable -> {
                    Logger.e("BookShelfHandler", "addBook error: ", throwable);
                    callback.onResult(false);
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.BookShelfHandler";
    }
}

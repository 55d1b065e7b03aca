/*
 * Refreshes the assistant card with the user's first bookshelf record. Each start request is
 * handled on the IntentService worker thread. That thread checks that the card is enabled, builds
 * a RemoteViews with cover, title, chapter name, excerpt and three click targets, and sends it to
 * AssistantCardManager. When no usable record can be loaded, the card is switched to its empty
 * state instead. On O and later the service stays in the foreground while it works.
 */
package com.lanrera.zxbook.common.assistant;

import com.lanrera.zxbook.R;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.meizu.assistant.cardsdk.AssistantCardManager;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ScreenUtils;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.common.router.RouterActivity;
import com.lanrera.zxbook.reader.record.ReadProgressManager;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.widget.BookTagDrawable;

import java.util.List;

/**
 * 助手卡片更新Service
 */
public class MzCardService extends IntentService {

    public MzCardService() {
        super("MzCardService");
    }

    /**
     * Uses startForegroundService on O and later, which obliges onCreate to call startForeground.
     * Any exception from starting is only logged and never reaches the caller.
     */
    public static void startCardService(Context context) {
        Intent intent = new Intent(context, MzCardService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            Logger.w("MzCardService", e);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A service started with startForegroundService must call startForeground soon after
        // starting. So a high-importance channel is created and an empty notification with id 1 is
        // posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "mz_ebook_card";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "card",
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            startForeground(1, new Notification.Builder(this, channelId).build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes that foreground notification when the IntentService is destroyed after its
            // queue is done.
            stopForeground(true);
        }
    }

    @WorkerThread
    private void updateCard() {
        Logger.d("MzCardService", "updateCard --- ");
        // The same card id is used for the update and empty calls below. When the card is
        // disabled, nothing is sent, not even the empty state.
        boolean cardEnabled = AssistantCardManager.isCardEnabled(
                AppUtils.getContext(),
                "mz_ebook_card");
        if (!cardEnabled) {
            Logger.e("MzCardService", "cardEnabled = false");
            return;
        }

        updateCardView();
    }

    private void updateCardView() {
        List<BookShelfRecord> shelfRecords;
        long userId;
        // If reading the user id or the shelf records fails, the card shows its empty state rather
        // than keeping stale content.
        try {
            userId = UserManager.getInstance().getUserId();
            shelfRecords = BookShelfManager.getInstance().getRecordsWithReadingData(userId);
        } catch (Exception e) {
            showEmptyCard();
            Logger.w("MzCardService", e);
            return;
        }

        if (shelfRecords == null || shelfRecords.isEmpty()) {
            showEmptyCard();
            return;
        }
        // Only the first record is shown, so the ordering from getRecordsWithReadingData decides
        // which book appears.
        BookShelfRecord bookShelfRecord = shelfRecords.get(0);
        if (bookShelfRecord == null) {
            showEmptyCard();
            return;
        }
        Logger.d("MzCardService", "record = " + bookShelfRecord);
        RemoteViews remoteView =
                new RemoteViews(AppUtils.getContext().getPackageName(), R.layout.zx_mz_card_view);

        Bitmap bitmap = null;
        String content = "";
        String chapterName = "";

        Uri readUri;
        // A non-zero bookType is addressed by bookId, with the cover loaded through Glide and the
        // text from BookManager. Type 0 is addressed by file path.
        if (bookShelfRecord.bookType != 0) {
            readUri = Uri.parse("lanrera://com.meizu.media.ebook/reader?source=card&bookId=" + bookShelfRecord.bookId);
            //获取封面图片
            try {
                // The blocking get() waits for a 150 by 218 bitmap, which is possible because
                // onHandleIntent runs on the worker thread.
                bitmap = Glide.with(AppUtils.getContext())
                        .asBitmap()
                        .load(bookShelfRecord.image)
                        .submit(150, 218).get();
                bitmap = toRoundBitmap(bitmap);
                // The excerpt and chapter name are fetched only for a positive chapterId;
                // otherwise both stay empty.
                if (bookShelfRecord.chapterId > 0) {
                    //获取内容摘要
                    content = BookManager.getInstance()
                            .getChapter(userId, bookShelfRecord.bookId, bookShelfRecord.chapterId, false)
                            .getContent();

                    CatalogBean catalogBean = BookManager.getInstance().getCatalog(bookShelfRecord.bookId, true);
                    if (catalogBean != null && catalogBean.getChaptersIgnoreVolume() != null) {
                        // Takes the first chapter whose id matches and whose name is non-empty.
                        // With no match, chapterName stays empty and the progress text is not set.
                        for (CatalogBean.ChapterBean chapterBean : catalogBean.getChaptersIgnoreVolume()) {
                            if (chapterBean.id == bookShelfRecord.chapterId && !TextUtils.isEmpty(chapterBean.name)) {
                                chapterName = chapterBean.name;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Failures here are only logged. The card still updates with what was obtained
                // before the failure, for example a null cover if the download failed.
                Logger.e("MzCardService", " update card UI exception : " + e.toString());
            }
        } else {
            // A path-based record without a path cannot be opened, so the empty card is shown.
            if (TextUtils.isEmpty(bookShelfRecord.path)) {
                showEmptyCard();
                return;
            }
            readUri = Uri.parse("lanrera://com.meizu.media.ebook/reader?source=card&path=" + bookShelfRecord.path);
            Logger.d("MzCardService", "chapterId = " + bookShelfRecord.chapterId);
            try {
                // Path-based books get a generated cover and a chapter name from their reading
                // record; their excerpt stays an empty string.
                bitmap = createCoverBitmap(AppUtils.getContext(), bookShelfRecord.bookName, bookShelfRecord.path);
                LocalBook localBook = new LocalBook(bookShelfRecord.path);
                ReadingRecord readingRecord = ReadProgressManager.getInstance().getReadingRecord(bookShelfRecord.uid, localBook);
                if (readingRecord != null) {
                    chapterName = readingRecord.chapterName;
                }
            } catch (Exception e) {
                Logger.e("MzCardService", e);
            }

        }

        // Caps the excerpt at 50 characters: a 120-character chapter shows its first 50, and a
        // text of 50 or fewer is kept whole.
        if (content.length() > 50) {
            content = content.substring(0, 50);
        }

        remoteView.setImageViewBitmap(R.id.card_book_cover, bitmap);
        remoteView.setTextViewText(R.id.card_book_title, bookShelfRecord.bookName);
        // Without a chapter name, the progress view keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(chapterName)) {
            remoteView.setTextViewText(R.id.card_read_progress, String.format("阅读到 %s", chapterName));
        }
        remoteView.setTextViewText(R.id.card_read_content, content);

        //设置按钮点击事件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(AppUtils.getContext(), RouterActivity.class);
        intent.setData(Uri.parse("lanrera://com.meizu.media.ebook/bookshelf?source=card"));

        Intent intentStore = new Intent(Intent.ACTION_VIEW);
        intentStore.setClass(AppUtils.getContext(), RouterActivity.class);
        intentStore.setData(Uri.parse("lanrera://com.meizu.media.ebook/bookstore?source=card"));

        Intent readIntent = new Intent(Intent.ACTION_VIEW);
        readIntent.setClass(AppUtils.getContext(), RouterActivity.class);
        readIntent.setData(readUri);

        // Request codes 100, 101 and 102 give each click target its own PendingIntent. All three
        // launch RouterActivity with a different lanrera URI as data.
        PendingIntent gotoBookshelfPI = PendingIntent.getActivity(AppUtils.getContext(),
                100,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        remoteView.setOnClickPendingIntent(R.id.card_go_bookshelf, gotoBookshelfPI);

        PendingIntent bookStorePI = PendingIntent.getActivity(AppUtils.getContext(),
                101,
                intentStore,
                PendingIntent.FLAG_UPDATE_CURRENT);

        remoteView.setOnClickPendingIntent(R.id.card_go_bookstore, bookStorePI);

        PendingIntent readPI = PendingIntent.getActivity(AppUtils.getContext(),
                102,
                readIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        remoteView.setOnClickPendingIntent(R.id.card_content, readPI);

        try {
            // Throwable is caught, so errors from the card SDK, including Errors, are logged
            // instead of ending the worker.
            AssistantCardManager.updateCard(AppUtils.getContext(), "mz_ebook_card", remoteView);
        } catch (Throwable e) {
            Logger.e("MzCardService", "updateCardUI: " + e.getMessage());
        }
    }

    /**
     * Clips the cover's corners by first painting a rounded rectangle and then drawing the cover
     * with SRC_IN, so only pixels inside that shape remain. The output keeps the input's size in
     * ARGB_4444.
     */
    private Bitmap toRoundBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        // The radius is twice the screen density in pixels, for example 6 px at density 3.0.
        float roundPx = ScreenUtils.getDensity(AppUtils.getContext()) * 2;
        paint.setAntiAlias(true);//设置画笔无锯齿
        canvas.drawARGB(0, 0, 0, 0); //填充整个Canvas
        paint.setColor(0xff424242);
        //画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//设置两张图片相交时的模式。src_in取两图的交集部分，显示上层图片
        canvas.drawBitmap(bitmap, rect, rect, paint);//canvas将bitmap画在output上
        return output;
    }

    /**
     * Draws BookTagDrawable's label of book name and path into a fresh 150 by 213 bitmap to serve
     * as the cover.
     */
    private Bitmap createCoverBitmap(Context context, String bookName, String path) {

        BookTagDrawable bookTagDrawable = new BookTagDrawable(context);
        bookTagDrawable.setLabel(bookName, path);
        Bitmap bitmap = Bitmap.createBitmap(150, 213, Bitmap.Config.ARGB_4444);
        bookTagDrawable.drawTo(bitmap);
        return bitmap;
    }

    private void showEmptyCard() {
        Logger.d("MzCardService", "emptyCard --- ");
        try {
            // Throwable is caught here too, so a failure to clear the card is only logged.
            AssistantCardManager.updateCardToEmpty(AppUtils.getContext(), "mz_ebook_card");
        } catch (Throwable e) {
            Logger.i("MzCardService", "emptyCard: " + e.getMessage());
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Each start request triggers one full refresh without reading the intent. IntentService
        // handles queued requests one at a time, then stops itself.
        updateCard();
    }
}

/*
 * Shows one recommended book at a time on the shelf, with its name, author, description and a
 * warped cover, and rotates to the next book every five seconds while not paused. setBooks stores
 * the list, starts or stops the rotation timer and shows the next book. Each later timer tick
 * calls showNext, which picks the next book cyclically, records an exposure event, and either
 * cross-fades to a cached cover or loads one with Glide. Loaded covers are skewed by a perspective
 * matrix before display. Tapping the view opens the current book's detail page, and the free-read
 * button opens the reader.
 */
package com.lanrera.zxbook.book.shelf.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.CoverTransformation;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.shelf.recommend.BookShelfRecommendBean.DataBean;
import com.lanrera.zxbook.reader.ReaderActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendBookView extends RelativeLayout {

    /**
     * Read by the rotation handler, which skips rotating when there are fewer than two books.
     */
    List<DataBean> books;

    private FrameLayout coverContainer;// 用于显示书的容器
    private ImageView currentCoverView;
    /**
     * Null until the first cover has loaded; showNext and the load callback use it to tell the
     * first cover apart from later ones.
     */
    private Bitmap currentCover;
    private Bitmap nextCover;
    private ImageView nextCoverView;
    private FrameLayout coverBackground; //显示下一张封面
    private DataBean currentBook;

    private BookRotateHandler rotateHandler;
    /**
     * Keyed by cover URL; a cached bitmap is already warped, so it is shown with the cross-fade at
     * once.
     */
    private Map<String, Bitmap> coverCache;

    private TextView nameView;
    private TextView authorView;
    private TextView descView;

    private Matrix matrix;
    /**
     * Four corners as x,y pairs for the perspective mapping, in the order top-left, top-right,
     * bottom-right, bottom-left.
     */
    private float[] srcPoints = new float[8];
    private float[] dstPoints = new float[8];
    private boolean paused;

    public RecommendBookView(Context context) {
        this(context, null);
    }

    public RecommendBookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        coverCache = new HashMap<>();
        rotateHandler = new BookRotateHandler(this);
        LayoutInflater.from(context).inflate(R.layout.zx_bookshelf_recommend_book_view, this);
        coverContainer = findViewById(R.id.fl_cover);
        coverBackground = findViewById(R.id.fl_cover_bg);
        nameView = findViewById(R.id.tv_book_name);
        authorView = findViewById(R.id.tv_book_author);
        descView = findViewById(R.id.tv_book_desc);
        currentCoverView = new ImageView(context);
        nextCoverView = new ImageView(context);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentBook != null) {
                    openBookDetail(currentBook);
                }
            }
        });

        findViewById(R.id.ll_free_read).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentBook != null) {
                    ReaderActivity.start(getContext(), currentBook.bookId, 2);
                }
            }
        });
    }

    public void setBooks(List<DataBean> books) {
        this.books = books;

        // At least two books are needed to rotate; with one book the timer is stopped and that
        // book is shown once. The timer starts even while paused, and in that case the handler
        // shows one more book and then stops rescheduling.
        if (this.books != null && this.books.size() > 1) {
            rotateHandler.startAutoScroll();
        } else {
            rotateHandler.stopAutoScroll();
        }
        showNext();
    }

    /**
     * Index of the book last returned by getNextBookData; starting at -1 makes the first call
     * return index 0. setBooks does not reset it, so a new list continues after the old position.
     */
    int index = -1;

    public void showNext() {
        final DataBean book = getNextBookData();
        if (book != null) {
            setVisibility(VISIBLE);
            trackExposure(book);
            Bitmap bitmap = coverCache.get(book.coverUrl);
            if (bitmap != null) {
                showCover(book, bitmap);
            } else {
                // Before any cover exists, the text is bound right away so the view is not empty
                // while the cover loads; after that, text and cover change together when the fade
                // ends.
                if (currentCover == null) {
                    currentBook = book;
                    bindBook(currentBook);
                }
                CoverTransformation coverTransformation = new CoverTransformation(getContext(), 2);
                // Covers are loaded at the zx_distance_48 by zx_distance_68 size and passed
                // through CoverTransformation before the warp in processCover.
                int coverWidth = (int) AppUtils.getDimension(R.dimen.zx_distance_48);
                int coverHeight = (int) AppUtils.getDimension(R.dimen.zx_distance_68);
                RequestOptions options = new RequestOptions()
                        .override(coverWidth, coverHeight)
                        .transform(coverTransformation);
                Glide.with(getContext())
                        .asBitmap()
                        .load(book.coverUrl)
                        .apply(options)
                        .into(
                                new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        // Every loaded bitmap is warped before use. Only the
                                        // first-cover branch stores it in coverCache. The first
                                        // cover shown is bound with its own book, which a
                                        // rotation may have replaced while it loaded.
                                        Bitmap bitmap = processCover(resource);
                                        if (currentCover == null) {
                                            currentCover = bitmap;
                                            currentBook = book;
                                            bindBook(currentBook);
                                            coverCache.put(currentBook.coverUrl, bitmap);
                                            coverContainer.removeAllViews();
                                            coverContainer.addView(currentCoverView);
                                            currentCoverView.setImageBitmap(currentCover);
                                        } else {
                                            showCover(book, bitmap);
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        Logger.d("RecommendBookView", "onLoadFailed: ");
                                    }

                                });
            }
        } else {
            // A null or empty list hides the whole view.
            setVisibility(GONE);
        }
    }

    /**
     * Cross-fades to a new cover: the new bitmap goes into the background container, and the
     * current cover view fades from opaque to transparent over one second. When the fade ends, the
     * book text and the bitmap are moved into the current cover view and its alpha is restored.
     */
    private void showCover(final DataBean book, Bitmap bitmap) {
        nextCover = bitmap;
        coverBackground.removeAllViews();
        coverBackground.addView(nextCoverView);
        nextCoverView.setImageBitmap(nextCover);

        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(1000);
        // Without fill-after the view goes back to full opacity when the animation ends, at the
        // same moment onAnimationEnd swaps in the new bitmap.
        animation.setFillAfter(false);
        currentCoverView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                currentBook = book;
                bindBook(currentBook);
                currentCover = nextCover;
                coverContainer.removeAllViews();
                coverContainer.addView(currentCoverView);
                currentCoverView.setAlpha(1);
                currentCoverView.setImageBitmap(currentCover);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void bindBook(DataBean book) {
        nameView.setText(book.bookName);
        authorView.setText(book.author);
        // A custom description is shown when it is set; otherwise the book's introduction is
        // shown.
        descView.setText(TextUtils.isEmpty(book.customDesc) ? book.introduction : book.customDesc);
    }

    /**
     * Called for each book that showNext picks, including books whose cover is still loading.
     */
    private void trackExposure(DataBean book) {
        Map<String, String> data = new HashMap<>();
        data.put("id", String.valueOf(book.id));
        data.put("book_id", String.valueOf(book.bookId));
        data.put("book_name", book.bookName);
        data.put("banner", Boolean.toString(false));
        StatTracker2.trackEvent("recommend_book_exposed", "book_shelf", data);
    }

    public void pause() {
        paused = true;
        rotateHandler.stopAutoScroll();
    }

    public void resume() {
        paused = false;
        rotateHandler.startAutoScroll();
    }

    /**
     * Advances index and wraps it to 0 past the end. With three books, index 2 becomes 3, which is
     * out of range, so book 0 is returned.
     */
    private DataBean getNextBookData() {
        if (books == null || books.size() <= 0) {
            return null;
        }
        index++;
        if (books.size() <= index) {
            index = 0;
        }

        return books.get(index);
    }

    /**
     * Starts the detail page first, then records a click event with the book ids.
     */
    private void openBookDetail(DataBean bean) {
        Logger.d("RecommendBookView", "startBookDetail: " + bean.bookName + "id " + bean.bookId);

        BookDetailActivity.start(getContext(), bean.bookId, "recommend");
        Map<String, String> data = new HashMap<>();
        data.put("book_id", String.valueOf(bean.bookId));
        data.put("id", String.valueOf(bean.id));
        data.put("banner", Boolean.toString(false));
        StatTracker2.trackEvent("recommend_book_click", "book_shelf", data);
    }

    /**
     * Posts to the main looper and holds the view weakly, so a pending delayed message does not
     * keep a detached view alive. Each tick shows the next book and schedules the next tick five
     * seconds later unless the view is paused.
     */
    static class BookRotateHandler extends Handler {
        WeakReference<RecommendBookView> bookViewRef;

        BookRotateHandler(RecommendBookView view) {
            super(Looper.getMainLooper());
            bookViewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            RecommendBookView view = bookViewRef.get();
            if (view == null) {
                Logger.d("RecommendBookView", "handleMessage: recommendBookView == null");
                return;
            }

            if (view.books == null || view.books.size() <= 1) {
                return;
            }

            view.showNext();

            if (!view.paused) {
                this.sendEmptyMessageDelayed(1, 5000);
            }
        }

        void startAutoScroll() {
            // Cancelling first keeps setBooks and resume from stacking timers.
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(1, 5000);
        }

        void stopAutoScroll() {
            removeCallbacksAndMessages(null);
        }
    }

    private Bitmap processCover(Bitmap bitmap) {
        // A new matrix is made on each call, and setCoverMatrix resets srcPoints and dstPoints, so
        // the edge offsets below never add up across covers.
        matrix = new Matrix();
        setCoverMatrix(bitmap.getWidth(), bitmap.getHeight());

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Moves the top-left corner down and the bottom-left corner up by zx_distance_4, which
        // shortens the left edge so the cover looks turned. For a 96 by 136 bitmap and an offset
        // of 8, the left edge runs from y 8 to y 128 while the right edge still spans 0 to 136.
        dstPoints[1] += AppUtils.getDimensionPixelSize(R.dimen.zx_distance_4);
        dstPoints[7] -= AppUtils.getDimensionPixelSize(R.dimen.zx_distance_4);
        matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
        // The result keeps the source size, and ARGB_8888 leaves the area outside the warped shape
        // transparent.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, matrix, paint);
        return result;
    }

    private void setCoverMatrix(int width, int height) {
        Logger.d("RecommendBookView", "setCoverMatrix: width = " + width + "  height = " + height);

        srcPoints[0] = 0;
        srcPoints[1] = 0;
        srcPoints[2] = width;
        srcPoints[3] = 0;
        srcPoints[4] = width;
        srcPoints[5] = height;
        srcPoints[6] = 0;
        srcPoints[7] = height;
        // Cloning gives dstPoints its own array, so the corner shifts in processCover do not
        // change srcPoints.
        dstPoints = srcPoints.clone();
    }
}

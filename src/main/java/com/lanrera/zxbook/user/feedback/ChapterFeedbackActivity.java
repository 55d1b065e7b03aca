/*
 * Shows a chapter problem report as a popup with a checklist of five fixed feedback types, a text
 * box capped at 200 characters and a confirm button. Typing non-blank text ticks the OTHER option.
 * Confirming collects the ticked codes and asks for at least 5 characters of text only when OTHER
 * is ticked. It then submits through FeedbackManager on the io scheduler. The activity finishes
 * after the result toast whatever the outcome. A global layout listener gives the container a
 * bottom margin equal to the height the keyboard takes away.
 */
package com.lanrera.zxbook.user.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ChapterFeedbackActivity extends BaseActivity {

    @BindView(R.id.chapter_feedback_options)
    RecyclerView chapterFeedbackOptions;
    @BindView(R.id.et_feedback_input)
    EditText etInput;
    @BindView(R.id.btn_confirm)
    TextView btnConfirm;
    @BindView(R.id.pop_content)
    View viewPopContent;

    /**
     * Tallest visible window height seen so far, used as the height with no keyboard shown.
     */
    private int maxWindowHeight;
    /**
     * Visible height at the previous layout pass. It starts at 0, so the first pass always updates
     * the margin, to 0, since max and current are then equal.
     */
    private int lastWindowHeight;

    private long bookId;
    private String bookName;
    private long chapterId;

    public static void start(Context context, long bookId, String bookName, long chapterId) {
        Intent intent = new Intent(context, ChapterFeedbackActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("chapterId", chapterId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_pop_chapter_feedback;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 弹起键盘时调整窗口大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        readIntentExtras(getIntent());
        setupContainer(findViewById(R.id.container));
    }

    private void readIntentExtras(Intent intent) {
        // Missing ids default to 0 and a missing name to null; nothing here rejects them.
        bookName = intent.getStringExtra("bookName");
        bookId = intent.getLongExtra("bookId", 0);
        chapterId = intent.getLongExtra("chapterId", 0);
    }

    @Override
    public void initData() {
    }

    /**
     * Runs the blocking FeedbackManager.submit off the main thread and shows the toast on it.
     * doFinally closes the popup after success, failure or error, so each opening allows one
     * submission. The subscription is handed to the base activity through addDisposable.
     */
    private void submitFeedback(List<Integer> checkedOptions, String input) {
        addDisposable(Observable.fromCallable((Callable<Boolean>) () -> {
            return FeedbackManager.getInstance().submit(bookId, bookName, checkedOptions, chapterId, input);
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::finish)
                .subscribe(success -> {
                    if (success) {
                        ToastUtil.showShort("反馈成功");
                    } else {
                        ToastUtil.showShort("反馈失败,请重新反馈");
                    }
                }, throwable -> {
                    Logger.e("ChapterFeedbackActivity", throwable);
                    ToastUtil.showShort("反馈失败,请重新反馈");
                }));
    }

    @NonNull
    public View setupContainer(View view) {
        ButterKnife.bind(this, view);
        viewPopContent.setOnClickListener(v -> {
        });//什么也不做，为了消化点击事件
        // Any tap that reaches the full-screen container outside the content closes the popup
        // without submitting.
        view.setOnClickListener((v) -> finish());
        final ItemAdapter adapter = createAdapter();
        chapterFeedbackOptions.setAdapter(adapter);
        chapterFeedbackOptions.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // 限制输入长度为200字
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        etInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text leaves the options alone, and deleting text never
                // unticks OTHER.
                if (s.toString().trim().length() > 0) {
                    checkOtherOption(adapter);//勾选checkbox
                    // The LengthFilter stops input at 200, so this fires on each edit that leaves
                    // exactly 200 characters.
                    if (s.toString().length() >= 200) {
                        ToastUtil.showShort("已达最大字数限制");
                    }
                }
            }
        });
        btnConfirm.setOnClickListener((v) -> {
            // Walks every adapter row and collects the codes of ticked FeedbackOptionItem rows in
            // list order. anyChecked ends true only when OTHER is among them.
            final int itemCount = adapter.getItemCount();
            List<Integer> checkedIds = new ArrayList<>();
            boolean anyChecked = false;
            for (int i = 0; i < itemCount; i++) {
                Object item = adapter.getItem(i);
                if (item instanceof FeedbackOptionItem) {
                    FeedbackOptionItem option = (FeedbackOptionItem) item;
                    if (option.checked) {
                        checkedIds.add(option.id);
                        if (FeedbackType.OTHER.getCode() == option.id) {
                            anyChecked = true;
                        }
                    }
                }
            }
            if (checkedIds.isEmpty()) {
                ToastUtil.showShort("请选择要反馈的类型");
                return;
            }
            String input = "";
            if (anyChecked) {//选中了待补充
                input = etInput.getText().toString();
                // Length counts raw characters, spaces included, so "  ab " (5 characters) passes
                // while "abcd" fails. Without OTHER ticked the typed text is dropped and an empty
                // string is sent.
                if (TextUtils.isEmpty(input) || input.length() < 5) {
                    ToastUtil.showShort(String.format("反馈内容至少%d个字", 5));
                    return;
                }
            }

            submitFeedback(checkedIds, input);
        });
        // Runs on every layout of the window. Because the window resizes with the keyboard, the
        // gap between the tallest frame seen and the current one is taken as the keyboard height.
        // For example, max 1800 px and current 1000 px give a bottom margin of 800; when current
        // returns to 1800 the margin goes back to 0.
        view.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            // r will be populated with the coordinates of your view that area still visible.
            view.getWindowVisibleDisplayFrame(r);

            final int currentWindowHeight = r.height();
            // 取最大的高度
            if (currentWindowHeight > maxWindowHeight) {
                maxWindowHeight = currentWindowHeight;
            }
            Logger.d("ChapterFeedbackActivity", "onGlobalLayout: r = " + r + ", currentWindowHeight = " + currentWindowHeight + ", mMaxWindowHeight = " + maxWindowHeight + ", mLastWindowHeight = " + lastWindowHeight);

            // Skips passes where the height did not change, so the requestLayout below does not
            // keep retriggering this listener.
            if (lastWindowHeight == currentWindowHeight) {
                return;
            }
            if (lastWindowHeight > currentWindowHeight) {
                // 可见区变小，弹起键盘
                final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                marginLayoutParams.bottomMargin = maxWindowHeight - currentWindowHeight;
                view.requestLayout();
            } else {
                // 可见区变大，收回键盘
                final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                marginLayoutParams.bottomMargin = maxWindowHeight - currentWindowHeight;
                view.requestLayout();
            }
            lastWindowHeight = currentWindowHeight;
        });
        return view;
    }

    /**
     * Ticks the OTHER row if it is not yet ticked and refreshes only that row. It does nothing
     * when the row is already ticked or absent; searching from the end reaches OTHER first because
     * createAdapter adds it last.
     */
    private void checkOtherOption(ItemAdapter adapter) {
        List<Object> options = adapter.getItems();
        // 找到“待补充”的选项，自动勾上
        for (int i = options.size() - 1; i >= 0; i--) {
            Object listItem = options.get(i);
            if (listItem instanceof FeedbackOptionItem) {
                FeedbackOptionItem option = (FeedbackOptionItem) listItem;
                if (option.id == FeedbackType.OTHER.getCode()) {
                    if (!option.checked) {
                        option.checked = true;
                        adapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Options keep a fixed order with OTHER last, and each row's id is the FeedbackType code that
     * gets submitted.
     */
    private ItemAdapter createAdapter() {
        // Maps the row class to its layout and holder in the shared registry each time an adapter
        // is built, before any row is bound.
        ViewHolderRegistry.getInstance().register(FeedbackOptionItem.class, R.layout.zx_item_chapter_feedback, ChapterFeedbackViewHolder.class);
        ItemAdapter adapter = new ItemAdapter();
        List<ListItem> options = new ArrayList<>();
        options.add(new FeedbackOptionItem(FeedbackType.CHAPTER_REPEAT.getCode(), FeedbackType.CHAPTER_REPEAT.getLabel()));
        options.add(new FeedbackOptionItem(FeedbackType.MISSING_CHAPTERS.getCode(), FeedbackType.MISSING_CHAPTERS.getLabel()));
        options.add(new FeedbackOptionItem(FeedbackType.CANNOT_READ.getCode(), FeedbackType.CANNOT_READ.getLabel()));
        options.add(new FeedbackOptionItem(FeedbackType.GARBLED.getCode(), FeedbackType.GARBLED.getLabel()));
        options.add(new FeedbackOptionItem(FeedbackType.OTHER.getCode(), FeedbackType.OTHER.getLabel()));
        adapter.setItems(options);
        return adapter;
    }
}

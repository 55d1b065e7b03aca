/*
 * Form for sending new feedback, with a content box, a contact box and a horizontal strip of up to
 * four image thumbnails. Picked images go through ImageUploadHelper, and each successful upload
 * adds its encoded URL to imagePaths and a thumbnail to the adapter. Typing updates the counter
 * and the submit button's state. Submit checks the lengths again before FeedbackManager.commit
 * sends the text, contact and image URLs. On success the feedback list is refreshed, the new
 * feedback's details are synced and the screen closes. The static entry points check login first
 * and run login when needed.
 */
package com.lanrera.zxbook.user.feedback;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.EmptyObserver;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserFeedbackActivity extends SwipeBackActivity {
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.listview_image)
    RecyclerView listviewImage;
    @BindView(R.id.feedback_hint)
    TextView tvFeedbackHint;
    @BindView(R.id.ctv_feedback)
    CommonTitleView mCtvTitle;
    @BindView(R.id.et_contact)
    EditText etContact;
    private ImageUploadHelper imagePicker;
    private FeedbackImageAdapter imageAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Uploaded image URLs in the order their thumbnails were added, so a thumbnail's adapter
     * position is also its index here.
     */
    private List<String> imagePaths = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_user_feedback;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        etContent.setFocusable(true);
        etContent.setFocusableInTouchMode(true);
        loadingDialog = new LoadingDialog(this);
        imagePicker = new ImageUploadHelper(this);
        imagePicker.setCallback(new ImageUploadHelper.UploadCallback() {
            @Override
            public void onUploadFinished(boolean success) {
                // Runs after each upload attempt; a failed upload adds neither a URL nor a
                // thumbnail.
                if (success && !TextUtils.isEmpty(imagePicker.getImagePath())) {
                    // The URL is recorded before addImage runs, only when getImagePath is
                    // non-empty so that a thumbnail appears for it.
                    imagePaths.add(imagePicker.getEncodedUrl());
                    addImage(imagePicker.getImagePath());
                }
            }
        });
        initTitle();
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counter examples: 15 characters shows the less-than-20 hint in red, 120 shows
                // "120/200" in the normal color, and 230 shows "230/200" in red.
                long currentContentNum = s.toString().length();
                if (currentContentNum < 20) {
                    tvCount.setText(String.format(getResources().getString(R.string.zx_feedback_content_less_than), 20));
                    tvCount.setTextColor(getResources().getColor(R.color.zx_text_color_red));
                } else if (currentContentNum > 200) {
                    tvCount.setText(String.format("%d/%d", currentContentNum, 200));
                    tvCount.setTextColor(getResources().getColor(R.color.zx_text_color_red));
                } else {
                    tvCount.setTextColor(getResources().getColor(R.color.zx_text_color_black_20));
                    tvCount.setText(String.format("%d/%d", currentContentNum, 200));
                }
                updateCommitButton();
            }
        });
        etContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCommitButton();
            }
        });
        initImageList();
    }

    @Override
    public void initData() {
        setHintText();
    }

    /**
     * The button is enabled only when content is 20 to 200 characters and contact is at least 5
     * characters. For example, 50 characters of content with a 4-character contact stays disabled.
     * The 50-character contact cap is checked only in commit.
     */
    private void updateCommitButton() {
        Editable content = etContent.getText();
        Editable contact = etContact.getText();
        if (TextUtils.isEmpty(content) || content.length() < 20
                || content.length() > 200) {
            tvCommit.setEnabled(false);
        } else if (TextUtils.isEmpty(contact) || contact.length() < 5) {
            tvCommit.setEnabled(false);
        } else {
            tvCommit.setEnabled(true);
        }
    }

    private void setHintText() {
        String hint = ResourceUtils.formatString(R.string.zx_feedback_hint_, "123456789");
        tvFeedbackHint.setText(hint);
    }

    private void initImageList() {
        imageAdapter = new FeedbackImageAdapter();
        // The adapter starts with one empty ImageBean, the add button at the end of the strip;
        // addImage keeps it in last place.
        imageAdapter.addImage(new ImageBean());
        listviewImage.setAdapter(imageAdapter);
        listviewImage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter.setListener(new FeedbackImageAdapter.OnImageActionListener() {
            @Override
            public void onAddClick(int position) {
                imagePicker.requestPickImage();
            }

            @Override
            public void onRemoveClick(int position) {
                // Positions at or past imagePaths.size() have no recorded URL, so they are
                // ignored.
                if (position >= imagePaths.size()) {
                    Logger.d(tag, "position out of size");
                    return;
                }
                imagePaths.remove(position);
            }
        });
    }

    public static void startFeedback(final Activity activity, final String logFile) {
        // Login state is read on an io thread. When the user is logged in the form opens at once;
        // otherwise login runs first.
        Observable.just(true)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(aBoolean -> {
                    return UserManager.getInstance().isLoggedIn();
                })
                .doOnNext(isLoggedIn -> {
                    if (isLoggedIn) {
                        launch(activity);
                    } else {
                        loginThenStart(activity);
                    }
                })
                .subscribe(new EmptyObserver());
    }

    public static void start(Activity activity) {
        startFeedback(activity, "");
    }

    @OnClick(R.id.tv_commit)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_commit:
                commit(etContent.getText().toString(), etContact.getText().toString(), imagePaths);
                break;
        }
        // The commit action is tracked on every click, whether or not the submission passes
        // validation.
        StatTracker2.trackAction("commit_feedback", "feedback");
    }

    private static void loginThenStart(final Activity activity) {
        StatTracker2.trackEvent("login_click", "feedback", new HashMap<String, String>());
        // A result of -1 means login gave no user and logs failure with a toast. Any other id
        // opens the form and logs success.
        UserManager.getInstance().ensureLoginForUserId(activity)
                .doOnNext(userId -> {
                    if (userId != -1L) {
                        launch(activity);
                        logLoginSuccess();
                    } else {
                        logLoginFail();
                    }
                })
                .subscribe(new EmptyObserver());
    }

    private void showToast(String text) {
        ToastUtil.showShort(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the helper can handle the picker result it requested.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    private void addImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        // 替换末尾的添加按钮, 未满4张时再补回
        imageAdapter.images.remove(imageAdapter.images.size() - 1);
        imageAdapter.images.add(new ImageBean(imagePath));
        // Example: [add] becomes [img1, add], and with three images [img1, img2, img3, add] the
        // fourth becomes [img1, img2, img3, img4] with no add button. This caps the strip at four.
        if (imageAdapter.images.size() < 4) {
            imageAdapter.images.add(new ImageBean());
        }
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the helper can react to the permission request it made.
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showLoading(int tipStringId) {
        if (loadingDialog != null) {
            loadingDialog.showTip(tipStringId);
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private static void logLoginFail() {
        Map<String, String> extra = new HashMap<>();
        extra.put("login_type", UserManager.getInstance().getLoginType());
        StatTracker2.trackEvent("login_fail", "feedback", extra);
        ToastUtil.showLong(R.string.zx_toast_login_fail);
    }

    private static void logLoginSuccess() {
        Map<String, String> extra = new HashMap<>();
        extra.put("login_type", UserManager.getInstance().getLoginType());
        StatTracker2.trackEvent("login_success", "feedback", extra);
    }

    private static void launch(Activity activity) {
        Intent intent = new Intent(activity, UserFeedbackActivity.class);
        activity.startActivity(intent);
    }

    private void initTitle() {
        mCtvTitle.setTitle(ResourceUtils.getString(R.string.zx_feedback_title));
        mCtvTitle.setBackListener(v -> finish());
    }

    private void commit(String content, String contact, List<String> imgs) {
        // Checks run in this order, and only the first failure is shown: content over 200, contact
        // over 50, contact under 5, content under 20. For example, 10 characters of content with a
        // 3-character contact reports the contact rule.
        if (content.length() > 200) {
            showToast(String.format(ResourceUtils.getString(R.string.zx_feedback_content_more_than), 200));
            return;
        } else if (contact.length() > 50) {
            showToast(String.format(getResources().getString(R.string.zx_feedback_contact_warning), 50));
            return;
        } else if (contact.length() < 5) {
            showToast(String.format(getString(R.string.zx_feedback_contact_less_than), 5));
            return;
        } else if (content.length() < 20) {
            showToast(String.format(ResourceUtils.getString(R.string.zx_feedback_content_less_than), 20));
            return;
        }
        // The loading dialog is dismissed in both the result callback and the error callback.
        showLoading(R.string.zx_loading_commit);
        addDisposable(FeedbackManager.getInstance().commit(content, contact, imgs)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean<String>>() {
                    @Override
                    public void accept(HttpResultBean<String> bean) throws Exception {
                        dismissLoading();
                        if (bean.isSuccess()) {
                            FeedbackManager.getInstance().refreshFeedbackList();
                            showToast(getString(R.string.zx_feedback_commit_success));
                            // The result value carries the new feedback id as text. If it does not
                            // parse as a long, the detail sync is skipped and the error logged,
                            // and the screen still closes.
                            String feedbackId = bean.getValue();
                            try {
                                long id = Long.valueOf(feedbackId);
                                // The sync result goes to an empty observer, and the screen
                                // finishes without waiting for it.
                                FeedbackManager.getInstance().syncFeedbackDetail(id).subscribe(new EmptyObserver());
                            } catch (Exception e) {
                                Logger.e(tag, e);
                            }
                            finish();
                        } else {
                            // A server-side failure keeps the form open and shows the server's
                            // message.
                            showToast(bean.getMessage());
                            Logger.e("feedback error : " + bean.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        dismissLoading();
                        Logger.e("feedback exception : " + error.toString());
                        showToast(getString(R.string.zx_feedback_commit_fail));
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the loading dialog from outliving the activity; the picker is then
        // released and its reference dropped.
        dismissLoading();
        imagePicker.release();
        imagePicker = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records a page view each time the form becomes visible.
        StatTracker2.trackPage("feedback");
    }

}

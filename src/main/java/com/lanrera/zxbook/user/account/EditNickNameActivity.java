/*
 * Screen for changing the signed-in user's nickname. The title bar's save button sends the edited
 * text to the user service off the main thread; on success it writes the new name into the cached
 * User and closes the screen. Input is limited by the field's existing filters, plus a nickname
 * filter and a ten-character cap. The keyboard is opened on start and hidden on destroy. Each
 * attempt is reported as an edit_nickname event whose retry value says whether the previous
 * attempt in this screen failed.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.utils.KeyboardUtils;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 修改昵称
 */
public class EditNickNameActivity extends SwipeBackActivity {
    @BindView(R.id.title_view)
    CommonTitleView titleView;
    @BindView(R.id.et_nick_name)
    EditText etNickName;
    @BindView(R.id.iv_clear)
    ImageView ivClear;
    /**
     * True after a failed attempt and false after a success; the next event reads it before
     * trackResult overwrites it.
     */
    boolean retry;

    public static void start(Context context) {
        context.startActivity(new Intent(context, EditNickNameActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_edit_nickname;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleView.setRightButton(getString(R.string.zx_save), v -> updateNickName(etNickName.getText().toString()));
        titleView.setBackListener(v -> finish());
        initFilters();
        KeyboardUtils.showKeyboard(etNickName);
    }

    private void initFilters() {
        InputFilter[] inputFilters = etNickName.getFilters();
        // The existing filters are kept and the new ones appended. Because inputFilters is two
        // slots too short, toArray allocates a new array of the same type.
        List<InputFilter> list = new ArrayList<>(Arrays.asList(inputFilters));
        list.add(new NicknameInputFilter());
        list.add(new InputFilter.LengthFilter(10));
        etNickName.setFilters(list.toArray(inputFilters));
    }

    private void updateNickName(final String nickName) {
        Observable.fromCallable((Callable<Boolean>) () -> {
            UserService userService = ApiServiceFactory.getInstance().create(UserService.class);
            HttpResultBean<Boolean> bean = userService.updateNickName(Config.FUSER_HOST.getValue(), nickName);
            // The null check comes before getValue() is unboxed, so a missing value counts as
            // failure instead of throwing.
            boolean update = bean != null && bean.isSuccess() && bean.getValue() != null && bean.getValue();
            if (update) {
                User user = UserManager.getInstance().getUser();
                // With no cached user, the server change still counts as success, but nothing
                // local is updated.
                if (user != null) {
                    user.nickname = nickName;
                    UserManager.getInstance().updateUser(user);
                }
                trackResult(true);
            } else if (bean != null && !TextUtils.isEmpty(bean.getMessage())) {
                ToastUtil.showShort(bean.getMessage());
                trackResult(false);
            } else {
                ToastUtil.showShort(getString(R.string.zx_nickname_update_fail));
                trackResult(false);
            }
            return update;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(updated -> {
            if (updated) {
                finish();
            }
        }).subscribe(updated -> {
        }, throwable -> {
            ToastUtil.showShort(getString(R.string.zx_nickname_update_fail));
            trackResult(false);
        });
    }

    private void trackResult(boolean result){
        Map<String,String> map=new HashMap<>();
        map.put("result",String.valueOf(result));
        map.put("retry",String.valueOf(this.retry));
        // Example: a failed save reports retry=false and then sets the flag true. If the next
        // attempt succeeds, it reports retry=true and resets the flag.
        this.retry = !result;
        StatTracker2.trackEvent("edit_nickname",null,map);
    }

    @Override
    protected void onDestroy() {
        KeyboardUtils.hideKeyboard(etNickName);
        super.onDestroy();
    }

    @OnClick(R.id.iv_clear)
    public void onViewClicked(View view) {
        if (view.getId() == R.id.iv_clear) {
            etNickName.setText("");
        }
    }
}

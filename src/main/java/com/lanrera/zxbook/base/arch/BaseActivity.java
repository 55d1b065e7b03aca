/*
 * Base activity that fixes the start-up order for its subclasses. onCreate creates the disposable
 * container and sets the layout when getLayoutId is nonzero. It then binds views with ButterKnife,
 * calls initViews and then initData, and last styles the status bar through three hooks that all
 * default to true. Subscriptions handed to addDisposable live until onDestroy, onResume and
 * onPause report getTag() to StatTracker2, and a BackPressHandler can swallow back presses.
 */
package com.lanrera.zxbook.base.arch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.utils.PerfTrace;
import com.lanrera.zxbook.utils.StatusBarUtils;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Simple class name, e.g. "WebViewActivity", used as the page name for stats and logs unless a
     * subclass overrides getTag.
     */
    public final String tag = getClass().getSimpleName();
    private CompositeDisposable disposables;
    private Unbinder unbinder;
    private BackPressHandler backPressHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();
        // A layout id of 0 skips setContentView, leaving the subclass to build its own content.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // Binding runs after the layout is set so the annotated views can be found.
        unbinder = ButterKnife.bind(this);
        initViews(savedInstanceState);
        initData();
        // Styling is applied only when the subclass opts in and the device supports it; each
        // hook's value is passed straight through.
        if (isStatusBarImmersive() && StatusBarUtils.ImmersiveUtil.isSupported()) {
            StatusBarUtils.ImmersiveUtil.setImmersive(this);
            StatusBarUtils.ImmersiveUtil.setLightStatusBar(this, isLightStatusBar());
            StatusBarUtils.ImmersiveUtil.setTranslucentStatusBar(this, isTranslucentStatusBar());
        }
    }

    protected abstract int getLayoutId();

    public abstract void initViews(Bundle savedInstanceState);

    public abstract void initData();

    /**
     * Usable only from onCreate on, since the container is created there; once onDestroy has
     * disposed it, RxJava disposes anything added afterwards at once.
     */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatTracker2.onPagePause(getTag());
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatTracker2.onPageResume(getTag());
        PerfTrace.log("onActivityResumed: " + tag);
    }

    protected String getTag() {
        return this.tag;
    }

    public BackPressHandler getBackPressHandler() {
        return backPressHandler;
    }

    public void setBackPressHandler(BackPressHandler backPressHandler) {
        this.backPressHandler = backPressHandler;
    }

    @Override
    public void onBackPressed() {
        // A handler returning true consumes the press; without a handler, or when it returns
        // false, default back handling runs.
        if (backPressHandler != null && backPressHandler.interceptBackPress()) {
            return;
        }

        super.onBackPressed();
    }

    public boolean isTranslucentStatusBar() {
        return true;
    }

    public boolean isStatusBarImmersive() {
        return true;
    }

    protected boolean isLightStatusBar() {
        return true;
    }

    interface BackPressHandler {

        boolean interceptBackPress();
    }
}

/*
 * Template for support fragments, built around two states with different lifetimes. mActivity
 * lives from attach on. The Rx disposables and the ButterKnife binding live only as long as the
 * view: both are released in onDestroyView and rebuilt when the view is created again. Visibility
 * is reported through one hook fed by two lifecycle paths.
 */
package com.lanrera.zxbook.base.arch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.StateLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Template for fragments: inflates getLayoutId(), binds views, then runs initViews(view) and
 * initData(). onVisible() runs whenever the fragment comes into view (resumed and not hidden).
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Taken from the runtime class, so a subclass gets its own simple name; an anonymous subclass
     * gets an empty string.
     */
    public final String tag = getClass().getSimpleName();
    protected Activity mActivity;
    protected StateLayout stateLayout;
    /**
     * Cleared rather than disposed in onDestroyView, so it keeps accepting new subscriptions when
     * the view is recreated.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Unbinder unbinder;

    public static <F extends Fragment> F newInstance(Bundle args, Class<F> cls) {
        try {
            // Needs a public no-argument constructor; a failure is rethrown as
            // IllegalArgumentException.
            F fragment = cls.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + cls, e);
        }
    }

    protected abstract int getLayoutId();

    public void initViews(View view) {
    }

    public void initData() {
    }

    /**
     * Returns true when the fragment consumed the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onVisible() {
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; any other context fails this cast.
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // Null when the layout has no view with this id; subclasses that use stateLayout need one.
        stateLayout = view.findViewById(R.id.state_layout);
        initViews(view);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers the return to the foreground while shown; a hidden fragment is skipped here.
        if (!isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Covers being shown again while already resumed. For example, switching tabs with
        // hide/show calls no onResume, so only this path fires.
        if (!hidden && isResumed()) {
            onVisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the subscriptions started for this view before the views they would touch are
        // unbound.
        disposables.clear();
        // Null if onViewCreated never ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}

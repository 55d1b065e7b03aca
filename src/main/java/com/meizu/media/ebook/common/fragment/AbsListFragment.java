/*
 * List fragment base that binds its AbsListView lazily from the fragment's view and switches
 * between a progress container and the list. ensureList runs from onViewCreated and from every
 * list accessor. It looks up the list, empty view and progress views, reapplies any adapter or
 * empty text set before the view existed, routes item clicks to onListItemClick and queues a focus
 * request. setListShown tracks visibility in listShown and cross-fades progress and list, and
 * onDestroyView drops the list reference so the next view is bound afresh.
 */
package com.meizu.media.ebook.common.fragment;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.media.ebook.R;

public abstract class AbsListFragment extends BaseFragment {
    /**
     * Kept even while no list exists; ensureList passes it to the list once the view is bound.
     */
    ListAdapter adapter;
    AbsListView listView;
    View emptyView;
    View progressContainer;

    /**
     * Stored so ensureList can apply it to an empty view that is found later.
     */
    CharSequence emptyText;

    /**
     * Set true once ensureList binds the list, since the list starts visible; setListShown returns
     * early when asked for this same state.
     */
    boolean listShown;

    private final Handler handler = new Handler();

    /**
     * Posted by ensureList so focus is offered on a later pass of the main loop rather than during
     * view creation; removed in onDestroyView before listView becomes null.
     */
    private final Runnable focusListRunnable = new Runnable() {
        @Override
        public void run() {
            listView.focusableViewAvailable(listView);
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The cast holds because ensureList only ever assigns a ListView to listView.
            onListItemClick((ListView) parent, v, position, id);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureList();
    }

    @Override
    public void onDestroyView() {
        // Removing the pending focus request first keeps it from running against the null listView
        // set next.
        handler.removeCallbacks(focusListRunnable);
        // Clearing these makes the next onViewCreated bind the new view and treat the list as
        // shown again.
        listView = null;
        listShown = false;
        super.onDestroyView();
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    /**
     * Before the view exists only the field is set; ensureList later hands it to the list.
     */
    public void setListAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    public void setSelection(int position) {
        // Each of these accessors binds the list first, so calling them before the view is created
        // throws IllegalStateException.
        ensureList();
        listView.setSelection(position);
    }

    public int getSelectedItemPosition() {
        ensureList();
        return listView.getSelectedItemPosition();
    }

    public long getSelectedItemId() {
        ensureList();
        return listView.getSelectedItemId();
    }

    public void setEmptyText(CharSequence text) {
        // ensureList may call back into this method; by then listView is set, so the nested
        // ensureList returns at once and no loop occurs.
        ensureList();
        if(emptyView!=null) {
            TextView textView = (TextView)emptyView.findViewById(R.id.empty_text_view);
            if(textView!=null){
                textView.setText(text);
            }
        }
        // Saved regardless, so ensureList can copy it into an empty view bound later.
        emptyText = text;
    }

    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }

    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }


    protected void setListShown(boolean shown, boolean animate){
        // Same state means nothing to do; for example, ensureList sets listShown true, so
        // setListShown(true) right after binding does nothing.
        if (listShown == shown) {
            return;
        }
        listShown = shown;
        if (shown) {
            hideProgress(animate);
            showListView(animate);
        } else {
            showProgress(animate);
            // The list is always hidden without animation, while only the progress view may fade
            // in.
            hideListView(false);
        }
    }

    protected void showListView(boolean animate) {
        if(getView()!=null) {
            final View view = listView;
            // Cancelling first ends any running fade-out, whose cancel callback sets GONE; setting
            // VISIBLE afterwards wins, and setListener(null) below removes that hide listener from
            // the reused animator.
            view.animate().cancel();
            view.setVisibility(View.VISIBLE);
            if (animate) {
                view.setAlpha(0f);
                view
                        .animate()
                        .alpha(1f)
                        .setDuration(
                                getResources().getInteger(
                                        android.R.integer.config_mediumAnimTime))
                        .setListener(null).start();
            } else {
                view.setAlpha(1f);
            }
        }
    }

    protected void hideListView(boolean animate) {
        if(getView()!=null) {
            final View view = listView;
            view.animate().cancel();
            // Both end and cancel set GONE, so an interrupted fade-out still leaves the list
            // hidden.
            if (animate) {
                view.setAlpha(1f);
                view.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).start();
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    protected void showProgress(boolean animate) {
        if(getView()!=null) {
            // There is no progress view when the root itself is the ListView or the layout lacks
            // R.id.progress_container; showing and hiding then do nothing.
            if (progressContainer == null) {
                return;
            }
            final View progress = progressContainer;
            progress.animate().cancel();
            progress.setVisibility(View.VISIBLE);
            if (animate) {
                progress.setAlpha(0f);
                progress
                        .animate()
                        .alpha(1f)
                        .setDuration(
                                getResources().getInteger(
                                        android.R.integer.config_mediumAnimTime))
                        .setListener(null).start();
            } else {
                progress.setAlpha(1f);
            }
        }
    }

    protected void hideProgress(boolean animate) {
        if(getView()!=null) {
            if (progressContainer == null) {
                return;
            }
            final View progress = progressContainer;
            progress.animate().cancel();
            if (animate) {
                // Fades over config_mediumAnimTime, and both end and cancel set GONE so an
                // interrupted fade still hides the progress view.
                progress.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                        .setDuration(
                                getResources().getInteger(
                                        android.R.integer.config_mediumAnimTime))
                        .start();
            } else {
                progress.setVisibility(View.GONE);
            }
        }
    }

    public ListAdapter getListAdapter() {
        return adapter;
    }

    protected AbsListView getAbsListView() {
        return listView;
    }

    protected void ensureList() {
        if (listView != null) {
            return;
        }
        // Throws if called before the fragment's view exists, for example from onCreate.
        final View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        // A bare ListView root has no empty or progress views, so those lookups are skipped.
        if(root instanceof ListView) {
            listView = (ListView) root;
        } else {
            emptyView = root.findViewById(android.R.id.empty);
            progressContainer = root.findViewById(R.id.progress_container);
            final View rawListView = root.findViewById(android.R.id.list);
            // A missing view or one of another type both fail this check and throw.
            if (!(rawListView instanceof ListView)) {
                throw new RuntimeException(
                        "Content has view with id attribute 'android.R.id.list' "
                                + "that is not a ListView class");
            }
            listView = (ListView) rawListView;
            if (listView == null) {
                throw new RuntimeException(
                        "Your content must have a ListView whose id attribute is "
                                + "'android.R.id.list'");
            }
            // Empty text set before the view existed is copied into the empty view now.
            if (emptyView != null) {
                listView.setEmptyView(emptyView);
                if (emptyText != null) {
                    setEmptyText(emptyText);
                }
            }
        }
        listShown = true;
        listView.setOnItemClickListener(itemClickListener);
        if (adapter != null) {
            // Clearing the field before re-setting passes the stored adapter to the newly bound
            // list through setListAdapter.
            ListAdapter adapter = this.adapter;
            this.adapter = null;
            setListAdapter(adapter);
        }
        handler.post(focusListRunnable);
    }
}

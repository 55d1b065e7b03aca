package com.meizu.media.ebook.common.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.meizu.common.widget.EmptyView;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.widget.EBRecyclerView;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

/**
 * Base for fragments whose layout holds an MzRecyclerView with id android.R.id.list, plus an
 * optional empty view, progress container and loading title. The views are bound in ensureList and
 * dropped in onDestroyView.
 */
public abstract class RecyclerViewFragment extends BaseFragment {

    View rootView;

    MzRecyclerView recyclerView;

    RecyclerView.Adapter adapter;

    boolean recyclerViewShown;

    View emptyView;

    View progressContainer;

    TextView loadingTitle;

    CharSequence emptyText;

    /**
     * Created with no looper argument, so posted runnables run on the thread that constructs the
     * fragment.
     */
    private final Handler handler = new Handler();

    private final Runnable listFocusRunnable = new Runnable() {
        public void run() {
            recyclerView.focusableViewAvailable(recyclerView);
        }
    };

    private final MzRecyclerView.OnItemClickListener itemClickListener
            = new MzRecyclerView.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
            RecyclerViewFragment.this.onItemClick(recyclerView, view, position, id);
        }
    };

    private final MzRecyclerView.OnItemLongClickListener itemLongClickListener
            = new MzRecyclerView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(RecyclerView recyclerView, View view, int position, long id) {
            RecyclerViewFragment.this.onItemLongClick(recyclerView, view, position, id);
            // The long click is always reported as consumed, whatever the subclass does.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recyclerview_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureList();
        rootView=view;
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending focus request so it cannot run against the recyclerView nulled below.
        handler.removeCallbacks(listFocusRunnable);
        recyclerView = null;
        recyclerViewShown = false;
        emptyView = null;
        progressContainer = null;
        loadingTitle = null;
        adapter = null;
        super.onDestroyView();
    }

    /**
     * Supplies the LayoutManager for the recycler view. Must not return null.
     */
    public abstract RecyclerView.LayoutManager onInitLayoutManager();

    /**
     * This method will be called when an item in the list is clicked.
     * Subclasses should override.
     *
     * @param recyclerView The MzRecyclerView where the click happened
     * @param view         The view that was clicked within the MzRecyclerView
     * @param position     The position of the view in the list
     * @param id           The row id of the item that was clicked
     */
    public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
    }

    public void onItemLongClick(RecyclerView recyclerView, View view, int position, long id) {
    }

    /**
     * Set the adapter of the recyclerView.
     *
     * @param adapter The adapter to render the recyclerView's items
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The adapter is kept even without a view; ensureList attaches it once the list exists.
        this.adapter = adapter;
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Get the fragment's MzRecyclerView widget.
     */
    protected MzRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * The default content for a RecyclerViewFragment has a TextView that can
     * be shown when the recyclerview is empty.  If you would like to have it
     * shown, call this method to supply the text it should use.
     */
    public void setEmptyText(CharSequence text) {
        // Throws IllegalStateException if called before the fragment's view exists.
        ensureList();
        if (emptyView != null) {
            if (emptyView instanceof EmptyView) {
                ((EmptyView) emptyView).setSummary(text);
            } else {
                TextView textView = (TextView) emptyView.findViewById(R.id.empty_text_view);
                if (textView != null) {
                    textView.setText(text);
                }
            }
        }
        // Kept so that ensureList can apply it to an empty view bound later.
        emptyText = text;
    }

    public void setRecyclerViewShown(boolean shown) {
        setRecyclerViewShown(shown, true);
    }

    public void setRecyclerViewShownNoAnimation(boolean shown) {
        setRecyclerViewShown(shown, false);
    }

    /**
     * Control whether the list is being displayed.  You can make it not
     * displayed if you are waiting for the initial data to show in it.  During
     * this time an indeterminate progress indicator will be shown instead.
     *
     * @param shown   If true, the list will be seen; if false, the progress
     *                indicator.
     * @param animate If true, an animation will be used to transition to the
     *                new state.
     */
    protected void setRecyclerViewShown(boolean shown, boolean animate) {
        if (getRecyclerView() != null) {
            // Acts only when the visibility actually changes, so repeated calls neither rerun
            // transitions nor flip the flag.
            if (!shown && getRecyclerView().getVisibility() == View.VISIBLE || shown && getRecyclerView().getVisibility() != View.VISIBLE) {
                recyclerViewShown = shown;
                if (shown) {
                    hideProgress(animate);
                    showRecyclerView(animate);
                } else {
                    showProgress(animate);
                    // The list is always hidden without animation, whatever animate says.
                    hideRecyclerView(false);
                }
            }
        }
    }

    /**
     * Show the list view
     *
     * @param animate
     */
    protected void showRecyclerView(boolean animate) {
        recyclerViewShown = true;
        if (getView() != null) {
            showView(recyclerView, animate);
        }
    }

    /**
     * Hide the list view and the empty view
     *
     * @param animate
     */
    protected void hideRecyclerView(boolean animate) {
        recyclerViewShown = false;
        if (getView() != null) {
            // Stops any running animation on the list before hiding it, so it cannot finish
            // afterwards.
            recyclerView.animate().cancel();
            hideView(recyclerView, animate);
            hideView(emptyView, animate);
        }
    }

    protected void setLoadingTitle(String title) {
        loadingTitle.setText(title);
    }

    /**
     * Show the progress view
     *
     * @param animate
     */
    protected void showProgress(boolean animate) {
        if (getView() != null) {
            // Always animates and passes 500L to showView, regardless of animate.
            showView(progressContainer, true, 500L);
        }
    }

    public boolean isInProgress() {
        // Returns false before the view exists or when the layout has no progress container.
        return getView() != null && progressContainer != null && progressContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Hide the progress view
     *
     * @param animate
     */
    protected void hideProgress(boolean animate) {
        if (getView() != null) {
            hideView(progressContainer, true);
        }
    }

    @Override
    protected View getEmptyView() {
        return emptyView;
    }

    protected View getProgressContainer() {
        return progressContainer;
    }


    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /**
     * Does nothing once the list is bound. Throws if it is called before the view is attached.
     */
    protected void ensureList() {
        if (recyclerView != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }

        // When the root is itself the list, no empty view, progress container or loading title is
        // bound, so those stay null.
        if (root instanceof MzRecyclerView) {
            recyclerView = (MzRecyclerView) root;
        } else {
            emptyView = root.findViewById(android.R.id.empty);
            progressContainer = root.findViewById(R.id.progress_container);
            loadingTitle = (TextView) root.findViewById(R.id.loading_progress_title);

            final View rawRecyclerView = root.findViewById(android.R.id.list);
            // A missing list view also fails here with this message, since instanceof is false for
            // null.
            if (!(rawRecyclerView instanceof MzRecyclerView)) {
                throw new RuntimeException("Content has view with id attribute " +
                        "'android.R.id.list' that is not a MzRecyclerView class");
            }
            recyclerView = (MzRecyclerView) rawRecyclerView;
            if (recyclerView == null) {
                throw new RuntimeException("Your content must have a MzRecyclerView whose id attribute is " +
                        "'android.R.id.list'");
            }
            // The empty view starts hidden, and text set before the view existed is applied now.
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
                // let an EBRecyclerView manage the empty view itself
                if (recyclerView instanceof EBRecyclerView) {
                    ((EBRecyclerView) recyclerView).setEmptyView(emptyView);
                }
                if (emptyText != null) {
                    setEmptyText(emptyText);
                }
            }
        }
        // The flag starts true for a freshly bound list.
        recyclerViewShown = true;
        RecyclerView.LayoutManager layoutManager = onInitLayoutManager();
        if (layoutManager == null) {
            throw new RuntimeException("A LayoutManager must be provided within onInitLayoutManager()");
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemLongClickListener(itemLongClickListener);
        if (adapter != null) {
            // Clears the field first and goes through setAdapter, so an adapter set before the
            // view existed is attached now.
            RecyclerView.Adapter adapter = this.adapter;
            this.adapter = null;
            setAdapter(adapter);
        }
        // Posted rather than run inline, so focus is requested only after the current message,
        // such as view creation, finishes.
        handler.post(listFocusRunnable);
    }

    public View getRootView() {
        return rootView;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its fragment.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        /**
         * The footer layout may lack loading_view; then showing and hiding it do nothing.
         */
        @Optional
        @InjectView(R.id.loading_view)
        View mLoadingView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        public void showLoadingView() {
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
        }

        public void hideLoadingView() {
            if (mLoadingView != null) {
                // INVISIBLE keeps the footer's space, so the list height does not jump.
                mLoadingView.setVisibility(View.INVISIBLE);
            }
        }

    }
}

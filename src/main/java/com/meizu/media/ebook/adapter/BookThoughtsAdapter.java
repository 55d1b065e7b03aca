/*
 * Shows a list of book thoughts in a RecyclerView, with optional loading rows before and after the
 * data rows. setData swaps the list without notifying, and setShowLoading adds or removes the
 * loading rows while notifying the change. DataViewHolder binds one thought and uses getThought to
 * look at the neighbouring rows: it shows a chapter heading where the chapter changes and hides
 * the divider on a chapter's last row. The header, footer and data rows are passed to the
 * HeaderRecyclerViewAdapter base class, which also tracks their positions.
 */
package com.meizu.media.ebook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.data.BookThought;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.BookThoughtView;

import flyme.support.v7.widget.RecyclerView;

import java.util.List;

public class BookThoughtsAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder,
        RecyclerView.ViewHolder, RecyclerView.ViewHolder> {

    private List<BookThought> thoughts;
    Context context;
    LayoutInflater inflater;
    BookThoughtView.EventListener listener;

    public BookThoughtsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public long getBasicItemId(int position) {
        // Uses the thought's id when there is one, and falls back to the position.
        return getThought(position) != null ? getThought(position).id : position;
    }

    private BookThought getThought(int position) {
        // Returns null for negative or out-of-range positions; bindThought relies on this when it
        // looks at position - 1 and position + 1.
        if (position < 0 || thoughts == null || thoughts.size() <= position) {
            return null;
        }
        return thoughts.get(position);
    }

    /**
     * Read by useHeader and useFooter and changed only through setShowLoading.
     */
    private boolean headerLoading;
    private boolean footerLoading;

    @Override
    public boolean useHeader() {
        return headerLoading;
    }

    @Override
    public boolean useFooter() {
        return footerLoading;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        // The header and footer inflate the same loading layout.
        View view = inflater.inflate(R.layout.list_loading_container, parent, false);
        return new LoaderMoreViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerType) {
        View view = inflater.inflate(R.layout.list_loading_container, parent, false);
        return new LoaderMoreViewHolder(view);
    }

    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
        super.onBindHeaderView(holder, position);
    }

    @Override
    public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
        super.onBindFooterView(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int itemType) {
        return new DataViewHolder(inflater.inflate(R.layout.book_thoughts_item, parent, false));
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        ((DataViewHolder) holder).bindThought(position);
    }

    @Override
    public int getBasicItemCount() {
        return thoughts != null ? thoughts.size() : 0;
    }


    /**
     * The flag is flipped before notifying so the item count already matches the insert or remove.
     * The footer is notified at the slot just after the data rows, past the header row if shown.
     */
    public void setShowLoading(boolean headerOrFooter, boolean loading) {
        if (loading) {
            if (headerOrFooter) {
                headerLoading = true;
                notifyItemInserted(0);
            } else {
                footerLoading = true;
                notifyItemInserted(getFooterPosition());
            }
        } else {
            if (headerOrFooter) {
                headerLoading = false;
                notifyItemRemoved(0);
            } else {
                footerLoading = false;
                notifyItemRemoved(getFooterPosition());
            }
        }
    }

    /**
     * Does not notify the adapter, so the caller must signal the change itself.
     */
    public void setData(List<BookThought> thoughts) {
        this.thoughts = thoughts;
    }

    /**
     * Not static, so it reads the adapter's list, context and listener directly.
     */
    class DataViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.header)
        TextView mHeader;
        @InjectView(R.id.block)
        View mBlock;
        @InjectView(R.id.book_thought)
        BookThoughtView mBookThought;

        public DataViewHolder(View itemView) {
            super(itemView);
            // Fills the three @InjectView fields through the generated injector.
            ButterKnife.inject(this,itemView);
        }


        public void bindThought(int position) {
            BookThought thought = getThought(position);
            LogUtils.d("bindContent: " + position + " viewId is:" + mBookThought.toString()
                    + "\n" + thought.content);
            if (thought != null) {
                // The visit stat is sent only when the context is a BaseActivity with an authority
                // manager, and it is sent on every bind, so a re-bound row reports again.
                if (context !=null && context instanceof BaseActivity
                        && ((BaseActivity)context).getAuthorityManager() != null && thought !=null){
                    StatsUtils.visiteThoughtList(((BaseActivity) context)
                            .getAuthorityManager().getUid(), thought.bookId, thought.chapterId);
                }
                mBookThought.bindData(thought);
                mBookThought.setEventListener(listener);
                BookThought prevThought = getThought(position - 1);
                // A heading appears on row 0 and wherever the chapter differs from the row above.
                // E.g. chapters A, A, B: row 0 shows A without a block, row 1 shows nothing, and
                // row 2 shows B with the block.
                if (position == 0 || (prevThought != null
                        && prevThought.chapterId != thought.chapterId)) {
                    mHeader.setVisibility(View.VISIBLE);
                    mHeader.setText(thought.chapterName);
                    if (position == 0) {
                        mBlock.setVisibility(View.GONE);
                    } else {
                        mBlock.setVisibility(View.VISIBLE);
                    }
                } else {
                     mHeader.setVisibility(View.GONE);
                    mBlock.setVisibility(View.GONE);
                }

                BookThought nextThought = getThought(position + 1);
                // The divider is hidden on the last row of a chapter and on the last row of the
                // list.
                if (nextThought == null || nextThought.chapterId != thought.chapterId) {
                    mBookThought.hideDivider();
                }
            }
        }
    }

    public void setListener(BookThoughtView.EventListener listener) {
        this.listener = listener;
    }


    /**
     * Caches the loading view and both layout-params objects of a loading row.
     */
    static class LoaderMoreViewHolder extends RecyclerView.ViewHolder {
        public View loadingView;
        public LinearLayout.LayoutParams loadingParams;
        public RecyclerView.LayoutParams itemParams;

        public LoaderMoreViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading_view);
            loadingParams = (LinearLayout.LayoutParams) loadingView
                    .getLayoutParams();
            itemParams = (RecyclerView.LayoutParams) itemView
                    .getLayoutParams();
        }
    }

}

/*
 * Lists BookThought entries through the header and footer base adapter, binding each entry into a
 * BookThoughtView with the shared event listener and the night-mode flag. Binding a row also
 * reports a thought-list visit to StatsUtils when the context is a BaseActivity with an authority
 * manager. When the count passed to setData is nonzero, a footer shows that count, and tapping it
 * opens BookThoughtsActivity for the first thought's book.
 */
package com.meizu.media.ebook.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.activity.BookThoughtsActivity;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.data.BookThought;
import com.meizu.media.ebook.holder.BookThoughtViewHolder;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.BookThoughtView;

import flyme.support.v7.widget.RecyclerView;

import java.util.List;

public class ParagraphThoughtsAdapter extends HeaderRecyclerViewAdapter<BookThoughtViewHolder, RecyclerView.ViewHolder, RecyclerView.ViewHolder> {
    Context context;
    BookThoughtView.EventListener eventListener;
    List<BookThought> thoughts;
    /**
     * This is a total kept apart from the list. It controls whether the footer appears and what it
     * says, regardless of how many thoughts are in the list.
     */
    int thoughtCount;
    private boolean nightMode;

    public ParagraphThoughtsAdapter(Context context, BookThoughtView.EventListener eventListener) {
        this.context = context;
        this.eventListener = eventListener;
    }

    /**
     * There is no way to turn this off again, and it only affects rows bound after the call.
     */
    public void setNightMode() {
        this.nightMode = true;
    }

    @Override
    public BookThoughtViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return new BookThoughtViewHolder(new BookThoughtView(context));
    }

    @Override
    public void onBindBasicItemView(BookThoughtViewHolder holder, int position) {
        // The stats call runs on every bind, so a row that scrolls off and back on is reported
        // again.
        holder.bind(thoughts.get(position), eventListener, nightMode);
        if (null != context && context instanceof BaseActivity ) {
            if (((BaseActivity)context).getAuthorityManager() != null && thoughts.get(position) != null) {
                StatsUtils.visiteThoughtList(((BaseActivity)context).getAuthorityManager().getUid() , thoughts.get(position).bookId,
                        thoughts.get(position).chapterId);
            }
        }
        if (position == getBasicItemCount() - 1){
            holder.hidDivider();
        }
    }

    @Override
    public int getBasicItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before setData is
        // called.
        return thoughts != null ? thoughts.size() : 0;
    }


    /**
     * Calls no notify method, so the caller has to refresh the adapter for the new rows and footer
     * to appear.
     */
    public void setData(List<BookThought> list, int count) {
        thoughts = list;
        thoughtCount = count;
    }

    @Override
    public boolean useHeader() {
        return super.useHeader();
    }

    @Override
    public boolean useFooter() {
        return thoughtCount != 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.thought_footer, parent,false);
        return new FootViewHolder(view);
    }

    @Override
    public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
        ((FootViewHolder)holder).textView.setText(context.getString(R.string.view_book_all_thought, thoughtCount));
        ((FootViewHolder)holder).textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BookThoughtsActivity.class);
                intent.putExtra("book_id",  thoughts.get(0).bookId);
                // The l suffix makes these long extras, so the receiving activity has to read
                // chapter_id and paragraph as longs.
                intent.putExtra("chapter_id", -1l);
                intent.putExtra("paragraph", -1l);
                context.startActivity(intent);
            }
        });
    }

    static class FootViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public FootViewHolder(View itemView) {
            super(itemView);
            // Takes the first child of the inflated root, so the root of thought_footer must be a
            // ViewGroup whose first child is a TextView.
            textView = (TextView)((ViewGroup)itemView).getChildAt(0);
        }
    }
}

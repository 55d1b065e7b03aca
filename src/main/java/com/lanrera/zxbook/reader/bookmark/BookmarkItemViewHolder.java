/*
 * Binds a BookmarkItem to its row view and turns taps and long presses into item events that the
 * list's click listener receives.
 */
package com.lanrera.zxbook.reader.bookmark;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme;

public class BookmarkItemViewHolder extends BaseViewHolder<BookmarkItem> {
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_chapter_name)
    TextView tvChapterName;
    @BindView(R.id.iv_bookmark)
    ImageView ivBookmark;

    public BookmarkItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(BookmarkItem item, int position) {
        tvContent.setText(item.content);
        tvProgress.setText(item.progress);
        tvTime.setText(item.time);
        tvChapterName.setText(item.chapterName);
        ivBookmark.setImageResource(item.theme.getBookmarkIconRes());
        // Returning true consumes the long press, so the plain click listener does not also fire.
        // Both listeners are set again on each bind because a recycled row may have shown another
        // item.
        itemView.setOnLongClickListener(v -> {
            dispatchItemEvent(ItemClickListener.ItemEvent.BOOKMARK_ITEM_LONG_CLICK, item, position);
            return true;
        });
        itemView.setOnClickListener(v -> dispatchItemEvent(ItemClickListener.ItemEvent.BOOKMARK_ITEM_CLICK, item, position));
        bindTheme();
    }

    /**
     * Text colors come from the reader's current theme in ReadingConfig, while the icon comes from
     * the item's catalog theme, so the two can differ.
     */
    private void bindTheme() {
        ReaderTheme theme = ReadingConfig.getInstance().getThemeStyle();
        tvContent.setTextColor(theme.getAuthorColor());
        tvProgress.setTextColor(theme.getAnnotationColor());
        tvTime.setTextColor(theme.getAnnotationColor());
        tvChapterName.setTextColor(theme.getAnnotationColor());
    }
}

/*
 * Shows a richer book row with an optional mark badge, category, word count and read count, plus a
 * combined download and read button driven by data.downloadState. Unlike the plain download row,
 * the button never hides, and unknown states show the read button. A button click either starts a
 * download, which dispatches a DOWNLOAD_BOOK event with the bound position, or opens downloadUrl.
 * A row click counts the stat and opens the book's link.
 */
package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.R;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.list.BookItemFactory;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.book.widget.DownloadButton;
import com.lanrera.zxbook.common.router.Router2;

public class DownloadReadBookViewHolder extends BaseViewHolder<DownloadReadBook>
        implements View.OnClickListener {


    private DownloadReadBook data;
    private int position;

    private BookView coverView;
    private TextView nameView;
    private TextView markView;
    private TextView authorView;
    private TextView descView;
    private TextView categoryView;
    private TextView wordCountView;
    private TextView readCountView;
    private View markContainer;

    /**
     * The button is assigned once in the constructor and also receives this holder's click
     * listener.
     */
    private final DownloadButton downloadReadButton;

    public DownloadReadBookViewHolder(View itemView) {
        super(itemView);

        coverView = itemView.findViewById(R.id.book_view);
        nameView = itemView.findViewById(R.id.tv_name);
        markView = itemView.findViewById(R.id.tv_mark);
        authorView = itemView.findViewById(R.id.tv_author);
        descView = itemView.findViewById(R.id.tv_desc);
        categoryView = itemView.findViewById(R.id.tv_category);
        wordCountView = itemView.findViewById(R.id.tv_word_count);
        readCountView = itemView.findViewById(R.id.tv_read_count);
        markContainer = itemView.findViewById(R.id.mark_view);
        downloadReadButton = itemView.findViewById(R.id.fl_download_read);
        downloadReadButton.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(DownloadReadBook data, int position) {
        data.stat.expose();
        this.data = data;
        this.position = position;

        coverView.setImageUrl(data.imageUrl);
        coverView.setTag(data.tag);
        nameView.setText(data.name);
        // The whole mark container is hidden when the mark is null or empty, not just its text.
        if (!TextUtils.isEmpty(data.mark)) {
            markView.setText(data.mark);
            markContainer.setVisibility(View.VISIBLE);
        } else {
            markContainer.setVisibility(View.GONE);
        }
        authorView.setText(data.author);
        descView.setText(data.desc);
        categoryView.setText(data.category);
        wordCountView.setText(data.wordCount);
        readCountView.setText(data.readCount);

        switch (data.downloadState) {
            // Case 2 shares the default branch, so any state other than 0, 1 or 3, including -1,
            // shows the read button, which is disabled for free books.
            case 2:
            default:
                downloadReadButton.setReadEnabled(!BookItemFactory.isFreeBook(data.bookId));
                break;
            case 3:
                downloadReadButton.showComplete();
                break;
            case 0:
                downloadReadButton.showStart();
                break;
            case 1:
                downloadReadButton.showProgress(data.progress);
                break;
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        coverView.release();
    }

    @Override
    public void onClick(View v) {


        // State 0 starts a download and state 1 is ignored while in progress; any other state,
        // such as 2, 3 or an unknown value, opens downloadUrl.
        if (v.getId() == R.id.fl_download_read) {
            if (data.downloadState == 0) {
                startDownload();
            } else if (data.downloadState != 1) {
                Uri link = Uri.parse(data.downloadUrl);
                Router2.handleUri(v.getContext(), link);
            }
        } else {
            // The stat click is counted only for row clicks.
            data.stat.click();
            Uri link = Uri.parse(data.link);
            Router2.handleUri(v.getContext(), link);
        }
    }

    private void startDownload() {
        // Marking the item as in progress before dispatching makes repeat button clicks fall into
        // the ignored state 1 branch.
        data.downloadState = 1;
        data.progress = 0;
        downloadReadButton.showProgress(data.progress);
        dispatchItemEvent(ItemClickListener.ItemEvent.DOWNLOAD_BOOK, data, position);
    }
}

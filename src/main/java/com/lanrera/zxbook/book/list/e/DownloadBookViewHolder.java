/*
 * Shows a book row whose download button follows data.downloadState. The button either opens
 * downloadUrl or starts a download, and the rest of the row opens the book's link. Starting a
 * download marks the item as in progress at once. It then dispatches a DOWNLOAD_BOOK item event
 * with the bound position, and whatever listens to that event handles the download.
 */
package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.R;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.list.BookItemFactory;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.book.widget.DownloadButton;
import com.lanrera.zxbook.common.router.Router2;

public class DownloadBookViewHolder extends BaseViewHolder<DownloadBook>
        implements View.OnClickListener {
    private BookView coverView;
    private TextView nameView;
    private TextView authorView;
    private TextView descView;
    private TextView wordCountView;
    private DownloadButton downloadButton;
    private DownloadBook data;
    /**
     * The position is kept from bind so that startDownload can report which row it came from.
     */
    private int position;

    public DownloadBookViewHolder(View itemView) {
        super(itemView);
        coverView = itemView.findViewById(R.id.book_view);
        nameView = itemView.findViewById(R.id.tv_name);
        authorView = itemView.findViewById(R.id.tv_author);
        descView = itemView.findViewById(R.id.tv_desc);
        wordCountView = itemView.findViewById(R.id.tv_word_count);
        downloadButton = itemView.findViewById(R.id.download_button);

        itemView.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    @Override
    public void bind(DownloadBook data, int position) {
        data.stat.expose();
        this.data = data;
        this.position = position;

        coverView.setImageUrl(data.imageUrl);
        coverView.setTag(data.tag);
        nameView.setText(data.name);
        authorView.setText(data.author);
        descView.setText(data.desc);
        wordCountView.setText(data.wordCount);

        // State -1 hides the button. The chain below then maps 2 to a read button that is disabled
        // for free books, 3 to complete, 0 to start and 1 to progress, with any other value shown
        // as default. For example, state 1 with progress 40 calls showProgress(40).
        downloadButton.setVisibility(data.downloadState == -1 ? View.GONE : View.VISIBLE);
        if (data.downloadState == 2) {
            downloadButton.setReadEnabled(!BookItemFactory.isFreeBook(data.bookId));
        } else if (data.downloadState == 3) {
            downloadButton.showComplete();
        } else if (data.downloadState == 0) {
            downloadButton.showStart();
        } else if (data.downloadState == 1) {
            downloadButton.showProgress(data.progress);
        } else {
            downloadButton.showDefault();
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        coverView.release();
    }

    @Override
    public void onClick(View v) {

        // On the button, only state 2 (open downloadUrl) and state 0 (start) act; clicks in other
        // states do nothing.
        if (v.getId() == R.id.download_button) {
            if (data.downloadState == 2) {
                Uri link = Uri.parse(data.downloadUrl);
                Router2.handleUri(v.getContext(), link);
            } else if (data.downloadState == 0) {
                startDownload();
            }
        } else {
            // The stat click is counted only for row clicks, not for button clicks.
            data.stat.click();
            Uri link = Uri.parse(data.link);
            Router2.handleUri(v.getContext(), link);
        }
    }

    private void startDownload() {
        // The state becomes 1 before the event is dispatched. A second button click then does
        // nothing, and a rebind shows progress from 0 until the listener updates the item.
        data.downloadState = 1;
        data.progress = 0;
        downloadButton.showProgress(data.progress);

        dispatchItemEvent(ItemClickListener.ItemEvent.DOWNLOAD_BOOK, data, position);
    }
}

/*
 * Renders one row of the download list: the book name, an icon chosen by file extension, and
 * either a checkbox or a downloaded label. Which of the two appears depends on whether the item
 * already has a file path. Checkbox clicks go to the adapter's listener as COMMON_ITEM_CLICK. A
 * tap anywhere on the row is routed through the checkbox, so both paths behave the same.
 */
package com.lanrera.zxbook.user.shelf.sync;

import com.lanrera.zxbook.R;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageLoader;

public class SyncDownloadViewHolder extends BaseViewHolder<SyncDownloadItem> {
    ImageView iconView;
    View rootView;
    TextView titleView;
    CompoundButton checkBox;
    TextView statusText;

    public SyncDownloadViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        titleView = itemView.findViewById(R.id.text);
        iconView = itemView.findViewById(R.id.icon);

        // The stub is inflated once per holder with the checkbox layout; the status and
        // status_text views exist only after inflate.
        ViewStub stub = itemView.findViewById(R.id.vs_status);
        stub.setLayoutResource(R.layout.zx_viewstub_sync_checkbox);
        stub.inflate();
        checkBox = itemView.findViewById(R.id.status);
        statusText = itemView.findViewById(R.id.status_text);
        statusText.setText(R.string.zx_downloaded);
    }

    @Override
    public void bind(SyncDownloadItem item, int position) {
        String bookName = item.localBook.bookName;
        titleView.setText(bookName);

        iconView.setImageResource(getIconRes(bookName));
        ImageLoader.display(iconView, getIconRes(bookName));

        updateStatus(item);
        // Listeners are reassigned on every bind so that they capture the item and position
        // currently shown.
        checkBox.setOnClickListener(v -> {
            ItemClickListener listener = getItemClickListener();
            if (listener != null) {
                listener.onItemClick(ItemClickListener.ItemEvent.COMMON_ITEM_CLICK, item, position);
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the checkbox and runs its listener, so a row tap acts
                // exactly like a checkbox tap.
                checkBox.performClick();
            }
        });
    }

    private void updateStatus(SyncItem item) {
        // A non-empty path hides the checkbox and shows the downloaded label; INVISIBLE keeps the
        // space the control takes in the row.
        if (!TextUtils.isEmpty(item.localBook.filePath)) {
            checkBox.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.INVISIBLE);
            checkBox.setChecked(item.checked);
        }
    }

    @DrawableRes
    private int getIconRes(String bookName) {
        // Uses the text after the last dot, ignoring case. For example, "Novel.EPUB" gives the
        // epub icon, while null, a name with no dot, or any other suffix falls back to the txt
        // icon.
        if (bookName == null) {
            return R.drawable.zx_ic_book_txt;
        }

        String suffix = null;
        int pos = bookName.lastIndexOf(".");
        if (pos >= 0) {
            suffix = bookName.substring(pos + 1);
        }
        if ("txt".equalsIgnoreCase(suffix)) {
            return R.drawable.zx_ic_book_txt;
        } else if ("epub".equalsIgnoreCase(suffix)) {
            return R.drawable.zx_ic_book_epub;
        } else {
            return R.drawable.zx_ic_book_txt;
        }
    }

}

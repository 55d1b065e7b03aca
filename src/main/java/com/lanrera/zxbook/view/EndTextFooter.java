package com.lanrera.zxbook.view;

import android.content.Context;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.bookstore.filter.LoadMoreFooterView;

/**
 * The load-more footer of a paged list whose end state shows the list's own closing text.
 */
public class EndTextFooter extends LoadMoreFooterView {
    public EndTextFooter(Context context) {
        super(context);
    }

    public void setEndText(String text) {
        ((TextView) findViewById(R.id.end_view)).setText(text);
    }
}

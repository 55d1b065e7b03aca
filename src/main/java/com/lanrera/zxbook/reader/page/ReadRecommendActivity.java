package com.lanrera.zxbook.reader.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.zxbook.MainActivity;

/**
 * The page after the last page of a book (finished or to be continued), or instead of a book the
 * reader may not show for want of copyright; it leads on to the book store.
 */
public class ReadRecommendActivity extends AppCompatActivity {

    /**
     * finished picks between the end-of-book message and the to-be-continued message.
     */
    public static void start(Context context, long bookId, boolean finished, String bookName) {
        context.startActivity(new Intent(context, ReadRecommendActivity.class)
                .putExtra("bookId", bookId)
                .putExtra("bookName", bookName)
                .putExtra("message", finished ? "全书完" : "未完待续，作者正在努力更新中"));
    }

    public static void startNoCopyright(Context context, long bookId, String bookName) {
        context.startActivity(new Intent(context, ReadRecommendActivity.class)
                .putExtra("bookId", bookId)
                .putExtra("bookName", bookName)
                .putExtra("message", "因版权原因，本书暂不可阅读"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("bookName"));
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        TextView message = new TextView(this);
        // The text comes from whichever start method launched the screen. The button label is the
        // only fixed text.
        message.setText(getIntent().getStringExtra("message"));
        message.setGravity(Gravity.CENTER);
        content.addView(message);
        Button store = new Button(this);
        store.setText("去书城看看");
        // Opens the book store and finishes, so going back from the store does not return here.
        store.setOnClickListener(v -> {
            MainActivity.startBookStore(this);
            finish();
        });
        content.addView(store);
        setContentView(content);
    }
}

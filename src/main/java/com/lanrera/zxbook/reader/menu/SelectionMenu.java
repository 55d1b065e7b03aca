/*
 * Shows a row of four buttons over a text selection. showFor stores the selected region, and each
 * button calls the ReaderController with it. Each tap runs its action only when both a reader and
 * a region are set, then always hides the menu, which clears the region; setReader must therefore
 * be called before any action can run.
 */
package com.lanrera.zxbook.reader.menu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.model.TextRegion;

/** The menu over a text selection: copy it, highlight it, remove its highlight or cancel. */
public class SelectionMenu extends LinearLayout {
    private ReaderController reader;
    private TextRegion region;

    public SelectionMenu(Context context) {
        this(context, null);
    }

    public SelectionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.rgb(0x30, 0x30, 0x30));
        addButton("复制", () -> {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clipboard gets the reader's text for the region under the label "text"; copying
            // then ends the selection.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", reader.getText(region)));
            ToastUtil.showShort("已复制");
            reader.cancelSelection();
        });
        addButton("划线", () -> reader.addSelection(region));
        addButton("删除划线", () -> reader.deleteNote(region));
        addButton("取消", () -> reader.cancelSelection());
        setVisibility(GONE);
    }

    private void addButton(String text, Runnable action) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(v -> {
            // The action runs before hide, because hide sets region to null and every action reads
            // it.
            if (reader != null && region != null) {
                action.run();
            }
            hide();
        });
        addView(button);
    }

    public void setReader(ReaderController reader) {
        this.reader = reader;
    }

    public void showFor(TextRegion region) {
        this.region = region;
        setVisibility(VISIBLE);
    }

    /**
     * Clearing the region stops a stale selection from reaching a later tap.
     */
    public void hide() {
        region = null;
        setVisibility(GONE);
    }
}

/*
 * Shows a folder as a two-by-two grid of cover images. The constructor builds four equally
 * weighted ImageViews once, and bindFolder fills them from the folder's first books. Any cell
 * without a book is hidden and cleared. Cells are found by child index, so the four covers must
 * stay the only children, in row order.
 */
package com.lanrera.zxbook.book.shelf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.lanrera.zxbook.base.img.ImageLoader;

/**
 * A folder's face: the covers of its first four books, two by two.
 */
public class FolderBookView extends GridLayout {
    private static final int COVERS = 4;

    public FolderBookView(Context context) {
        this(context, null);
    }

    public FolderBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(2);
        setBackgroundColor(0xFFEEEEEE);
        for (int i = 0; i < COVERS; i++) {
            ImageView cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Cover i sits in row i / 2 and column i % 2, with weight 1 both ways; for example, i
            // = 3 lands in row 1, column 1. A width and height of 0 let the weights share the
            // space equally.
            LayoutParams params = new LayoutParams(GridLayout.spec(i / 2, 1f), GridLayout.spec(i % 2, 1f));
            params.width = 0;
            params.height = 0;
            params.setMargins(4, 4, 4, 4);
            addView(cover, params);
        }
    }

    public void bindFolder(FolderItem folder) {
        for (int i = 0; i < COVERS; i++) {
            ImageView cover = (ImageView) getChildAt(i);
            // A folder with fewer than four books leaves the remaining cells invisible.
            if (i < folder.books.size()) {
                cover.setVisibility(VISIBLE);
                ImageLoader.load(cover, folder.books.get(i).image);
            } else {
                cover.setVisibility(INVISIBLE);
                ImageLoader.clear(cover);
            }
        }
    }
}

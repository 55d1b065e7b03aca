/*
 * Shows the reading screen's loading overlay. newInstance packs the title, the progress text, a
 * text colour, whether to show the percentage and a night flag into the fragment arguments.
 * onCreateView reads them back, paints the background black or white, and uses the one colour for
 * the title, the progress and the animation. The three public setters later change the views kept
 * from onCreateView, and do nothing before that view exists.
 */
package com.meizu.media.ebook.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.widget.BookLoadingAnimationView;

import org.geometerplus.fbreader.fbreader.ColorProfile;

/**
 * The reader's loading overlay (put into R.id.book_loading_container by ReadingActivity while a book
 * opens): a title, the book animation and, for books that report it, the loaded percentage.
 */
public class BookLoadingFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read by onCreateView; a key changed in only one of
     * them makes the read return null or false.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_PROGRESS = "progress";
    private static final String ARG_COLOR = "color";
    private static final String ARG_SHOW_PROGRESS = "show_progress";
    private static final String ARG_NIGHT = "night";

    private TextView mProgressView;
    private BookLoadingAnimationView mAnimationView;

    public static BookLoadingFragment newInstance(String title, String progress, int color,
                                                  boolean showProgress, ColorProfile.ThemeType themeType) {
        BookLoadingFragment fragment = new BookLoadingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_PROGRESS, progress);
        args.putInt(ARG_COLOR, color);
        args.putBoolean(ARG_SHOW_PROGRESS, showProgress);
        // Only whether the theme is NIGHT is kept, so every other theme type gets the white
        // background.
        args.putBoolean(ARG_NIGHT, themeType == ColorProfile.ThemeType.NIGHT);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.fragment_book_loading, container, false);
        // Assumes the arguments were set through newInstance; a fragment built another way has no
        // arguments and fails here.
        view.setBackgroundColor(args.getBoolean(ARG_NIGHT) ? Color.BLACK : Color.WHITE);
        int color = args.getInt(ARG_COLOR);
        TextView title = (TextView) view.findViewById(R.id.book_loading_title);
        title.setText(args.getString(ARG_TITLE));
        title.setTextColor(color);
        mProgressView = (TextView) view.findViewById(R.id.book_loading_progress);
        mProgressView.setText(args.getString(ARG_PROGRESS));
        mProgressView.setTextColor(color);
        mProgressView.setVisibility(args.getBoolean(ARG_SHOW_PROGRESS) ? View.VISIBLE : View.GONE);
        mAnimationView = (BookLoadingAnimationView) view.findViewById(R.id.book_loading_animation);
        mAnimationView.setPaintColor(color);
        return view;
    }

    /**
     * Guarded because it can be called before onCreateView has found the progress view, in which
     * case the new text is dropped.
     */
    public void setLoadingProgress(String progress) {
        if (mProgressView != null) {
            mProgressView.setText(progress);
        }
    }

    public void hideLoadingPercentage() {
        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides only the animation; the title and the progress text stay on screen.
     */
    public void stopLoading() {
        if (mAnimationView != null) {
            mAnimationView.setVisibility(View.GONE);
        }
    }
}

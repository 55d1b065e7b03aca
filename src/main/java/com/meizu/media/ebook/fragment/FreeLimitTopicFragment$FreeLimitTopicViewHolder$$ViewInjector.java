/*
 * Wires the views of one free-limit book row into a FreeLimitTopicViewHolder through ButterKnife,
 * and clears them again in reset. Cover and title are required lookups, while the other five use
 * optional lookups. When the inflated layout lacks one of those five ids, its field is left
 * without a view, which is why bind checks each of them before use.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

    public class FreeLimitTopicFragment$FreeLimitTopicViewHolder$$ViewInjector<T extends FreeLimitTopicFragment.FreeLimitTopicViewHolder> implements ButterKnife.Injector<T> {
        @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
            View view;
            // A required lookup makes ButterKnife fail with the given field description when the
            // id is absent from the row layout.
            view = finder.findRequiredView(source, R.id.image, "field 'cover'");
            target.cover = finder.castView(view, R.id.image, "field 'cover'");
            view = finder.findRequiredView(source, R.id.title, "field 'title'");
            target.title = finder.castView(view, R.id.title, "field 'title'");
            // Passing null as the description marks the lookup optional, so a missing view does
            // not stop injection.
            view = finder.findOptionalView(source, R.id.author, null);
            target.author = finder.castView(view, R.id.author, "field 'author'");
            view = finder.findOptionalView(source, R.id.button, null);
            target.button = finder.castView(view, R.id.button, "field 'button'");
            view = finder.findOptionalView(source, R.id.summary, null);
            target.summary = finder.castView(view, R.id.summary, "field 'summary'");
            view = finder.findOptionalView(source, R.id.price, null);
            // The offerType field takes the view with id price, and the price field takes the view
            // with id original. This matches the holder's annotations.
            target.offerType = finder.castView(view, R.id.price, "field 'offerType'");
            view = finder.findOptionalView(source, R.id.original, null);
            target.price = finder.castView(view, R.id.original, "field 'price'");

        }

        /**
         * Sets every field that inject assigned back to null, so the holder no longer references
         * the row's views.
         */
        @Override public void reset(T target) {
            target.cover = null;
            target.title = null;
            target.author = null;
            target.button = null;
            target.summary = null;
            target.offerType = null;
            target.price = null;
        }
    }

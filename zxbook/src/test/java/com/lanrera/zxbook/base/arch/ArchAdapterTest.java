/*
 * Drives ArchAdapter, which wraps an ItemAdapter and shows a load-more footer, inside a
 * RecyclerView that is never attached to a window. Each step changes the data or the footer state
 * and then lays the list out by hand. It then counts the listener's load requests and state
 * reports. The tests check four things: one request per page, no repeat while waiting, a tap on a
 * failed footer, and how reset brings a hidden footer back.
 */
package com.lanrera.zxbook.base.arch;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrera.zxbook.book.bookstore.filter.LoadMoreFooterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The paged list of the filter screen: its footer asks for the next page once per page that
 * came in, not again while it waits, and a tap on a failed footer hands its state over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArchAdapterTest {

    /**
     * Exact sizes of 1080 by 4000 make the list tall enough for every row and the footer to be
     * bound; without a manual measure and layout the detached list would bind nothing.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    @Test
    public void theFooterAsksOncePerPageAndAFailedFooterAsksAgainWhenTapped() {
        Application app = RuntimeEnvironment.getApplication();
        ArchAdapter adapter = new ArchAdapter(new ItemAdapter());
        LoadMoreFooterView footer = new LoadMoreFooterView(app);
        adapter.setFooter(footer);
        List<String> calls = new ArrayList<>();
        adapter.setLoadListener(new LoadListener() {
            @Override
            public void onLoadMore() {
                calls.add("more");
            }

            @Override
            public void onLoadStateChanged(int state) {
                calls.add("state " + state);
            }
        });
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        layout(list);
        // After the data change, the list is laid out a second time with the same empty page, and
        // the count stays at 1: the footer does not ask again while its first request is still
        // waiting.
        adapter.notifyDataSetChanged();
        layout(list);
        assertEquals(1, calls.size());
        // Two dividers stand in for a page that came in; after the change and layout the footer
        // asks once more, so the count is 2.
        adapter.getItemAdapter().addItems(java.util.Arrays.asList(new ItemDivider(8, 0), new ItemDivider(8, 0)));
        adapter.notifyDataSetChanged();
        layout(list);
        assertEquals(2, calls.size());
        // After showError, the footer tap records a state report instead of a load request; the
        // literal "state 2" below shows that STATE_ERROR is 2.
        adapter.showError();
        footer.performClick();
        assertEquals("state " + LoadMoreView.STATE_ERROR, calls.get(2));
        // Reset followed by a layout asks for one more page, which gives the full order more,
        // more, state 2, more.
        adapter.reset();
        adapter.notifyDataSetChanged();
        layout(list);
        assertEquals(java.util.Arrays.asList("more", "more", "state 2", "more"), calls);
    }

    /** A footer hidden after a failed first page shows loading again on reset, asking no second time for the page its caller reloads. */
    @Test
    public void aHiddenFooterComesBackOnReset() {
        Application app = RuntimeEnvironment.getApplication();
        ArchAdapter adapter = new ArchAdapter(new ItemAdapter());
        LoadMoreFooterView footer = new LoadMoreFooterView(app);
        adapter.setFooter(footer);
        List<String> calls = new ArrayList<>();
        adapter.setLoadListener(new LoadListener() {
            @Override
            public void onLoadMore() {
                calls.add("more");
            }

            @Override
            public void onLoadStateChanged(int state) {
            }
        });
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        layout(list);
        // With the item adapter empty and the footer hidden, the layout produces no children at
        // all.
        adapter.hideFooter();
        layout(list);
        assertEquals(0, list.getChildCount());
        // Reset puts the footer back as the only child, and the count stays at 1, so the rebind
        // after reset did not request the page again.
        adapter.reset();
        layout(list);
        assertEquals(1, list.getChildCount());
        assertEquals(footer, list.getChildAt(0));
        assertEquals(1, calls.size());
    }
}

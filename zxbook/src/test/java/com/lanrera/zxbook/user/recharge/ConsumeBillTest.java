/*
 * Buys one chapter for 12 coins through PurchaseService, then hosts ConsumeBillFragment in a bare
 * FragmentActivity and waits until its list shows that purchase and the footer. The wait measures
 * and lays out the RecyclerView itself at a fixed 1080×1920 size on each check, so that its rows
 * are bound and counted.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ZxTestBase;
import com.lanrera.zxbook.user.purchase.PurchaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The consume tab of the coin bills asks the server for the user's first page of spending and
 * lists it; a short page ends the list with the closing line of the last three months.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConsumeBillTest extends ZxTestBase {
    @Test
    public void aBoughtChapterIsListedAndTheShortPageEndsTheList() throws Exception {
        long reader = signIn();
        // The 100 coins cover the 12-coin chapter, so the purchase that follows succeeds.
        server.store().addCoins(reader, 100);
        assertTrue(onWorker(() -> ApiServiceFactory.getInstance().create(PurchaseService.class)
                .buyChapters(1001, new long[]{100103}, 12, "active").getValue()).success);

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ConsumeBillFragment fragment = new ConsumeBillFragment();
        // commitNow attaches the fragment at once, so its RecyclerView exists when it is read on
        // the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getRecyclerView();

        idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // Two children means one bill row plus the footer; the single purchase makes the first
            // page short, which is what shows the end view.
            return list.getChildCount() == 2 && list.getChildAt(1).findViewById(R.id.end_view).getVisibility() == View.VISIBLE;
        });
        // Spending is shown as a negative amount: the 12 coins of the purchase become "-12".
        assertEquals("-12", ((TextView) list.getChildAt(0).findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("以上为最近三个月以内的消费记录",
                ((TextView) list.getChildAt(1).findViewById(R.id.end_view)).getText().toString());
    }
}

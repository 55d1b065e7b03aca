package com.lanrera.zxbook;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.content.ContentUrl;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.reader.ad.ReaderVideoRewardService;
import com.lanrera.zxbook.reader.entrance.ReadAwardApi;
import com.lanrera.zxbook.reader.entrance.ReadAwardBean;
import com.lanrera.zxbook.user.purchase.PurchaseInfo;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.user.purchase.PurchaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The book screens' calls through the program's client, answered by the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContentServiceTest extends ZxTestBase {
    private static BookApiService books() {
        return ApiServiceFactory.getInstance().create(BookApiService.class);
    }

    private static String fetch(String path) throws Exception {
        Request request = new Request.Builder().url(ApiServiceFactory.getInstance().resolve(path)).build();
        try (Response response = ApiServiceFactory.getInstance().getDownloadClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void detailCatalogAndAFreeChapterAreRead() throws Exception {
        BookDetailChargeBean detail = onWorker(() -> books().getBookDetailCharge(1002).getValue());
        assertEquals("星港来信", detail.name);
        assertEquals("half of 10 + 10 coins", 10, detail.totalPrice);
        CatalogBean catalog = onWorker(() -> books().getBookCatalog(1002).getValue());
        assertEquals(3, catalog.getChaptersIgnoreVolume().size());
        assertEquals(5, catalog.chapters.get(1).price);
        long reader = signIn();
        List<ContentUrl> urls = onWorker(() -> books().getBookContentUrl(reader, 1002, "100201, 100202", false).getValue());
        assertFalse(urls.get(0).needBuy);
        assertTrue(urls.get(1).needBuy);
        assertTrue(onWorker(() -> fetch(urls.get(0).url)).contains("三号舱"));
    }

    @Test
    public void aChapterIsReadableOnceBoughtWithCoins() throws Exception {
        long reader = signIn();
        PurchaseService purchases = ApiServiceFactory.getInstance().create(PurchaseService.class);
        PurchaseResult refused = onWorker(() -> purchases.buyChapters(1001, new long[]{100103}, 12, "active").getValue());
        assertFalse(refused.success);
        server.store().addCoins(reader, 30);
        PurchaseResult bought = onWorker(() -> purchases.buyChapters(1001, new long[]{100103, 100104}, 24, "active").getValue());
        assertTrue(bought.success);
        assertEquals(6, bought.remainingCredits);
        PurchaseInfo info = onWorker(() -> purchases.getBookPurchasedInfo(1001).getValue());
        assertTrue(info.hasBuyChapter(100104));
        assertFalse(onWorker(() -> books().getBookContentUrl(reader, 1001, "100103", false).getValue()).get(0).needBuy);
    }

    @Test
    public void homePageSearchAndPagingComeFromTheData() throws Exception {
        HttpResultBean<List<HomePageBean>> home = onWorker(() -> books().getHomePage(1, 0).blockingFirst());
        HomePageBean.ModuleBean picks = home.getValue().get(0).modules.get(0);
        assertEquals("编辑推荐", picks.title);
        assertEquals(4, picks.items.size());
        assertEquals(2, onWorker(() -> books().getSearch("林远舟", 0, 10).blockingFirst()).getValue().size());
        assertEquals(1, onWorker(() -> books().getSearch("林远舟", 1, 10).blockingFirst()).getValue().size());
        assertEquals(1003, onWorker(() -> books().getFreePage(2, 0).blockingFirst()).getValue().get(0).modules.get(0).items.get(0).bookId);
    }

    @Test
    public void readerRewardVideosGiveTheirCoinsUpToTheDailyRate() throws Exception {
        signIn();
        ReaderVideoRewardService rewards = ApiServiceFactory.getInstance().create(ReaderVideoRewardService.class);
        assertEquals(2, onWorker(() -> rewards.getCoinConfig("purchase_order_page").getValue()).rate);
        assertEquals(20, onWorker(() -> rewards.receive("purchase_order_page").getValue()).totalAmount);
        assertEquals(40, onWorker(() -> rewards.receive("purchase_order_page").getValue()).totalAmount);
        assertFalse("the third of a rate of 2", onWorker(() -> rewards.receive("purchase_order_page").getValue()).result);
        assertEquals(2, onWorker(() -> rewards.receiveStatus("purchase_order_page").getValue()).takeCount);
        assertEquals(0, onWorker(() -> rewards.receiveStatus("chapter_end").getValue()).takeCount);
    }

    @Test
    public void aReadingTierIsTakenOnceItsMinutesAreRead() throws Exception {
        signIn();
        ReadAwardApi tasks = ApiServiceFactory.getInstance().create(ReadAwardApi.class);
        assertEquals(10, onWorker(() -> tasks.getFreeReadAwardBean().getValue()).getNextAwardMinutes());
        assertFalse(onWorker(() -> tasks.receiveFreeReadAwar(2, 8, 0, 9).getValue()));
        assertTrue(onWorker(() -> tasks.receiveFreeReadAwar(2, 8, 0, 10).getValue()));
        ReadAwardBean after = onWorker(() -> tasks.getFreeReadAwardBean().getValue());
        assertEquals(30, after.getNextAwardMinutes());
        assertEquals(10, after.getShownAwardMinutes());
        assertEquals(5, onWorker(() -> tasks.getReadAwardBean().getValue()).getNextAwardMinutes());
    }
}

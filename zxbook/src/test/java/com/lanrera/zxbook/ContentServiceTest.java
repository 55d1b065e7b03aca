package com.lanrera.zxbook;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.content.Content;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.reader.exception.BookException;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The program's own client (ApiServiceFactory with AppNetworkConfig) against the content server
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentServiceTest extends ZxTestBase {

    @Test
    public void readsACatalogAndAFreeChapter() throws Exception {
        CatalogBean catalog = BookManager.getInstance().getCatalog(1001, true);
        assertEquals(4, catalog.getChaptersIgnoreVolume().size());
        assertEquals("山海行记", catalog.book.name);
        Content content = BookManager.getInstance().getContent(signIn(), 1001, 100101, false);
        assertFalse(content.isPreview());
        assertTrue(content.getContent().contains("断剑"));
    }

    @Test
    public void aPaidChapterNeedsPurchaseUntilItIsBought() throws Exception {
        long uid = signIn();
        try {
            BookManager.getInstance().getContent(uid, 1001, 100103, false);
            fail("a chapter that costs coins was read without buying it");
        } catch (BookException e) {
            assertEquals(4500, e.getCode());
        }
        assertTrue(BookManager.getInstance().getContent(uid, 1001, 100103, true).isPreview());

        PurchaseResult poor = PurchaseManager.buyChapters2(1001, new long[]{100103}, 12, false);
        assertFalse(poor.success);
        server.store().addCoins(uid, 20);
        PurchaseResult bought = PurchaseManager.buyChapters2(1001, new long[]{100103}, 12, false);
        assertTrue(bought.success);
        assertEquals(8, bought.remainingCredits);
        assertTrue(BookManager.getInstance().getContent(uid, 1001, 100103, false).getContent().contains("渡口"));
    }

    @Test
    public void homePageAndSearchAreComputedFromTheData() {
        BookApiService service = ApiServiceFactory.getInstance().create(BookApiService.class);
        HttpResultBean<List<HomePageBean>> home = service.getHomePage(1, 0).blockingFirst();
        assertTrue(home.isSuccess());
        assertEquals("编辑推荐", home.getValue().get(0).modules.get(0).title);
        assertEquals(4, home.getValue().get(0).modules.get(0).items.size());
        List<HomePageBean.ModuleBean.ItemsBean> byAuthor = service.getSearch("林远舟", 0, 10).blockingFirst().getValue();
        assertEquals(2, byAuthor.size());
    }
}

/*
 * Runs both theme loaders against ThemeServer, which is started before each test and stopped after
 * it at the configured URL. The tests check list contents, paging with LoadMore, answers from the
 * cache, failures, images, parsing rules and cache lifetimes. Answer records a callback's outcome,
 * and await drives the main looper until one arrives. Each loader comes from getInstance, so its
 * cache carries over from one call to the next within a test.
 */
package com.telbenex.launcher.theme.base.result.themelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Pair;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.sun.net.httpserver.HttpServer;
import com.telbenex.launcher.cmbase.utils.CommonUtils;
import com.telbenex.launcher.theme.R;
import com.telbenex.launcher.theme.Wait;
import com.telbenex.launcher.theme.base.result.ThemeItem;
import com.telbenex.launcher.theme.base.result.themelist.BaseThemeLoader.LoadMode;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import themeserver.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeLoaderTest {

    private String baseUrl;
    private HttpServer server;

    @Before
    public void startThemeServer() throws Exception {
        // The context is set first because getString here, and every URL the loaders build, go
        // through CommonUtils.
        CommonUtils.setContext(RuntimeEnvironment.getApplication());
        baseUrl = CommonUtils.getContext().getString(R.string.theme_server_url);
        server = ThemeServer.start(baseUrl);
    }

    @After
    public void stopThemeServer() {
        server.stop(0);
    }

    /**
     * What a load hands back: a result, or failed.
     */
    static class Answer<T> implements BaseThemeLoader.LoadCallback<T> {
        /**
         * result stays null on failure, so await waits for either result != null or failed and so
         * covers both outcomes.
         */
        T result;
        boolean failed;

        @Override
        public void onLoaded(T result) {
            this.result = result;
        }

        @Override
        public void onFailed() {
            failed = true;
        }

        Answer<T> await() throws Exception {
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return result != null || failed;
                }
            });
            return this;
        }
    }

    /**
     * The keyword is always "all" and the index always 0; for LoadMore the offset comes from the
     * cached result, not from this index.
     */
    private static Answer<PagedResult> load(BaseThemeLoader loader, LoadMode mode) throws Exception {
        Answer<PagedResult> answer = new Answer<PagedResult>();
        loader.load("all", mode, 0, null, answer);
        return answer.await();
    }

    private static String names(PagedResult result) {
        StringBuilder names = new StringBuilder();
        for (Object item : result.getItems()) {
            names.append(names.length() > 0 ? ", " : "").append(((ThemeItem) item).getName());
        }
        return names.toString();
    }

    @Test
    public void recommendedThemesLoad() throws Exception {
        PagedResult result = load(ThemeImageLoader.getInstance(), LoadMode.Refresh).result;
        // Refresh ignores any cached result, so this is the recommended list's first answer every
        // time.
        assertEquals("Aurora, Cherry, Emerald, Honey, Lava", names(result));
    }

    @Test
    public void themePagesContinueFromTheLastOffsetAndAnErrorAnswerFails() throws Exception {
        ThemeTabLoader loader = ThemeTabLoader.getInstance();
        // Pages hold five themes. Refresh gives the first page, each LoadMore continues from the
        // cached offset, and the third page holds the last two, twelve themes in all.
        assertEquals("Aurora, Blue Night, Cherry, Desert, Emerald", names(load(loader, LoadMode.Refresh).result));
        assertEquals("Forest, Galaxy, Honey, Ice, Jade", names(load(loader, LoadMode.LoadMore).result));
        PagedResult last = load(loader, LoadMode.LoadMore).result;
        assertEquals("Kite, Lava", names(last));
        // Complete and fresh: answered from the cache.
        assertSame(last, load(loader, LoadMode.LoadMore).result);

        // Expired, it is asked for again from its offset, past the last theme: an error answer.
        last.setUpdateTime(System.currentTimeMillis() - 31 * 60 * 1000);
        assertTrue(load(loader, LoadMode.LoadMore).failed);
    }

    @Test
    public void themeImageLoadsAndABadUrlFails() throws Exception {
        Answer<Pair<String, Bitmap>> answer = new Answer<Pair<String, Bitmap>>();
        ThemeTabLoader.getInstance().loadImage(baseUrl + "img/3.png", answer);
        Bitmap image = answer.await().result.second;
        assertEquals(48, image.getWidth());
        assertEquals(48, image.getHeight());

        answer = new Answer<Pair<String, Bitmap>>();
        // A path the server does not serve fails through the error listener, and no bitmap is
        // delivered.
        ThemeTabLoader.getInstance().loadImage(baseUrl + "img/none", answer);
        assertTrue(answer.await().failed);
    }

    @Test
    public void imageMemoryCacheClears() {
        // Checks only that clearCache returns true for the shared cache instance.
        assertTrue(ImageMemoryCache.getInstance().clearCache());
    }

    @Test
    public void parseRejectsAMissingOrNonZeroResCodeAndReadsOnlyOneAsHasMore() throws Exception {
        BaseThemeLoader[] loaders = {ThemeImageLoader.getInstance(), ThemeTabLoader.getInstance()};
        for (BaseThemeLoader loader : loaders) {
            // Each loader's parser returns null for "{}" and for a resCode of 3, and load turns
            // that null into onFailed; hasMore counts as true only when it is 1, so 2 reads as
            // false.
            assertNull(loader.parseResponse("all", "", new JSONObject("{}")));
            assertNull(loader.parseResponse("all", "", new JSONObject("{\"resCode\": 3}")));
            assertTrue(loader.parseResponse("all", "", new JSONObject("{\"resCode\": 0, \"hasMore\": 1}")).isHasMore());
            assertFalse(loader.parseResponse("all", "", new JSONObject("{\"resCode\": 0, \"hasMore\": 2}")).isHasMore());
        }
    }

    @Test
    public void aResultWithoutOffsetStartsTheNextPageAtZero() throws Exception {
        ThemeTabLoader loader = ThemeTabLoader.getInstance();
        // A parsed result with no offset, cached under its own keyword, makes LoadMore start at 0
        // even though index 7 is passed, giving "tlist?102=0".
        loader.resultCache.put("nooffset", loader.parseResponse("nooffset", "", new JSONObject("{\"resCode\": 0}")));
        assertEquals(baseUrl + "tlist?102=0", loader.buildRequestUrl("nooffset", LoadMode.LoadMore, 7, null));
    }

    @Test
    public void themeListCompletenessFollowsHasMoreWherePagedResultCountsItems() {
        PagedResult<ThemeItem> paged = new PagedResult<ThemeItem>();
        // A new PagedResult counts as expired before any update time is set, and one stamped with
        // the current time is fresh.
        assertTrue(paged.isExpired());
        paged.setUpdateTime(System.currentTimeMillis());
        assertFalse(paged.isExpired());
        paged.setItems(Collections.singletonList(new ThemeItem()));
        paged.setCount(2);
        // With one item against a count of 2, PagedResult reports the result as incomplete,
        // whereas ThemeListResult ignores the count and follows only hasMore.
        assertTrue(paged.isIncomplete());

        ThemeListResult list = new ThemeListResult();
        list.setItems(Collections.singletonList(new ThemeItem()));
        list.setCount(2);
        assertFalse(list.isIncomplete());
        list.setHasMore(true);
        assertTrue(list.isIncomplete());
    }

    @Test
    public void persistentImageIsCachedForever() throws Exception {
        // A real PNG is parsed directly, with no network. Both ttl and softTtl must be
        // Long.MAX_VALUE, so Volley's disk cache never treats the image as expired or in need of a
        // refresh.
        byte[] png = ThemeServer.class.getResourceAsStream("placeholder.png").readAllBytes();
        PersistentImageLoader request = new PersistentImageLoader(baseUrl, null, 0, 0, Bitmap.Config.ARGB_8888, null);
        Response<Bitmap> response = request.parseNetworkResponse(new NetworkResponse(png));
        assertEquals(Long.MAX_VALUE, response.cacheEntry.ttl);
        assertEquals(Long.MAX_VALUE, response.cacheEntry.softTtl);
    }
}

/*
 * Fetches pages of the theme list from "tlist?" and parses them into ThemeListResult objects.
 * buildRequestUrl takes its start index from resolveIndex. That method reads the offset of the
 * result stored under the category in the inherited resultCache, so each non-refresh load
 * continues from the last stored page, while Refresh restarts at 0. The reply is parsed as in
 * ThemeImageLoader: a resCode check, then the list metadata, then one ThemeItem for each "data"
 * element. Image requests are passed on to requestImage, and one lazily created instance is
 * shared.
 */
package com.telbenex.launcher.theme.base.result.themelist;

import android.graphics.Bitmap;
import android.util.Pair;

import com.telbenex.launcher.cmbase.utils.CommonUtils;
import com.telbenex.launcher.theme.base.result.ThemeItem;
import com.telbenex.launcher.theme.base.result.volley.request.ThemeUrlRequest;
import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads pages of the theme list from the "tlist?" request,
 * continuing from the offset of the last stored result.
 *
 */
public class ThemeTabLoader extends BaseThemeLoader {

    /**
     * Declared volatile so that the unlocked check in getInstance never sees a partly built
     * loader.
     */
    private static volatile ThemeTabLoader instance = null;

    private ThemeTabLoader() {
        setContext(CommonUtils.getContext());
    }

    /**
     * Double-checked locking gives one instance even when several threads make the first call at
     * once.
     */
    public static ThemeTabLoader getInstance() {
        if (instance == null) {
            synchronized (ThemeTabLoader.class) {
                if (instance == null) {
                    instance = new ThemeTabLoader();
                }
            }
        }

        return instance;
    }

    @Override
    public String buildRequestUrl(String category, LoadMode mode, int loadIndex, JSONObject extra) {
        // The start index comes only from the mode and the cached result for this category.
        int index = resolveIndex(category, mode);

        ThemeUrlRequest urlRequest = new ThemeUrlRequest("tlist?");
        // Sends -1, meaning nothing is cached or the cached offset was -1, as 0. For example, a
        // cached offset of 40 sends "40".
        urlRequest.addParam("102", String.valueOf(index == -1 ? 0 : index));
        return urlRequest.getUrl();
    }

    /**
     * Refresh always gives 0. Any other mode gives the cached result's offset for the category, or
     * -1 when nothing is cached.
     */
    private int resolveIndex(String category, LoadMode loadMode) {
        int index = -1;
        if (loadMode == LoadMode.Refresh) {
            index = 0;
        } else {
            // The cache is keyed by category, so each category keeps its own position.
            PagedResult result = resultCache.get(category);
            if (result != null) {
                index = result.getOffset();
            }
        }

        return index;
    }

    @Override
    protected PagedResult parseResponse(String category, String url, JSONObject response)
            throws JSONException {
        return parseThemeList(response);
    }

    /**
     * Returns null unless resCode is exactly 0, and a missing resCode reads as 1. A non-object
     * element in "data" throws JSONException and fails the whole parse.
     */
    private ThemeListResult parseThemeList(JSONObject json) throws JSONException {
        ThemeListResult result = new ThemeListResult();

        int resCode = json.optInt("resCode", 1);

        if (resCode != 0) {
            // error
            return null;
        }

        fillListInfo(result, json);

        List<ThemeItem> items = new ArrayList<ThemeItem>();

        JSONArray dataArray = json.optJSONArray("data");
        if (dataArray != null) {
            for (int i=0; i < dataArray.length(); i++) {
                JSONObject child = dataArray.getJSONObject(i);
                ThemeItem item = parseThemeItem(child);
                items.add(item);
            }
        }

        result.setItems(items);

        return result;
    }

    private void fillListInfo(ThemeListResult result, JSONObject json) {
        String version = json.optString("version");
        // Only the integer 1 turns these flags on; a missing key reads as 0.
        boolean hasMore = json.optInt("hasMore") == 1;
        boolean diyEnabled = json.optInt("diyEnabled") == 1;

        result.setVersion(version);
        // Stamped at parse time, which starts the clock that isExpired checks.
        result.setUpdateTime(System.currentTimeMillis());
        result.setHasMore(hasMore);
        result.setDiyEnabled(diyEnabled);
        result.setStime(json.optString("stime"));
        result.setMsg(json.optString("msg"));
        result.setCount(json.optInt("count"));
        result.setTotal(json.optInt("total"));
        // This offset is what resolveIndex sends on the next non-refresh load. A missing offset
        // stores -1, which restarts that load at 0.
        result.setOffset(json.optInt("offset", -1));
        result.setUpack(json.optString("upack"));
    }

    /**
     * Absent keys give empty strings and zeros instead of failing; "is_recommand" is read under
     * that exact spelling.
     */
    private static ThemeItem parseThemeItem(JSONObject json) throws JSONException {
        ThemeItem item = new ThemeItem();
        item.setAuthor(json.optString("author"));
        item.setDownloadCount(json.optInt("download_count"));
        item.setFavoriteCount(json.optInt("favorite_count"));
        item.setId(json.optLong("id"));
        item.setImageUrl(json.optString("image_url"));
        item.setNewCoverUrl(json.optString("newcover_url"));
        item.setName(json.optString("name"));
        item.setPackageName(json.optString("packageName"));
        item.setSize(json.optString("size"));
        item.setThumbnailUrl(json.optString("thumbnail_url"));
        item.setDownloadUrl(json.optString("download_url"));
        item.setVersion(json.optString("version"));

        // Parse if this is a recommend item
        item.setRecommend(json.optInt("is_recommand", 0));

        List<String> images = new ArrayList<String>();
        JSONArray imageArray = json.optJSONArray("images");
        if (imageArray != null) {
            for (int i = 0; i < imageArray.length(); i++) {
                String str = imageArray.getString(i);
                images.add(str);
            }
        }
        item.setImages(images);
        item.setShowPosition(json.optInt("show_position", 0));
        item.setCountry(json.optString("country"));
        item.setVersionFlag(json.optString("version_flag"));
        item.setLockerDownloadUrl(json.optString("locker_download_url"));
        item.setCpack(json.optString("cpack"));
        return item;
    }

    /**
     * Passes the URL and callback unchanged to the inherited requestImage.
     */
    public void loadImage(String url, LoadCallback<Pair<String, Bitmap>> callback) {
        requestImage(url, callback);
    }

    @Override
    public PagedResult createEmptyResult() {
        return null;
    }

    @Override
    public String getRequestTag() {
        // The same tag string that ThemeImageLoader returns.
        return "THEME_IMAGE_REQEUST";
    }

    @Override
    public void attachTo(RequestQueue requestQueue) {

    }

}

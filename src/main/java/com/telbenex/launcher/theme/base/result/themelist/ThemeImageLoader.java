/*
 * Fetches the recommended theme list and turns its JSON reply into a ThemeListResult.
 * buildRequestUrl produces a "recom?" URL, and parseResponse turns the reply into a result. It
 * checks resCode, copies the list metadata through fillListInfo, then builds one ThemeItem for
 * each "data" element through parseThemeItem. A single lazily created instance is shared and bound
 * to the context from CommonUtils.
 */
package com.telbenex.launcher.theme.base.result.themelist;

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
 * Loads the theme list from the "recom?" request.
 *
 */
public class ThemeImageLoader extends BaseThemeLoader {

    /**
     * Declared volatile so that a thread seeing a non-null value in the unlocked check also sees a
     * fully constructed loader.
     */
    private static volatile ThemeImageLoader instance = null;

    private ThemeImageLoader() {
        setContext(CommonUtils.getContext());
    }

    /**
     * Double-checked locking: the second check inside the lock stops two threads that both saw
     * null from each building an instance.
     */
    public static ThemeImageLoader getInstance() {
        if (instance == null) {
            synchronized (ThemeImageLoader.class) {
                if (instance == null) {
                    instance = new ThemeImageLoader();
                }
            }
        }

        return instance;
    }

    @Override
    public String buildRequestUrl(String keyword, LoadMode mode, int index, JSONObject extra) {

        ThemeUrlRequest urlRequest = new ThemeUrlRequest("recom?");

        // The offset is always 0, so every request asks for the first entries whatever the
        // keyword, mode or index.
        int offset = 0;

        urlRequest.addParam("120", String.valueOf(offset));

        return urlRequest.getUrl();

    }

    @Override
    protected PagedResult parseResponse(String keyword, String url, JSONObject response) throws JSONException {
        return parseThemeList(response);
    }

    /**
     * Returns null rather than an empty result when resCode is anything but 0. A missing resCode
     * reads as 1, so it also yields null. An element of "data" that is not an object makes
     * getJSONObject throw JSONException, which fails the whole parse.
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
        // A missing or non-array "data" leaves the item list empty, but the result is still
        // returned.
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
        // Only the integer 1 sets hasMore or diyEnabled; a missing key reads as 0 and gives false.
        boolean hasMore = json.optInt("hasMore") == 1;
        boolean diyEnabled = json.optInt("diyEnabled") == 1;

        result.setVersion(version);
        // The update time is the moment of parsing, so the 30-minute default in isExpired counts
        // from here.
        result.setUpdateTime(System.currentTimeMillis());
        result.setHasMore(hasMore);
        result.setDiyEnabled(diyEnabled);
        result.setStime(json.optString("stime"));
        result.setMsg(json.optString("msg"));
        result.setCount(json.optInt("count"));
        result.setTotal(json.optInt("total"));
        // A missing offset becomes -1, which matches PagedResult's default.
        result.setOffset(json.optInt("offset", -1));
        result.setUpack(json.optString("upack"));
    }

    /**
     * Absent string keys become empty strings and absent numbers become 0, so an item with few
     * fields still parses. The key "is_recommand" is read under that exact spelling.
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

    @Override
    public PagedResult createEmptyResult() {
        // Gives null instead of a placeholder page object.
        return null;
    }

    @Override
    public String getRequestTag() {
        // The same tag string that ThemeTabLoader returns.
        return "THEME_IMAGE_REQEUST";
    }

    @Override
    public void attachTo(RequestQueue requestQueue) {

    }

}

/*
 * Reads ad placements from a bundled JSON asset, starts up to two native ad loaders, and reports
 * each stage as analytics events. loadAd reads and parses the asset on ThreadUtil queue 6, then
 * passes the placement map to startLoaders on queue 0. Placement 1001 feeds primaryLoader, whose
 * listener reports the load result and calls the callback's onShow or onNoAd, with a 5-second
 * timeout on handler as backup. Placement 1002 feeds secondaryLoader, which is shown only on
 * demand through showAd or prepareReport. All state lives in the single enum instance, and context
 * must be set through init or setContext before loadAd runs.
 */
package com.telbenex.launcher.theme.ads;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.telbenex.base.util.ReportUtil;
import com.telbenex.launcher.cmbase.utils.ThreadUtil;
import com.telbenex.launcher.theme.base.report.EventReporter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum AdManager {
    INSTANCE;

    /**
     * Static so the static report methods can attach it to every event; init writes it through the
     * instance.
     */
    private static String themeId;
    private Context context;
    /**
     * Set by showPrimary and cleared by setContext and init; SecondaryAdListener.onLoaded skips
     * onShow while it is true.
     */
    private boolean adDisplayed;
    private AdLoader primaryLoader;

    private long loadStartTime;
    private long secondLoadStartTime;

    private AdLoader secondaryLoader;

    private SecondaryAdListener secondaryListener;
    private PrimaryAdListener primaryListener;

    private boolean isNew;
    private AdCallback callback;
    private Handler handler;

    /**
     * Runs 5000 ms after startLoaders unless a load result on primaryLoader removes it first. It
     * reports result "1" when the loader is ready by then and "0" when it is not, measured from
     * loadStartTime; for example, a ready loader checked 5002 ms later reports ("1", "1", "5002")
     * and calls onShow.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            long endTime = System.currentTimeMillis();
            if (primaryLoader != null) {
                primaryLoader.setListener(null);
            }
            if (primaryLoader == null || !primaryLoader.isReady()) {
                if (callback != null) {
                    callback.onNoAd();
                }
                reportReturn("1", "0", "" + (endTime - loadStartTime));
                return;
            }
            onShow();
            reportReturn("1", "1", "" + (endTime - loadStartTime));
        }
    };

    /**
     * Held by prepareReport until isReady sends them through ReportUtil and clears them;
     * PrimaryAdListener.onClick also reads them to choose its click code.
     */
    private boolean pendingReport = false;
    private String pendingPackage;
    private String pendingSource;

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /**
     * Clearing adDisplayed lets the next loaded primary ad trigger onShow again.
     */
    public void setContext(Context context) {
        this.context = context;
        adDisplayed = false;
    }

    public void init(Context context, boolean isNew, String themeId) {
        this.context = context;
        this.isNew = isNew;
        this.themeId = themeId;
        adDisplayed = false;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    /**
     * Returns without loading anything when the asset is empty or yields no placements.
     */
    public void loadAd() {
        ThreadUtil.post(6, new Runnable() {
            @Override
            public void run() {
                String content = readAsset(context.getApplicationContext(), "ad_new.json");
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                final HashMap<Integer, AdPosition> positionMap = parsePositions(content);
                if (positionMap.isEmpty()) {
                    return;
                }
                // startLoaders creates a Handler with no Looper argument, so the thread behind
                // queue 0 must have a Looper.
                ThreadUtil.post(0, new Runnable() {
                    @Override
                    public void run() {
                        startLoaders(positionMap);
                    }
                });
            }
        });
    }

    /**
     * If placement 1001 is absent, primaryLoader keeps whatever value it already had, and the load
     * report and timeout are still posted. The same holds for 1002 and secondaryLoader.
     */
    private void startLoaders(HashMap<Integer, AdPosition> positionMap) {
        AdPosition position = positionMap.get(1001);
        if (position != null) {
            List<AdPosition.AdItem> items = position.items;
            primaryLoader = new NativeAdLoader(context, items);
        }
        if (primaryLoader != null) {
            secondaryListener = new SecondaryAdListener();
            primaryLoader.setListener(secondaryListener);
            primaryLoader.load();
        }
        // The timing baseline is taken after load() is called, and every reportReturn for value
        // "1" measures from it.
        loadStartTime = System.currentTimeMillis();
        reportLoad("1");
        handler = new Handler();
        handler.postDelayed(timeoutTask, 5000);

        position = positionMap.get(1002);
        if (position != null) {
            List<AdPosition.AdItem> items = position.items;
            secondaryLoader = new NativeAdLoader(context, items);
        }
        if (secondaryLoader != null) {
            primaryListener = new PrimaryAdListener();
            secondaryLoader.setListener(primaryListener);
            secondaryLoader.load();
        }
        secondLoadStartTime = System.currentTimeMillis();
        reportLoad("2");
    }

    /**
     * Forwards to the callback only when the primary loader exists and is ready, so both the
     * timeout and onLoaded can call it without extra checks.
     */
    private void onShow() {
        if (primaryLoader == null) {
            return;
        }
        if (!primaryLoader.isReady()) {
            return;
        }
        if (callback != null) {
            callback.onShow();
        }
    }

    /**
     * Requires primaryLoader to be non-null. The placement code is stored on its listener so later
     * click reports carry the same class value as this show report.
     */
    public void showPrimary() {
        String placement = mapAdType(primaryLoader.getAdType());
        if (secondaryListener != null) {
            secondaryListener.setPlacement(placement);
        }
        reportShow(placement, "1");
        primaryLoader.show();
        adDisplayed = true;
    }

    /**
     * Returns true without showing anything when the callback says it is ready. Otherwise the
     * secondary ad is shown only when neither isNew nor isTryBtn is set. For example, if the
     * secondary type starts with "fbn", it reports show ("4", "2") and back click ("2", "2"),
     * shows the ad and returns true.
     */
    public boolean showAd(boolean isTryBtn) {
        if (callback != null && callback.isReady()) {
            return true;
        }
        if (!isNew && !isTryBtn) {
            if (secondaryLoader != null && secondaryLoader.isReady()) {
                String placement = mapAdType(secondaryLoader.getAdType());
                if (primaryListener != null) {
                    primaryListener.setPlacement(placement);
                }
                reportShow(placement, "2");
                // isNew is always false inside this branch, so cminstalled is always "2" here.
                reportBackClick(isNew ? "1" : "2", "2");
                secondaryLoader.show();
                return true;
            }
        }
        return false;
    }

    /**
     * value is "1" for the 1001 loader and "2" for the 1002 loader.
     */
    public static void reportLoad(String value) {
        EventReporter.report(false, "beautify_theme_adSDK_LoadAD",
                "value", value,
                "themeid", themeId
        );
    }

    /**
     * value is "1" for the 1001 loader and "2" for the 1002 loader. result is "1" loaded, "2"
     * failed, "0" timed out.
     */
    public static void reportReturn(String value, String result, String loadTime) {
        EventReporter.report(false, "beautify_theme_adSDK_ReturnAD",
                "value", value,
                "themeid", themeId,
                "result", result,
                "loadtime", loadTime
        );
    }

    public static void reportShow(String adClass, String value) {
        EventReporter.report(false, "beautify_theme_adSDK_showAD",
                "class", adClass,
                "value", value,
                "themeid", themeId
        );
    }

    public static void reportClick(String click, String adClass) {
        EventReporter.report(false, "beautify_theme_adSDK_clickAD",
                "click", click,
                "class", adClass,
                "themeid", themeId
        );
    }

    private void reportBackClick(String cminstalled, String click) {
        EventReporter.report(false, "beautify_theme_back_click",
                "cminstalled", cminstalled,
                "click", click);
    }

    /**
     * Returns false for null or empty input instead of throwing.
     */
    private static boolean hasPrefix(String adTypeStr, String typePrefix) {
        if (!TextUtils.isEmpty(adTypeStr)) {
            return adTypeStr.startsWith(typePrefix);
        }
        return false;
    }

    private static boolean isCmiInstalled(String adTypeStr) {
        if (!TextUtils.isEmpty(adTypeStr)) {
            return adTypeStr.startsWith("cmi");
        }
        return false;
    }

    /**
     * Prefixes are checked in this order and the first match wins; null, empty or unmatched types
     * give "0". For example, "googleiXYZ" maps to "3".
     */
    private String mapAdType(String adTypeStr) {
        if (hasPrefix(adTypeStr, "fbi")) {
            return "1";
        } else if (hasPrefix(adTypeStr, "googlei")) {
            return "3";
        } else if (hasPrefix(adTypeStr, "fbn")) {
            return "4";
        } else if (isCmiInstalled(adTypeStr)) {
            return "2";
        }
        return "0";
    }

    /**
     * Copies the whole asset into memory and returns it as a string. After an IOException it
     * returns whatever bytes were already read, which may be an empty string. A
     * NullPointerException triggers one more open-and-read attempt into the same buffer.
     */
    public static String readAsset(Context context, String filePath) {
        InputStream is = null;

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            is = new BufferedInputStream(context.getAssets().open(filePath));
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = is.read(buf)) > 0) {
                bout.write(buf, 0, len);
            }
        } catch (IOException e) {
            Log.e("", "IOException :" + e.getMessage());
        } catch (NullPointerException e) {
            // Retry the whole read once after a NullPointerException
            try {
                is = new BufferedInputStream(context.getAssets().open(filePath));
                byte[] buf = new byte[4096];
                int len;
                while ((len = is.read(buf)) > 0) {
                    bout.write(buf, 0, len);
                }
            } catch (IOException e1) {
                Log.e("", "IOException :" + e1.getMessage());
            } catch (Exception e1) {
            } finally {
                closeQuietly(is);
            }
        } finally {
            closeQuietly(is);
        }
        // ByteArrayOutputStream.toString decodes with the platform default charset.
        return bout.toString();
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Expects {"poslist": [{"placeid": int, "info": [{"name": ..., "parameter": ...}]}]}. Items
     * with an empty name or parameter are dropped, and a repeated placeid replaces the earlier
     * entry. Any JSONException, including a missing key, stops parsing and returns the positions
     * added so far, so malformed content yields an empty map.
     */
    public static HashMap<Integer, AdPosition> parsePositions(String content) {
        HashMap<Integer, AdPosition> map = new HashMap<Integer, AdPosition>();
        try {
            JSONObject root = new JSONObject(content);
            JSONArray posArray = root.getJSONArray("poslist");
            // getJSONArray throws JSONException when the key is missing instead of returning null.
            if (posArray != null) {
                int len = posArray.length();
                for (int i = 0; i < len; i++) {
                    AdPosition position = new AdPosition();
                    JSONObject posRoot = posArray.getJSONObject(i);
                    int placeId = posRoot.getInt("placeid");
                    JSONArray infoArray = posRoot.getJSONArray("info");
                    int cnt = infoArray.length();
                    List<AdPosition.AdItem> itemList = new ArrayList<AdPosition.AdItem>();
                    for (int j = 0; j < cnt; j++) {
                        JSONObject infoItem = infoArray.getJSONObject(j);
                        String name = infoItem.getString("name");
                        String parameter = infoItem.getString("parameter");
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(parameter)) {
                            AdPosition.AdItem adItem = new AdPosition.AdItem();
                            adItem.name = name;
                            adItem.parameter = parameter;
                            itemList.add(adItem);
                        }
                    }
                    position.items = itemList;
                    position.placeId = placeId;
                    map.put(placeId, position);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Stores the pending report first. If the secondary ad is ready, it is shown with show value
     * "3" and the report stays pending. Otherwise the report is sent at once through isReady.
     */
    public void prepareReport(boolean pendingReport, String pendingPackage, String pendingSource) {
        this.pendingReport = pendingReport;
        this.pendingPackage = pendingPackage;
        this.pendingSource = pendingSource;
        if (secondaryLoader != null && secondaryLoader.isReady()) {
            secondaryLoader.show();
            String placement = mapAdType(secondaryLoader.getAdType());
            if (primaryListener != null) {
                primaryListener.setPlacement(placement);
            }
            reportShow(placement, "3");
        } else {
            isReady();
        }
    }

    /**
     * Sends the pending report only when the flag is set and both strings are non-empty, then
     * clears all three, so a second call sends nothing.
     */
    public void isReady() {
        if (pendingReport && !TextUtils.isEmpty(pendingPackage) && !TextUtils.isEmpty(pendingSource)) {
            ReportUtil.report(context, pendingPackage, pendingSource);
            pendingReport = false;
            pendingPackage = null;
            pendingSource = null;
        }
    }

    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Only returns the flag set by setEnabled and has no side effects.
     */
    public boolean onNoAd() {
        return enabled;
    }

    /**
     * onShow fires once the 1001 ad is ready, and onNoAd fires when it fails or is not ready at
     * the timeout. isReady lets showAd return true without showing the secondary ad.
     */
    public interface AdCallback {
        void onShow();

        void onNoAd();

        boolean isReady();
    }

    public interface LoadCallback {
        void onLoaded();

        void onFailed();
    }

    /**
     * Attached to secondaryLoader, the 1002 placement; its load reports use value "2" and measure
     * from secondLoadStartTime.
     */
    class PrimaryAdListener implements AdLoader.AdStateListener {

        private String placement;

        @Override
        public void onLoaded() {
            long endTime = System.currentTimeMillis();
            reportReturn("2", "1", "" + (endTime - secondLoadStartTime));
        }

        @Override
        public void onFailed() {
            long endTime = System.currentTimeMillis();
            reportReturn("2", "2", "" + (endTime - secondLoadStartTime));
        }

        @Override
        public void onClick() {
            // Click code "2" is used when no report is pending and "3" when one is, for example
            // after prepareReport stored a package and source.
            if (TextUtils.isEmpty(pendingPackage) && TextUtils.isEmpty(pendingSource)) {
                reportClick("2", placement);
            } else {
                reportClick("3", placement);
            }
        }

        public void setPlacement(String placement) {
            this.placement = placement;
        }
    }

    /**
     * Attached to primaryLoader, the 1001 placement; each load result cancels the pending timeout
     * so only one result is reported for this load.
     */
    class SecondaryAdListener implements AdLoader.AdStateListener {

        private String placement;

        @Override
        public void onLoaded() {
            handler.removeCallbacks(timeoutTask);
            long endTime = System.currentTimeMillis();
            reportReturn("1", "1", "" + (endTime - loadStartTime));
            // Skips onShow when showPrimary has already displayed an ad since the last init or
            // setContext.
            if (!adDisplayed) {
                onShow();
            }
        }

        @Override
        public void onFailed() {
            handler.removeCallbacks(timeoutTask);
            long endTime = System.currentTimeMillis();
            reportReturn("1", "2", "" + (endTime - loadStartTime));
            if (callback != null) {
                callback.onNoAd();
            }
        }

        @Override
        public void onClick() {
            reportClick("1", placement);
        }


        public void setPlacement(String placement) {
            this.placement = placement;
        }
    }
}

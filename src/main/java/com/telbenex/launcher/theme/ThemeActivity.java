/*
 * Builds a scrolling vertical list, starts the ad flow through AdManager, and asks both theme
 * loaders for the keyword "all". Each theme that arrives adds a TextView with its name, and a
 * second request for its thumbnail later sets that image as the row's left drawable. When
 * AdManager calls onShow, the launch ad is shown. Back first tries the back-screen ad and leaves
 * only when none was shown.
 */
package com.telbenex.launcher.theme;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telbenex.launcher.cmbase.utils.CommonUtils;
import com.telbenex.launcher.theme.ads.AdManager;
import com.telbenex.launcher.theme.base.result.ThemeItem;
import com.telbenex.launcher.theme.base.result.themelist.BaseThemeLoader;
import com.telbenex.launcher.theme.base.result.themelist.PagedResult;
import com.telbenex.launcher.theme.base.result.themelist.ThemeImageLoader;
import com.telbenex.launcher.theme.base.result.themelist.ThemeTabLoader;

/**
 * The launch Activity: starts the ads and shows the recommended themes and the first theme page.
 */
public class ThemeActivity extends Activity implements AdManager.AdCallback {

    private LinearLayout themeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs first because ThemeUrlRequest reads the server URL through this context, so it
        // must be set before either loader builds a request.
        CommonUtils.setContext(this);
        themeList = new LinearLayout(this);
        themeList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(themeList);
        setContentView(scrollView);

        AdManager.INSTANCE.init(this, false, getPackageName());
        AdManager.INSTANCE.setCallback(this);
        AdManager.INSTANCE.loadAd();

        // Both loaders append to the same list, so rows are ordered by which answer arrives first,
        // and a theme found in both lists appears twice. For example, the five recommended themes
        // plus the first page of five give ten rows, with Aurora, Cherry and Emerald shown twice.
        loadThemes(ThemeImageLoader.getInstance());
        loadThemes(ThemeTabLoader.getInstance());
    }

    private void loadThemes(BaseThemeLoader loader) {
        loader.load("all", BaseThemeLoader.LoadMode.Refresh, 0, null,
                new BaseThemeLoader.LoadCallback<PagedResult>() {
                    @Override
                    public void onLoaded(PagedResult result) {
                        for (Object item : result.getItems()) {
                            showTheme((ThemeItem) item);
                        }
                    }

                    @Override
                    public void onFailed() {
                    }
                });
    }

    private void showTheme(ThemeItem item) {
        final TextView nameView = new TextView(this);
        nameView.setText(item.getName());
        themeList.addView(nameView);
        // The thumbnail always comes through ThemeTabLoader, whichever loader listed the theme.
        // nameView is final so the callback can set the drawable once the bitmap arrives on the
        // main thread.
        ThemeTabLoader.getInstance().loadImage(item.getThumbnailUrl(),
                new BaseThemeLoader.LoadCallback<Pair<String, Bitmap>>() {
                    @Override
                    public void onLoaded(Pair<String, Bitmap> image) {
                        nameView.setCompoundDrawablesWithIntrinsicBounds(
                                new BitmapDrawable(getResources(), image.second), null, null, null);
                    }

                    @Override
                    public void onFailed() {
                    }
                });
    }

    @Override
    public void onShow() {
        // AdManager calls this once the ads have answered; ThemeActivityTest expects the launch ad
        // dialog to be up afterwards.
        AdManager.INSTANCE.showPrimary();
    }

    @Override
    public void onNoAd() {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // showAd(false) returns true when it showed an ad, and then this press is consumed and the
        // Activity stays. The shown ad is no longer ready, so a second press finishes the
        // Activity.
        if (!AdManager.INSTANCE.showAd(false)) {
            super.onBackPressed();
        }
    }
}

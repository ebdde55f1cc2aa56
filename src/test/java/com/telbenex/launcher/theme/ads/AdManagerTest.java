/*
 * Drives the shared AdManager.INSTANCE with a plain Robolectric Activity and a callback that
 * counts shows, and checks the ad dialogs and the EventReporter and ReportUtil log lines. Each
 * test first waits for both ads to answer. The tests then cover the launch ad and its click, when
 * the back-screen ad may show, install reports held back for that ad, and the parsing of placement
 * JSON.
 */
package com.telbenex.launcher.theme.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.telbenex.base.util.ReportUtil;
import com.telbenex.launcher.theme.Wait;
import com.telbenex.launcher.theme.base.report.EventReporter;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Counts onShow calls; the launch test expects exactly one once both ads have answered.
     */
    private int shown;

    /**
     * Joins AdManager as the app does, and waits until both ads have answered.
     */
    private void loadAds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The order is init, then setCallback, then loadAd, as in ThemeActivity; "theme.t" appears
        // as themeid in every report line.
        AdManager.INSTANCE.init(activity, false, "theme.t");
        AdManager.INSTANCE.setCallback(new AdManager.AdCallback() {
            @Override
            public void onShow() {
                shown++;
                // Shows the launch ad from onShow, as ThemeActivity does, so the latest dialog
                // afterwards is "Ad: fbn_launch".
                AdManager.INSTANCE.showPrimary();
            }

            @Override
            public void onNoAd() {
            }

            @Override
            public boolean isReady() {
                return false;
            }
        });
        AdManager.INSTANCE.loadAd();
        // Returns once the value=2 answer is logged with result=1; the launch test expects the
        // value=1 answer to be logged by then as well.
        Wait.untilLogged(EventReporter.TAG, "beautify_theme_adSDK_ReturnAD value=2 themeid=theme.t result=1");
    }

    private static AlertDialog latestAd() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog ad) {
        ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled after the click, so anything the click posted to the main thread
        // runs before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String reports() {
        return Wait.logs(EventReporter.TAG);
    }

    @Test
    public void launchAdShowsOnceLoadedAndReportsItsClick() throws Exception {
        loadAds();
        assertEquals(1, shown);
        assertTrue(latestAd().isShowing());
        assertEquals("Ad: fbn_launch", shadowOf(latestAd()).getMessage());
        // The trailing "\n" makes each check a whole-line match, so a line with extra keys would
        // fail it.
        assertTrue(reports().contains("beautify_theme_adSDK_LoadAD value=1 themeid=theme.t\n"));
        assertTrue(reports().contains("beautify_theme_adSDK_ReturnAD value=1 themeid=theme.t result=1"));
        assertTrue(reports().contains("beautify_theme_adSDK_showAD class=4 value=1 themeid=theme.t\n"));

        click(latestAd());
        assertTrue(reports().contains("beautify_theme_adSDK_clickAD click=1 class=4 themeid=theme.t\n"));
    }

    @Test
    public void backScreenAdShowsOnlyForAnOldThemeOutsideTheTryButton() throws Exception {
        loadAds();
        AlertDialog launchAd = latestAd();
        // showAd(true) shows nothing here, and after setNew(true) showAd(false) shows nothing
        // either, so the latest dialog is still the launch ad.
        assertFalse(AdManager.INSTANCE.showAd(true));
        AdManager.INSTANCE.setNew(true);
        assertFalse(AdManager.INSTANCE.showAd(false));
        assertEquals(launchAd, latestAd());

        AdManager.INSTANCE.setNew(false);
        // Only with setNew(false) and false does the back-screen ad show, and a back_click report
        // is logged alongside showAD.
        assertTrue(AdManager.INSTANCE.showAd(false));
        assertEquals("Ad: cmi_back", shadowOf(latestAd()).getMessage());
        assertTrue(reports().contains("beautify_theme_adSDK_showAD class=2 value=2 themeid=theme.t\n"));
        assertTrue(reports().contains("beautify_theme_back_click cminstalled=2 click=2\n"));
        // Shown once, the ad is no longer ready.
        assertFalse(AdManager.INSTANCE.showAd(false));

        click(latestAd());
        assertTrue(reports().contains("beautify_theme_adSDK_clickAD click=2 class=2 themeid=theme.t\n"));
    }

    @Test
    public void pendingReportWaitsForTheBackScreenAdElseIsSentOnce() throws Exception {
        loadAds();
        // With the back-screen ad ready, prepareReport shows it and holds the install report, so
        // ReportUtil has logged nothing yet.
        AdManager.INSTANCE.prepareReport(true, "com.theme.a", "store");
        assertEquals("Ad: cmi_back", shadowOf(latestAd()).getMessage());
        assertTrue(reports().contains("beautify_theme_adSDK_showAD class=2 value=3 themeid=theme.t\n"));
        assertEquals("", Wait.logs(ReportUtil.TAG));
        click(latestAd());
        assertTrue(reports().contains("beautify_theme_adSDK_clickAD click=3 class=2 themeid=theme.t\n"));

        // The ad is used up, so this prepareReport cannot show it; the following isReady call
        // sends the held report, and exactly one install line is logged in all.
        AdManager.INSTANCE.prepareReport(true, "com.theme.a", "store");
        AdManager.INSTANCE.isReady();
        assertEquals("install package=com.theme.a source=store\n", Wait.logs(ReportUtil.TAG));
    }

    @Test
    public void parsePositionsDropsEmptyEntriesKeepsTheLastRepeatAndWhatCameBeforeAnError() {
        // Five entries are parsed. Placeid 1 keeps an empty list, because one item has an empty
        // name and the other an empty parameter. The second placeid 2 replaces the first. The
        // entry without a placeid ends parsing, so placeid 3 never arrives.
        HashMap<Integer, AdPosition> positions = AdManager.parsePositions("{\"poslist\": ["
                + "{\"placeid\": 1, \"info\": [{\"name\": \"\", \"parameter\": \"p\"},"
                + " {\"name\": \"fbn\", \"parameter\": \"\"}]},"
                + "{\"placeid\": 2, \"info\": [{\"name\": \"fbn\", \"parameter\": \"p\"}]},"
                + "{\"placeid\": 2, \"info\": [{\"name\": \"cmi\", \"parameter\": \"p\"}]},"
                + "{\"info\": []},"
                + "{\"placeid\": 3, \"info\": []}]}");
        assertEquals(2, positions.size());
        assertTrue(positions.get(1).items.isEmpty());
        assertEquals(1, positions.get(2).items.size());
        assertEquals("cmi", positions.get(2).items.get(0).name);
    }
}

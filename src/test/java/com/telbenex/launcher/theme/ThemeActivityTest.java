/*
 * Starts ThemeServer at the configured server URL, builds ThemeActivity with Robolectric, and
 * waits until ten rows show images and the second ad answer is logged. It then prints and checks
 * the theme names and the launch ad, and presses back twice. The first press should show the
 * back-screen ad and the second should finish the Activity. The server is stopped in finally, so a
 * failed assertion still frees its port.
 */
package com.telbenex.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telbenex.launcher.theme.base.report.EventReporter;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import themeserver.ThemeServer;

/**
 * The start: opens the launch Activity against the theme-server stand-in and prints what the
 * screen shows, with the report lines.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    @Test
    public void startShowsTheThemesAndTheLaunchAd() throws Exception {
        // Sends Log output, including the EventReporter lines, to standard out so the run shows
        // them next to the printed screen.
        ShadowLog.stream = System.out;
        HttpServer server = ThemeServer.start(RuntimeEnvironment.getApplication().getString(R.string.theme_server_url));
        try {
            ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The first child of content is the ScrollView set in onCreate, and its only child is
            // the theme LinearLayout.
            final ViewGroup themeList = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    int withImage = 0;
                    for (int i = 0; i < themeList.getChildCount(); i++) {
                        if (((TextView) themeList.getChildAt(i)).getCompoundDrawables()[0] != null) {
                            withImage++;
                        }
                    }
                    // Ten rows come from five recommended themes plus the first page of five, both
                    // loaded with Refresh; a row counts once its left drawable is set. Waiting for
                    // the "ReturnAD value=2" line ensures both ads have answered before the dialog
                    // is read.
                    return withImage == 10 && Wait.logs(EventReporter.TAG).contains("ReturnAD value=2");
                }
            });
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < themeList.getChildCount(); i++) {
                names.append(((TextView) themeList.getChildAt(i)).getText()).append('\n');
            }
            // The latest dialog is the launch ad shown through onShow, since the theme loading
            // shows no dialogs.
            AlertDialog ad = (AlertDialog) ShadowDialog.getLatestDialog();
            System.out.print("Themes on screen, each with its image:\n" + names);
            System.out.println("Launch ad up: " + ad.isShowing() + " (" + shadowOf(ad).getMessage() + ")");
            assertTrue(names.toString().contains("Lava\n"));
            assertTrue(names.toString().contains("Blue Night\n"));
            assertTrue(ad.isShowing());

            // Back shows the back-screen ad first; the next back closes the Activity.
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            assertEquals("Ad: cmi_back", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        } finally {
            server.stop(0);
        }
    }
}

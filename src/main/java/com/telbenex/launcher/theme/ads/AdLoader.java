/*
 * One ad source for one placement. The listener is set before load so the answer is heard; isReady
 * is checked before show, and getAdType names the ad that loaded.
 */
package com.telbenex.launcher.theme.ads;

/**
 * One ad placement's loader, as AdManager drives it.
 */
public interface AdLoader {

    void setListener(AdStateListener listener);

    void load();

    boolean isReady();

    void show();

    String getAdType();

    interface AdStateListener {
        void onLoaded();

        void onFailed();

        void onClick();
    }
}

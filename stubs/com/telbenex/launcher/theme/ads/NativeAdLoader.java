/*
 * Stand-in for the ad networks' loader (fbn, fbi, googlei, cmi), which can't be had here. It
 * fetches no ad: it answers a load on the main thread, and shows a plain dialog as the ad.
 */
package com.telbenex.launcher.theme.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telbenex.launcher.cmbase.utils.ThreadUtil;

import java.util.List;

public class NativeAdLoader implements AdLoader {

    private final Context context;
    private final List<AdPosition.AdItem> items;
    private AdStateListener listener;
    private String adType;
    private boolean ready;

    public NativeAdLoader(Context context, List<AdPosition.AdItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void setListener(AdStateListener listener) {
        this.listener = listener;
    }

    /**
     * Answers later on the main thread, never inside load(): loaded with the first item's name as
     * the ad type, or failed when there is no item.
     */
    @Override
    public void load() {
        ThreadUtil.post(0, new Runnable() {
            @Override
            public void run() {
                if (!items.isEmpty()) {
                    adType = items.get(0).name;
                    ready = true;
                }
                if (listener == null) {
                    return;
                }
                if (ready) {
                    listener.onLoaded();
                } else {
                    listener.onFailed();
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void show() {
        ready = false;
        new AlertDialog.Builder(context)
                .setMessage("Ad: " + adType)
                .setPositiveButton("Open", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                })
                .show();
    }

    @Override
    public String getAdType() {
        return adType;
    }
}

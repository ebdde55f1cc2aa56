package com.telbenex.launcher.theme.base.result.themelist;

import android.graphics.Bitmap;

import com.u2071u640.u2071u640.u2c8u2d1;
import com.u2071u640.u2071u640.u2c9u640;

/**
 * ImageRequest with forever cache.
 *
 */
public class PersistentImageLoader extends com.u2071u640.u2071u640.u2071u640.u5d9u1d54 {
    /**
     * Defaults to true and nothing shown clears it, so every parsed result gets the extended times
     * below.
     */
    private boolean cacheForever = true;
    /**
     * Stays LOW until setPriority is called; the override of ـʼ returns whatever was last stored.
     */
    private u2c8u2d1.u2071u640 priority = u2c8u2d1.u2071u640.LOW;

    public PersistentImageLoader(String url, u2c9u640.u5d9u2be<Bitmap> listener,
            int maxWidth, int maxHeight, Bitmap.Config decodeConfig, u2c9u640.u2071u640 errorListener) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);

        ⁱـ(new com.u2071u640.u2071u640.u2d1u1d62(30000, 2, 2f));
    }

    public void setPriority(u2c8u2d1.u2071u640 priority) {
        this.priority = priority;
    }

    @Override
    public u2c8u2d1.u2071u640 ـʼ() {
        return priority;
    }

    @Override
    protected u2c9u640<Bitmap> ⁱـ(com.u2071u640.u2071u640.u5d9u1d54 response) {
        u2c9u640<Bitmap> result = super.ⁱـ(response);
        // The super result or its יʾ can be null, and then nothing is changed. Otherwise both
        // fields become Long.MAX_VALUE, which no other long value can exceed.
        if(cacheForever && result != null && result.יʾ != null) {
            result.יʾ.ᵔᵢ = Long.MAX_VALUE;
            result.יʾ.ﹳᵢ = Long.MAX_VALUE;
        }
        return  result;
    }
}

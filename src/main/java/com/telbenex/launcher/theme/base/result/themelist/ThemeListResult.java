/*
 * A theme page result that adds a diyEnabled flag and judges completeness by the server's hasMore
 * flag rather than by item count.
 */
package com.telbenex.launcher.theme.base.result.themelist;

import com.telbenex.launcher.theme.base.result.ThemeItem;

/**
 * Hold a list result for a theme list request.
 *
 */
public class ThemeListResult extends PagedResult<ThemeItem> {

    private int retryLimit = 2;

    private boolean diyEnabled;

    public ThemeListResult() {
    }

    public void setDiyEnabled(boolean diyEnabled) {
        this.diyEnabled = diyEnabled;
    }

    @Override
    public boolean isIncomplete() {
        return isHasMore();
    }

}

/*
 * A serializable page of items plus paging and freshness metadata: version, update time, page
 * number, expected count, a more-pages flag and the server offset. Loaders fill it from a
 * response. Callers use isExpired to judge its age and isIncomplete to judge whether it holds
 * fewer items than expected. When expiryPolicy is non-null, it decides expiry instead of the
 * default age rule.
 */
package com.telbenex.launcher.theme.base.result.themelist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list result which is divided into multiple pages.
 *
 */
public class PagedResult<T extends Serializable> implements Serializable {
    private String version;
    private long updateTime;
    private ExpiryPolicy expiryPolicy;
    private boolean hasMore = false;
    private int page = 1;
    private int count;
    private String upack = null;
    private String stime = null;
    private String msg = null;
    private int total = 0;
    /**
     * Stays -1 until set; the loaders also store -1 when a response has no offset.
     */
    private int offset = -1;

    private List<T> items = new ArrayList<>();

    public PagedResult() {
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * A non-null policy decides alone. Otherwise the limit is 1000*60*30 = 1,800,000 ms, which is
     * 30 minutes. A result with updateTime 0 counts as expired, and a result becomes stale only
     * when its age is strictly past that limit.
     */
    public boolean isExpired() {
        if (expiryPolicy != null) {
            return expiryPolicy.isExpired(this);
        }

        long now = System.currentTimeMillis();
        long duration = now - updateTime;
        return duration > 1000 * 60 * 30;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isIncomplete() {
        // without a list, nothing is counted as incomplete
        List<T> items = getItems();
        if (items == null) {
            return false;
        } else {
            // Example: 8 items with a count of 10 gives true, and 10 or more items gives false.
            return getItems().size() < getCount();
        }
    }

    public void setUpack(String upack) {
        this.upack = upack;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}

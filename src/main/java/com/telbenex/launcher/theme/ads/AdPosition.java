/*
 * A plain holder filled when the placement JSON is parsed: one placeid and its list of entries,
 * each entry a network name and its parameter.
 */
package com.telbenex.launcher.theme.ads;

import java.util.List;

/**
 * A placeid of ad_new.json with its ad entries.
 */
public class AdPosition {
    public int placeId;
    public List<AdItem> items;

    public static class AdItem {
        public String name;
        public String parameter;
    }
}

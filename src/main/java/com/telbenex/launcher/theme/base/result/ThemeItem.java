/*
 * A Serializable data holder for one theme entry, written through its setters. Only getName and
 * getThumbnailUrl read fields back: ThemeActivity uses them to label each row and to fetch its
 * image. Because images is declared as a List, serialization succeeds only if the list instance
 * given to setImages is itself serializable.
 */
package com.telbenex.launcher.theme.base.result;

import java.io.Serializable;
import java.util.List;

/**
 * One theme of a theme list, as the server describes it.
 */
public class ThemeItem implements Serializable {

    private String author;
    private int downloadCount;
    private int favoriteCount;
    private long id;
    private String imageUrl;
    private String newCoverUrl;
    private String name;
    private String packageName;
    /**
     * size is kept as text, exactly as given, and is never parsed into a number here.
     */
    private String size;
    private String thumbnailUrl;
    private String downloadUrl;
    private String version;
    private int recommend;
    /**
     * This holds the very list passed to setImages, not a copy, so later changes the caller makes
     * to that list show up here.
     */
    private List<String> images;
    private int showPosition;
    private String country;
    private String versionFlag;
    private String lockerDownloadUrl;
    private String cpack;

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNewCoverUrl(String newCoverUrl) {
        this.newCoverUrl = newCoverUrl;
    }

    /**
     * Returns null until setName is called; ThemeActivity shows this value as the row text, and
     * the tests compare it by name.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Returns null until setThumbnailUrl is called; ThemeActivity passes this value straight to
     * ThemeTabLoader.loadImage.
     */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setShowPosition(int showPosition) {
        this.showPosition = showPosition;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setVersionFlag(String versionFlag) {
        this.versionFlag = versionFlag;
    }

    public void setLockerDownloadUrl(String lockerDownloadUrl) {
        this.lockerDownloadUrl = lockerDownloadUrl;
    }

    public void setCpack(String cpack) {
        this.cpack = cpack;
    }
}

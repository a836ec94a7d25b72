package com.att.cardadlibrary.viewpager;

/**
 * One house ad: the promoted app's texts, images, package and store figures.
 */
public class PagerAdItem {
    private String title;
    private String description;
    private String iconUrl;
    private String bannerUrl;
    private String squareBannerUrl;
    private String packageName;
    private long downloadCount;
    private int rating;

    /**
     * A null squareBannerUrl makes the interstitial use the wide layout and bannerUrl. The
     * download count is read as thousands, the rating as tenths (45 is 4.5).
     */
    public PagerAdItem(String title, String description, String iconUrl, String bannerUrl,
                       String squareBannerUrl, String packageName, long downloadCount, int rating) {
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.bannerUrl = bannerUrl;
        this.squareBannerUrl = squareBannerUrl;
        this.packageName = packageName;
        this.downloadCount = downloadCount;
        this.rating = rating;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getSquareBannerUrl() {
        return squareBannerUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getDownloadCount() {
        return downloadCount;
    }

    public int getRating() {
        return rating;
    }
}

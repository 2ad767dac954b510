package com.iqiyi.lemon.ui.home;

/**
 * One button of a home tab bar: its images (resource ids, or URLs when an id is 0) for the normal
 * and the selected state, its text, its height in dp, whether it shows a pager page, and the
 * scheme it opens.
 */
public class HomeTabSpec {
    public final String tabId;
    public final int imageId;
    public final int imageIdSelected;
    public final String imageUrl;
    public final String imageUrlSelected;
    public final String text;
    public final int height;
    public final boolean isPager;
    public final String urlScheme;

    public HomeTabSpec(String tabId, int imageId, int imageIdSelected, String imageUrl, String imageUrlSelected,
                       String text, int height, boolean isPager, String urlScheme) {
        this.tabId = tabId;
        this.imageId = imageId;
        this.imageIdSelected = imageIdSelected;
        this.imageUrl = imageUrl;
        this.imageUrlSelected = imageUrlSelected;
        this.text = text;
        this.height = height;
        this.isPager = isPager;
        this.urlScheme = urlScheme;
    }
}

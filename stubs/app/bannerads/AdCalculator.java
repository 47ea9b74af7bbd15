// Part of the list-ad wrapper stand-in (see AdPositions): the position settings of
// BannerAdWrapper and NativeAdWrapper.
package app.bannerads;

public class AdCalculator {
    public int firstAdIndex = 2;
    public int itemsBetweenAds = 10;
    public int adsLimit = 3;

    public int getAdsCountToPublish(int fetchedAdsCount, int sourceItemsCount) {
        return AdPositions.shown(firstAdIndex, itemsBetweenAds, adsLimit, fetchedAdsCount, sourceItemsCount);
    }

    /** Data index of the row at {@code position}. */
    public int getOriginalPosition(int position, int fetchedAdsCount, int sourceItemsCount) {
        return AdPositions.toOriginal(firstAdIndex, itemsBetweenAds,
                getAdsCountToPublish(fetchedAdsCount, sourceItemsCount), position);
    }
}

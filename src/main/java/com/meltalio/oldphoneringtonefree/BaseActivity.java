/*
 * Base class for screens that carry a banner. It stores the banner container, the ad view and the
 * last ad request, and subclasses reach them through final accessors. Nothing in this class loads
 * or shows an ad; the fields are only set and read.
 */
package com.meltalio.oldphoneringtonefree;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Base of the toolbar screens: holds the banner's holder, its ad view and the last ad request.
 */
public class BaseActivity extends AppCompatActivity {

    private ViewGroup bannerHolder;
    private AdView adView;
    /**
     * Null until requestAd is first called; each call replaces the previous request.
     */
    private AdRequest adRequest;

    public final ViewGroup getBannerHolder() {
        return bannerHolder;
    }

    public final void setBannerHolder(ViewGroup bannerHolder) {
        this.bannerHolder = bannerHolder;
    }

    public final AdView getAdView() {
        return adView;
    }

    public final void setAdView(AdView adView) {
        this.adView = adView;
    }

    public final AdRequest getAdRequest() {
        return adRequest;
    }

    /** Keeps the request, which getAdRequest then hands to the ad view. */
    public final void requestAd(AdRequest adRequest) {
        this.adRequest = adRequest;
    }
}

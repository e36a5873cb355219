/*
 * Builds the about screen: a smart banner ad placed in the banner holder, which is then either
 * shown and loaded or hidden depending on AppUtils.companion.shouldShowAds, plus a toolbar title
 * and a text button that acts as back. The toolbar becomes the support action bar with its title
 * and up arrow turned off, and the share menu item builds a share text that
 * AppUtils.companion.share sends. Companion.newIntent gives callers the Intent that opens this
 * screen.
 */
package com.meltalio.oldphoneringtonefree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.meltalio.oldphoneringtonefree.utils.AppUtils;

public final class AboutActivity extends BaseActivity {

    public static final Companion companion = new Companion();
    private TextView toolbarTitle;
    private TextView backButton;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about);
        // The holder and the ad view are stored through BaseActivity setters, and the code reads
        // them back through the matching getters. The ad view is built on the application context,
        // not on the activity.
        this.setBannerHolder((ViewGroup)this.findViewById(R.id.banner_holder));
        this.setAdView(new AdView(this.getApplicationContext()));
        AdView adView = this.getAdView();
        if (adView != null) {
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(this.getString(R.string.sample_banner_ad_id));
        }

        ViewGroup bannerHolder = this.getBannerHolder();
        if (bannerHolder != null) {
            // The ad view goes into the holder before visibility is decided, so it is in the
            // layout whether ads are on or off.
            bannerHolder.addView(adView);
        }

        // When ads are off, the view is set to GONE so the empty banner takes no layout space.
        // When ads are on, it is set to VISIBLE and a request is loaded.
        if (AppUtils.companion.shouldShowAds(this)) {
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
            }

            // The built request goes to requestAd, and loadAd then gets what getAdRequest returns,
            // so the load depends on requestAd having stored this request.
            this.requestAd(new AdRequest.Builder().build());
            if (adView != null) {
                adView.loadAd(this.getAdRequest());
            }
        } else {
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        }

        this.toolbarTitle = (TextView)this.findViewById(R.id.toolbar_title);
        if (this.toolbarTitle != null) {
            this.toolbarTitle.setText(this.getString(R.string.about_app_title));
        }

        this.backButton = (TextView)this.findViewById(R.id.btn_back);
        if (this.backButton != null) {
            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    AboutActivity.this.onBackPressed();
                }
            });
        }

        this.toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        // setSupportActionBar must come before getSupportActionBar, or the bar read next would not
        // belong to this toolbar.
        this.setSupportActionBar(this.toolbar);
        // Configure the support action bar attached to the toolbar
        android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // Runs last, once the layout, ad and toolbar are in place. The 0 is passed as it stands.
        AppUtils.companion.setupActivity(0, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        if (menuInflater != null) {
            menuInflater.inflate(R.menu.menu_share, menu);
        }

        // Returning true lets the inflated share menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled here. Any other item, and a null item, goes to the base
        // class.
        if (item != null && item.getItemId() == R.id.action_share) {
            // The template gets the app name as its first argument and the package name as its
            // second.
            String shareText = this.getString(R.string.share_template, this.getString(R.string.app_name), this.getPackageName());
            AppUtils.companion.share(shareText, this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * An explicit Intent for this activity. The caller starts it.
         */
        public final Intent newIntent(Context context) {
            return new Intent(context, AboutActivity.class);
        }
    }
}

package com.meltalio.oldphoneringtonefree;

import android.app.Activity;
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

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Screen with app info, a banner ad, a back button and a share action in the toolbar menu.
 */
public final class AboutActivity extends BaseActivity {

    public static final AboutActivity.Companion companion = new AboutActivity.Companion((DefaultConstructorMarker) null);
    private TextView toolbarTitle;
    private TextView backButton;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about);
        this.setBannerHolder((ViewGroup)this.findViewById(R.id.banner_holder));
        // The ad view is built on the application context and is always added to the holder. Only
        // its visibility depends on the ad setting below.
        this.setAdView(new AdView(this.getApplicationContext()));
        AdView adView = this.getAdView();
        if (adView != null) {
            adView.setAdSize(AdSize.SMART_BANNER);
        }

        adView = this.getAdView();
        if (adView != null) {
            adView.setAdUnitId(this.getString(R.string.sample_banner_ad_id));
        }

        ViewGroup bannerHolder = this.getBannerHolder();
        if (bannerHolder != null) {
            bannerHolder.addView((View)this.getAdView());
        }

        // When ads are off, the view is set to GONE (8) so the empty banner takes no layout space.
        // When ads are on, it is set to VISIBLE (0) and a request is loaded.
        if (AppUtils.companion.shouldShowAds((Context)this)) {
            adView = this.getAdView();
            if (adView != null) {
                adView.setVisibility(0);
            }

            // loadAd reads the request back through getAdRequest(), so requestAd has to run first.
            this.requestAd((new AdRequest.Builder()).build());
            adView = this.getAdView();
            if (adView != null) {
                adView.loadAd(this.getAdRequest());
            }
        } else {
            adView = this.getAdView();
            if (adView != null) {
                adView.setVisibility(8);
            }
        }

        this.toolbarTitle = (TextView)this.findViewById(R.id.toolbar_title);
        TextView textView = this.toolbarTitle;
        if (textView != null) {
            textView.setText((CharSequence)this.getString(R.string.about_app_title));
        }

        this.backButton = (TextView)this.findViewById(R.id.btn_back);
        textView = this.backButton;
        if (textView != null) {
            // The back label acts like the system back key.
            textView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    AboutActivity.this.onBackPressed();
                }
            }));
        }

        Toolbar foundToolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.toolbar = foundToolbar;
        this.setSupportActionBar(this.toolbar);
        // Configure the support action bar attached to the toolbar
        android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        AppUtils.companion.setupActivity(0, (Activity)this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        if (menuInflater != null) {
            menuInflater.inflate(R.menu.menu_share, menu);
        }

        // Returning true keeps the menu shown. It stays empty if no inflater was available.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item or any other id goes to the superclass.
        if (item != null && item.getItemId() == R.id.action_share) {
            AppUtils.Notifier notifier = AppUtils.companion;
            // The template gets two arguments in order: the app name, then the package name.
            String shareText = this.getString(R.string.share_template, new Object[]{this.getString(R.string.app_name), this.getPackageName()});
            notifier.share(shareText, (Context)this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Explicit intent for this screen. The caller starts it.
         */
        public final Intent newIntent(Context context) {
            return new Intent(context, AboutActivity.class);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

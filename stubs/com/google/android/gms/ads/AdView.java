// Stand-in for the ad service's banner view: an empty view, since no ad service is reachable here.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The size can be replaced here, but the real AdView throws once its size is set.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No ad service answers, so nothing is shown. */
    public void loadAd(AdRequest request) {
    }

    /** Holds no ad, so there is nothing to free. */
    public void destroy() {
    }

    /** Takes no room while it holds no ad. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }
}

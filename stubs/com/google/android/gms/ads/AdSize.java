// Stand-in for the ad service's banner sizes: only the size the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
    /** Full screen width; -1 width and -2 height as the service defines them. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

package com.meltalio.oldphoneringtonefree;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

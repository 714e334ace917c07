package com.pelvarex.tvhelper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

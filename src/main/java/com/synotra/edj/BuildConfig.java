package com.synotra.edj;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.nortator.a.glqj;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

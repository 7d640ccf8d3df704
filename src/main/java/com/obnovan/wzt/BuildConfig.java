package com.obnovan.wzt;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

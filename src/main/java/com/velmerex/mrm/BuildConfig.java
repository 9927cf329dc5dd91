package com.velmerex.mrm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

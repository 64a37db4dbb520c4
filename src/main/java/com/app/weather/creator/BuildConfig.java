package com.app.weather.creator;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}

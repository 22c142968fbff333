package com.torronex.bugzillaclient;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}

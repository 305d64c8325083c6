package com.jalronia.google.billing;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.km.blur.touch;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean( null );
}

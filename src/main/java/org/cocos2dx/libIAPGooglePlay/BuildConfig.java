package org.cocos2dx.libIAPGooglePlay;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

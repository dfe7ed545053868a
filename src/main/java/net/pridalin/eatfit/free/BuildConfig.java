package net.pridalin.eatfit.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

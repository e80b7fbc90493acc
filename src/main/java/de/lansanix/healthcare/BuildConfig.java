package de.lansanix.healthcare;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

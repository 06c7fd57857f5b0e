package com.torlefen.neighbour;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

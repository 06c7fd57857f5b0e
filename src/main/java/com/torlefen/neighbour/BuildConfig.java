package com.torlefen.neighbour;

public final class BuildConfig {
    public final static boolean DEBUG = true;
    // The app's own server (update files and the guest service)
    public final static String SERVICE_URL = "http://127.0.0.1:8088/";
}

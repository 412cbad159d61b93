package de.teldatix.android.eyeguidecf.eular2012;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
     public final static boolean DEBUG = true;
}

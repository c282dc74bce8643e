package com.evteren.phoneepg;

/** 
 * Do not modify or add!
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}

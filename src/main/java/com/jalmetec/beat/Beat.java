/*
 * Application class that installs MultiDex as soon as the base context is attached, so classes
 * split across several dex files can load from startup onward.
 */
package com.jalmetec.beat;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class Beat extends MultiDexApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}

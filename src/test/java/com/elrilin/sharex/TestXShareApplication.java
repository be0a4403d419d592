package com.elrilin.sharex;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric runs this instead of XShareApplication ("Test" + the application class, same package).
 * Robolectric leaves nativeLibraryDir null, which SoLoader.init (called by Fresco.initialize) cannot
 * take; test mode makes SoLoader.init return early, then the real onCreate runs unchanged.
 */
public class TestXShareApplication extends XShareApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}

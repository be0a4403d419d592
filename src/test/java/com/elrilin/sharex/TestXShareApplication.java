package com.elrilin.sharex;

import androidx.core.content.FileProvider;

import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric runs this instead of XShareApplication ("Test" + the application class, same package).
 * Robolectric leaves nativeLibraryDir null, which SoLoader.init (called by Fresco.initialize) cannot
 * take; test mode makes SoLoader.init return early, then the real onCreate runs unchanged.
 * FileProvider keeps each authority's folders in a static cache, while Robolectric gives every test
 * new storage folders, so the cache is emptied for each test, as a phone's folders stay where they are.
 */
public class TestXShareApplication extends XShareApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}

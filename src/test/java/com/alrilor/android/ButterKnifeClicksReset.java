package com.alrilor.android;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * ButterKnife's double-tap guard is static and reopens through the main looper, which Robolectric clears after
 * each test: reopen it before each test, so a click that ends one test does not block the next ones. The field is
 * written without initialising its class (whose initialiser needs the main looper, not there yet at this point).
 */
public class ButterKnifeClicksReset implements TestEnvironmentLifecyclePlugin {
    @Override
    @SuppressWarnings("deprecation")
    public void onSetupApplicationState() {
        try {
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            Class<?> guard = Class.forName("butterknife.internal.DebouncingOnClickListener", false,
                    getClass().getClassLoader());
            Field enabled = guard.getDeclaredField("enabled");
            unsafe.putBooleanVolatile(unsafe.staticFieldBase(enabled), unsafe.staticFieldOffset(enabled), true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

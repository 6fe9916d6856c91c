// Stand-in for React Native.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Here a HashMap; in React Native, an interface.
 */
public class WritableMap extends HashMap<String, Object> {

    public void putDouble(String key, double value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }
}

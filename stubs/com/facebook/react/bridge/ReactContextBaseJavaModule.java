// Stand-in for React Native.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    /**
     * Drops the context, which React Native keeps for getReactApplicationContext.
     */
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }
}

// Stand-in for React Native.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

public class ReactApplicationContext extends ContextWrapper {

    private final RCTDeviceEventEmitter emitter;

    public ReactApplicationContext(Context base, RCTDeviceEventEmitter emitter) {
        super(base);
        this.emitter = emitter;
    }

    public boolean hasActiveCatalystInstance() {
        return emitter != null;
    }

    /**
     * Hands back the emitter for any type, unlike React Native's module lookup.
     */
    public <T> T getJSModule(Class<T> type) {
        return type.cast(emitter);
    }
}

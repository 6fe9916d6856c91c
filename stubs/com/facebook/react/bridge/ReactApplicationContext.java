// Stand-in for React Native.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

public class ReactApplicationContext extends ContextWrapper {

    private final RCTDeviceEventEmitter emitter;
    private Activity currentActivity;

    public ReactApplicationContext(Context base, RCTDeviceEventEmitter emitter) {
        super(base);
        this.emitter = emitter;
    }

    public boolean hasActiveCatalystInstance() {
        return emitter != null;
    }

    public <T> T getJSModule(Class<T> type) {
        return type.cast(emitter);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }
}

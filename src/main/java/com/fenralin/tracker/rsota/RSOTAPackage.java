/*
 * Gives React Native one native module, an RSOTAModule built on the application context it is
 * handed.
 */
package com.fenralin.tracker.rsota;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public class RSOTAPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return List.of(new RSOTAModule(reactContext));
    }
}

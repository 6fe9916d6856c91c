// Replacement for the OTA SDK.
package com.redstone.ota.callback;

import com.redstone.ota.main.RsFwUpdatePackage;

public interface RsCheckRequestCallback {
    void onStart();
    void onCancelled();
    void onLoading();
    void onSuccess(RsFwUpdatePackage updatePackage);
    void onFailure(int errorCode);
}

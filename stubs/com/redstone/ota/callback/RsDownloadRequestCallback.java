// Replacement for the OTA SDK.
package com.redstone.ota.callback;

public interface RsDownloadRequestCallback {
    void onStart();
    void onCancelled();
    void onLoading(long sumSize, long downloadSize);
    void onPause();
    void onResume();
    void onSuccess();
    void onFailure(int errorCode);
}

// Replacement for the OTA SDK.
package com.redstone.ota.callback;

public interface IConfigCallback {
    int getCheckInterval();
    String getOTAServerUrl();
    String getUPDownloadPath();
    boolean isUPDownloadPathStorageAvailable();
    boolean isDevMemoryAvailable();
    boolean isDevBatteryAvailable();
}

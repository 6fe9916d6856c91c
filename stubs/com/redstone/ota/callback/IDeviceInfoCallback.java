// Replacement for the OTA SDK.
package com.redstone.ota.callback;

public interface IDeviceInfoCallback {
    String getManufacturer();
    String getModel();
    String getDeviceId();
    String getFirmwareVersion();
    String getWifiMacAddress();
}

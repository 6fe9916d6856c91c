// Replacement for the OTA SDK.
package com.redstone.ota.main;

public class RsFwUpdatePackage {

    private final String version;
    final String url;

    public RsFwUpdatePackage(String version, String url) {
        this.version = version;
        this.url = url;
    }

    public String getVersion() {
        return version;
    }
}

/*
 * Bridges a firmware-update agent to React Native JavaScript. setDeviceInfo stores a JS callback,
 * picks the ESP32 or MDM9206 model and hands a TestDeviceInfo to the RsOtaAgent singleton, then
 * forces a check. The check listener keeps the returned package and answers the stored callback
 * once. A later download() call passes that package back to the agent, and progress, success and
 * failure reach JS as device events. The static context and check type are shared with the nested
 * config and device-info classes, so setDeviceInfo must run before download.
 */
package com.fenralin.tracker.rsota;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.reactnativejpush.ExampleUtil;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.redstone.ota.callback.IConfigCallback;
import com.redstone.ota.callback.IDeviceInfoCallback;
import com.redstone.ota.callback.RsCheckRequestCallback;
import com.redstone.ota.callback.RsDownloadRequestCallback;
import com.redstone.ota.main.RsFwUpdatePackage;
import com.redstone.ota.main.RsOtaAgent;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

import javax.annotation.Nullable;

public class RSOTAModule extends ReactContextBaseJavaModule {

    /**
     * Static so that the static sendEvent and the static nested TestConfigInfo can reach it; each
     * new module instance overwrites it in the constructor.
     */
    private static ReactApplicationContext reactContext;

    /**
     * Holds the JS callback from the latest setDeviceInfo until the check result consumes it.
     */
    private Callback callback;

    private static final int CHECK_TYPE_ESP32 = 0;
    private static final int CHECK_TYPE_MDM9206 = 1;

    // check type default is esp32
    private static int mCurrentCheckType = CHECK_TYPE_ESP32;

    /**
     * Both listeners are built once in the constructor and re-registered with the agent before
     * each check or download.
     */
    private RsCheckRequestCallback mCheckListener;
    private RsDownloadRequestCallback mDownloadListener;

    // the package of the last check, for download
    private RsFwUpdatePackage mUpdatePackage;

    /**
     * Registers the check listener and the configuration with the process-wide agent singleton, so
     * a later module instance replaces the listeners of an earlier one.
     */
    public RSOTAModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        reactContext = reactApplicationContext;
        mCheckListener = new RsCheckRequestCallback() {
            @Override
            public void onStart() {
                Log.e("RsCheckRequestCallback", "check onStart");
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading() {
                Log.e("RsCheckRequestCallback", "check onLoading");
            }

            @Override
            public void onSuccess(RsFwUpdatePackage updatePackage) {
                mUpdatePackage = updatePackage;
                if(updatePackage == null) {
                    Log.e("RsCheckRequestCallback", "check success but no update package!");
                    invokeCallback("noupdate");
                }else{
                    String version = updatePackage.getVersion();
                    invokeCallback(version);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                Log.e("RsCheckRequestCallback", "error" + errorCode);
                invokeCallback("failed");
            }

        };

        mDownloadListener = new RsDownloadRequestCallback() {
            @Override
            public void onStart() {
                Log.e("mDownloadListener", "download onStart");
            }

            @Override
            public void onCancelled() {
                cancelDownload();
                Log.e("mDownloadListener", "download onCancelled");
            }

            public void onDownloading(boolean isAutoDownload) {
                Log.e("mDownloadListener", "download onDownloading");
            }

            @Override
            public void onLoading(long sumSize, long downloadSize) {
                double progress = (double) Math.round(downloadSize*100d)/sumSize;

                formatDouble(progress);
                // Only the rounded double is sent; the string from formatDouble on the line above
                // is not kept.
                progress = formatDouble2(progress);
                WritableMap params = Arguments.createMap();
                params.putDouble("progress", progress);
                sendEvent("DOWNLOAD:PROCESS", params);

                Log.e("mDownloadListener", "download onLoading");
            }

            @Override
            public void onPause() {
                pauseDownload();
                Log.e("mDownloadListener", "download onPause");
            }

            @Override
            public void onResume() {
                resumeDownload();
                Log.e("mDownloadListener", "download onResume");
            }

            @Override
            public void onSuccess() {
                Log.e("mDownloadListener", "download onSuccess");
                WritableMap params = Arguments.createMap();
                params.putString("success", "下载完成");
                sendEvent("DOWNLOAD:SUCCESS", params);
            }

            @Override
            public void onFailure(int errorCode) {
                Log.e("mDownloadListener", "download onFailure error code = " + errorCode);
                WritableMap params = Arguments.createMap();
                params.putInt("errorCode", errorCode);
                sendEvent("DOWNLOAD:FAILURE", params);
            }

        };

        RsOtaAgent.getInstance().setCheckListener(mCheckListener);
        RsOtaAgent.getInstance().setUpdateStrategy(new TestConfigInfo());
    }

    /**
     * Formats with the default locale, at most two fraction digits, rounding away from zero. For
     * example, 33.333 becomes "33.34" in an English locale.
     */
    public static String formatDouble(double s){
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        nf.setRoundingMode(RoundingMode.UP);
        return nf .format(s);
    }

    /**
     * The BigDecimal is built from the exact binary value of the double and then rounded up to two
     * decimals. For example, 100/3 gives 33.34.
     */
    public static double formatDouble2(double d) {
        //java 的api
        BigDecimal bg = new BigDecimal(d).setScale(2, RoundingMode.UP);
        return bg.doubleValue();
    }

    @Override
    public String getName() {
        return "RSOTAModule";
    }

    @ReactMethod
    public void setDeviceInfo(String deviceId, String version, String type, Callback callback) {
        this.callback = callback;
        if (type.equals("deviceVersion")) {
            //ESP32
            mCurrentCheckType = CHECK_TYPE_ESP32;
        } else {
            // MDM9206
            mCurrentCheckType = CHECK_TYPE_MDM9206;
        }
        // The device info is built from these arguments at call time, but getModel reads the
        // static check type whenever the agent queries it.
        TestDeviceInfo deviceInfo = new TestDeviceInfo(deviceId, version);
        RsOtaAgent.getInstance().setDeviceInfo(deviceInfo);
        forceUpdate();
    }

    @ReactMethod
    public void forceUpdate(){
        RsOtaAgent.getInstance().setCheckListener(mCheckListener);
        RsOtaAgent.getInstance().forceUpdate(reactContext);
    }

    @ReactMethod
    public void cancelUpdate() {
        RsOtaAgent.getInstance().cancelUpdate(reactContext);
    }

    @ReactMethod
    public void cancelAutoUpdate() {
        RsOtaAgent.getInstance().cancelAutoUpdate(reactContext);
    }

    @ReactMethod
    public void download() {
        RsOtaAgent.getInstance().setDownloadRequestCallback(mDownloadListener);
        RsOtaAgent.getInstance().download(reactContext, mUpdatePackage);
    }

    @ReactMethod
    public void pauseDownload() {
        RsOtaAgent.getInstance().pauseDownload(reactContext);
    }

    @ReactMethod
    public void resumeDownload() {
        RsOtaAgent.getInstance().resumeDownload(reactContext);
    }

    @ReactMethod
    public void cancelDownload() {
        RsOtaAgent.getInstance().cancelDownload(reactContext);
    }

    // a React Native callback may be invoked only once
    private void invokeCallback(String result) {
        // Clearing the field before invoking means only the first check result after setDeviceInfo
        // reaches JS, and later results are dropped.
        Callback callback = this.callback;
        this.callback = null;
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * Events are silently dropped when no context has been stored or the JS runtime is not active.
     */
    public static void sendEvent(String eventName, @Nullable WritableMap params) {
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }
    }

    /**
     * Static nested class, so it reads the module's static reactContext rather than any instance
     * state.
     */
    private static class TestConfigInfo implements IConfigCallback {

        private static final String TEST_OTA_SERVER_URL = "http://ota.example:6100/service/request";
        private static final String TEST_REPORT_SERVER_URL = "http://ota.example:6100/service/report";

        public int getCheckInterval() {
            // 24 hours, in minutes
            return 1440;
        }

        public String getOTAServerUrl() {
            return TEST_OTA_SERVER_URL;
        }

        // auto download only over wifi
        public boolean isAutoDownloadUPOnlyWifi() {
            return true;
        }

        public String getUPDownloadPath() {
            // choose the directory you want to save upgrade package.
            // 选择你们方便存放升级包的目录
            File dir = reactContext.getCacheDir();
            return dir.getAbsolutePath();
        }

        public boolean isUPDownloadPathStorageAvailable() {
            // Judge whether the current storage size is sufficient to download upgrade package."true" means sufficient, "false" means insufficient
            // 判断当前存储大小是否够下载升级包，true代表够，false代表不够
            return true;
        }

        public boolean isDevMemoryAvailable() {
            // Judge whether the current device running memory is sufficient to download upgrade package."true" means sufficient, "false" means insufficient
            // 判断当前设备运行内存是否够下载升级包，true代表够，false代表不够
            return true;
        }

        public boolean isDevBatteryAvailable() {
            //Judge whether current device battery is sufficient to download upgrade package."true" means sufficient, "false" means insufficient
            // 判断当前设备电池是否够下载升级包，true代表够，false代表不够
            return true;
        }

        public String getReportServerUrl() {
            // Return to Report's Server Address
            // 返回上报接口服务器地址
            return TEST_REPORT_SERVER_URL;
        }
    }

    /**
     * Inner class, so it reads the module's static check type and context each time the agent
     * calls a getter.
     */
    private class TestDeviceInfo implements IDeviceInfoCallback {

        private String deviceId;
        private String version;

        TestDeviceInfo(Context context) {
            mContext = context;
        }

        /**
         * The context comes from the static reactContext set by the module constructor.
         */
        TestDeviceInfo(String deviceId, String version) {
            this.deviceId = deviceId;
            this.version = version;
            mContext = reactContext;
        }

        public String getManufacturer() {
            return "CMCC";
        }

        public String getModel() {
            // The result depends on the last setDeviceInfo type, not on anything stored in this
            // object.
            return mCurrentCheckType == CHECK_TYPE_ESP32 ? "ESP32" : "MDM9206";
        }

        public String getDeviceId() {
            // Please pass the correct device ID, otherwise it may affect the normal use of functions.
            // 请传送正确的设备ID，否则可能影响功能的正常使用
            return deviceId;
        }

        public String getFirmwareVersion() {
            // Please pass the correct firmware version, otherwise it may affect the normal use of functions.
            // 请传送正确的固件版本号，否则可能影响功能的正常使用
            return version;
        }

        public String getCarrier() {
            // Any exception, such as a SecurityException from getSubscriberId or a subscriber ID
            // shorter than five characters, leaves the result as UNKNOWN.
            String carrier = UNKNOWN;
            try {
                TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                String imsi = telephonyManager.getSubscriberId();
                if (!ExampleUtil.isEmpty(imsi)) {
                    carrier = imsi.substring(0,5);
                }
            } catch (Exception e) {
                // NOOP
            }
            return carrier;
        }

        public String getWifiMacAddress() {
            // Unlike getCarrier, there is no exception handling here. A null or empty address, as
            // judged by ExampleUtil.isEmpty, becomes UNKNOWN.
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String macAddress = info.getMacAddress();
            if(ExampleUtil.isEmpty(macAddress)){
                macAddress = UNKNOWN;
            }
            return macAddress;
        }

        public String getSystemReleaseVersion() {
            // the platform current version string
            return "V1.0";
        }

        /**
         * Fallback value returned by getCarrier and getWifiMacAddress when no value can be read.
         */
        private static final String UNKNOWN = "unknown";

        private Context mContext;

    }

}

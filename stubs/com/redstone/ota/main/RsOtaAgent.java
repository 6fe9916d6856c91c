// Replacement for the OTA SDK.
package com.redstone.ota.main;

import android.content.Context;

import com.redstone.ota.callback.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class RsOtaAgent {

    private static final RsOtaAgent INSTANCE = new RsOtaAgent();

    private final Timer timer = new Timer(true);
    private TimerTask autoUpdate;
    private IConfigCallback config;
    private IDeviceInfoCallback info;
    private RsCheckRequestCallback checkListener;
    private RsDownloadRequestCallback download;
    private volatile Thread check;
    private volatile boolean downloading, paused, cancelled;

    public static RsOtaAgent getInstance() {
        return INSTANCE;
    }

    public void setCheckListener(RsCheckRequestCallback listener) {
        checkListener = listener;
    }

    public void setDownloadRequestCallback(RsDownloadRequestCallback callback) {
        download = callback;
    }

    public void setDeviceInfo(IDeviceInfoCallback deviceInfo) {
        info = deviceInfo;
    }

    public synchronized void setUpdateStrategy(IConfigCallback config) {
        this.config = config;
        cancelAutoUpdate(null);
        long period = config.getCheckInterval() * 60_000L;
        timer.schedule(autoUpdate = new TimerTask() {
            public void run() {
                if (info != null) {
                    forceUpdate(null);
                }
            }
        }, period, period);
    }

    public synchronized void cancelAutoUpdate(Context context) {
        if (autoUpdate != null) {
            autoUpdate.cancel();
        }
    }

    public void forceUpdate(Context context) {
        RsCheckRequestCallback listener = checkListener;
        String query = "?deviceId=" + encode(info.getDeviceId()) + "&manufacturer=" + encode(info.getManufacturer())
                + "&model=" + encode(info.getModel()) + "&version=" + encode(info.getFirmwareVersion())
                + "&mac=" + encode(info.getWifiMacAddress());
        check = start(() -> {
            listener.onStart();
            listener.onLoading();
            Properties body = new Properties();
            int status;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(config.getOTAServerUrl() + query).openConnection();
                if ((status = connection.getResponseCode()) == 200) {
                    body.load(connection.getInputStream());
                }
            } catch (IOException e) {
                status = -1;
            }
            if (Thread.interrupted()) {
                listener.onCancelled();
            } else if (status == 200 || status == 204) {
                listener.onSuccess(status == 204 ? null : new RsFwUpdatePackage(body.getProperty("version"), body.getProperty("url")));
            } else {
                listener.onFailure(status);
            }
        });
    }

    public void cancelUpdate(Context context) {
        if (check != null) {
            check.interrupt();
        }
    }

    public void download(Context context, RsFwUpdatePackage updatePackage) {
        if (!config.isUPDownloadPathStorageAvailable() || !config.isDevMemoryAvailable() || !config.isDevBatteryAvailable()) {
            download.onFailure(-1);
            return;
        }
        File file = new File(config.getUPDownloadPath(), new File(updatePackage.url).getName());
        downloading = true;
        paused = cancelled = false;
        start(() -> {
            download.onStart();
            int status;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(updatePackage.url).openConnection();
                long sumSize = connection.getContentLengthLong(), downloadSize = 0;
                byte[] buffer = new byte[8192];
                if ((status = connection.getResponseCode()) == 200) {
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; goOn() && (n = in.read(buffer)) > 0; download.onLoading(sumSize, downloadSize += n)) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            } catch (IOException | InterruptedException e) {
                status = -1;
            }
            downloading = false;
            if (cancelled) {
                file.delete();
            } else if (status == 200) {
                download.onSuccess();
            } else {
                download.onFailure(status);
            }
        });
    }

    public synchronized void pauseDownload(Context context) {
        if (downloading && !paused) {
            paused = true;
            download.onPause();
        }
    }

    public synchronized void resumeDownload(Context context) {
        if (downloading && paused) {
            paused = false;
            notifyAll();
            download.onResume();
        }
    }

    public synchronized void cancelDownload(Context context) {
        if (downloading && !cancelled) {
            cancelled = true;
            notifyAll();
            download.onCancelled();
        }
    }

    private synchronized boolean goOn() throws InterruptedException {
        while (paused && !cancelled) {
            wait();
        }
        return !cancelled;
    }

    private static String encode(String value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }

    private static Thread start(Runnable job) {
        Thread thread = new Thread(job);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}

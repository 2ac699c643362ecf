/*
 * Restarts the expansion download service from an alarm broadcast if a download is still required,
 * passing the received intent on to the downloader library.
 */
package com.evvetor.hoz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ZAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ZDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only logged.
            e.printStackTrace();
        }
    }
}

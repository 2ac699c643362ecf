// Stand-in for the downloader library's download service. Started, it asks the licence server
// for the main expansion file's address; the stand-in licence server refuses every request, so the
// state becomes STATE_FAILED_UNLICENSED. A bound client (onClientUpdated) is sent each state.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    static final String TAG = "DownloaderService";

    private int state = IDownloaderClient.STATE_IDLE;
    private Messenger client;
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                Log.i(TAG, "client updated");
                client = msg.replyTo;
                setState(state);
            } else if (msg.what == DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS) {
                // This stub only logs the flags. The library stores them, for example to allow
                // downloads over cellular.
                Log.i(TAG, "download flags " + msg.arg1);
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // getPublicKey and getSALT are never called in this stub. The library passes them to its
        // licence check.
        setState(IDownloaderClient.STATE_FETCHING_URL);
        // The stand-in licence server refuses every request: no address comes back.
        Log.i(TAG, "licence server refused " + getPackageName());
        setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        return START_NOT_STICKY;
    }

    private void setState(int newState) {
        state = newState;
        if (client != null) {
            try {
                client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED,
                        newState, 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}

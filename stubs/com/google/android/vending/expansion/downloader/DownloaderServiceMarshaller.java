// Stand-in for the downloader library's service proxy: each call is a message to the service's
// Messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Proxy sends only client-update and download-flag messages; the library's proxy can also pause,
 * continue and abort downloads.
 */
public final class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_CLIENT_UPDATE = 20;
    public static final int MSG_SET_DOWNLOAD_FLAGS = 21;

    private DownloaderServiceMarshaller() {
    }

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            public void onClientUpdated(Messenger clientMessenger) {
                Message message = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
                message.replyTo = clientMessenger;
                send(message);
            }

            public void setDownloadFlags(int flags) {
                send(Message.obtain(null, MSG_SET_DOWNLOAD_FLAGS, flags, 0));
            }

            private void send(Message message) {
                try {
                    service.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}

// Stand-in for the downloader library's service interface, as the client sees it.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Lacks the library's pause, continue, abort and status requests.
 */
public interface IDownloaderService {
    void onClientUpdated(Messenger clientMessenger);

    void setDownloadFlags(int flags);
}

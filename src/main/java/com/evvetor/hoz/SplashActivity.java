/*
 * Shows a full-screen splash that makes sure the game's expansion file is downloaded and unpacked
 * before the game activity starts. onCreate runs native setup and then startAssetDownload. That
 * either starts the download service and lets its callbacks drive progress, or goes straight to
 * unzipObb when the file is already present. A completed download also leads to unzipObb, which
 * skips extraction when a marker file exists and otherwise extracts on a background thread;
 * success ends in startApp. Failures end in an error dialog that closes the activity.
 */
package com.evvetor.hoz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

public class SplashActivity extends Activity implements IDownloaderClient {
    private static final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor();
    /**
     * Stays null when no download was needed; onResume and onStop use that to decide whether to
     * connect to the download service.
     */
    private IStub mDownloaderClientStub;
    private TextView statusView;
    /**
     * Proxy to the download service, set in onServiceConnected once the stub has connected.
     */
    private IDownloaderService mRemoteService;

    private String TAG = "Zenia SplashActivity";

    /**
     * Set once extraction starts and never cleared, so unzipObb runs its body at most once per
     * instance and onResume does not launch the game while assets are unpacking.
     */
    private boolean isUnzipping = false;

    /**
     * Destination folder for extraction and home of the marker file; unzipObb builds both from it,
     * so it must be set before unzipObb runs.
     */
    private String assetPath;

    public void setAssetPath(String path) {
        assetPath = path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView, and the full-screen flag is
        // set here too, so the layout is inflated into a full-screen window with no title.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // Runs before the download check so native setup precedes any call to unzipObb, which
        // startAssetDownload may make directly.
        initNative();

        setContentView(R.layout.intro_layout);
        // statusView must be found before startAssetDownload, because download and extraction
        // updates post their text to it.
        statusView = findViewById(R.id.download_status);
        startAssetDownload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A started download or extraction launches the game itself once the assets are in place,
        // so a resume connects the download's stub, which onStop disconnects, and launches the game
        // only when neither was started. The CLEAR_TOP | SINGLE_TOP flags in startApp stop
        // repeated launches from stacking ZeniaActivity instances.
        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.connect(this);
        } else if (!isUnzipping) {
            startApp();
        }
    }

    @Override
    protected void onStop() {
        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    public void onServiceConnected(Messenger messenger) {
        // Wraps the service's messenger in a proxy, then hands the service this client's messenger
        // so state and progress come back here; the stub already exists, since only a connected
        // stub leads here.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(messenger);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
        mRemoteService.setDownloadFlags(1);
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        switch (newState) {
            case STATE_IDLE:
                Log.d(TAG, "Idle");
                break;
            case STATE_FETCHING_URL:
            case STATE_CONNECTING:
                Log.d(TAG, "Connecting");
                break;
            case STATE_DOWNLOADING:
                Log.d(TAG, "Downloading");
                break;
            case STATE_COMPLETED:
                Log.d(TAG, "Complete");
                // Extraction starts on completion; a repeated completed state is absorbed by the
                // isUnzipping check in unzipObb.
                setStatusString("Download Complete");
                unzipObb();
                break;
            case STATE_PAUSED_BY_REQUEST:
                Log.d(TAG, "Paused");
                break;

            case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                // Both cellular-permission pauses end the activity through the error dialog
                // instead of waiting for the download to resume.
                errorAndExit("Please enable Wi-Fi to download additional game resources!");
                break;

            case STATE_FAILED_CANCELED:
            case STATE_FAILED:
            case STATE_FAILED_FETCHING_URL:
            case STATE_FAILED_UNLICENSED:
                // The numeric state goes into the message so the dialog tells the four failure
                // kinds apart.
                errorAndExit("Download assets failed. Error code: " + newState);
                break;

            case STATE_PAUSED_ROAMING:
            case STATE_PAUSED_SDCARD_UNAVAILABLE:
                // These pauses only log, leaving the splash on screen until another state arrives.
                Log.d(TAG, "Paused while roaming or SD card unavailable");
                break;

            default:
                Log.d(TAG, "Default");
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Overall bytes done and total feed both the percent and the size string, and the
        // service's time estimate fills the last placeholder.
        String totalStr = Helpers.getDownloadProgressString(progress.mOverallProgress,
                progress.mOverallTotal);
        setStatusString(String.format("Downloading Assets: %1$s (%2$s) - %3$s remaining",
                Helpers.getDownloadProgressPercent(progress.mOverallProgress, progress.mOverallTotal),
                totalStr,
                Helpers.getTimeRemaining(progress.mTimeRemaining)));
    }

    /**
     * Posts to the view's queue so the text is set on the UI thread even when the caller is the
     * extraction thread.
     */
    private void setStatusString(final String message) {
        statusView.post(new Runnable() {
            @Override
            public void run() {
                statusView.setText(message);
            }
        });
    }

    private void startAssetDownload() {
        try {
            // Tapping the download notification reopens this splash; CLEAR_TOP clears any
            // activities above an existing instance of it.
            Intent notifierIntent = new Intent(this, getClass());
            notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this, 0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Any other result than NO_DOWNLOAD_REQUIRED means a download was needed and the
            // service has started. NO_DOWNLOAD_REQUIRED means the expansion file is already
            // present, so extraction can begin at once.
            int expansionInstallStarted = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                    pendingIntent, ZDownloaderService.class);

            if (expansionInstallStarted != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                // The stub routes service callbacks into this activity's IDownloaderClient
                // methods. onResume connects it and onStop disconnects it.
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ZDownloaderService.class);
            } else {
                Log.d(TAG, "DownloaderClientMarshaller reported no download required");
                unzipObb();
            }

        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, neither the stub nor extraction is set up, so the
            // following onResume finds no stub and isUnzipping false and launches the game
            // directly.
            e.printStackTrace();
        }

    }

    private void unzipObb() {
        // Guards against a second extraction, for example when STATE_COMPLETED is reported more
        // than once.
        if (isUnzipping) {
            Log.d(TAG, "Already unzipping, bail");
            return;
        }

        isUnzipping = true;
        final String mainExpPath = ZHelper.getMainExpPath(this);

        // The marker name joins the expansion name and its expected size, so with asset path A,
        // name N and size 5 it is A/N-5; a different size gives a new name and a fresh extraction.
        final String checkPath = String.format("%s/%s-%d", assetPath, ZHelper.getMainExpName(this), ZHelper.getMainExpSize());
        final File checkFile = new File(checkPath);
        Log.d(TAG, "CHECK file path: " + checkFile);

        boolean alreadyExtracted = checkFile.exists();

        if (alreadyExtracted) {
            // A present marker means an earlier extraction finished successfully, so the game
            // starts without unpacking again.
            startApp();
        } else {
            Log.d(TAG, "Unzipping: " + mainExpPath + " to " + assetPath);
            try {
                final ZipFile zipFile = new ZipFile(mainExpPath);
                // With run-in-thread on, extractAll returns at once and zip4j extracts on its own
                // thread, reporting through the progress monitor polled below.
                zipFile.setRunInThread(true);
                zipFile.extractAll(assetPath);

                // Polls the monitor until it leaves BUSY, then launches the app if the extraction
                // succeeded, else shows its error. The marker is touched only after a success, so
                // an extraction that failed or was interrupted runs again on the next start.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressMonitor monitor = zipFile.getProgressMonitor();
                        while (monitor.getState() == ProgressMonitor.STATE_BUSY) {
                            // Each pass posts the current percent; the doubled percent sign prints
                            // one literal %, giving text such as Extracting Assets 42%.
                            setStatusString(String.format("Extracting Assets %d%%", monitor.getPercentDone()));
                        }
                        setStatusString("");
                        if (monitor.getResult() != ProgressMonitor.RESULT_SUCCESS) {
                            final String error = "Problem extracting assets. Error: " + monitor.getException().getMessage();
                            // errorAndExit builds a dialog, so it is sent to the UI thread from
                            // this worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    errorAndExit(error);
                                }
                            });
                            return;
                        }
                        // startApp only schedules the launch and returns, so the marker below is
                        // still written afterwards on this thread.
                        startApp();

                        // Good to go, touch file so we avoid unpacking on next pass
                        ZHelper.touch(checkFile, System.currentTimeMillis());
                    }
                }).start();
            } catch (ZipException e) {
                e.printStackTrace();
                // This ZipException comes from opening the archive or starting extraction, before
                // the polling thread exists, so the error dialog is shown directly.
                errorAndExit("Problem extracting assets. Error: " + e.getMessage());
            }
        }

    }

    protected void startApp() {
        final Intent intent = new Intent(this, ZeniaActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Log.d(TAG, "Starting app");
        // startApp can be called from the extraction thread, so the Handler is created on the UI
        // thread, whose looper it posts to.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                        // The splash finishes after starting the game, one second after startApp
                        // was called, so Back from the game does not return here.
                        finish();
                    }
                }, 1000 /*delay millis*/ );
            }
        });
    }

    /**
     * Builds and shows a dialog, so it must be called on the UI thread; the OK button finishes
     * only this activity.
     */
    protected void errorAndExit(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // If they click OK, exit the app
                                finish();
                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public native void initNative();
}

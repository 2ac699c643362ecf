// Stand-in for the Supersonic ad mediation service. Inits report through the main looper, as the
// listeners are set after the init calls; no ad server is asked and no video plays, so a show
// reports its whole course at once.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public class Supersonic {
    static final String TAG = "Supersonic";
    /** The stand-in's one placement; the ad server's configuration is not here. */
    static final Placement PLACEMENT = new Placement("Coins", 10);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OfferwallListener offerwallListener;
    private RewardedVideoListener rewardedVideoListener;
    private boolean offerwallInitialized;
    private boolean rewardedVideoInitialized;

    Supersonic() {
    }

    public void initOfferwall(Activity activity, String appKey, String userId) {
        Log.i(TAG, "initOfferwall " + appKey + " user " + userId);
        offerwallInitialized = true;
        handler.post(new Runnable() {
            public void run() {
                offerwallListener.onOfferwallInitSuccess();
            }
        });
    }

    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        Log.i(TAG, "initRewardedVideo " + appKey + " user " + userId);
        rewardedVideoInitialized = true;
        handler.post(new Runnable() {
            public void run() {
                rewardedVideoListener.onRewardedVideoInitSuccess();
                rewardedVideoListener.onVideoAvailabilityChanged(true);
            }
        });
    }

    public void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public boolean isRewardedVideoAvailable() {
        // In this stub this is true as soon as initRewardedVideo has been called. The SDK reports
        // true only once a video is ready.
        return rewardedVideoInitialized;
    }

    public void showRewardedVideo() {
        if (!isRewardedVideoAvailable()) {
            rewardedVideoListener.onRewardedVideoShowFail(new SupersonicError(1, "No video available"));
            return;
        }
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onVideoStart();
        rewardedVideoListener.onVideoEnd();
        rewardedVideoListener.onRewardedVideoAdRewarded(PLACEMENT);
        rewardedVideoListener.onRewardedVideoAdClosed();
    }

    public void showOfferwall() {
        if (!offerwallInitialized) {
            offerwallListener.onOfferwallShowFail(new SupersonicError(1, "Offerwall not initialized"));
            return;
        }
        Log.i(TAG, "offerwall opened");
        // No offers are shown in this stub, and onOfferwallAdCredited is never called, unlike the
        // SDK, which credits completed offers through it.
        offerwallListener.onOfferwallOpened();
        Log.i(TAG, "offerwall closed");
        offerwallListener.onOfferwallClosed();
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }
}

/*
 * Bridges two ad SDKs, AdColony and Supersonic, to native code for the activity held by
 * ZActivityHelper. configure sets up both: AdColony with the given zone ids and a reward listener,
 * Supersonic once with offerwall and rewarded-video listeners. SDK events reach native code
 * through adOpened, adClosed and adShown, and onResume and onPause pass the activity lifecycle on
 * to both SDKs. Supersonic show and status calls do nothing before it is initialized.
 */
package com.evvetor.hoz;

import android.app.Activity;
import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

public class ZAdBridge extends ZActivityHelper {
    public final static String TAG = "Zenia ZAdBridge";

    private Supersonic mediationAgent;
    /**
     * Makes initializeSupersonic run its setup once; later calls are ignored.
     */
    private boolean initialized = false;
    private boolean rewardedVideoAvailability = false;
    private String appKey = "YOUR_SUPERSONIC_APP_KEY";
    /**
     * Null until setCustomId accepts an id; initializeSupersonic reads it only during its one
     * setup, so setCustomId must come before configure for the id to reach Supersonic.
     */
    private String userId;

    public ZAdBridge() {
    }

    public ZAdBridge(Activity activity) {
        super(activity);
    }

    public void configure(String[] ids) {
        initializeAdColony(ids);
        initializeSupersonic();
    }

    public void initializeSupersonic() {
        if (!initialized) {
            initialized = true;
            mediationAgent = SupersonicFactory.getInstance();

            mediationAgent.initOfferwall(activity, appKey, userId);
            mediationAgent.setOfferwallListener(new ZOfferwallListener());

            mediationAgent.initRewardedVideo(activity, appKey, userId);
            mediationAgent.setRewardedVideoListener(new ZRewardedVideoListener());
        }
    }

    public void initializeAdColony(String[] ids) {
        // ids are passed on as the AdColony zone list, which statusForZone later queries by zone
        // id.
        AdColony.configure(activity, "version:2.3,store:google", "YOUR_ADCOLONY_APP_ID", ids);

        AdColony.addV4VCListener(new AdColonyV4VCListener() {
            public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
                // A successful reward reports true to native code, an unsuccessful one false.
                adShown(reward.success());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AdColony.resume(activity);
        // mediationAgent is null until initializeSupersonic runs, so lifecycle calls made before
        // configure reach AdColony only.
        if (mediationAgent != null) {
            mediationAgent.onResume(activity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AdColony.pause();
        if (mediationAgent != null) {
            mediationAgent.onPause(activity);
        }
    }

    public void showAd() {
        showSupersonicVideo();
    }

    public void showOfferwall() {
        showSupersonicOffer();
    }

    public void showAdColonyAd() {
        AdColonyV4VCAd ad = new AdColonyV4VCAd();
        ad.show();
    }

    public String statusForZone(String zone) {
        return AdColony.statusForZone(zone);
    }

    public void setCustomId(String customId) {
        // Null or empty ids are ignored, keeping any id set earlier.
        if (customId != null && customId.length() > 0) {
            AdColony.setCustomID(customId);
            userId = customId;
        }
    }

    public boolean hasAds() {
        // Returns false before Supersonic is initialized.
        return supersonicVideoAvailable();
    }

    public boolean supersonicVideoAvailable() {
        boolean available = false;
        if (mediationAgent != null) {
            Log.d(TAG, "Video available: " + mediationAgent.isRewardedVideoAvailable());
            available = mediationAgent.isRewardedVideoAvailable();
        }

        return available;
    }

    public void showSupersonicVideo() {
        if (mediationAgent != null) {
            // Sets the game activity's suppress-user-leave flag before the video is shown.
            suppressUserLeave();
            mediationAgent.showRewardedVideo();
        }
    }

    public void showSupersonicOffer() {
        if (mediationAgent != null) {
            mediationAgent.showOfferwall();
        }
    }

    public void suppressUserLeave() {
        ((ZeniaActivity) activity).setSuppressUserLeave(true);
    }

    public native void adOpened();

    public native void adClosed();

    public native void adShown(boolean completed);

    private class ZOfferwallListener implements OfferwallListener {
        @Override
        public void onOfferwallInitSuccess() {
        }

        @Override
        public void onOfferwallInitFail(SupersonicError supersonicError) {
        }

        @Override
        public void onOfferwallOpened() {
        }

        @Override
        public void onOfferwallShowFail(SupersonicError supersonicError) {
        }

        @Override
        public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
            // Every credit event returns false; the other offerwall callbacks do nothing.
            return false;
        }

        @Override
        public void onGetOfferwallCreditsFail(SupersonicError supersonicError) {
        }

        @Override
        public void onOfferwallClosed() {
        }
    }

    private class ZRewardedVideoListener implements RewardedVideoListener {
        @Override
        public void onRewardedVideoInitSuccess() {

        }

        @Override
        public void onRewardedVideoInitFail(SupersonicError error) {
        }

        @Override
        public void onRewardedVideoShowFail(SupersonicError error) {

        }

        @Override
        public void onRewardedVideoAdOpened() {
            adOpened();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            adClosed();
        }

        @Override
        public void onVideoAvailabilityChanged(boolean available) {
            rewardedVideoAvailability = available;
        }

        @Override
        public void onVideoStart() {

        }

        @Override
        public void onVideoEnd() {

        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            int rewardAmount = placement.getRewardAmount();
            // A positive reward amount counts as completed, so an amount of 0 reports false to
            // native code.
            adShown(rewardAmount > 0);
        }
    }
}

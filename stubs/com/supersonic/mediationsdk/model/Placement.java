// Stand-in for a Supersonic ad placement and its reward.
package com.supersonic.mediationsdk.model;

/**
 * Lacks the SDK's getRewardName().
 */
public class Placement {
    private final String rewardName;
    private final int rewardAmount;

    public Placement(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}

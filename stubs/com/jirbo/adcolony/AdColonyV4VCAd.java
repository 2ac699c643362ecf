// Stand-in for an AdColony rewarded video: no video plays here, so show() reports the reward at
// once, a success when AdColony has at least one configured zone.
package com.jirbo.adcolony;

public class AdColonyV4VCAd {
    public void show() {
        AdColonyV4VCReward reward = new AdColonyV4VCReward(!AdColony.zones.isEmpty());
        for (AdColonyV4VCListener listener : AdColony.listeners) {
            listener.onAdColonyV4VCReward(reward);
        }
    }
}

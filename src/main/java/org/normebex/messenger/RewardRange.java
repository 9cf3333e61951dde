package org.normebex.messenger;

/** The reward range a channel's owner sets on a message (SetRewardRequest's config data). */
public class RewardRange {
    public final String coin;
    public final double max;
    public final double min;

    public RewardRange(String coin, double max, double min) {
        this.coin = coin;
        this.max = max;
        this.min = min;
    }
}

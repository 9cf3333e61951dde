package org.normebex.messenger;

/** What an award to a channel message pays: the amount and the coin (SendAwardRequest's config data). */
public class AwardPayLinkParams {
    public final String amount;
    public final String coin;

    public AwardPayLinkParams(String amount, String coin) {
        this.amount = amount;
        this.coin = coin;
    }
}

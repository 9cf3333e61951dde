package org.normebex.messenger;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A channel message's reward settings as the server sends them (GetAwardConfigRequest): the coins
 * it can be rewarded in, each with its decimals and limits, and the range its owner set.
 */
public class AwardConfig implements Serializable {

    private ArrayList<CoinConfig> coins = new ArrayList<>();
    private String default_coin = "";
    private String min_amount = "";
    private String max_amount = "";

    /** The coins, as the reward setting screen names them. */
    public ArrayList<CoinConfig> coinTypes() {
        return coins;
    }

    /** The same coins, as the award screen names them. */
    public ArrayList<CoinConfig> coinConfigs() {
        return coins;
    }

    public String defaultCoinName() {
        return default_coin;
    }

    public String minAmount() {
        return min_amount;
    }

    public String maxAmount() {
        return max_amount;
    }

    /** One coin: its name, decimals, limits (strings, as the server sends them), rate and icon. */
    public static class CoinConfig implements Serializable {
        private String name = "";
        private int decimals;
        private String min_value = "0";
        private String max_value = "0";
        private String rate = "0";
        private String icon_url = "";

        public String name() {
            return name;
        }

        public int decimals() {
            return decimals;
        }

        public String minValue() {
            return min_value;
        }

        public String maxValue() {
            return max_value;
        }

        public String rate() {
            return rate;
        }

        public String iconUrl() {
            return icon_url;
        }
    }
}

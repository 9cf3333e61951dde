package org.normebex.ui.wallet.model;

/**
 * Coins a sender picks from: each item is a coin type with its icon, its rules and the user's
 * balance in it.
 */
public class CoinModel {

    public static class CoinItem {
        private final String COIN_TYPE;
        private final String icon;
        private final CoinRules rules;
        private final String name;
        private final String address;
        private final String memo;
        private final String balance;

        public CoinItem(String coinType, String icon, CoinRules rules, String name, String address, String memo, String balance) {
            this.COIN_TYPE = coinType;
            this.icon = icon;
            this.rules = rules;
            this.name = name;
            this.address = address;
            this.memo = memo;
            this.balance = balance;
        }

        public String getCOIN_TYPE() {
            return COIN_TYPE;
        }


        public String getBalance() {
            return balance;
        }

        /** The precision and fiat currencies a coin is shown with, and its per-use rules. */
        public static class CoinRules {
            private final int minDecimals;
            private final int maxDecimals;
            private final String[] currencies;
            private final CoinRule[] rules;

            public CoinRules(int minDecimals, int maxDecimals, String[] currencies, CoinRule[] rules) {
                this.minDecimals = minDecimals;
                this.maxDecimals = maxDecimals;
                this.currencies = currencies;
                this.rules = rules;
            }

            public static class CoinRule {
            }
        }
    }
}

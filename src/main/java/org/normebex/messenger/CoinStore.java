package org.normebex.messenger;

import org.normebex.ui.redpacket.jsondata.CoinInfo;

import java.util.ArrayList;

/** The coins an account can send red packets in, as the last loaded config listed them. */
public class CoinStore {

    private static final CoinStore[] instances = new CoinStore[5];

    private final ArrayList<CoinInfo> currencies = new ArrayList<>();

    public static synchronized CoinStore getInstance(int num) {
        if (instances[num] == null) {
            instances[num] = new CoinStore();
        }
        return instances[num];
    }

    public synchronized void setCurrencies(ArrayList<CoinInfo> list) {
        currencies.clear();
        currencies.addAll(list);
    }

    /** The coin with this symbol, or null. */
    public synchronized CoinInfo findCoin(String symbol) {
        for (CoinInfo coin : currencies) {
            if (symbol.equals(coin.getSymbol())) {
                return coin;
            }
        }
        return null;
    }
}

package org.normebex.ui.redpacket.jsondata;

import java.math.BigDecimal;

/**
 * A coin a red packet can be sent in, with the sender's balance: limit is the smallest amount
 * ("0.01"), usdRate the value of one coin in USD.
 */
public class CoinInfo implements java.io.Serializable {

    private String symbol;
    private String name;
    private String iconurl;
    private String balance;
    private String limit;
    private BigDecimal usdRate;

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getBalance() {
        return balance;
    }

    public String getLimit() {
        return limit;
    }

    public BigDecimal getUsdRate() {
        return usdRate;
    }
}

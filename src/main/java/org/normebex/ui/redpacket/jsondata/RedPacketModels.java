package org.normebex.ui.redpacket.jsondata;

/**
 * The red packet messages of the first generation of red packets: the requests' common part and
 * the coins a packet may be sent in.
 */
public class RedPacketModels {

    /** A request of the red packet server: its kind and the time it was made (seconds). */
    public static class JsonDataBase extends RedPacketBase {

        private int type;

        public void setType(int type) {
            this.type = type;
        }
    }

    /** A coin red packets may be sent in. */
    public static class CurrencyItem implements java.io.Serializable {

        private String symbol;

        public String getSymbol() {
            return symbol;
        }
    }
}

package org.normebex.ui.redpacket.jsondata;

import java.util.ArrayList;

/**
 * One year of a user's red packets in chats, received or sent: the sums, one line per coin and
 * the packets themselves, newest first, one page after another.
 */
public class RedpacketHistoryData {

    private Summary summary;
    private ArrayList<Detail> details;
    private ArrayList<Record> records;

    public Summary getSummary() {
        return summary;
    }

    public ArrayList<Detail> getDetails() {
        return details;
    }

    public ArrayList<Record> getRecords() {
        return records;
    }

    /** The year's sum in BTC and in USD, the number of packets and how often the user was luckiest. */
    public static class Summary {
        private String btc;
        private String usd;
        private int count;
        private int bestluck;

        public String getBtc() {
            return btc;
        }

        public String getUsd() {
            return usd;
        }

        public int getCount() {
            return count;
        }

        public int getBestluck() {
            return bestluck;
        }
    }

    /** The year's packets of one coin: how many, their sum and its worth in USD. */
    public static class Detail {
        private String coin;
        private int count;
        private String amount;
        private String usd;

        public String getCoin() {
            return coin;
        }

        public int getCount() {
            return count;
        }

        public String getAmount() {
            return amount;
        }

        public String getUsd() {
            return usd;
        }
    }

    /**
     * One packet: for a received one the sender (uid), the share and when it was taken; for a sent
     * one the whole amount, when it went and how many of its shares were taken.
     */
    public static class Record {
        private String rpmid;
        private int rpm_type;
        private int uid;
        private String amount;
        private String coin_type;
        private String usd;
        private long time;
        private long send_time;
        private int isbestluck;
        private int opened;
        private int count;
        private boolean expired;

        public String getRpmid() {
            return rpmid;
        }

        public int getRpm_type() {
            return rpm_type;
        }

        public int getUid() {
            return uid;
        }

        public String getAmount() {
            return amount;
        }

        public String getCoin_type() {
            return coin_type;
        }

        public String getUsd() {
            return usd;
        }

        public long getTime() {
            return time;
        }

        public long getSend_time() {
            return send_time;
        }

        public int getIsbestluck() {
            return isbestluck;
        }

        public int getOpened() {
            return opened;
        }

        public int getCount() {
            return count;
        }

        public boolean expired() {
            return expired;
        }

    }
}

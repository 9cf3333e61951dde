package org.normebex.ui.redpacket.jsondata;

/**
 * The red packet messages of the first generation of red packets: the requests' common part and
 * the coins a packet may be sent in.
 */
public class RedPacketModels {

    /**
     * A send's answer: 0 when the packet went out, else why not (-1 balance too low, -2 wrong pay
     * password, -4 to -7 the limits, -8 too many wrong passwords, -9 account locked), with the
     * password tries left and the minutes the pay password stays locked.
     */
    private int errorCode;
    private int remainTimes;
    private int lockMinutes;

    public int getErrorCode() {
        return errorCode;
    }

    public int getRemainTimes() {
        return remainTimes;
    }

    public int getLockMinutes() {
        return lockMinutes;
    }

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
        /** The smallest share and the user's balance of it. */
        private String limit;
        private String balance;

        public String getSymbol() {
            return symbol;
        }

        public String getLimit() {
            return limit;
        }

        public String getBalance() {
            return balance;
        }
    }

    /** A money packet as its detail page shows it: amounts in cents, the shares taken and by whom. */
    public static class RedPacketDetail implements java.io.Serializable {
        private int status, fromId, totalCount, receiveState, bestLuckUserId;
        private long receivedAmount;
        private String currency, totalAmount, about;
        private boolean completed, expired, received;
        private java.util.ArrayList<ReceivedRecord> receivedList;

        public int getStatus() {
            return status;
        }

        public int getFromId() {
            return fromId;
        }

        public int getTotalCount() {
            return totalCount;
        }

        /** 1 while the user may still open the packet. */
        public int getReceiveState() {
            return receiveState;
        }

        public int getBestLuckUserId() {
            return bestLuckUserId;
        }

        /** The user's own share, 0 when they hold none. */
        public long getReceivedAmount() {
            return receivedAmount;
        }

        public String getCurrency() {
            return currency;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public String getAbout() {
            return about;
        }

        /** Every share is taken. */
        public boolean isCompleted() {
            return completed;
        }

        public boolean isExpired() {
            return expired;
        }

        public boolean isReceived() {
            return received;
        }

        public java.util.ArrayList<ReceivedRecord> getReceivedList() {
            return receivedList;
        }
    }

    /** A share taken of a money packet: who took it, how much (cents), when (seconds). */
    public static class ReceivedRecord implements java.io.Serializable {
        private int userId;
        private String amount;
        private String receivedTime;

        public int getUserId() {
            return userId;
        }

        public String getAmount() {
            return amount;
        }

        public String getReceivedTime() {
            return receivedTime;
        }
    }

    /** A year of the user's received or sent money packets: the sums, the sums by kind and the packets. */
    public static class RedpacketHistory {
        private RedpacketSummary summary;
        private java.util.ArrayList<RedpacketDetail> details;
        private java.util.ArrayList<RedpacketRecord> records;

        public RedpacketSummary getSummary() {
            return summary;
        }

        public java.util.ArrayList<RedpacketDetail> getDetails() {
            return details;
        }

        public java.util.ArrayList<RedpacketRecord> getRecords() {
            return records;
        }

        /** The year's whole amount (cents), its packets and how often the user was luckiest. */
        public static class RedpacketSummary {
            private String amount;
            private int totalCount, bestCount;

            public String getAmount() {
                return amount;
            }

            public int getTotalCount() {
                return totalCount;
            }

            public int getBestCount() {
                return bestCount;
            }
        }

        /** The year's packets of one kind: the kind, how many, their amount (cents). */
        public static class RedpacketDetail {
            private String type;
            private int count;
            private String amount;

            public String getType() {
                return type;
            }

            public int getCount() {
                return count;
            }

            public String getAmount() {
                return amount;
            }
        }

        /** One packet: its id, the other user, amount (cents), shares left, times in seconds. */
        public static class RedpacketRecord {
            private long id;
            private int userId, status, remainingCount, totalCount;
            private String amount, coinName;
            private long receiveTime, sendTime;
            private boolean expired;

            public long getId() {
                return id;
            }

            public int getUserId() {
                return userId;
            }

            /** 1 when the user was luckiest. */
            public int getStatus() {
                return status;
            }

            public int getRemainingCount() {
                return remainingCount;
            }

            public int getTotalCount() {
                return totalCount;
            }

            public String getAmount() {
                return amount;
            }

            public String getCoinName() {
                return coinName;
            }

            public long getReceiveTime() {
                return receiveTime;
            }

            public long getSendTime() {
                return sendTime;
            }

            public boolean isExpired() {
                return expired;
            }
        }
    }
}

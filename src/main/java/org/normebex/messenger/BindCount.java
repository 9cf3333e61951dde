package org.normebex.messenger;

import com.google.gson.annotations.SerializedName;

/**
 * The payment service's refusal of an account binding: its code (17 a wrong pay password, 27 too
 * many wrong ones), with how often the password was wrong and how long the wallet is frozen.
 */
public class BindCount {
    @SerializedName("e")
    private int code;
    private Data data = new Data();

    public static class Data {
        private int errortimes;
        private int freezeTime;

        public int getErrortimes() {
            return errortimes;
        }

        public int getFreezeTime() {
            return freezeTime;
        }
    }

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }
}

/*
 * Keeps one instance per account that holds the received and sent histories of a single year.
 * requestHistory sends a JSON page request and merges the reply on the UI thread. That step clears
 * or extends the list, sets that type's loading and end flags, and then posts redPacketUpdated.
 * The type argument, 0 or 1, indexes both flag arrays and picks the history field, so callers must
 * pass only those two values.
 */
package org.normebex.messenger.redpacket;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.redpacket.jsondata.RedPacketModels;

import java.math.BigDecimal;

/**
 * An account's money (CNY) red packet history, as the money history screen shows it: the packets
 * received (type 0) and sent (1) in a year, page by page (the history request, version 2);
 * redPacketUpdated tells when a page came.
 */
public class RedpacketHistoryModel {

    private static final int PAGE = 20;
    private static final RedpacketHistoryModel[] Instance = new RedpacketHistoryModel[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    public RedPacketModels.RedpacketHistory receivedHistory;
    public RedPacketModels.RedpacketHistory sentHistory;
    /**
     * Indexed by type: true from the moment a request is sent until its reply, or its failure,
     * reaches the UI thread.
     */
    public final boolean[] loadingFlags = new boolean[2];
    /**
     * Set when a page holds fewer than PAGE records. For example, 20 records leave it false, while
     * 7 records or none set it true.
     */
    public final boolean[] loadEnded = new boolean[2];
    private int year;

    public static synchronized RedpacketHistoryModel getInstance(int num) {
        if (Instance[num] == null) {
            Instance[num] = new RedpacketHistoryModel(num);
        }
        return Instance[num];
    }

    private RedpacketHistoryModel(int num) {
        currentAccount = num;
    }

    /** Loads a page of the year's packets of the type from the offset; offset 0, or another year, starts again. */
    public void requestHistory(int offset, int year, int type) {
        // Switching years clears both lists and all flags before the new request goes out, so
        // pages from different years never mix.
        if (year != this.year) {
            clearCache();
            this.year = year;
        }
        // The type is later sent as the "type" field of the request.
        loadingFlags[type] = true;
        JsonObject json = new JsonObject();
        json.addProperty("version", 2);
        json.addProperty("year", year);
        json.addProperty("type", type);
        json.addProperty("offset", offset);
        json.addProperty("limit", PAGE);
        TLRPC2.ConnectionRequest req = new TLRPC2.ConnectionRequest();
        req.header = RedpacketManager.HEAD_HISTORY;
        req.data = json.toString();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingFlags[type] = false;
            // Comparing against the year captured at send time drops replies that arrive after the
            // caller has moved to another year.
            if (response instanceof TLRPC.CaptchaAnswer && year == this.year) {
                JsonObject reply = JsonParser.parseString(((TLRPC.CaptchaAnswer) response).data).getAsJsonObject();
                // A reply counts as success when it has no "e" field or that field is 0. Any other
                // value leaves the stored list and end flag as they were.
                if (!reply.has("e") || reply.get("e").getAsInt() == 0) {
                    RedPacketModels.RedpacketHistory page = new Gson().fromJson(reply, RedPacketModels.RedpacketHistory.class);
                    RedPacketModels.RedpacketHistory data = type == 0 ? receivedHistory : sentHistory;
                    // When offset is 0, or there is no list yet to extend, the new page replaces
                    // the list. Otherwise the page's records are appended.
                    if (offset == 0 || data == null || data.getRecords() == null) {
                        data = page;
                    } else if (page.getRecords() != null) {
                        data.getRecords().addAll(page.getRecords());
                    }
                    loadEnded[type] = page.getRecords() == null || page.getRecords().size() < PAGE;
                    if (type == 0) {
                        receivedHistory = data;
                    } else {
                        sentHistory = data;
                    }
                }
            }
            // Posted after every reply, including errors and stale years, so listeners can clear
            // their loading state.
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.redPacketUpdated);
        }));
    }

    /** Forgets the loaded lists: the history screen closed. */
    public void clearCache() {
        receivedHistory = null;
        sentHistory = null;
        loadingFlags[0] = loadingFlags[1] = false;
        loadEnded[0] = loadEnded[1] = false;
    }

    /** An amount in cents as yuan, two decimals. */
    public String formatDate(String cents) {
        try {
            // The value is read as cents and cut, not rounded, to two places. For example, "12345"
            // gives "123.45", "5" gives "0.05" and "1.999" gives "0.01".
            return new BigDecimal(cents).movePointLeft(2).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } catch (RuntimeException e) {
            // A null or non-numeric input shows as zero instead of throwing.
            return "0.00";
        }
    }
}

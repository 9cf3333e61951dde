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
import org.normebex.ui.redpacket.jsondata.RedpacketHistoryData;

/**
 * An account's red packet history (the history screen's data): the packets received (index 0) and
 * sent (index 1) in a year, loaded page by page; redpacketsLoaded tells when a page came.
 */
public class RedpacketManager {

    /** The JSON header of the history request. */
    public static final long HEAD_HISTORY = 0x43L;
    /** Packets per page. */
    private static final int PAGE = 20;

    private static final RedpacketManager[] Instance = new RedpacketManager[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public RedpacketHistoryData receivedData;
    public RedpacketHistoryData sentData;
    /** Whether a page of the list is on its way. */
    public final boolean[] loading = new boolean[2];
    /** Whether the list holds all its packets. */
    public final boolean[] ended = new boolean[2];
    private int year;

    public static RedpacketManager getInstance(int num) {
        RedpacketManager localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (RedpacketManager.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new RedpacketManager(num);
                }
            }
        }
        return localInstance;
    }

    public RedpacketManager(int num) {
        currentAccount = num;
    }

    /**
     * Loads a page of the year's received (index 0) or sent (1) packets from the offset; offset 0,
     * or another year, starts the list again.
     */
    public void requestRedpackets(int year, int index, int offset) {
        if (year != this.year) {
            release();
            this.year = year;
        }
        loading[index] = true;
        JsonObject json = new JsonObject();
        json.addProperty("year", year);
        json.addProperty("type", index);
        json.addProperty("offset", offset);
        json.addProperty("limit", PAGE);
        TLRPC2.ConnectionRequest req = new TLRPC2.ConnectionRequest();
        req.header = HEAD_HISTORY;
        req.data = json.toString();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loading[index] = false;
            if (response instanceof TLRPC.CaptchaAnswer && year == this.year) {
                JsonObject reply = JsonParser.parseString(((TLRPC.CaptchaAnswer) response).data).getAsJsonObject();
                if (!reply.has("e") || reply.get("e").getAsInt() == 0) {
                    RedpacketHistoryData page = new Gson().fromJson(reply, RedpacketHistoryData.class);
                    RedpacketHistoryData data = index == 0 ? receivedData : sentData;
                    if (offset == 0 || data == null || data.getRecords() == null) {
                        data = page;
                    } else if (page.getRecords() != null) {
                        data.getRecords().addAll(page.getRecords());
                    }
                    ended[index] = page.getRecords() == null || page.getRecords().size() < PAGE;
                    if (index == 0) {
                        receivedData = data;
                    } else {
                        sentData = data;
                    }
                }
            }
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.redpacketsLoaded);
        }));
    }

    /** Forgets the loaded lists: the history screen closed. */
    public void release() {
        receivedData = null;
        sentData = null;
        loading[0] = loading[1] = false;
        ended[0] = ended[1] = false;
    }
}

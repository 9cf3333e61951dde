package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The discover tab's settings of each user (which entries they hide) and the features the server
 * offers each account (all of them until switched off).
 */
public class DiscoveryService {

    private final MessengerServer server;
    private final Map<Integer, TLRPC.TL_discoverySettings> settings = new HashMap<>();
    private final Map<Integer, Set<String>> features = new HashMap<>();

    /** The features the server offers, by the keys the app keeps them under. */
    public static final String[] FEATURES = {"showWallet", "showBot", "appMarketSwitch", "wallet_enabled_v2",
            "discovery_knockknock", "enableMiniprogram", "enableNearby", "enableMomment", "enableGameCenter",
            "vclubEnabled", "gameliveEnabled", "fansXEnabled", "rpm_enabled", "chan_rpm_enabled"};

    DiscoveryService(MessengerServer server) {
        this.server = server;
    }

    void register() {
        server.on(TLRPC.TL_getDiscoverySettings.class, (s, r) -> of(s.requireUser()));
        server.on(TLRPC.TL_setDiscoverySettings.class, (s, r) -> set(s.requireUser(), (TLRPC.TL_setDiscoverySettings) r));
        server.on(TLRPC.TL_getAppConfig.class, (s, r) -> config(s.requireUser()));
    }

    /** A user who never saved settings hides nothing. */
    private TLRPC.TL_discoverySettings of(ServerState.Account me) {
        return settings.computeIfAbsent(me.id, id -> new TLRPC.TL_discoverySettings());
    }

    private TLObject set(ServerState.Account me, TLRPC.TL_setDiscoverySettings req) {
        TLRPC.TL_discoverySettings kept = of(me);
        kept.show_applet = req.show_applet;
        kept.show_bot_mall = req.show_bot_mall;
        kept.show_market = req.show_market;
        kept.show_game_center = req.show_game_center;
        kept.show_user_moment = req.show_user_moment;
        kept.show_live_streaming = req.show_live_streaming;
        kept.show_nearby_people = req.show_nearby_people;
        kept.show_sticker = req.show_sticker;
        kept.show_fansx = req.show_fansx;
        kept.show_stories = req.show_stories;
        kept.show_scan = req.show_scan;
        return kept;
    }

    /** The settings a user saved (null before the first save). */
    public TLRPC.TL_discoverySettings settingsOf(int userId) {
        return settings.get(userId);
    }

    private synchronized Set<String> featuresOf(int userId) {
        return features.computeIfAbsent(userId, id -> new LinkedHashSet<>(Arrays.asList(FEATURES)));
    }

    private TLObject config(ServerState.Account me) {
        TLRPC.TL_appConfig config = new TLRPC.TL_appConfig();
        config.enabled.addAll(featuresOf(me.id));
        return config;
    }

    /** Offers a feature to the user or takes it away (as the server's operators would). */
    public void setFeature(int userId, String feature, boolean enabled) {
        if (enabled) {
            featuresOf(userId).add(feature);
        } else {
            featuresOf(userId).remove(feature);
        }
    }
}

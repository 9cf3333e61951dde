package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * People nearby: the locations the users report, who is near whom, and the greetings they send
 * each other, with which of them the receiver has read.
 */
class NearbyService {

    private static final int PAGE_SIZE = 20;
    private static final double EARTH_RADIUS_METRES = 6371000;

    private static class Located {
        double latitude;
        double longitude;
        int sex;
        int date;
    }

    private static class Greeting {
        final TLRPC2.DialogInfo info;
        boolean read;

        Greeting(TLRPC2.DialogInfo info) {
            this.info = info;
        }
    }

    private final MessengerServer server;
    private final ServerState state;
    private final Map<Integer, Located> locations = new HashMap<>();
    /** The greetings each user received, oldest first. */
    private final Map<Integer, ArrayList<Greeting>> received = new HashMap<>();

    NearbyService(MessengerServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on(TLRPC2.ReportLocationRequest.class, (s, r) -> report(s.requireUser(), (TLRPC2.ReportLocationRequest) r));
        server.on(TLRPC2.NearbyUsersRequest.class, (s, r) -> nearby(s.requireUser(), (TLRPC2.NearbyUsersRequest) r));
        server.on(TLRPC2.VisibilityRequest.class, (s, r) -> hide(s.requireUser()));
        server.on(TLRPC2.DialogUpdateRequest.class, (s, r) -> greet(s.requireUser(), (TLRPC2.DialogUpdateRequest) r));
        server.on(TLRPC2.NearbyPageRequest.class, (s, r) -> page(s.requireUser(), ((TLRPC2.NearbyPageRequest) r).offest));
        server.on(TLRPC2.UnreadInfoRequest.class, (s, r) -> unread(s.requireUser()));
        server.on(TLRPC2.DialogReadRequest.class, (s, r) -> read(s.requireUser(), ((TLRPC2.DialogReadRequest) r).dialog_id));
        server.on(TLRPC2.ClearDialogRequest.class, (s, r) -> clear(s.requireUser()));
    }

    private TLObject report(ServerState.Account me, TLRPC2.ReportLocationRequest req) {
        if (Math.abs(req.latitude) > 90 || Math.abs(req.longitude) > 180) {
            throw new MessengerServer.Failure(400, "GEO_POINT_INVALID");
        }
        Located located = new Located();
        located.latitude = req.latitude;
        located.longitude = req.longitude;
        located.sex = req.sex;
        located.date = req.date;
        locations.put(me.id, located);
        return new TLRPC2.SuccessResult();
    }

    /** The others who reported a location within dis metres, of the given sex (0: any), nearest first. */
    private TLObject nearby(ServerState.Account me, TLRPC2.NearbyUsersRequest req) {
        ArrayList<Map.Entry<Integer, Double>> found = new ArrayList<>();
        for (Map.Entry<Integer, Located> entry : locations.entrySet()) {
            Located other = entry.getValue();
            if (entry.getKey() == me.id || (req.sex != 0 && other.sex != req.sex)) {
                continue;
            }
            double distance = distance(req.latitude, req.longitude, other.latitude, other.longitude);
            if (distance <= req.dis) {
                found.add(new java.util.AbstractMap.SimpleEntry<>(entry.getKey(), distance));
            }
        }
        found.sort(Comparator.comparingDouble(Map.Entry::getValue));
        TLRPC2.NearbyUsersResult result = new TLRPC2.NearbyUsersResult();
        for (Map.Entry<Integer, Double> entry : found) {
            if (req.limit > 0 && result.users.size() >= req.limit) {
                break;
            }
            ServerState.Account account = state.accounts.get(entry.getKey());
            TLRPC.User user = Converters.user(account, me);
            result.users.add(user);
            TLRPC2.NearbyUser nearbyUser = new TLRPC2.NearbyUser();
            nearbyUser.userFull = new TLRPC.TLUserFull();
            nearbyUser.userFull.id = user.id;
            nearbyUser.userFull.user = user;
            nearbyUser.userFull.about = account.about;
            // What they show nearby: the sex they reported with their location (1 male, 2 female),
            // as the gender of their details (0 male, 1 female).
            nearbyUser.data = new TLRPC.TL_dataJSON();
            nearbyUser.data.data = "{\"gender\":" + (locations.get(account.id).sex - 1) + "}";
            nearbyUser.near_expansion.distance = entry.getValue();
            result.nearby_users.add(nearbyUser);
        }
        return result;
    }

    /** Takes the user off the nearby lists until they report a location again. */
    private TLObject hide(ServerState.Account me) {
        locations.remove(me.id);
        return new TLRPC2.SuccessResult();
    }

    /** A greeting from the user to from_id; an empty dialog_id opens the dialog of the two. */
    private TLObject greet(ServerState.Account me, TLRPC2.DialogUpdateRequest req) {
        ServerState.Account target = state.accounts.get(req.from_id);
        if (target == null || target.id == me.id) {
            throw new MessengerServer.Failure(400, "USER_ID_INVALID");
        }
        if (req.content == null || req.content.trim().isEmpty()) {
            throw new MessengerServer.Failure(400, "MESSAGE_EMPTY");
        }
        TLRPC2.DialogInfo info = new TLRPC2.DialogInfo();
        info.uid = me.id;
        info.to_uid = target.id;
        info.caller_name = req.caller_name;
        info.target_name = req.target_name;
        info.content = req.content;
        info.dialog_id = req.dialog_id == null || req.dialog_id.isEmpty()
                ? Math.min(me.id, target.id) + "_" + Math.max(me.id, target.id) : req.dialog_id;
        received.computeIfAbsent(target.id, k -> new ArrayList<>()).add(new Greeting(info));
        TLRPC2.NearResponse delivered = new TLRPC2.NearResponse();
        delivered.flag = 1;
        return delivered;
    }

    /** The greetings the user received, newest first, a page from the offset. */
    private TLObject page(ServerState.Account me, int offset) {
        ArrayList<Greeting> mine = received.getOrDefault(me.id, new ArrayList<>());
        TLRPC2.NearbyPageResult result = new TLRPC2.NearbyPageResult();
        for (int i = mine.size() - 1 - Math.max(offset, 0); i >= 0 && result.dialogs.size() < PAGE_SIZE; i--) {
            result.dialogs.add(mine.get(i).info);
        }
        return result;
    }

    /** How many greetings are unread, and who sent the last of them. */
    private TLObject unread(ServerState.Account me) {
        TLRPC2.UnreadInfo info = new TLRPC2.UnreadInfo();
        info.photo = new TLRPC.UserProfilePhoto();
        for (Greeting greeting : received.getOrDefault(me.id, new ArrayList<>())) {
            if (!greeting.read) {
                info.count++;
                TLRPC.User sender = Converters.user(state.accounts.get(greeting.info.uid), me);
                info.uid = sender.id;
                info.first_name = sender.first_name;
                info.last_name = sender.last_name;
                if (sender.photo != null) {
                    info.photo = sender.photo;
                }
            }
        }
        return info;
    }

    private TLObject read(ServerState.Account me, String dialogId) {
        for (Greeting greeting : received.getOrDefault(me.id, new ArrayList<>())) {
            if (dialogId == null || dialogId.equals(greeting.info.dialog_id)) {
                greeting.read = true;
            }
        }
        return new TLRPC2.DialogReadResult();
    }

    private TLObject clear(ServerState.Account me) {
        received.remove(me.id);
        return new TLRPC2.SuccessResult();
    }

    /** The great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}

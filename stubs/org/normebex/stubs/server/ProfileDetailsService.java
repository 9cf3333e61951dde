package org.normebex.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC2;

/**
 * Stand-in part: the own profile screen's save. The request carries the names, the bio and the
 * introduction, and in its data a JSON object with the details (birth_date in seconds, gender,
 * country_short2, contact_source); the user is answered as its owner sees it, and the user's full
 * profile tells the introduction and the details from then on.
 */
class ProfileDetailsService {

    private final MessengerServer server;

    ProfileDetailsService(MessengerServer server) {
        this.server = server;
    }

    void register() {
        server.on(TLRPC2.ProfileUpdateRequest.class, (s, r) -> update(s.requireUser(), (TLRPC2.ProfileUpdateRequest) r));
    }

    private TLObject update(ServerState.Account me, TLRPC2.ProfileUpdateRequest req) {
        String first = req.first_name == null ? "" : req.first_name.trim();
        String last = req.last_name == null ? "" : req.last_name.trim();
        if (first.isEmpty() && last.isEmpty()) {
            throw new MessengerServer.Failure(400, "FIRSTNAME_LASTNAME_EMPTY");
        }
        if (req.about != null && req.about.length() > ProfileService.ABOUT_MAX_LENGTH) {
            throw new MessengerServer.Failure(400, "ABOUT_TOO_LONG");
        }
        JsonObject details = new JsonObject();
        if (req.data != null && req.data.data != null && !req.data.data.isEmpty()) {
            JsonElement parsed = JsonParser.parseString(req.data.data);
            if (!parsed.isJsonObject()) {
                throw new MessengerServer.Failure(400, "DATA_INVALID");
            }
            details = parsed.getAsJsonObject();
        }
        int gender = details.has("gender") ? details.get("gender").getAsInt() : me.details.gender;
        if (gender < 0 || gender > 2) {
            throw new MessengerServer.Failure(400, "GENDER_INVALID");
        }
        me.firstName = first;
        me.lastName = last;
        if (req.about != null) {
            me.about = req.about;
        }
        if (req.introduction != null) {
            me.introduction = req.introduction;
        }
        me.details.gender = gender;
        if (details.has("birth_date")) {
            me.details.birth_date = details.get("birth_date").getAsLong();
        }
        if (details.has("country_short2") && !details.get("country_short2").isJsonNull()) {
            me.details.country_code = details.get("country_short2").getAsString();
        }
        if (details.has("contact_source")) {
            me.details.source = details.get("contact_source").getAsInt();
        }
        return Converters.user(me, me);
    }
}

package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The bot square: bots listed by category, in the order they were listed. Each bot is a user of
 * the server.
 */
public class BotSquareService {

    static class Listing {
        int userId;
        String slogan;
        String about;
        String description;
    }

    private final MessengerServer server;
    /** The bots of each category, categories in the order they first got a bot. */
    final Map<String, ArrayList<Listing>> categories = new LinkedHashMap<>();

    BotSquareService(MessengerServer server) {
        this.server = server;
    }

    void register() {
        server.on(TLRPC2.GetCategoriesRequest.class, (s, r) -> categories(s.requireUser()));
        server.on(TLRPC2.GetBotRequest.class, (s, r) -> bot(s.requireUser(), ((TLRPC2.GetBotRequest) r).botId));
    }

    /** Makes a bot user and lists it under the category; its id. */
    public synchronized int addBot(String category, String name, String username, String slogan, String about, String description) {
        ServerState.Account account = server.state.createAccount(name, "");
        account.username = username;
        account.bot = true;
        Listing listing = new Listing();
        listing.userId = account.id;
        listing.slogan = slogan;
        listing.about = about;
        listing.description = description;
        categories.computeIfAbsent(category, c -> new ArrayList<>()).add(listing);
        return account.id;
    }

    private TLObject categories(ServerState.Account me) {
        TLRPC2.CategoriesResponse response = new TLRPC2.CategoriesResponse();
        for (Map.Entry<String, ArrayList<Listing>> entry : categories.entrySet()) {
            TLRPC2.BotCategory category = new TLRPC2.BotCategory();
            category.name = entry.getKey();
            for (Listing listing : entry.getValue()) {
                category.bots.add(info(listing, me));
            }
            response.categories.add(category);
        }
        return response;
    }

    private TLObject bot(ServerState.Account me, int botId) {
        for (ArrayList<Listing> listings : categories.values()) {
            for (Listing listing : listings) {
                if (listing.userId == botId) {
                    return info(listing, me);
                }
            }
        }
        throw new MessengerServer.Failure(400, "BOT_INVALID");
    }

    private TLRPC2.UserInfoResponse info(Listing listing, ServerState.Account me) {
        TLRPC2.UserInfoResponse info = new TLRPC2.UserInfoResponse();
        info.user = Converters.user(server.state.accounts.get(listing.userId), me);
        info.user.bot = true;
        info.slogan = listing.slogan;
        info.about = listing.about;
        info.description = listing.description;
        return info;
    }
}

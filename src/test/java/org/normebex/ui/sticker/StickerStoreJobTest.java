package org.normebex.ui.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.StickerController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.query.MediaDataController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.TlRpcApi;
import org.normebex.ui.Cells.StickerSetCell;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The sticker store's sets from the server, a set's page and adding it to the user's sets. */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreJobTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private TLRPC.User signUp(String phone) {
        TlRpcApi.SendPhoneCode code = new TlRpcApi.SendPhoneCode();
        code.phone_number = phone;
        TLRPC.SignUp req = new TLRPC.SignUp();
        req.phone_number = phone;
        req.phone_code_hash = ((TLRPC.SentCodeResponse) ServerCall.send(0, code).response).phone_code_hash;
        req.phone_code = server.sentCode(phone);
        req.first_name = "Sam";
        req.last_name = "";
        TLRPC.User user = ((TLRPC.AuthorizationResponse) ServerCall.send(0, req).response).user;
        UserConfig.getInstance(0).setCurrentUser(user);
        UserConfig.getInstance(0).setClientActivated(true);
        return user;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void setAddedFromItsPageIsAmongTheUsersSets() {
        TLRPC.User user = signUp("+15556001");
        long cats = server.stickers.addStickerSet("Cats", "cats", 3, 0);
        server.stickers.addStickerSet("Masks", "masks", 2, 1);

        // The store's list is the server's sets of its type.
        StickerController store = StickerController.getInstance(0);
        store.setStoreType(0);
        store.resetStore();
        List<Object> loaded = new ArrayList<>();
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> loaded.add(args[0]), NotificationCenter.stickerAmountsLoaded);
        store.loadFeaturedSets();
        ServerCall.idleUntil(() -> !loaded.isEmpty());
        assertEquals(1, store.getStickerSetList().size());
        assertEquals("Cats", store.getStickerSetList().get(0).set.title);
        assertEquals(0, ((HashMap<Long, TLRPC2.StickerSetAmount>) loaded.get(0)).get(cats).amount);

        // The store opens a set's page with its id.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        StickerSetDetailFragment page = new StickerSetDetailFragment();
        Bundle args = new Bundle();
        args.putLong("coveredId", cats);
        args.putLong("did", 0);
        page.setArguments(args);
        assertTrue(activity.presentFragment(page));
        ServerCall.idleUntil(() -> find(page.getFragmentView(), "Cats") != null);
        assertTrue(find(page.getFragmentView(), "3 stickers") != null);

        loaded.clear();
        find(page.getFragmentView(), "Add").performClick();
        ServerCall.idleUntil(() -> !loaded.isEmpty());
        assertEquals(List.of(cats), server.stickers.installedBy(user.id));
        assertTrue(store.isStickerSetInstalled(cats));
        assertFalse(find(page.getFragmentView(), "Added").isEnabled());
        // How many added it is counted again.
        assertEquals(1, ((HashMap<Long, TLRPC2.StickerSetAmount>) loaded.get(0)).get(cats).amount);

        // A store card without a known count loads a set it has not seen to show its size.
        TLRPC.StickerSetCovered dogs = new TLRPC.StickerSetCovered();
        dogs.set = new TLRPC.StickerSet();
        dogs.set.id = server.stickers.addStickerSet("Dogs", "dogs", 2, 0);
        StickerSetCell cell = new StickerSetCell(activity, 0);
        cell.setPackCount(0, dogs);
        ServerCall.idleUntil(() -> find(cell, "2 stickers") != null);
        assertTrue(find(cell, "2 stickers") != null);
        assertEquals(2, MediaDataController.getInstance(0).getStickerSet(dogs).documents.size());
    }

    @Test
    public void unknownSetCannotBeAdded() {
        signUp("+15556002");
        TLRPC.StickerSet set = new TLRPC.StickerSet();
        set.id = 123456;
        long[] finished = {0};
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> finished[0] = (Long) args[0], NotificationCenter.stickerSetInstallFinished);
        StickerController.getInstance(0).installStickerSet(set, 0, null, true);
        ServerCall.idleUntil(() -> finished[0] != 0);
        assertEquals(123456, finished[0]);
        assertFalse(StickerController.getInstance(0).isStickerSetInstalled(123456));
    }
}

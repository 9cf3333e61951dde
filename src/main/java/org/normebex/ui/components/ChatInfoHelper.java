package org.normebex.ui.components;

import java.util.ArrayList;
import java.util.List;

import org.normebex.tgnet.TLRPC;

/**
 * The drawn extras a group's management screen keeps with the group's info. The groups here carry
 * no custom-emoji status or badge, so a group gives none.
 */
public class ChatInfoHelper {

    private ChatInfoHelper() {
    }

    public static List<DrawableComponents> getComponents(TLRPC.Chat chat, TLRPC.ChatFull chatFull) {
        return new ArrayList<>();
    }
}

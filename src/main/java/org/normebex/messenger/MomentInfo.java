/*
 * Builds the addresses of the introduction's help pages. Each getter appends a fixed page name to
 * one prefix, which the constructor makes once from the base address passed in.
 */
package org.normebex.messenger;

/**
 * The product introduction's help pages, one per topic, under the web server's base address
 * (MomentManager.getMomentInfo).
 */
public class MomentInfo {

    private final String base;

    public MomentInfo(String baseUrl) {
        // The prefix ends in a slash, so each getter only appends a page name. For example, a
        // baseUrl of "B" gives "B/intro/", and getBotUsageUrl then returns "B/intro/bots".
        base = baseUrl + "/intro/";
    }

    public String getAddFriendUrl() {
        return base + "add-friend";
    }

    public String getPrivateChatUrl() {
        return base + "private-chat";
    }

    public String getGroupCreateUrl() {
        return base + "group-create";
    }

    public String getGroupAddUrl() {
        return base + "group-add";
    }

    public String getMomentUrl() {
        return base + "moments";
    }

    public String getRedPacketUrl() {
        return base + "red-packet";
    }

    public String getBotUsageUrl() {
        return base + "bots";
    }

    public String getEditInfoUrl() {
        return base + "edit-profile";
    }
}
